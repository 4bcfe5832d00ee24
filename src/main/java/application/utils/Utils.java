/*
 * Static helpers: opening local or downloaded remote files through the host services, URL-encoding
 * text, restoring the bundled log4j2.xml when a path is missing, splitting slash-separated keys
 * into prefix and name, finding the Sync that covers a local path, and computing a file's MD5 as
 * lowercase hex. OpenS3Document chains Command.getObject, a temporary path with the key's
 * extension appended, and writeS3_to_File before showing the file.
 */
package application.utils;

import application.Main;
import application.sql.Account;
import application.sql.Sync;

import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.S3Object;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import s3.command.Command;

public class Utils {
	/**
	 * A 64 KiB buffer for the stream copies; getFileChecksum reads in 1 KiB chunks instead.
	 */
	private final static int BUFFER_SIZE = 64*1024;
	private static Logger log = LogManager.getLogger(Utils.class);

	public static void OpenLocalDocument(String nomefile){
		Main.getMainHostServices().showDocument(nomefile);
	}
	
	public static String encodeValue(String value) {
		String encoded = "";
		try {
			// URLEncoder uses form encoding, so a space becomes + rather than %20. UTF-8 is always
			// available, so the raw-value fallback exists only for the checked exception.
			encoded = URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
			
		} catch (UnsupportedEncodingException  e) {
			log.error("Errore nel metodo encodeValue ("+value+"): "+e.getMessage());
			encoded=value;
		}
		return encoded;
	   }
	
	public static void OpenS3Document(Account acc,Bucket b,String nomefile){
		Command com = new Command(acc);
		S3Object o = com.getObject(b.getName(), nomefile);
		String out="";
		try {
			// Example: key docs/a.pdf writes to the temporary file's path plus .pdf, giving the
			// host services an extension to choose an application by.
			out=Command.createEmptyFile().getAbsolutePath();
			out+="."+Utils.getFileExtension(nomefile);
			writeS3_to_File(o.getObjectContent(),out);
		} catch (IOException e) {
			DialogUtils d = new DialogUtils((Stage)Main.getMainController().getTabpane().getScene().getWindow());
			d.ShowExcemption("Errore", "Errore durante l'apertura del file", e);
			log.fatal("Errore nella scrittura del file remoto "+nomefile+" nel file temporaneo " +out +": "+e.getMessage());
			// a missing or partial file is not opened
			return;
		}

		Main.getMainHostServices().showDocument(out);

	}
	
	/**
	 * Returns false for a missing path and writes the bundled log4j2.xml there first, so a second
	 * call returns true.
	 */
	public static boolean Exist(String path) throws IOException, URISyntaxException{
		File f = new File(path);		
		boolean b = true;
		if(!f.exists()){
			b=false;
			copyLog4j(f);
		}
		return b;
	}
	
	public static void copyLog4j(File f) throws IOException, URISyntaxException{
		
		// both streams are closed also when reading or writing fails
		try (InputStream is = Main.class.getResourceAsStream("/log4j2.xml");
				BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(f))) {

			byte[] content = new byte[Utils.BUFFER_SIZE];

			int bytesRead = -1;
			while ( ( bytesRead = is.read(content)) != -1) {
				outputStream.write(content, 0, bytesRead);
			}
		}
		
		
	}
	public static String getFileExtension(String fileName) {
		// Example: "a.tar.gz" gives "gz", while ".profile" (dot at index 0) and "README" give "".
		if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
			return fileName.substring(fileName.lastIndexOf(".")+1);
		else return "";
	}
	
	public static String getFileName_S3Folder(String path){
		// Without a slash idx is -1 and the whole path comes back; "a/b/c.txt" gives "c.txt" and
		// "a/b/" gives "".
		int idx=path.lastIndexOf("/");
		return path.substring(idx+1);
	}
	
	public static Sync getSyncByPath(List<Sync> lista,String path){
		for(int i=0;i<lista.size();i++){
			Sync s=lista.get(i);
			// -100 on a side marks which stored path is prefix-matched. The first match in list
			// order wins, and null comes back when none match.
			if(s.getIdsource()==-100 && path.startsWith(s.getPathSource())) return s;
			if(s.getIdtarget()==-100 && path.startsWith(s.getPathTarget())) return s;
		}
		return null;
	}
	
	public static String getFileSyncPath(String localpath,String remotePath, String fullname){
		// fullname must start with remotePath. Example: "/home/u/s", "dir/", "dir/x/y.txt" give
		// "/home/u/s" plus the separator plus "x/y.txt".
		return localpath+File.separator+fullname.substring(remotePath.length());
	}
	
	/**
	 * After copying, or when reading or writing fails, closes both streams, including the
	 * caller's input stream.
	 */
	public static void writeS3_to_File(InputStream is, String outputFile) throws IOException {
		// copies the input stream into the output file
		byte[] content = new byte[Utils.BUFFER_SIZE];

		try (InputStream source = is;
				BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile))) {

			int bytesRead;
			while ( ( bytesRead = is.read(content)) != -1) {
				outputStream.write(content, 0, bytesRead);
			}
		}
	}
	
	public static String getPrefix_S3Folder(String path){
		int idx=path.lastIndexOf("/");
		// Keeps everything up to the last slash: "a/b/c.txt" gives "a/b/", and a path with no
		// slash gives "".
		return path.substring(0,idx+1);
	}
	
	public static String getMd5(File file){
		MessageDigest md5Digest = null;

		String checksum = "";

		try {

			md5Digest = MessageDigest.getInstance("MD5");


		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		
		//Get the checksum
		try {
			checksum = getFileChecksum(md5Digest, file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If reading fails, the stack trace is printed and the empty initial value is returned
		// instead of throwing.
		return checksum;
		
	}
	
	
	private static String getFileChecksum(MessageDigest digest, File file) throws IOException
	{
		//Get file input stream for reading the file content; it is closed also when reading fails
		try (FileInputStream fis = new FileInputStream(file)) {

			//Create byte array to read data in chunks
			byte[] byteArray = new byte[1024];
			int bytesCount = 0; 

			//Read file data and update in message digest
			while ((bytesCount = fis.read(byteArray)) != -1) {
				digest.update(byteArray, 0, bytesCount);
			}
		}

		//Get the hash's bytes
		byte[] bytes = digest.digest();

		//Convert the hash bytes to hexadecimal format
		StringBuilder sb = new StringBuilder();
		for(int i=0; i< bytes.length ;i++)
		{
			// Adding 0x100 forces three hex digits, so substring(1) keeps two with any leading
			// zero: 0x0a gives "10a", then "0a".
			sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
		}

		//return complete hash
		return sb.toString();
	}


	
}
