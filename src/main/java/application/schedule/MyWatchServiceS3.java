/*
 * Each scheduled run pulls newer remote copies into local folders. It reads every Sync row, loads
 * the account that owns the remote side, and lists the bucket, either the whole bucket or only a
 * prefix. It then compares each listed object with the direct children of the local folder. An
 * object that has a local match is downloaded over it when the hashes differ and the remote copy
 * is newer. Remote objects without a local match are left alone. ScheduledService calls createTask
 * again each period, and each task rebuilds the shared static list.
 */
package application.schedule;

import application.Main;
import application.sql.Account;
import application.sql.Sync;
import application.utils.DialogUtils;
import application.utils.HibernateUtils;
import application.utils.Utils;

import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javafx.concurrent.ScheduledService;
import javafx.concurrent.Task;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;

import s3.command.Command;

public class MyWatchServiceS3 extends ScheduledService<Boolean>{	
	private static List<Sync> lista=new ArrayList<>();
	private Logger log=LogManager.getLogger(MyWatchServiceS3.class);
	
	public boolean startWatch() {
		try {
			
			HibernateUtils db=new HibernateUtils();
			lista=db.getSync();
		
			for (Sync s : lista) 
			{
				// A positive source id means the source is the remote side: its path is the prefix
				// and the target path is local. In every other case the roles swap.
				if (s.getIdsource()>0)
				{
					Account a;
					Session session = new HibernateUtils().getSession();
    				a = session.get(Account.class, s.getIdsource());
    				// a sync whose account was deleted is skipped
    				if (a==null) continue;
					CreateWatch(s,a,s.getPathSource(),s.getPathTarget());
				}
				else
				{
					
					Account a;
					Session session = new HibernateUtils().getSession();
    				a = session.get(Account.class, s.getIdtarget());
    				if (a==null) continue;
					
					CreateWatch(s,a,s.getPathTarget(),s.getPathSource());
					
				}
				
			}	
		
			
		} 
		catch (Exception e)
		{
			// One failure ends the whole pass, so the remaining syncs wait for the next scheduled
			// run.
			log.error("MyWatchServiceS3: "+e.getMessage(), e);
			return false;
		}
		
		
		return true;
	
	}

	
	private void CreateWatch(Sync s,Account a, String remotepath,String localpath) 
	{
		
		ObjectListing list=null;
		Command com1=new Command(a);
		
		// list contiene tutti i file del bucket
		
		if (remotepath==null || (remotepath.trim()).length()==0)
			list=com1.getObjectList(s.getBucketname());
		else
			list=com1.getObjectPrefixList(s.getBucketname(),remotepath);
		
		
		//ottengo directory locale come lista di file
		File f=new File(localpath);
		
		// Only the direct children of the local folder are matched. A missing folder makes
		// listFiles return null, and the sync is skipped.
		File[] children=f.listFiles();
		if (children==null) return;
		ArrayList<File> files= new ArrayList<File>(Arrays.asList(children));
		
		for(S3ObjectSummary o : list.getObjectSummaries())
		{	
			// The key is turned into an absolute local path. getLocalFile compares it as an exact
			// string, so separators and letter case must match listFiles output.
			String localfile=Utils.getFileSyncPath(localpath, remotepath, o.getKey());
			
			File f2=getLocalFile(files, localfile);
			if (f2!=null)
			{
				//AGGIORNO SE VI SONO VARIE? CONFRONTO ETAG
				
				Calendar lastmod=Calendar.getInstance();
				lastmod.setTimeInMillis(f2.lastModified());
				String md5=Utils.getMd5(f2);
				
				// A download needs both a different hash and a strictly later remote time. For
				// example, local 10:00 and remote 10:05 with different hashes gives a download;
				// equal times give none.
				Calendar lastmod_rem=Calendar.getInstance();
				lastmod_rem.setTime(o.getLastModified());
				String md5_rem=o.getETag();
					
				//se il dato remoto è modificato più di recente lo scarico
				if (!md5.equals(md5_rem) && lastmod_rem.after(lastmod))
				{
					log.debug("file da aggiornare! "+o.getKey());
					
					S3Object s3Obj = null;
					try {
						  s3Obj=com1.getObject(s.getBucketname(), o.getKey());
					} catch (Exception e) {
						DialogUtils diagutil=new DialogUtils((Stage) Main.getMainController().getTabpane().getScene().getWindow());
						diagutil.ShowExcemption("Errore", "Errore nella lettura del file. Non è stato possibile caricare il file sull'account remoto.", e);
						// If the object cannot be fetched, the error is shown and the loop moves
						// on to the next object.
						continue;
					}
					S3ObjectInputStream is = s3Obj.getObjectContent();
					
					try {
						Utils.writeS3_to_File(is, localfile);
					} catch (IOException e) {
						DialogUtils diagutil=new DialogUtils((Stage) Main.getMainController().getTabpane().getScene().getWindow());
						diagutil.ShowExcemption("Errore", "Errore nella scrittura del file. Non è stato possibile scaricare il file sul computer locale", e);
					}
				}
				
			}
		
		}
		
	}

	/**
	 * Scans the list in order and returns the first file whose absolute path equals the given
	 * name, or null when there is no match.
	 */
	private File getLocalFile(ArrayList<File> l,String nomefile)
	{
		File f=null;	
		for (int i=0;i<l.size();i++)
		{
			File f2=l.get(i);
	
			if (f2.getAbsolutePath().equals(nomefile))
			{
				f=f2;
				break;
			}
			
		}
		return f;
	}
	




	@Override
	protected Task<Boolean> createTask() {
		return new Task<Boolean>() {
	            @Override
	            protected Boolean call() throws Exception {
	            	// A task cancelled before it starts reports false without touching the
	            	// database.
	            	if (isCancelled())
	            		return false;
	            	if (startWatch()) //se ha successo
	            		return true;
	            	else
	            		return false;
	            		             	
	            }
	        };
	    }
}
