package application.schedule;

import application.Main;
import application.sql.Account;
import application.sql.Sync;
import application.utils.DialogUtils;
import application.utils.HibernateUtils;
import application.utils.Utils;

import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;

import s3.command.Command;

/**
 * Watches the synced local folders and mirrors create, modify and delete events into the bucket;
 * run as a JavaFX Service so the blocking loop stays off the UI thread.
 */
public  class FileSystemWatch extends Service<Boolean> {
	private WatchService watchService;
	/**
	 * Static, so every watched directory stays registered until its key becomes invalid or a new
	 * watcher starts; the listening loop ends only when this map is empty.
	 */
	private static Map<WatchKey, Path> keyPathMap = new HashMap<WatchKey, Path>();
	
	private static List<Sync> lista;
	private static Logger log= LogManager.getLogger(FileSystemWatch.class);  
	
	public FileSystemWatch() {	
		
	}

	

	/**
	 * Blocks inside startListening until no directory is watched any more; any exception ends the
	 * watch and returns false.
	 */
	public boolean startWatch()
	{
		try {
			watchService = FileSystems.getDefault().newWatchService();
			// the folders of the watcher stopped before this one are registered again here
			keyPathMap.clear();

			HibernateUtils db=new HibernateUtils();

			lista = db.getSync();

			for (Sync s : lista) 
			{
				// An idsource of -100 marks a sync whose source is local, so the source path is
				// watched; otherwise the target path is the local side.
				if (s.getIdsource()==-100)
				{ //folder locale

					Path dir = Paths.get(s.getPathSource());
					registerDir(dir, watchService);
				}	
				else //folder remoto
				{ 

					Path dir = Paths.get(s.getPathTarget());
					registerDir(dir, watchService);

				}
			}

			startListening(watchService);

		} 
		catch (IOException e) {log.error("startWatch: "+e.getMessage(), e); return false;} 
		catch (Exception e) {log.error("startWatch: "+e.getMessage(), e); return false;}
		finally {
			// the native watch is released when the loop ends, also when it is cancelled
			try {
				if (watchService!=null) watchService.close();
			} catch (IOException e) {
				log.error("startWatch: "+e.getMessage());
			}
		}

		return true;
	}

	/**
	 * Initial pass: uploads local content that is missing remotely or newer than the remote copy,
	 * for local-source syncs only.
	 */
	public static void StartControlloIniziale()
	{
		
		HibernateUtils db=new HibernateUtils();
		Session session = db.getSession();
		
		//prima sincronizzazione
		lista = db.getSync();
		for (Sync s : lista) 
		{
			if (s.getIdsource()==-100)
			{
				Account a;
				a = session.get(Account.class, s.getIdtarget());
				// a sync whose account was deleted is skipped
				if (a!=null)
					ControlloIniziale(s, a);
			}
					


		}
	}



	private static void ControlloIniziale(Sync s, Account a) 
	{
		//sync singolo
		
		// list contiene tutti i file del bucket
		Command com=new Command(a);
		
		ObjectListing list;

		
		// An empty or blank target path means the whole bucket is listed instead of a prefix.
		if (s.getPathTarget()==null || (s.getPathTarget().trim()).length()==0)
			list=com.getObjectList(s.getBucketname());
		else
			list=com.getObjectPrefixList(s.getBucketname(),s.getPathTarget());

		//si ottiene una lista di files di tipo ArrayList<File>
		File f=new File(s.getPathSource());
		// listFiles returns null for a missing or unreadable folder, which is skipped; only direct
		// children are compared.
		File[] children=f.listFiles();
		if (children==null) return;
		ArrayList<File> files= new ArrayList<File>(Arrays.asList(children));
		//per ogni elemento della lista, ricavo il path
		//path => path della cartella attuale! c'è anche il nome del file/cartella
		
		
		files.forEach(ff->{
			Path path = Paths.get(ff.getAbsolutePath());
			
			//key è il nome del file   =>	Debug/drone/app.lancio
			String remotefile=s.getPathTarget()+getS3Key(s.getPathSource(),path);
			//su amazon si hanno nomi file tipo=> folder1/folder2/drone/app.lancio
			
			S3ObjectSummary o=getS3Obj(remotefile, s, list); //capisco se file in remoto
			
			if (o==null)
			{
				if (ff.isFile())
					com.creaObject(s.getBucketname(), remotefile, ff); 
				else // directory
				{
					File f2;
					try {
						// S3 has no real folders, so a directory is stored as an empty object
						// under its key.
						f2 = Command.createEmptyFile();
					} catch (IOException e) {
						DialogUtils d=new DialogUtils((Stage) Main.getMainController().getTabpane().getScene().getWindow());
						d.ShowExcemption("Errore", "Errore nella creazione della cartella", e);
						return;
					}
					com.creaObject(s.getBucketname(), remotefile, f2); 
				}
			}
			else//presente sia in locale che in remoto
			{
				Calendar lastmod=Calendar.getInstance();
				lastmod.setTimeInMillis(ff.lastModified());
				String md5=Utils.getMd5(ff);
				
				Calendar lastmod_rem=Calendar.getInstance();
				lastmod_rem.setTime(o.getLastModified());
				String md5_rem=o.getETag();
				
				// A local file is uploaded only when its MD5 differs from the ETag and the remote
				// copy is older; directories are never re-uploaded here.
				if (!md5.equals(md5_rem) && lastmod_rem.before(lastmod))
				{	
					if(ff.isFile())
						com.creaObject(s.getBucketname(), remotefile, ff); 
				}

			}
		});
	}

	
	
	
	private static void startListening(WatchService watchService)
			throws Exception {

		do {
			WatchKey queuedKey = watchService.take();
			for (WatchEvent<?> watchEvent : queuedKey.pollEvents()) {

				log.debug("Event... kind={}, count={}, context={} Context type={}",
						watchEvent.kind(), watchEvent.count(),
						watchEvent.context(),((Path) watchEvent.context()).getClass() );
				
				System.out.printf(
						"Event... kind=%s, count=%d, context=%s Context type=%s%n",
						watchEvent.kind(), watchEvent.count(),
						watchEvent.context(),((Path) watchEvent.context()).getClass());
				
				//si intercettano anche i nuovi subfolder
				//e quindi i file contenuti nei sub folders
				Path path = (Path)watchEvent.context();  //drone/app.lancio
				
				
				// Event contexts are relative to the watched directory, so the registered parent
				// is needed to build the full path.
				Path parentPath = keyPathMap.get(queuedKey); // c:/tmp/debug
				path = parentPath.resolve(path);	

				Sync s=Utils.getSyncByPath(lista,path.toFile().getAbsolutePath());
				
				String key="";
				Account a;
				
				// A non-negative idtarget means the remote side is the target and the key is built
				// from the source path; otherwise the roles swap.
				if (s.getIdtarget()>=0) //sync folder remoto
				{
					Session session = new HibernateUtils().getSession();
					a = session.get(Account.class, s.getIdtarget());
					key=s.getPathTarget()+getS3Key(s.getPathSource(),path); 
				}	
				else //sync folder locale
				{
					Session session = new HibernateUtils().getSession();
					a = session.get(Account.class, s.getIdsource());
					key=s.getPathSource()+getS3Key(s.getPathTarget(),path);
				}
				
				log.debug("key="+key);
				// a sync whose account was deleted is skipped
				if (a==null) continue;
				Command com=new Command(a);
				if (watchEvent.kind() == StandardWatchEventKinds.ENTRY_CREATE) {

					// A newly created directory is registered, together with its subfolders, so
					// files later added inside it are also seen.
					registerDir(path, watchService);

					com.creaObject(s.getBucketname(), key, path.toFile()); //file

				} else if (watchEvent.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
					com.delObject(s.getBucketname(), key);
				} else if (watchEvent.kind() == StandardWatchEventKinds.ENTRY_MODIFY) {

					registerDir(path, watchService);
	
					com.creaObject(s.getBucketname(), key, path.toFile());
				}
			}
			// A key that cannot be reset belongs to a directory that is gone, so it is dropped
			// from the map.
			boolean valid = queuedKey.reset();
			if (!valid) {
				keyPathMap.remove(queuedKey);
			}
		} while (!keyPathMap.isEmpty());
	}
	
	
	private static S3ObjectSummary getS3Obj(String remotefile,Sync s,ObjectListing list)
	{
		for(S3ObjectSummary o: list.getObjectSummaries())
		{
			
			if (o.getKey().equals(remotefile))
			{
				return o; 
			}
		}
		return null;
	}
	
	
	/**
	 * Returns the part of p after folder s, e.g. s = c:/musica and p = c:/musica/data.pdf give
	 * data.pdf, with URL escapes such as %20 decoded.
	 */
	private static String getS3Key(String s,Path p)
	{
		// s = c:/musica
		// p = c:/musica/data.pdf
		// risp=data.pdf
		String path="";
		String url="";
		String url2="";
		String out="";
		try {
			File f = new File(s);
			url = p.toFile().toURI().toURL().toString();
			url2 = f.toURI().toURL().toString();
		} catch (MalformedURLException e) {
			log.fatal("getS3Key - toURL() Error for path"+p.toFile().toURI()+": "+e.getMessage());
		}
		
		// If url2 is not found, indexOf gives -1 and the substring starts at url2.length() - 1.
		int len=url.indexOf(url2);
		len+=url2.length();
		path=url.substring(len);
		try {
			out=URLDecoder.decode(path, "utf8");
		} catch (UnsupportedEncodingException e) {
			out=path;
		}
		
		log.debug("url="+url);
		log.debug("url2="+url2);
		log.debug("s="+s);
		log.debug("path="+path);
		
		return out;
	}
	

	private static void registerDir(Path path, WatchService watchService) throws IOException {

		if (!Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
			return;
		}
		log.debug("registering: " + path);

		// A folder already watched, as the local side of another sync, is not registered twice.
		if (keyPathMap.containsValue(path)) //c'è già, sia remoto che locale
			return;

		WatchKey key = path.register(watchService, 
					StandardWatchEventKinds.ENTRY_CREATE,
					StandardWatchEventKinds.ENTRY_MODIFY,
					StandardWatchEventKinds.ENTRY_DELETE);
		
		keyPathMap.put(key, path);
		//intercetto anche i subfolder
		File[] files=path.toFile().listFiles();
		// listFiles may return null if the folder vanishes between the check and the listing.
		for (File f:files)
		{
			registerDir(f.toPath(), watchService);
		}
	}




	@Override
	protected Task<Boolean> createTask() {
		return new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
            	if (isCancelled())
            		return false;
             	if (startWatch())
            		return true;
            	else
            		return false;
            		             	
            }
        };
	}
}
