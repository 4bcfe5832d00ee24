/*
 * Drives one file-browser column that shows either the local file system or the buckets and
 * objects of a remote S3 account, chosen through combosource, where account id -100 selects the
 * local file-system branch. The table's user data holds the current location: a directory path
 * string in a local view, the string "root" on the bucket list, and a Bucket inside a bucket. In
 * folder views the first row is a ".." entry whose full path holds the S3 prefix being shown.
 * Refresh, new folder, bookmarks and navigation all read this state back. Listing methods rebuild
 * ItemModel rows and the breadcrumb bar, while copy, move and drop go to the selected tab's
 * TabViewController together with this column's vbox id.
 */
package application.tab.colonna;

import application.Main;
import application.MainController;
import application.dialog.editbookmark.EditBookmarkViewController;
import application.dialog.properties.PropertiesViewController;
import application.dialog.transfer.DialogTransferViewController;
import application.dialog.trees3.TreeS3ViewController;
import application.sql.Account;
import application.sql.Bookmark;
import application.tab.TabViewController;
import application.utils.Costanti;
import application.utils.DialogUtils;
import application.utils.HibernateUtils;
import application.utils.Utils;
import application.utils.iconUtils;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.util.IOUtils;
import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.ShellAPI;
import com.sun.jna.platform.win32.WinUser;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.TreeItem;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;
import javafx.util.Pair;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.BreadCrumbBar;

import s3.command.Command;

public class ColumnViewController {
	
	private AmazonS3 s3Client;
	private Tab tab;
	private String side;
	
	/**
	 * Chunk size in bytes for the copy loops of writeS3_to_File; a 150000-byte object is written
	 * as 65536, 65536 and 18928 bytes.
	 */
	private static final int BUFFER_SIZE = 65536;
	  
	private Logger log=LogManager.getLogger(ColumnViewController.class);
	
	@FXML private VBox vbox;
	
	@FXML private MenuButton ButBookmar;

	 @FXML private Button Butleft;

	 @FXML private Button ButRight;

	 @FXML private Button ButOpenFolder;

	 @FXML private Button ButRefresh;
	 
	 @FXML private Button ButCopy;

	 @FXML private Button ButMove;
	 
	 @FXML private Button ButRename;

	 @FXML private Button ButNewFolder;
	 
	 @FXML private Button ButDelete;
	 
	 @FXML private Button ButSearch;
	 
	 @FXML private Button ButProperty;
	 
	 @FXML private ImageView DirList;
	 
	 @FXML private ImageView AccountIcon;

	 /**
	  * Shows the current location: the local path components built by getTree, or "root", the
	  * bucket name and one crumb per prefix segment for S3.
	  */
	 @FXML private BreadCrumbBar<String> bread;
	 
	 @FXML private ComboBox<Account> combosource;

	 /**
	  * Its user data is the location state read by most handlers: a String path for local views,
	  * "root" for the S3 bucket list, and a Bucket inside a bucket.
	  */
	 @FXML private TableView<ItemModel> tableview;
	 
	 @FXML private TableColumn<ItemModel, ImageView> iconColumn;
	 
	 @FXML private TableColumn<ItemModel, String> NameColumn;	  

	 @FXML private TableColumn<ItemModel, String> sizeColumn;
	 
	 @FXML private TableColumn<ItemModel, String> typeColumn;
	 
	 @FXML private TableColumn<ItemModel, Date> dateColumn;
	 
	 @FXML private Label labelsource;
	 
	 @FXML
	 void BookmarkClick(ActionEvent event) {
		 log.debug("evento:"+event.getSource());
	 }

	 /**
	  * Copies the selection to the other column by delegating to the selected tab's
	  * TabViewController. For the local account the selected name must first match the
	  * allowed-character pattern as a whole, otherwise an info dialog stops the copy before any
	  * confirmation.
	  */
	 @FXML
	 void CopyClick(ActionEvent event) {
		 
		 Account a=combosource.getSelectionModel().getSelectedItem();		 
		
		 //controllo che il formato sia valido, controllo solo i caratteri speciali
		 if(a.getId()==-100) {
						
			 ItemModel im=getTableview().getSelectionModel().getSelectedItem();
			 
			 // The pattern is anchored at both ends, so find() succeeds only when every character
			 // of the name is in the class, and the trailing * lets an empty name pass.
			 Pattern p=Pattern.compile("^[a-zA-Z0-9.,_!*-[\\s]]*$");
		 
		 	 // with nothing selected the transfer itself tells that no file was found
		 	 Matcher m=p.matcher(im==null ? "" : im.getName());
		 	 boolean b=m.find();
		 
		 	 if (!b) {			 
		 		DialogUtils d = new DialogUtils((Stage) vbox.getScene().getWindow());
		 		d.ShowInfo("Avviso",
		 			"Il file selezionato contiene caratteri non ammessi."
		 			+ " I caratteri utilizzabili sono i numeri, ed i caratteri"
		 			+ " dalla a alla z ed i caratteri speciali !, -, _, ., *."
		 			+ " Modificare il nome del file prima di procedere.");
			 		
		 		return;			 
		 	}
		 }
		 
		 DialogUtils d=new DialogUtils((Stage)vbox.getScene().getWindow());
		 boolean b=d.ShowConfirm("Conferma Copia", "Sei sicuro di voler copiare i file selezionati?");
		 if (b!=true) {
		 		return; 		 		
		 }		 	 		 	
		 		 
		 // The tab's content keeps its FXMLLoader as user data, which yields the tab controller;
		 // the vbox id tells it which column is the source, and false requests a copy rather than
		 // a move.
		 MainController mc=Main.getMainController();
	 	 TabPane tabpane=mc.getTabpane();
	 	 Tab tab=tabpane.getSelectionModel().getSelectedItem();
	 	 FXMLLoader loader=(FXMLLoader)tab.getContent().getUserData();
	 	 TabViewController tvc=loader.getController();
	 	 tvc.SpostaFile(event,vbox.getId(),false);
		 		 		 		 		 		 		 		 	 		 	 		  
	 }

	 /**
	  * Deletes the selected entry after a confirmation: from disk for the local account, or
	  * through Command.delObject with the row's bucket and key for S3. The current view is then
	  * reloaded.
	  */
	 @FXML
	 void DeleteClick(ActionEvent event) {
		 
		 Account a=combosource.getSelectionModel().getSelectedItem();		 
		 ItemModel im=getTableview().getSelectionModel().getSelectedItem();
		 
		 if (im==null) {
			 	DialogUtils d=new DialogUtils((Stage)vbox.getScene().getWindow());
	 			d.ShowInfo("File non trovato", "Non è stato selezionato nessun file");
	 			
	 			return;
		 }
			 
		 DialogUtils d=new DialogUtils((Stage)vbox.getScene().getWindow());
		 boolean b=d.ShowConfirm("Conferma Cancellazione", "Sei sicuro di voler eliminare il file "+im.getName()+"?");
		 if (b!=true) {
			 	return; 		 		
		 }
		 
		 if (a.getId()==-100) {
			 //account locale, file system
			 File f=new File(im.getFullpath());	 
			 // java.io.File.delete removes a directory only when it is empty and reports failure
			 // by returning false rather than throwing.
			 f.delete();	 
		 }else {
			 //account remoto, s3
			 Command com=new Command(a);		
			 com.delObject(im.getBucket(), im.getFullpath());
		 }
		 
		 ListViewRefresh();
		 
	 }

	 /**
	  * Runs the same name check and confirmation as CopyClick, then makes the same delegation with
	  * true, so the tab controller moves the files instead of copying them.
	  */
	 @FXML
	 void MoveClick(ActionEvent event) {
		 
		 Account a=combosource.getSelectionModel().getSelectedItem();		 
		
		 //controllo che il formato sia valido, controllo solo i caratteri speciali
		 if(a.getId()==-100) {
						
			 ItemModel im=getTableview().getSelectionModel().getSelectedItem();
			 
			 Pattern p=Pattern.compile("^[a-zA-Z0-9.,_!*-[\\s]]*$");
		 
		 	 // with nothing selected the transfer itself tells that no file was found
		 	 Matcher m=p.matcher(im==null ? "" : im.getName());
		 	 boolean b=m.find();
		 
		 	 if (!b) {			 
		 		DialogUtils d = new DialogUtils((Stage) vbox.getScene().getWindow());
		 		d.ShowInfo("Avviso",
		 				"Il file selezionato contiene caratteri non ammessi."
				 			+ " I caratteri utilizzabili sono i numeri, ed i caratteri"
				 			+ " dalla a alla z ed i caratteri speciali !, -, _, ., *, '."
				 			+ " Modificare il nome del file prima di procedere.");
			 		
		 		return;			 
		 	}
		 }
		 
		 DialogUtils d=new DialogUtils((Stage)vbox.getScene().getWindow());
		 boolean b=d.ShowConfirm("Conferma Spostamento", "Sei sicuro di voler spostare i file selezionati?");
		 if (b!=true) {
			 	return; 		 		
		 }
		 		 
		 MainController mc=Main.getMainController();
	 	 TabPane tabpane=mc.getTabpane();
	 	 Tab tab=tabpane.getSelectionModel().getSelectedItem();
	 	 FXMLLoader loader=(FXMLLoader)tab.getContent().getUserData();
	 	 TabViewController tvc=loader.getController();
	 	 tvc.SpostaFile(event,vbox.getId(),true);
		 		 		 		 		 		 		 		 	 		 	 		  		 
	 }

	 /**
	  * Asks for a folder name and passes it to creaCartella; cancelling the dialog leaves the
	  * Optional empty, so nothing is created.
	  */
	 @FXML
	 void NewFolderClick(ActionEvent event) {
		 	 
		
		 TextInputDialog dialog = new TextInputDialog("");
		 dialog.setTitle("Nuova Cartella");
		 dialog.setHeaderText("Scrivi sotto il nome della cartella da creare");
		 dialog.setContentText("Nome cartella:");

		 // Traditional way to get the response value.
		 Optional<String> result = dialog.showAndWait();
		 result.ifPresent(name -> creaCartella(name));		
	 }
	 
	 /**
	  * Returns the selected row as a File for the local account and null for any S3 account, so
	  * callers must handle null.
	  */
	 public File getFile() {

		 File f=null;
		 ItemModel im=getTableview().getSelectionModel().getSelectedItem();
		 Account a=combosource.getSelectionModel().getSelectedItem();

		 if (a.getId()==-100) {
			//account locale, file system
			String path=im.getFullpath();
			f=new File(path);
		 }
		 
		 return f;
		 
	 }
	 
	 
	 /**
	  * Fetches the selected object from the bucket held as the table's user data and passes the
	  * transfer dialog to Command.getObject. Any exception is shown in an error dialog and null is
	  * returned.
	  */
	 public S3Object getS3Object(Dialog<ButtonType> dialog) {

		Account a=combosource.getSelectionModel().getSelectedItem();
	 	ItemModel im=getTableview().getSelectionModel().getSelectedItem();
	 	
	 	Bucket b=(Bucket)tableview.getUserData();
	 	Command com1=new Command(a);
	 	
	 	try {
	 		return com1.getObject(b.getName(), im.getFullpath(),dialog);
	 	} catch (Exception e) {
	 		DialogUtils d=new DialogUtils((Stage) vbox.getScene().getWindow());
			d.ShowExcemption("Errore", "Errore nella lettura del file. Non è stato possibile caricare il file sull'account remoto.", e);
	 	}
	 	
	 	return null;	 	

	 }
	 
	 /**
	  * Uploads a local file under the full key nomefile into the current bucket. Unless the
	  * selected account has an id above zero, it does nothing and returns null, so the local
	  * account (-100) never uploads.
	  */
	 public PutObjectResult writeFile_to_S3Object(String nomefile,File f) {

		 //	 nomefile è il nome completo del file creato su s3		
		 
		 Account a=combosource.getSelectionModel().getSelectedItem();
		 Bucket b=(Bucket) tableview.getUserData();
		 PutObjectResult res=null;

		 if (a!=null && a.getId()>0) {
			 Command com1=new Command(a);
			 res=com1.creaObject(b.getName(), nomefile, f);
		 }
		 
		 return res;
		 
	 }

	 /**
	  * Stream form of the upload: the declared size and the transfer dialog go to
	  * Command.creaObject with the stream, under the same id-above-zero guard.
	  */
	 public PutObjectResult writeInputStream_to_S3Object(String nomefile,InputStream is,long size,Dialog<ButtonType> dialog) {

		 //	 nomefile è il nome completo del file creato su s3		
		 
		 Account a=combosource.getSelectionModel().getSelectedItem();
		 Bucket b=(Bucket) tableview.getUserData();
		 PutObjectResult res=null;

		 if (a!=null && a.getId()>0) {
			 Command com1=new Command(a);
			 res=com1.creaObject(b.getName(), nomefile, is,size,dialog);
		 }
		 
		 return res;
		 
	 }

	 
	
	 /**
	  * Reads the whole stream into memory first so the total length is known. It then writes the
	  * data to outputFile in BUFFER_SIZE chunks and sets both progress controls to bytes written
	  * divided by total. For a 150000-byte object, progress goes 0.437, 0.874, 1.0; an empty
	  * stream gives an empty file and progress stays at 0.
	  */
	 public void writeS3_to_File(InputStream is,String outputFile,Dialog<ButtonType> dialog) throws IOException {
		      
		   //lo stream viene letto tutto per conoscerne la dimensione, poi si copia dal buffer
		   byte[] data=IOUtils.toByteArray(is);
		   long tot=data.length;
		   InputStream in=new ByteArrayInputStream(data);
		   byte[] content = new byte[BUFFER_SIZE];	      
		   
		   //creo lo stream verso il file locale
		   BufferedOutputStream outputStream = new BufferedOutputStream( new FileOutputStream(outputFile));
		   
		   // The dialog pane's user data must hold its DialogTransferViewController; both of its
		   // progress controls are reset before copying starts.
		   DialogTransferViewController dtrans=(DialogTransferViewController) dialog.getDialogPane().getUserData();
		   dtrans.getProg().setProgress(0);
		   dtrans.getInd().setProgress(0);
		   
		   int totalSize = 0;
		   int bytesRead;		      		   
		   
		   while((bytesRead = in.read(content)) != -1) {		   		      		   
		      outputStream.write(content, 0, bytesRead);
		      totalSize += bytesRead;		     
		      		
		      double totprogressBar=(double) totalSize/tot;		    
		      dtrans.getProg().setProgress(totprogressBar);
		      dtrans.getInd().setProgress(totprogressBar);
		   }

		   outputStream.close();
		   // The source stream was already drained into data, so closing it here only releases it.
		   is.close();
		   
		   
	 }

	 /**
	  * Overload for S3ObjectInputStream with the same full read, chunked write and progress
	  * updates.
	  */
	 public void writeS3_to_File(S3ObjectInputStream is,String outputFile,Dialog<ButtonType> dialog) throws IOException {
		      
		   //lo stream viene letto tutto per conoscerne la dimensione, poi si copia dal buffer
		   byte[] data=IOUtils.toByteArray(is);
		   long tot=data.length;
		   InputStream in=new ByteArrayInputStream(data);
		   byte[] content = new byte[BUFFER_SIZE];	      
		   
		   //creo lo stream verso il file locale
		   BufferedOutputStream outputStream = new BufferedOutputStream( new FileOutputStream(outputFile));
		   
		   DialogTransferViewController dtrans=(DialogTransferViewController) dialog.getDialogPane().getUserData();
		   dtrans.getProg().setProgress(0);
		   dtrans.getInd().setProgress(0);
		   
		   int totalSize = 0;
		   int bytesRead;		      		   
		   
		   while((bytesRead = in.read(content)) != -1) {		   		      		   
		      outputStream.write(content, 0, bytesRead);
		      totalSize += bytesRead;		     
		      		
		      double totprogressBar=(double) totalSize/tot;
		      dtrans.getProg().setProgress(totprogressBar);
		      dtrans.getInd().setProgress(totprogressBar);
		   }

		   outputStream.close();
		   is.close();
		   
		   
	 }

	 /**
	  * Creates folder nome at the current location. For the local account it makes a real
	  * directory under the path in the table's user data. For S3 it uploads an object whose key
	  * ends in "/", which the listing then shows as a directory. The view is refreshed afterwards.
	  */
	 private void creaCartella(String nome) {		 
		 		 
		 //creo una nuova cartella con il nome nome
		 Account a=combosource.getSelectionModel().getSelectedItem();

		 
		 if (a.getId()==-100) {
			 //account locale, file system
			 String path=(String) getTableview().getUserData();//path contine il path della cartella principale
			 File f=new File(path+File.separator+nome);
			 f.mkdir();
		 }else {
			 //account remoto, s3
			 
			 //preparo il fullpath=path completo di termine con / (compreso il nuovo nome)
			 /*
			  * se fullpath non e' vuoto
			  * 			fullpath=fullpath+nome+"/"
			  * altrimenti 
			  * 			fullpath = nome+"/"
			  * 
			  * setto il path=fullpath
			 */
			 
			 // on the bucket list there is no bucket to create the folder in
			 if (!(getTableview().getUserData() instanceof Bucket)) {
				 DialogUtils d=new DialogUtils((Stage) vbox.getScene().getWindow());
				 d.ShowInfo("Attenzione", "Aprire il bucket in cui creare la cartella");
				 return;
			 }
			 // Row 0 is the ".." entry whose full path is the current prefix: with prefix "docs/"
			 // and name "new" the key becomes "docs/new/", and at the bucket root it is "new/".
			 ItemModel elem=getTableview().getItems().get(0);
			 String path="";
			 if (elem.getFullpath().trim().length()>0) {
				 path=elem.getFullpath()+nome+"/";
			 }else {
				 path=nome+"/";
			 }
			 

			 /*
			  * Chiamo com.creaObject per creare la cartella.
			  * E' necessario creare un file intermedio	  
			  */
			 
			 Command com=new Command(a);
			 File f=null;
			 try {
				// The file from createEmptyFile is the body uploaded under the slash-terminated
				// key; if it cannot be created, an error dialog is shown and nothing is uploaded
				// or refreshed.
				f = Command.createEmptyFile();
			 } catch (IOException e) {
				DialogUtils d=new DialogUtils((Stage) vbox.getScene().getWindow());
				d.ShowExcemption("Errore", "Errore nella creazione della cartella", e);
				
				return;
			 }			 
			 com.creaObject(elem.getBucket(), path, f);
		 }
				 
		 ListViewRefresh();
	 }

	 /**
	  * For the local account, picks a directory and lists it. For an S3 account, opens the tree
	  * dialog and, on OK, opens either the chosen bucket at its root (type B) or the chosen
	  * folder's bucket at the folder's full path (type D). Tree items with a blank or null full
	  * path are ignored.
	  */
	 @FXML
	 void OpenFolderClick(ActionEvent event) throws IOException {
		 
		Account a=combosource.getSelectionModel().getSelectedItem();
		
		if (a!=null && a.getId()==-100) {
			//account locale, file system
			DirectoryChooser dc=new DirectoryChooser();
			
			File f=dc.showDialog(DirList.getScene().getWindow());
			if (f!=null) {
				getTableview().getItems().clear();
				getTableview().setUserData(f.getAbsolutePath());
			 	VisualizzaFile(f.getAbsolutePath());
			}
						
		}else if(a!=null){				
			
			// The pane must be loaded before getController returns the tree controller, and
			// setAccount is called before the dialog is shown so the tree has an account to read.
			FXMLLoader loader=new FXMLLoader();
			loader.setLocation(Main.class.getResource("dialog/trees3/treeS3.fxml"));						
			DialogPane d=loader.load(); 

			Dialog<ButtonType> dialog=new Dialog<>();
			dialog.setDialogPane(d);
			dialog.setTitle("Info");
			dialog.initModality(Modality.WINDOW_MODAL);
			dialog.initStyle(StageStyle.DECORATED);		

			dialog.initOwner(ButProperty.getScene().getWindow());
			
			TreeS3ViewController ctrl=loader.getController();
			ctrl.setAccount(a);
			
			Optional<ButtonType> result=dialog.showAndWait();
			
			if(result.get()==ButtonType.OK) {

				TreeItem<ItemModel> treeItem=ctrl.getTrees3().getSelectionModel().getSelectedItem();
				if (treeItem!=null) {
					ItemModel elem=treeItem.getValue();
				
					if (elem!=null && elem.getFullpath()!=null && elem.getFullpath().trim().length()>0){

						// For a bucket node the name is the bucket to open; for a folder node the
						// bucket comes from getBucket and the full path becomes the prefix to
						// list.
						if (elem.getSource().equals("s3") && elem.getType().equals("B")) {

							Command com1=new Command(a);
							Bucket b=com1.getBucket(elem.getName());
							getTableview().getItems().clear();
							getTableview().setUserData(b);
							VisualizzaBucketAccount(b,"");
							
						}else if(elem.getSource().equals("s3") && elem.getType().equals("D")) {
							 
							Command com1=new Command(a);
							Bucket b=com1.getBucket(elem.getBucket());
							getTableview().getItems().clear();
							getTableview().setUserData(b);
							VisualizzaBucketAccount(b,elem.getFullpath());
						}
							
					}
				}				
				
			}
						
		}		
		 
	 }

	 /**
	  * Shows properties of the selected entry. For the local account it opens the Windows shell
	  * property sheet. For S3 it opens a dialog filled from the object's summary and metadata. On
	  * local non-Windows systems nothing happens, and the account listener in initialize hides the
	  * button there.
	  */
	 @FXML
	 void PropClick(ActionEvent event) throws InterruptedException, IOException {
		
		ItemModel im=getTableview().getSelectionModel().getSelectedItem();
		Account a=combosource.getSelectionModel().getSelectedItem();
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// a bucket of the bucket list is not a file and has no properties here
		if (im==null || "B".equals(im.getType())) {
			DialogUtils d=new DialogUtils((Stage)vbox.getScene().getWindow());
			d.ShowInfo("File non trovato", "Selezionare il file di cui visualizzare le proprietà");
			return;
		}
		
		if (a.getId()==-100) {
			//account locale, file system			
			String os = System.getProperty("os.name").toLowerCase();
			
			if (os.indexOf("win") >= 0) {					
				ShellAPI.SHELLEXECUTEINFO shellExecuteInfo = new ShellAPI.SHELLEXECUTEINFO();
			    shellExecuteInfo.lpFile = im.getFullpath();
			    shellExecuteInfo.nShow = WinUser.SW_SHOW;
			    shellExecuteInfo.fMask = 0x0000000c; // SEE_MASK_INVOKEIDLIST (Property Info pane)					    
			    shellExecuteInfo.lpVerb = "properties";
			    // The three-second sleep runs only when ShellExecuteEx reports that the sheet was
			    // launched.
			    if (Shell32.INSTANCE.ShellExecuteEx(shellExecuteInfo))
			        Thread.sleep(3000);	
			}			
		}else {
			//account remoto, s3
			Command com1=new Command(a);
			Bucket b=(Bucket) getTableview().getUserData();
			ObjectMetadata objmeta=com1.getObjectMetadata(b.getName(), im.getFullpath());
			// chkObject lists the selected key and only its first summary fills the dialog; the
			// separate metadata call supplies the version id.
			ObjectListing olist=com1.chkObject(b.getName(), im.getFullpath());
			List<S3ObjectSummary> objects=olist.getObjectSummaries();	
			S3ObjectSummary sum=objects.get(0);
			if (sum!=null) {
				
				log.debug("objmeta="+objmeta.toString());
				log.debug("S3ObjectSummary="+sum.toString());
				
				FXMLLoader loader=new FXMLLoader();
				loader.setLocation(Main.class.getResource("dialog/properties/properties.fxml"));						
				DialogPane d=loader.load(); 
	
				Dialog<Pair<String, String>> dialog=new Dialog<>();
				dialog.setDialogPane(d);
				dialog.setTitle("Info");
				dialog.initModality(Modality.WINDOW_MODAL);
				dialog.initStyle(StageStyle.DECORATED);		
	
				dialog.initOwner(ButProperty.getScene().getWindow());
				
				PropertiesViewController ctrl=loader.getController();
				ctrl.getBucket().setText(sum.getBucketName());
				ctrl.getLastupdate().setText(sdf.format(sum.getLastModified()));
				ctrl.getFilename().setText(Utils.getFileName_S3Folder(sum.getKey()));
				ctrl.getFullpath().setText(sum.getKey());
				ctrl.getOwnerId().setText(sum.getOwner().getId());
				ctrl.getOwnerName().setText(sum.getOwner().getDisplayName());
				// byteCountToDisplaySize rounds down to whole units, so 1500000 bytes is shown as
				// "1 MB".
				ctrl.getSize().setText(FileUtils.byteCountToDisplaySize(sum.getSize()));
				ctrl.getStorageClass().setText(sum.getStorageClass());
				ctrl.getWebUrl().setText("");
				if (objmeta.getVersionId()==null) {
					ctrl.getVersioning_is_versioning().setText("No");
				}
				
				dialog.showAndWait();
			}
			
		}
		

	 }

	 @FXML
	 void RefreshClick(ActionEvent event) {
		 ListViewRefresh();
	 }

	 /**
	  * Prompts with the current name already filled in and hands the answer to RinominaItem; with
	  * no selection an info dialog is shown instead.
	  */
	 @FXML
	 void RenameClick(ActionEvent event) {
		 
		 ItemModel elem=getTableview().getSelectionModel().getSelectedItem();
		 
		 // a bucket of the bucket list cannot be renamed
		 if (elem==null || "B".equals(elem.getType())) {
			 	DialogUtils d=new DialogUtils((Stage)vbox.getScene().getWindow());
	 			d.ShowInfo("File non trovato", "Selezionare il file da rinominare");
	 			
	 			return;
		 }
		 
		 TextInputDialog dialog = new TextInputDialog(elem.getName());
		 dialog.setTitle("Rinomina");
		 dialog.setHeaderText("Scrivi il nuovo nome dell'elemento selezionato");
		 dialog.setContentText("Nuovo nome:");

		 // Traditional way to get the response value.
		 Optional<String> result = dialog.showAndWait();
		 result.ifPresent(name -> RinominaItem(name));						 		 
	 }
	 
	 
	 /**
	  * Renames the selected entry in place. Locally, the file is moved within the directory shown,
	  * under the new name. On S3, a key ending in "/" is a folder: its marker and every key under
	  * it move to the new prefix. A file keeps its parent prefix and changes only its last
	  * segment. The view is reloaded in every case.
	  */
	 public void RinominaItem(String nome) {
		 
		 ItemModel im=getTableview().getSelectionModel().getSelectedItem();		 
		 Account a=combosource.getSelectionModel().getSelectedItem();
		 				
		 if (a.getId()==-100) {
			//account locale, file system
			 File f=new File(im.getFullpath());
			 
			 // The target directory is the one held as the table's user data, which is the
			 // directory whose children are listed, so the entry stays in its folder.
			 String path=(String) tableview.getUserData()+File.separator+nome;
			 File dest=new File(path);
			 f.renameTo(dest);
			 
		 }else {
			//account remoto, s3	
			 
			Command com1=new Command(a);
			Bucket b=(Bucket) getTableview().getUserData();
			
			//controllo se l'oggetto da rinominare e' una directory
			if (im.getFullpath().charAt(im.getFullpath().length()-1)=='/') {
				
				String newname=nome;
				
				//se il modulo al posto della barra unstaziatrica e' maggiore di uno allora nome/xxx/oldname/
				if (contaOccurrenze(im.getFullpath(),"/")>1) {
					String p=Utils.getPrefix_S3Folder(im.getFullpath().substring(0, im.getFullpath().length()-1));
					newname=p+nome;
				}				
				
				com1.renameObj(b.getName(), im.getFullpath(), b.getName(), newname+"/");
				
				// getObjectPrefixList returns the keys that start with the old folder key, and
				// each of them is renamed in the loop below.
				ObjectListing list=com1.getObjectPrefixList(b.getName(), im.getFullpath());
				
				for (S3ObjectSummary o:list.getObjectSummaries()) {
					// Each key keeps its part after the old folder prefix, subfolders included.
					String nome2=o.getKey().substring(im.getFullpath().length());
					
					// With old key "docs/" and new name "x", the key "docs/a/b.txt" keeps
					// "a/b.txt" and becomes "x/a/b.txt".
					com1.renameObj(b.getName(), o.getKey(), b.getName(), newname+"/"+nome2);
				}
					
				
			}else {												
				//*non è una directory, è un file.
				String newname=nome;
												
				// A key with a slash that is not at its end lies inside a folder, so its prefix is
				// kept and the file stays there; a key with no slash is renamed to nome directly.
				if (im.getFullpath().contains("/") && !im.getFullpath().endsWith("/")) {
									
					String p=Utils.getPrefix_S3Folder(im.getFullpath());
					newname=p+nome;
					
				}
				
				com1.renameObj(b.getName(), im.getFullpath(), b.getName(), newname);
			}
			
			 
		 }
		 
		 ListViewRefresh();
		 		 
	 }

	 @FXML
	 void SearchClick(ActionEvent event) {
		 
	 }

	 @FXML
	 void butLeftClick(ActionEvent event) {

	 }

	 @FXML
	 void butRightClick(ActionEvent event) {
		 
	 }

	public MenuButton getButBookmar() {
		return ButBookmar;
	}

	public void setButBookmar(MenuButton butBookmar) {
		ButBookmar = butBookmar;
	}

	public ComboBox<Account> getCombosource() {
		return combosource;
	}

	public void setCombosource(ComboBox<Account> combosource) {
		this.combosource = combosource;
	}

	@FXML
    void ComboSourceClick(MouseEvent event) {
   	    	    	 
    }
			 
    /**
     * Initial local view: the Documents folder under the directory given by the user.home system
     * property.
     */
    private void VisualizzaFileComputer() {    	
    	
     	String path=System.getProperty("user.home")+File.separator+"Documents";    	
     	VisualizzaFile(path); 	
    }
    
    /**
     * Lists the non-hidden children of path after a leading ".." row and replaces the table items.
     * It then stores path as the table's user data and moves the breadcrumb to the path's chain.
     * If path is not a readable directory, listFiles returns null and only the ".." row is shown.
     */
    private void VisualizzaFile(String path) {
    	
    	File f=new File(path);
    	
    	File[] filelist=f.listFiles(new FileFilter() {	
  			@Override
  			public boolean accept(File file) {
  				return !file.isHidden();
  			}
  		});
    	
    	List<ItemModel> strfile = new ArrayList<ItemModel>();    	
    	// The ".." row is recognised by its full path in ListviewClick and by the icon column; it
    	// carries no size, type or date.
    	ItemModel im=new ItemModel();
    	im.setFullpath("..");
    	im.setName("..");
    	im.setSource("file");
    	strfile.add(im);
    	
  	 	if (filelist!=null && filelist.length>0) {
  	 		
  	 		for(File child : filelist) {    	 			
              
  	 			im=new ItemModel();
  	 			
  	 			im.setFullpath(child.getAbsolutePath());
    			im.setName(child.getName());
    			im.setSource("file");    			
    			// File.length is defined only for regular files, so the size shown for a directory
    			// depends on the platform.
    			im.setSize(child.length());
    			im.setDatamodifica(new Date(child.lastModified()));
    			
    			if (child.isDirectory()) {
    				im.setType("D");
    			}else {
    				im.setType("F");
    			}
    			
    			strfile.add(im);
  	 		}    		
  		}
  	 	
   		getTableview().getItems().clear();
   		getTableview().getItems().addAll(strfile);	
   		getTableview().setUserData(path);
   		
   		TreeItem<String> model=getTree(path);
   		bread.setSelectedCrumb(model);
      	
    }
 
    /**
     * Builds the breadcrumb chain by walking getParent up to the root and putting each name at the
     * front. For /home/u the list becomes "/", "home", "u", because the root has an empty getName
     * and its getPath is used instead. The string "root" has no parent and gives a single crumb.
     */
    private TreeItem<String> getTree(String path){
    	  
    	TreeItem<String> model=null;
		File f=new File(path);
		
		//costruisco l'albero
		List<String> l=new ArrayList<String>();    			
		String p=path;			
		while(p!=null) {				
			f=new File(p); 
			//possibile che getName restituisca una stringa empty quando ci troviamo nella root
			//quindi riprovo con getPath
			String tmp=f.getName();	
			if (tmp!=null && tmp.length()>0) {
				l.add(0, tmp);
			}else {
				l.add(0, f.getPath());
			}
			
			p=f.getParent();				
		}
		
		// buildTreeModel links the strings parent to child and returns the last item, so the
		// deepest crumb becomes the selected one.
		model = BreadCrumbBar.buildTreeModel(l.toArray(new String[0]));
		return model;
    }
    
    /**
     * Lists bucket b at prefix as a folder view. It adds a ".." row whose full path is prefix,
     * then folder rows taken from common prefixes, folder markers and nested keys, then file rows,
     * following listing pages while isTruncated is true. The rows replace the table items, b
     * becomes the table's user data and the breadcrumb is rebuilt. When no listing comes back, the
     * table is left untouched.
     */
    private void VisualizzaBucketAccount(Bucket b,String prefix) {

    	Account a=combosource.getSelectionModel().getSelectedItem();
		Command com1=new Command(a);
    	List<ItemModel> strfile = new ArrayList<ItemModel>();
		ItemModel im;
		ObjectListing list=null;		
				
		// A null or blank prefix uses getObjectList; any other prefix uses the delimiter listing
		// getObjectPrefixListDelimeter, and the root-level filtering below decides which keys show
		// at the top.
		if (prefix==null || prefix.trim().length()==0) {
			
			list=com1.getObjectList(b.getName());
			
		}else {
			
			list=com1.getObjectPrefixListDelimeter(b.getName(), prefix);
		}
		
		//*aggiungo .. file
		im =new ItemModel();
		im.setName("..");
		im.setFullpath(prefix);
		im.setBucket(b.getName());
		im.setSource("s3");			
		im.setType("");
		
		strfile.add(im);
		
    	if (list!=null) {    		
    		
    		getTableview().getItems().clear();
    		getTableview().setUserData(b);
    	
    		//cartelle
    		List<String> dir=list.getCommonPrefixes();    		    		    	    		
    		// Each common prefix becomes a D row keyed by that prefix. At the bucket root its name
    		// only drops the trailing slash, so "docs/" shows as "docs"; inside a prefix the name
    		// comes from Utils.getFileName_S3Folder.
    		dir.forEach(s2->{
    			
    			ItemModel im2 =new ItemModel();    			
    			
    			im2.setFullpath(s2);
    			im2.setBucket(b.getName());
    			im2.setSize(0);
    			im2.setDatamodifica(null);
    			im2.setSource("s3");			
    			im2.setType("D");
    			
    	    	if (prefix==null || prefix.trim().length()==0) {    	    		
    	    		
    	    		im2.setName(s2.substring(0, s2.length()-1)); 	    		
    	    		
    	    	}else if (prefix!=null && prefix.trim().length()>0 && !prefix.trim().equals(s2)){    	    		
    	    		
    	    		String tmp1=s2.substring(0, s2.length()-1);
    	    		
    	    		im2.setName(Utils.getFileName_S3Folder(tmp1));    	    		    	    		
    	    	}
    	    	
    			strfile.add(im2);
    		});
    		    		    		
        	//file
    		boolean ancora=true;
    			
    		// Summaries are handled page by page; getMoreObjectList fetches the next page of the
    		// same listing whenever the previous one was truncated.
    		while (ancora) {    		
        		
    			for (S3ObjectSummary o:list.getObjectSummaries()) {

    				im =new ItemModel();    				

    				im.setName(o.getKey());
    				im.setFullpath(o.getKey());
    				im.setBucket(o.getBucketName());
    				im.setSize(o.getSize());
    				im.setDatamodifica(o.getLastModified());
    				im.setSource("s3");			
    				im.setType("F");
    				
    				// Keys ending in "/" are folder markers. They become D rows only if no row
    				// with that full path exists yet. At the bucket root only top-level markers
    				// such as "docs/" are kept, not "docs/sub/". Inside a prefix, the current
    				// folder's own marker, equal to prefix, is skipped.
    				if (o.getKey().endsWith("/")) {
    					
    					/*
    					 * 1) aggiungo cartelle vere
    					 * 2) aggiungo cartelle finte  
					 */
    					
							
    					//controllo se esiste già nel'array
						boolean bool=checkObjectInList(strfile,o.getKey());    						
						
						if (!bool) {    						
							if (prefix==null || (prefix!=null && prefix.trim().length()==0 && contaOccurrenze(o.getKey(),"/")==1)) {    							

								im.setName(o.getKey().substring(0, o.getKey().length()-1));
								im.setType("D");

							}else if(prefix!=null && prefix.trim().length()>0 && !prefix.trim().equals(o.getKey())) {

								String tmp=o.getKey().substring(0, o.getKey().length()-1);    								

								im.setName(Utils.getFileName_S3Folder(tmp));
								im.setType("D");

							}else {
								//evito di aggiungere la cartella alla lista
								continue;
							}    							
							
						}else {
							continue;
						}						
    					
    				}else if (o.getKey().contains("/") && !o.getKey().endsWith("/")) {    			
    							    					    					
   					String p=Utils.getPrefix_S3Folder(o.getKey());
   					
			    	//controllo se e' presente il separatore / ma non e' a fine stringa
			    	//in questo caso siamo di fronte a nome/toto
			    	//da mostrare come toto con type D
					
					if (prefix!=null && prefix.trim().length()>0 && prefix.equals(p)) {
							
						im.setName(Utils.getFileName_S3Folder(o.getKey()));
						im.setType("DF");
					
					}else {
						//controllo se esiste già nel'array
						boolean bool=checkObjectInList(strfile,p);					
						if (!bool) {
							if(prefix==null || (prefix!=null && prefix.trim().length()==0 && contaOccurrenze(p,"/")==1)) {
							
								im.setName(p.substring(0, p.length()-1));
								im.setFullpath(p);
								im.setType("D");
								
								strfile.add(im);
							}else if(prefix!=null && prefix.trim().length()>0 && !prefix.trim().equals(p)) {
								
								String tmp=p.substring(0, p.length()-1);									
								im.setFullpath(p);									
								im.setName(Utils.getFileName_S3Folder(tmp));
								im.setType("D");
								
								strfile.add(im);
							}
						}
						continue;
					}
					
					
    				}					
    				
    				// Accepted folder markers and keys without any slash reach this point; a plain
    				// key such as "a.txt" stays an F row named by its full key.
    				strfile.add(im);    				    				
    			}    			
    				    			
    			ancora=list.isTruncated();
    			
    			if (ancora) {
    				list=com1.getMoreObjectList(list);
    			}
    			
        	}
    		
    		getTableview().getItems().clear();
    		getTableview().getItems().addAll(strfile);	
    		getTableview().setUserData(b);
    		
    		if (prefix==null || prefix.trim().length()==0) {
    			
    			// At the bucket root the breadcrumb is root > bucket name. With prefix "a/b/",
    			// split gives "a" and "b" and the chain becomes root > bucket > a > b, with each
    			// new leaf becoming the selected crumb.
    			TreeItem<String> model=BreadCrumbBar.buildTreeModel("root",b.getName());
    	  		bread.setSelectedCrumb(model);				
    		
    		}else {
    			String[] tokens=prefix.split("/");
    			TreeItem<String> model=BreadCrumbBar.buildTreeModel("root",b.getName());
    	  		bread.setSelectedCrumb(model);
    	  		
    	  		for(String s:tokens) {
    	  			TreeItem<String> leaf=new TreeItem(s);
    	  			bread.getSelectedCrumb().getChildren().add(leaf);
    	  			bread.setSelectedCrumb(leaf);
    	  		}    	  		   			
    		}    		    	    	
    	}	
    }

    /**
     * Returns true when any row already has full path p; the whole list is scanned every time, so
     * the cost grows with the number of rows.
     */
    private boolean checkObjectInList(List<ItemModel> strfile,String p) {
    	boolean esiste=false;
					
		for (int j=0;j<strfile.size();j++) {

			ItemModel i=strfile.get(j);
			
			if (i.getFullpath().equals(p)) {
				esiste=true;
			}		    						
		}
		
		return esiste;
    }

    /**
     * Counts the characters of nome that equal the first character of carattere, so only
     * one-character strings make sense: "a/b/" with "/" gives 2. An empty carattere throws
     * StringIndexOutOfBoundsException when nome is not empty.
     */
    private int contaOccurrenze(String nome,String carattere) {

    	int count=0;

    	for (int i=0;i<nome.length();i++) {

    		if (nome.charAt(i)==carattere.charAt(0)) {
    			count++;	    				
    		}
    	}

    	return count;
    	
    	
    }
    
    /**
     * Shows one B row per bucket of the selected account, with no ".." row. It sets the table's
     * user data to the string "root" and the breadcrumb to a single "root" crumb; refresh,
     * bookmarks and ".." handling test for that string to know the bucket list is showing.
     */
    private void VisualizzaRootAccount() {
    	
    	Account a=combosource.getSelectionModel().getSelectedItem();
    	Command com1=new Command(a);    	    	
    	List<Bucket> lbucket=com1.getBucketList();
    	
    	List<ItemModel> strfile = new ArrayList<ItemModel>();
    	ItemModel im;
    	
    	//aggiungo elementi di tipo bucket    	
		if (lbucket!=null && !lbucket.isEmpty()) {
    		
    		for(Bucket b2:lbucket) {

    			im=new ItemModel();
					
    			im.setName(b2.getName());
    			im.setFullpath(b2.getName());
    			im.setBucket(b2.getName());
    			im.setSource("s3");			
    			im.setType("B");
    			
    			strfile.add(im);					
    		}	    		
    	}
		
		getTableview().getItems().clear();
    	getTableview().getItems().addAll(strfile);
    	getTableview().setUserData("root");
    	
    	TreeItem<String> model=getTree("root");
  		bread.setSelectedCrumb(model);
    	
    }
    
    /**
     * Cell factory for the date column: each cell shows its date in the given format and stays
     * empty when the value is null, as it is for S3 folder rows. All cells of the column share the
     * single format instance.
     */
    public static <ROW, T extends Temporal> Callback<TableColumn<ItemModel, Date>,
                                            TableCell<ItemModel, Date>> getDateCell(final SimpleDateFormat format) {
       return column -> {
           return new TableCell<ItemModel, Date>() {
        	   	
               @Override
               protected void updateItem(Date item, boolean empty) {

                   super.updateItem(item, empty);

                   if (item == null || empty) {
                	   
                       setText(null);
                       
                   } else {
                	   
                       setText(format.format(item));
                   }
               }
           };
       };
    }

	@FXML
	void initialize() {		
		
		iconColumn.setCellValueFactory(item -> {
			
				Image fxImage=null;
				ImageView imageView=null;
			
			// Local rows get their icon from the full path and S3 rows from the name, while the
			// ".." row of either kind gets the back icon at 16 by 16.
			if(item.getValue().getSource().equals("file")) {
				
				if (item.getValue().getFullpath().equals("..")) {
					fxImage = new Image(getClass().getResourceAsStream(Costanti.file_back));
					imageView = new ImageView(fxImage);
					imageView.setFitWidth(16.0);
					imageView.setFitHeight(16.0);
				}else {
					fxImage=iconUtils.getFileIcon(item.getValue().getFullpath());
					imageView=new ImageView(fxImage);					
				}
												
			} else {
				
				 if (item.getValue().getName().equals("..")) {
               	 
                    fxImage = new Image(getClass().getResourceAsStream(Costanti.file_back));                                            
                    imageView = new ImageView(fxImage);
                    imageView.setFitWidth(16.0);
                    imageView.setFitHeight(16.0);
					
				} else{
					
					fxImage=iconUtils.getFileIcon(item.getValue().getName());
					imageView=new ImageView(fxImage);
				}
				
				
			}
			 		
            return new SimpleObjectProperty<ImageView>(imageView);

		});
		
		AddContextMenu();
		
		NameColumn.setCellValueFactory(cellData -> {
			 		
			return new SimpleStringProperty(cellData.getValue().getName());
		});	
		
		sizeColumn.setCellValueFactory(cellData -> {
			// Folder rows from S3 common prefixes have size 0 and show "0 bytes"; other sizes are
			// rounded down to whole units.
			return new SimpleStringProperty(FileUtils.byteCountToDisplaySize(cellData.getValue().getSize()));
		});
				
		typeColumn.setCellValueFactory(cellData -> {	
			
			// Maps type codes to labels. "DF", a file directly inside the current S3 folder, shows
			// as File, and any other code, such as the empty type of the S3 ".." row, shows
			// nothing.
			String tipo="";
			if (cellData!=null && cellData.getValue()!=null && cellData.getValue().getType()!=null) {
				
				if (cellData.getValue().getType().equals("D")) {
					tipo="Directory";
				}else if (cellData.getValue().getType().equals("F")) {
					tipo="File";
				}else if (cellData.getValue().getType().equals("B")) {
					tipo="Bucket";
				}else if (cellData.getValue().getType().equals("DF")) {
					tipo="File";
				}
			
			}else {
				tipo="";
			}
			
			return new SimpleStringProperty(tipo);
		});
		
		// PropertyValueFactory reads the datamodifica property of ItemModel by reflection, and
		// getDateCell then formats the value.
		dateColumn.setCellValueFactory(new PropertyValueFactory<ItemModel, Date>("datamodifica"));
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateColumn.setCellFactory(getDateCell(sdf));				
		
		// The other columns' widths are read once here, so the name column fills the rest of the
		// table only while those columns keep their initial widths.
		double totw_used= iconColumn.getWidth()+ sizeColumn.getWidth()+ typeColumn.getWidth()+ dateColumn.getWidth();
		NameColumn.prefWidthProperty().bind(tableview.widthProperty().subtract(totw_used));	               
		
		// On each account change the column is reloaded. The local Documents folder is shown for
		// id -100 and the bucket list otherwise. Then the bookmark menu, account icon, properties
		// button and tab title are updated.
		combosource.getSelectionModel()
		.selectedItemProperty()
		.addListener(new ChangeListener<Account>(){
			    					    				    				
			@Override
			public void changed(ObservableValue<? extends Account> observable, Account oldValue, Account newValue) {								
				
				
				Account a=combosource.getSelectionModel().getSelectedItem();
				if (a!=null && a.getId()==-100) {
					VisualizzaFileComputer();
				}else if(a!=null){					
					VisualizzaRootAccount();
				}				
				
				PopolaPreferiti();
				// A cleared selection stops here after PopolaPreferiti has emptied the bookmark
				// menu, since the icon and the title both need an account.
				if (a==null) return;
				
		    	String os = System.getProperty("os.name").toLowerCase();
		    	
		    	// The properties button is shown for a local account only on Windows.
		    	if(a.getId()==-100) {
		    		Image image = new Image(getClass().getResourceAsStream(Costanti.computer_icons16));
		    		AccountIcon.setImage(image);
		    		if (os.indexOf("win")==-1) {
		    			ButProperty.setVisible(false);
		    		}else {
		    			ButProperty.setVisible(true);
		    		}
		    		
		    	}else {
		    		ButProperty.setVisible(true);
		    		Image image = new Image(getClass().getResourceAsStream(Costanti.remote_account_icons16));
		    		AccountIcon.setImage(image);		    		
		    	}
		    	
		    	
		    	// The tab controller is reached through the selected tab's content, whose user
		    	// data holds the FXMLLoader; a failure in setTabTitle is only logged.
		    	MainController mc=Main.getMainController();
		    	TabPane tabpane=mc.getTabpane();
		    	Tab tab=tabpane.getSelectionModel().getSelectedItem();
		    	FXMLLoader loader=(FXMLLoader)tab.getContent().getUserData();
		    	TabViewController tvc=loader.getController();
		    	try {
					tvc.setTabTitle(a, vbox.getId());
				} catch (IOException e) {
					log.error("setTabTitle: "+e.getMessage());
				}
		    							 		  
			}			
		});
		
		// Navigates to the clicked crumb, rebuilding a local path or an S3 prefix from the chain
		// of crumbs above it.
		bread.setOnCrumbAction(new EventHandler<BreadCrumbBar.BreadCrumbActionEvent<String>>() {		
			@Override
			public void handle(BreadCrumbBar.BreadCrumbActionEvent<String> bae) {
				
				Account a=combosource.getSelectionModel().getSelectedItem();
				TreeItem<String> tree=bae.getSelectedCrumb();
				
				if (a.getId()==-100) {
					
					String p="";

					List<String> l=new ArrayList<String>();

					// Local: the crumb values from the root down are joined, each followed by
					// File.separator, and the resulting path is listed and stored as the table's
					// user data.
					while (tree!=null) {
						p=tree.getValue();
						l.add(0, p);
						tree=tree.getParent();
					}

					p="";
					for (int i=0;i<l.size();i++) {						
						p+=l.get(i)+File.separator;
					}					
					
					getTableview().getItems().clear();
					getTableview().setUserData(p);
					VisualizzaFile(p);
					
				}else {										

					// on the bucket list the user data is "root", and there is no bucket
					Bucket b=getTableview().getUserData() instanceof Bucket ? (Bucket) getTableview().getUserData() : null;
					
					// The "root" crumb reopens the bucket list, and a crumb whose parent is "root"
					// is the bucket crumb, which opens the bucket at its root.
					if(bae.getSelectedCrumb().getValue().toLowerCase().equals("root")) {
						VisualizzaRootAccount();
					}else {
						String parent=bae.getSelectedCrumb().getParent().getValue();
						if (!parent.toLowerCase().equals("root")) {
														
							String p="";
							
							List<String> l=new ArrayList<String>();
							
							// Walks up from the clicked crumb to the bucket crumb, collecting
							// folder names: clicking "b" in root > bkt > a > b collects "a" and
							// "b", which are joined into the prefix "a/b/".
							while (tree!=null) {
								if (tree.getValue().equals(b.getName())) break;
								p=tree.getValue();								
								l.add(0, p);
								
								tree=tree.getParent();
							}
							
							p="";
							for (int i=0;i<l.size();i++) {
								p+=l.get(i)+"/";
							}
														
							VisualizzaBucketAccount(b,p);
								
						}else {		
							VisualizzaBucketAccount(b,"");			
						}
					}		
				}
			}
				
		});
		
	}//initialize
	
	/**
	 * Installs a row factory so each row gets its own context menu. Its items act on the current
	 * selection by calling the same handlers as the toolbar buttons, and "Apri" opens the selected
	 * file.
	 */
	private void AddContextMenu() {
		
		tableview.setRowFactory(new Callback<TableView<ItemModel>, TableRow<ItemModel>>() {
            public TableRow<ItemModel> call(TableView<ItemModel> tableView) {

                final TableRow<ItemModel> row = new TableRow<>();
                final ContextMenu contextMenu = new ContextMenu();
                final MenuItem openMenuItem = new MenuItem("Apri");
                final MenuItem removeMenuItem = new MenuItem("Remove");
                
                //rimozione file
                Image fxImage = new Image(getClass().getResourceAsStream(Costanti.delete_icons));
                ImageView imageView = new ImageView(fxImage);                
                imageView.setFitWidth(16.0);
                imageView.setFitHeight(16.0);
                removeMenuItem.setGraphic(imageView);

                final MenuItem refreshMenuItem = new MenuItem("Refresh");

                fxImage = new Image(getClass().getResourceAsStream(Costanti.refresh_icons));
                imageView = new ImageView(fxImage);                
                imageView.setFitWidth(16.0);
                imageView.setFitHeight(16.0);
                refreshMenuItem.setGraphic(imageView);

                final MenuItem copyMenuItem = new MenuItem("Copia");

                fxImage = new Image(getClass().getResourceAsStream(Costanti.copy_icons));
                imageView = new ImageView(fxImage);                
                imageView.setFitWidth(16.0);
                imageView.setFitHeight(16.0);
                copyMenuItem.setGraphic(imageView);
                
                final MenuItem spostaMenuItem = new MenuItem("Sposta");

                fxImage = new Image(getClass().getResourceAsStream(Costanti.transfer_icons));
                imageView = new ImageView(fxImage);                
                imageView.setFitWidth(16.0);
                imageView.setFitHeight(16.0);
                spostaMenuItem.setGraphic(imageView);
               
                final MenuItem RenameMenuItem = new MenuItem("Rinomina");

                fxImage = new Image(getClass().getResourceAsStream(Costanti.rename_icons));
                imageView = new ImageView(fxImage);                
                imageView.setFitWidth(16.0);
                imageView.setFitHeight(16.0);
                RenameMenuItem.setGraphic(imageView);
                
                final MenuItem NewFolderMenuItem = new MenuItem("Nuova Cartella");

                fxImage = new Image(getClass().getResourceAsStream(Costanti.newFolder_icons));
                imageView = new ImageView(fxImage);                
                imageView.setFitWidth(16.0);
                imageView.setFitHeight(16.0);
                NewFolderMenuItem.setGraphic(imageView);

                final MenuItem PropertyMenuItem = new MenuItem("Proprietà");

                fxImage = new Image(getClass().getResourceAsStream(Costanti.property_icons));
                imageView = new ImageView(fxImage);                
                imageView.setFitWidth(16.0);
                imageView.setFitHeight(16.0);
                PropertyMenuItem.setGraphic(imageView);

                openMenuItem.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                    	
                    	ItemModel elem=getTableview().getSelectionModel().getSelectedItem();
                    	if (elem==null) return;

                    	
                    	// Only file rows open: local F rows through Utils.OpenLocalDocument, and
                    	// S3 F and DF rows through Utils.OpenS3Document with the bucket from the
                    	// table's user data. Folders and ".." do nothing here.
                    	if (elem.getSource().equals("file") && elem.getType().equals("F")) {                        	                        	

                			Utils.OpenLocalDocument(elem.getFullpath());

                        }else if(elem.getSource().equals("s3") && (elem.getType().equals("F") || elem.getType().equals("DF"))){
                        		
                        	Account a=combosource.getSelectionModel().getSelectedItem();
                        	Bucket b=(Bucket) getTableview().getUserData();
                        	
                        	Utils.OpenS3Document(a,b,elem.getFullpath());
                        }
                        
                    }
                });

                removeMenuItem.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                    	
                    	DeleteClick(event);
                    	
                    }
                });
                
                refreshMenuItem.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                    	
                    	ListViewRefresh();
                    	
                    }
                });
                
                copyMenuItem.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                    	
                    	CopyClick(event);
                    	
                    }
                });
                
                spostaMenuItem.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                    	
                    	MoveClick(event);
                    	
                    }
                });
                
                RenameMenuItem.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                    	
                    	RenameClick(event);
                    	
                    }
                });
                
                NewFolderMenuItem.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                    	
                    	NewFolderClick(event);
                    	
                    }
                });
                
                PropertyMenuItem.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                    	
                    	// PropClick declares checked exceptions, and from the menu they are only
                    	// logged.
                    	try {
							PropClick(event);
						} catch (InterruptedException e) {
							log.error("PropertyMenuItem: "+e.getMessage());
							
						} catch (IOException e) {
							log.error("PropertyMenuItem: "+e.getMessage());
						}
                    	
                    }
                });

                contextMenu.getItems().addAll(openMenuItem,removeMenuItem,refreshMenuItem,copyMenuItem,spostaMenuItem,RenameMenuItem,NewFolderMenuItem,PropertyMenuItem);

                // Set context menu on row, but use a binding to make it only show for non-empty rows:
                row.contextMenuProperty().bind(
                        Bindings.when(row.emptyProperty())
                        .then((ContextMenu)null)
                        .otherwise(contextMenu)
                );

                return row ;
            }
        });		
	}

	/**
	 * Acts only on double clicks with the primary button. The branch is chosen by source ("file"
	 * or "s3") and then by the ".." row or the type code.
	 */
	@FXML
	void ListviewClick(MouseEvent event) {
		
    	ItemModel elem=getTableview().getSelectionModel().getSelectedItem();
    	if (elem==null) return;
     	
    	if(elem.getSource().equals("file") && event.getButton()==MouseButton.PRIMARY && event.getClickCount()==2 && elem.getFullpath().equals("..")) {

    		// Local "..": the parent of the path in the table's user data is listed; at a
    		// file-system root getParent returns null and the view stays as it is.
    		String path=(String) getTableview().getUserData();

    		File f=new File(path);
    		path=f.getParent();

    		if (path!=null) {
    			getTableview().getItems().clear();
    			getTableview().setUserData(path);
    			VisualizzaFile(path);
    		}

    	}else if (elem.getSource().equals("file") && event.getButton()==MouseButton.PRIMARY && event.getClickCount()==2 && elem.getType().equals("D")) {    		 
    		 
    		 getTableview().getItems().clear();    		      		
    		 // VisualizzaFile later replaces this ItemModel with the directory path string, which
    		 // is what refresh and bookmarks read.
    		 getTableview().setUserData(elem);
    		 VisualizzaFile(elem.getFullpath());
    		 
    	}else if(elem.getSource().equals("s3") && event.getButton()==MouseButton.PRIMARY && event.getClickCount()==2 && elem.getName().equals("..")) {

     		// S3 "..": its full path is the prefix being shown. An empty path returns to the
     		// bucket list, one slash as in "a/" returns to the bucket root, and more slashes drop
     		// the last segment.
     		Bucket b=null;
     		
     		if (getTableview().getUserData()!=null && !getTableview().getUserData().equals("root")) {
    			b=(Bucket) getTableview().getUserData();
    		}
    		
    		//se bucket vuoto
    		if (elem.getFullpath().equals("")) {
    			VisualizzaRootAccount();    					
    		}else if (elem.getFullpath().trim().length()>0 && elem.getFullpath().indexOf("/")>0 && contaOccurrenze(elem.getFullpath(),"/")==1) {
    			VisualizzaBucketAccount(b,"");    					
    		}else if (elem.getFullpath().trim().length()>0 && elem.getFullpath().indexOf("/")>0 && contaOccurrenze(elem.getFullpath(),"/")>1) {
    			// For "a/b/" split gives "a" and "b"; the loop keeps all but the last token, so
    			// dir becomes "a/".
    			String[] token=elem.getFullpath().split("/");
    			String dir="";
    			for (int i=0;i<token.length-1;i++) {
    				dir+=token[i]+"/"; 
    			}    					    						
    			VisualizzaBucketAccount(b,dir);
     		}

    	}else if(elem.getSource().equals("s3") && event.getButton()==MouseButton.PRIMARY && event.getClickCount()==2 && elem.getType().equals("B")) {

        	Account a=combosource.getSelectionModel().getSelectedItem();
    		Command com1=new Command(a);
    		Bucket b=com1.getBucket(elem.getName());
    		getTableview().getItems().clear();
    		getTableview().setUserData(b);
    		VisualizzaBucketAccount(b,"");

    	}else if(elem.getSource().equals("s3") && event.getButton()==MouseButton.PRIMARY && event.getClickCount()==2 && elem.getType().equals("D")) {

    		Bucket b=(Bucket) getTableview().getUserData();
    		getTableview().getItems().clear();
    		getTableview().setUserData(b);
    		VisualizzaBucketAccount(b,elem.getFullpath());

    	}else if(elem.getSource().equals("file") && event.getButton()==MouseButton.PRIMARY && event.getClickCount()==2 && elem.getType().equals("F")) {
    		
    		//apri documento
    		Utils.OpenLocalDocument(elem.getFullpath());	

    	}else if(elem.getSource().equals("s3") && event.getButton()==MouseButton.PRIMARY && event.getClickCount()==2 && (elem.getType().equals("F") || elem.getType().equals("DF"))){
    		
    		Account a=combosource.getSelectionModel().getSelectedItem();
        	Bucket b=(Bucket) getTableview().getUserData();
        	        	
        	Utils.OpenS3Document(a,b,elem.getFullpath());    	
    	}
    	
    }

	/**
	 * Reloads whatever the column shows, using the location state. For the local account it
	 * relists the path in the user data. For S3 it reshows the bucket list when the user data is
	 * "root", otherwise the Bucket at the prefix held by the row at index 0.
	 */
	public void ListViewRefresh() {
    	
    	Account a=combosource.getSelectionModel().getSelectedItem();
    	if (a!=null && a.getId()==-100) {
    		
    		String path=(String) getTableview().getUserData();

			getTableview().getItems().clear();
			getTableview().setUserData(path);
			VisualizzaFile(path); 
			
    	}else if(a!=null) {

    		Bucket b=null;

    		// On the bucket list the user data is the string "root", not a Bucket, and the list
    		// of the account's buckets is shown again.
    		if ("root".equals(getTableview().getUserData())) {
    			VisualizzaRootAccount();
    			return;
    		}
    		if (getTableview().getUserData()!=null) {
    			b=(Bucket) getTableview().getUserData();
    		}

    		// Row 0 is the ".." entry built by VisualizzaBucketAccount, whose full path is the
    		// current prefix, or "" at the bucket root.
    		ItemModel elem=getTableview().getItems().get(0);					

    		if (elem.getFullpath().equals("")) {
    			VisualizzaBucketAccount(b,"");
    		}else {
    			VisualizzaBucketAccount(b,elem.getFullpath());
    		}

    	}
    	
    }
    
	@FXML
    void BreadCrumbClick(MouseEvent event) {
    		 
    }
    
	public Tab getTab() {
		return tab;
	}

	public void setTab(Tab tab) {
		this.tab = tab;
	}

	public String getSide() {
		return side;
	}

	public void setSide(String side) {
		this.side = side;
	}

	public VBox getVbox() {
		return vbox;
	}

	public void setVbox(VBox vbox) {
		this.vbox = vbox;
	}
		
	public ImageView getAccountIcon() {
		return AccountIcon;
	}

	public void setAccountIcon(ImageView accountIcon) {
		AccountIcon = accountIcon;
	}

	public AmazonS3 getS3Client() {
		return s3Client;
	}

	public void setS3Client(AmazonS3 s3Client) {
		this.s3Client = s3Client;
	}

	public TableView<ItemModel> getTableview() {
		return tableview;
	}

	public void setTableview(TableView<ItemModel> tableview) {
		this.tableview = tableview;
	}

	public TableColumn<ItemModel, ImageView> getIconColumn() {
		return iconColumn;
	}

	public void setIconColumn(TableColumn<ItemModel, ImageView> iconColumn) {
		this.iconColumn = iconColumn;
	}
	

	public TableColumn<ItemModel, String> getNameColumn() {
		return NameColumn;
	}

	public void setNameColumn(TableColumn<ItemModel, String> nameColumn) {
		NameColumn = nameColumn;
	}

	public TableColumn<ItemModel, String> getSizeColumn() {
		return sizeColumn;
	}

	public void setSizeColumn(TableColumn<ItemModel, String> sizeColumn) {
		this.sizeColumn = sizeColumn;
	}

	public TableColumn<ItemModel, String> getTypeColumn() {
		return typeColumn;
	}

	public void setTypeColumn(TableColumn<ItemModel, String> typeColumn) {
		this.typeColumn = typeColumn;
	}

	public Label getLabelsource() {
		return labelsource;
	}

	public void setLabelsource(Label labelsource) {
		this.labelsource = labelsource;
	}

	/**
	 * Starts a drag carrying the selected ItemModel under Costanti.SERIALIZED_MIME_TYPE, which
	 * needs ItemModel to be serializable for the dragboard. With no selection no content is set
	 * and the event is not consumed.
	 */
	@FXML
    void tableOnDragDetected(MouseEvent event) {
		
		
		/* drag was detected, start a drag-and-drop gesture*/
		
        /* allow any transfer mode */
        Dragboard db = tableview.startDragAndDrop(TransferMode.ANY);
        
        /* Put the selected item on the dragboard */
        ClipboardContent content = new ClipboardContent();
        if (tableview.getSelectionModel().getSelectedItem() != null) {
            content.put(Costanti.SERIALIZED_MIME_TYPE, tableview.getSelectionModel().getSelectedItem());
            db.setContent(content);
            event.consume();
        }    	
		
    }
	
	/**
	 * After a confirmation, hands the drop to the tab controller's DragFile with this column's
	 * vbox id and true, as a move; the item read from the dragboard is used only for logging.
	 */
	@FXML
    void tableOnDragDropeed(DragEvent event) {
		/* data dropped */
        log.debug("dragDropped"); 
        log.debug("side:"+vbox.getId());
        log.debug(event.getTarget());
        log.debug(event.getSource());
        
        Dragboard db = event.getDragboard();
        ItemModel im=(ItemModel)db.getContent(Costanti.SERIALIZED_MIME_TYPE);

        log.debug("item: "+im.toString());
           
        DialogUtils d=new DialogUtils((Stage)vbox.getScene().getWindow());
		boolean b=d.ShowConfirm("Conferma Spostamento", "Sei sicuro di voler spostare i file selezionati?");
		if (b!=true) {
		 	return; 		 		
		}
		
	 	MainController mc=Main.getMainController();
	 	TabPane tabpane=mc.getTabpane();
	 	Tab tab=tabpane.getSelectionModel().getSelectedItem();
	 	FXMLLoader loader=(FXMLLoader)tab.getContent().getUserData();
	 	TabViewController tvc=loader.getController();
	 	tvc.DragFile(event,vbox.getId(),true);        
	 	
    }
	
	@FXML
    void tableOnDragOver(DragEvent event) {
		 /* data is dragged over the target */
        /* accept it only if it carries an item and the drag did not start from this table */
		
        Dragboard db = event.getDragboard();
        if (db.hasContent(Costanti.SERIALIZED_MIME_TYPE) && event.getGestureSource() != tableview) {
            /* allow for both copying and moving, whatever user chooses */
            event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
            event.consume();
        }       
    }
		
	/**
	 * Rebuilds the bookmark menu for the selected account: the default Aggiungi and Gestione items
	 * and a separator come first, then one item per stored bookmark. With no account, or an
	 * account with id 0, the menu is left empty.
	 */
	public void PopolaPreferiti() {
		
		ButBookmar.getItems().clear();
		
		Account a=combosource.getSelectionModel().getSelectedItem();
		
		if (a==null || a.getId()==0) {
			log.debug("Non e' stato selezionato nessun account, esco da PopolaPreferiti()");
			return;
		}
		
		List<Bookmark> l=new HibernateUtils().getBookByAccount(a.getId());
		
		//configuro i pulsanti di default
		AddDefaultPreferiti();
		
		l.forEach(p->{
			
			MenuItem m=new MenuItem(p.getNome());
			m.setUserData(p);
			
			m.setOnAction(new EventHandler<ActionEvent>() {
				
				@Override
				public void handle(ActionEvent event) {
					// Each item carries its Bookmark as user data. Account -100 lists the stored
					// local path, and an empty bucket shows the bucket list. Otherwise the account
					// is loaded by id and the bucket is opened at the stored path.
					MenuItem m=(MenuItem) event.getSource();
					Bookmark b=(Bookmark) m.getUserData();
					if (b.getIdAccount()==-100){
						VisualizzaFile(b.getPath());
					}else {
						if (b.getBucket().trim().length()==0) {
							VisualizzaRootAccount();
						}else {
							Account a=new HibernateUtils().getAccountById(b.getIdAccount());
							Command com=new Command(a);
							Bucket bu=com.getBucket(b.getBucket());
							VisualizzaBucketAccount(bu, b.getPath());
						}
					}
				}
			});
			
			ButBookmar.getItems().add(m);
			
		});
	}
	
	/**
	 * Adds the two fixed menu items and a separator; PopolaPreferiti clears the menu before
	 * calling this, so they appear once.
	 */
	public void AddDefaultPreferiti() {
		
		MenuItem AddmenuItem = new MenuItem("Aggiungi");
		
		Image fxImage = new Image(Main.class.getResourceAsStream(Costanti.bookmark_add_icons));
		ImageView imageView=new ImageView(fxImage);
		imageView.setFitWidth(16.0);
		imageView.setFitHeight(16.0);		
		AddmenuItem.setGraphic(imageView);
		
		AddmenuItem.setOnAction(new EventHandler<ActionEvent>() {
		    @Override
		    public void handle(ActionEvent event) {
		       		
		    	Account a=combosource.getSelectionModel().getSelectedItem();
		    	
		    	//evento su file locale		    	
		    	if (a!=null && a.getId()==-100) {
		    			    		
		    		// A local bookmark stores the directory path held as the table's user data,
		    		// and a blank name is refused with an info dialog.
		    		String path=(String) getTableview().getUserData();
		    		
		    		TextInputDialog dialog = new TextInputDialog("");
		    		dialog.setTitle("Nuovo Preferito");
		    		dialog.setHeaderText("Scrivi il nuovo nome da dare alla Pagina corrente");
		    		dialog.setContentText("Nome:");

		    		Optional<String> result = dialog.showAndWait();
		    		result.ifPresent(name ->{
		    			
						
						if (name.trim().length()>0) {		    								    				
		    				Bookmark b=new Bookmark();
		    				b.setIdAccount(-100);
		    				b.setBucket("");
		    				b.setNome(name);
		    				b.setPath(path);

		    				HibernateUtils hib=new HibernateUtils();
		    				hib.addPreferito(b);
		    
		    				PopolaPreferiti();
		    				
						}else {
							DialogUtils d=new DialogUtils((Stage)vbox.getScene().getWindow());
			    			d.ShowInfo("Parametri errati", "Inserire il nome da dare al Preferito");
						}
		    			
		    		});
		    			
		    	}else if(a!=null){
		    		
		    		// For S3 the stored path is the full path of row 0, which in a folder view is
		    		// the current prefix. On the bucket list the bucket is saved as "", which the
		    		// menu item later opens as the bucket list.
		    		ItemModel elem=getTableview().getItems().get(0);
		    				    		
		    		TextInputDialog dialog = new TextInputDialog("");
		    		dialog.setTitle("Nuovo Preferito");
		    		dialog.setHeaderText("Scrivi il nuovo nome da dare alla Pagina corrente");
		    		dialog.setContentText("Nome:");

		    		Optional<String> result = dialog.showAndWait();
		    		result.ifPresent(name ->{
						
						if (name.trim().length()>0) {		    					
		
		    				Bucket b=null;
		    		    		
		    				if (getTableview().getUserData()!=null && !getTableview().getUserData().equals("root")) {
		    					b=(Bucket) getTableview().getUserData();
		    				}
		    				
		    				Bookmark bu=new Bookmark();
		    				bu.setIdAccount(a.getId());
		    				//bucket vuoto = radice dell'account
		    				bu.setBucket(b!=null ? b.getName() : "");
		    				bu.setNome(name);
		    				bu.setPath(elem.getFullpath());		    				
		    		
		    				HibernateUtils hib=new HibernateUtils();
		    				hib.addPreferito(bu);
		    		    		
		    				PopolaPreferiti();
						}else {
							DialogUtils d=new DialogUtils((Stage)vbox.getScene().getWindow());
			    			d.ShowInfo("Parametri errati", "Inserire il nome da dare al Preferito");
						}
						
		    		});
		    	} 
		    }
		});
		
		
		MenuItem ManagementmenuItem = new MenuItem("Gestione");
		
		fxImage = new Image(Main.class.getResourceAsStream(Costanti.tools_color_icon));
		imageView=new ImageView(fxImage);
		imageView.setFitWidth(16.0);
		imageView.setFitHeight(16.0);		
		ManagementmenuItem.setGraphic(imageView);
		
		ManagementmenuItem.setOnAction(new EventHandler<ActionEvent>() {
		    @Override
		    public void handle(ActionEvent event) {
		    	
		    	FXMLLoader loader=new FXMLLoader();
				loader.setLocation(Main.class.getResource("dialog/editbookmark/editbookmark.fxml"));						
				DialogPane d;
				try {
					d = loader.load();
				} catch (IOException e) {
					
					DialogUtils d2=new DialogUtils((Stage)vbox.getScene().getWindow());
					d2.ShowExcemption("Errore Applicazione", "Errore nella visualizzazione della lista dei preferiti", e);
					
					return;
					
				} 

				Dialog<Pair<String, String>> dialog=new Dialog<>();
				dialog.setDialogPane(d);
				dialog.setTitle("Gestione Preferiti");
				dialog.initModality(Modality.WINDOW_MODAL);
				dialog.initStyle(StageStyle.DECORATED);					

				dialog.initOwner(vbox.getScene().getWindow());
				
				EditBookmarkViewController ctrl=loader.getController();				
				Account a=combosource.getSelectionModel().getSelectedItem();
				ctrl.setIdaccount(a.getId());
				
				// A JavaFX dialog window can be closed only when a cancel-type button exists, so
				// CLOSE is added; it is hidden, and with managed bound to visible it takes no
				// space.
				dialog.getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
				final Node closeButton = dialog.getDialogPane().lookupButton(ButtonType.CLOSE);
				closeButton.managedProperty().bind(closeButton.visibleProperty());
				closeButton.setVisible(false);	
				
				ctrl.PopolaTabella();
				
				dialog.showAndWait();	
				
				// The dialog may have changed or removed bookmarks, so the menu is rebuilt once it
				// closes.
				PopolaPreferiti();		   		    	
		    }
		}); 
		
		SeparatorMenuItem separator=new SeparatorMenuItem();
		
		ButBookmar.getItems().addAll(AddmenuItem,ManagementmenuItem,separator);
	}
	
}
