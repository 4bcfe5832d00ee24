package application.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

/**
 * Classe che gestisce le informazioni del file di configurazione dell'applicazione
 * 
 *
 */
public class AppConfig {

	private String lang;
	private String dbpath;
	private String Logging;

	/**
	 * Costruttore dell'oggetto AppConfig utilizzato per inizializzare le variabili.
	 * 
	 * 
	 */
	public AppConfig() {
		lang = "";
		dbpath = "";
		// Logging defaults to "none" until a file is loaded or a value is set.
		Logging = "none";
	}

	/**
	 * Costruttore dell'oggetto clone.
	 * 
	 * @param config
	 */
	public AppConfig(AppConfig config) {
		// Copies field by field; Strings are immutable, so the copy and the original stay
		// independent.
		this.lang = config.lang;
		this.dbpath = config.dbpath;
		this.Logging = config.Logging;
	}

	/**
	 * Costruttore da utilizzare nella creazione iniziale dell'oggetto
	 * 
	 * @param lang
	 * @param dbpath
	 * @param logging
	 */
	public AppConfig(String lang, String dbpath, String logging) {
		this.lang = lang;
		this.dbpath = dbpath;
		this.Logging = logging;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getDbpath() {
		return dbpath;
	}

	public void setDbpath(String dbpath) {
		this.dbpath = dbpath;
	}

	public String getLogging() {
		return this.Logging;
	}

	public void setLogging(String logging) {
		this.Logging = logging;
	}

	/***
	 * Permette di recuperare le informazioni dal file del path definito in input
	 * 
	 * @param path
	 * @return
	 */
	public boolean load(String path) {
		try {
			// Writes a default file when none exists, so a first run goes on to read the defaults;
			// only a write error ends with false.
			exist(path);
		} catch (IOException e1) {
			return false;
		}
		Properties prop = new Properties();
		InputStream is;
		try {
			is = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			return false;
		}
		try (InputStream in = is) {
			prop.load(in);
		} catch (IOException e) {
			return false;
		}
		// A key missing from the file sets the field to null, not to its constructor default.
		setLang(prop.getProperty("lang"));
		setDbpath(prop.getProperty("db"));
		setLogging(prop.getProperty("log"));
		return true;
	}

	/**
	 * Permette di creare all'interno del path passato il relativo file di configurazione.
	 * 
	 * Ritorna False se il file non esisteva ed è stato creato.
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public boolean exist(String path) throws IOException {
		// Returns true if the file was already there and false if it was just written; an existing
		// file is never changed.
		File f = new File(path);
		boolean exists = true;
		if (!f.exists()) {
			exists = false;
			Writer writer = new OutputStreamWriter(new FileOutputStream(f));

			// scriviamo le righe
			writer.write("lang=it\n");
			// Any OS name without "win" is handled as non-Windows, and the path is written
			// unescaped.
			String os = System.getProperty("os.name").toLowerCase();
			if (os.indexOf("win") == -1) {
				// The db path is the working directory plus "db" and always ends with a separator.
				writer.write("db=" + System.getProperty("user.dir") + File.separator + "db" + File.separator + "\n");
			} else {
				String dbpath = System.getProperty("user.dir") + File.separator + "db" + File.separator;
				// i backslash vanno raddoppiati nel formato Properties
				dbpath = dbpath.replace("\\", "\\\\");
				writer.write("db=" + dbpath + "\n");
			}
			writer.write("log=OFF\n");
			// The writer is closed only on this path; if a write throws, the IOException goes to
			// the caller.
			writer.close();
		}
		return exists;
	}

}
