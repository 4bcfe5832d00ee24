/*
 * Runs the dialog that creates, edits or shows a sync between two accounts, where the account with
 * id -100 stands for the local computer. setMode fills both combos from the database plus that
 * local entry. In NEW mode it also preselects accounts and folders from the main window's active
 * columns, while setSyncSel fills the form from a stored Sync. The folder buttons open a directory
 * chooser or an S3 tree dialog and keep the chosen folder in imOrig or imDest. SaveSync writes
 * those to a Sync row in a Hibernate transaction, runs a first copy and restarts Main's tasks.
 */
package application.dialog.newsync;

import application.Main;
import application.MainController;
import application.cell.account.AccountComboCell;
import application.cell.account.AccountComboCellFactory;
import application.dialog.trees3.TreeS3ViewController;
import application.sql.Account;
import application.sql.Sync;
import application.tab.colonna.ColumnViewController;
import application.tab.colonna.ItemModel;
import application.utils.Costanti;
import application.utils.DialogUtils;
import application.utils.HibernateUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.DirectoryChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.StringConverter;

import javax.persistence.PersistenceException;

import org.hibernate.Session;
import org.hibernate.Transaction;

import s3.command.Command;

/**
 * Controller for the sync form; the owner is expected to call setMode before setSyncSel, because
 * setFields reads the mode and selects combo items by id.
 */
public class NewSyncViewController {

	@FXML
    private TextField nome;

    @FXML
    private ComboBox<Account> origine_combo;

    @FXML
    private TextField path_origine;

    @FXML
    private ComboBox<Account> dest_combo;

    @FXML
    private TextField path_dest;
    
    @FXML
    private Button ButOpenFolder_origine;

    @FXML
    private Button ButOpenFolder_dest;
    
    @FXML
    private Button ButSave;
    
    @FXML
    private Button ButCancel;
    
    @FXML
    private Button ButClose;
    
    @FXML
    private Label titolo;
    
    @FXML
    private ImageView DirList;
    
    @FXML
    private ImageView freccia;
    
    @FXML
    private ImageView DirList1;

    /**
     * Static, so the mode set on one dialog is the mode every instance of this controller reads
     * until it is set again.
     */
    private static MODE mode = MODE.NEW;
    /**
     * The Sync being edited or shown; SaveSync uses only its id, to load the stored row in EDIT
     * mode.
     */
    private Sync syncSel=new Sync();
    /**
     * Folder models for the two sides; SaveSync reads their full paths and bucket, so each must be
     * set by a folder button, PopolaPath or setFields before saving.
     */
    private ItemModel imOrig;
    private ItemModel imDest;

    
    public static enum MODE {
		NEW, EDIT, DISPLAY;
	}


	/**
	 * Lets the user pick the destination folder for the account now selected in the destination
	 * combo, then shows it in path_dest.
	 */
	@FXML
    void OpenFolderDestClick(ActionEvent event) throws IOException {
		Account a=dest_combo.getSelectionModel().getSelectedItem();
		ItemModel im=OpenFolder(a);
		// a cancelled chooser keeps the folder chosen before
		if (im==null) return;
		ShowPath(path_dest,a,im);
		// The model is copied, so later changes to the tree item do not reach the saved sync.
		imDest=new ItemModel(im);
    }

    @FXML
    void OpenFolderOrigClick(ActionEvent event) throws IOException {
    	Account a=origine_combo.getSelectionModel().getSelectedItem();
    	ItemModel im=OpenFolder(a);
    	if (im==null) return;
    	ShowPath(path_origine,a,im);
		imOrig=new ItemModel(im);
    }
    
    /**
     * A local folder shows as its plain path, an S3 folder as "[bucket] path", for example bucket
     * docs and path a/b/ give "[docs] a/b/"; with no account the field is cleared.
     */
    private void ShowPath(TextField t,Account a,ItemModel im) {		
		if(a != null && a.getId()== -100) {
			t.setText(im.getFullpath());
		} else if (a != null){
			t.setText("["+im.getBucket()+"] "+im.getFullpath());
		} else {
			t.setText("");
		}
	}	
	/**
	 * Returns the chosen folder as a new ItemModel, or null when no account is selected, the
	 * chooser or dialog is cancelled, or the selection is not an S3 bucket or folder.
	 */
	private ItemModel OpenFolder(Account a) throws IOException {
		if(a != null && a.getId()== -100) {
			DirectoryChooser dc = new DirectoryChooser();
	         // The origin button's window owns the chooser for both sides, since both buttons are
	         // in the same scene.
	         File f = dc.showDialog(ButOpenFolder_origine.getScene().getWindow());	              
	         if(f != null){
	        	ItemModel elem=new ItemModel();
	            elem.setFullpath(f.getAbsolutePath());
	            elem.setName(f.getName());
	            return elem;
	        }   
		} else if (a != null){
			// Any account other than the local one is browsed through the S3 tree dialog, which is
			// given the account before it is shown.
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(Main.class.getResource("dialog/trees3/treeS3.fxml"));
			DialogPane d = loader.load();            
			Dialog<ButtonType> dialog = new Dialog<>();
			dialog.setDialogPane(d);
			dialog.setTitle("Info");
			dialog.initModality(Modality.WINDOW_MODAL);
			dialog.initStyle(StageStyle.DECORATED);
			dialog.initOwner(ButOpenFolder_origine.getScene().getWindow());		
			TreeS3ViewController ctrl = loader.getController();
			ctrl.setAccount(a);
		    Optional<ButtonType> result = dialog.showAndWait();
		    // Only OK reads the tree; any other button leaves the method to return null.
		    if (result.get() == ButtonType.OK){
		    	TreeItem<ItemModel> treeItem = ctrl.getTrees3().getSelectionModel().getSelectedItem();
		    	if(treeItem != null) {
			       	   ItemModel elem=treeItem.getValue();
			       	   if(elem!= null && elem.getFullpath() != null && elem.getFullpath().trim().length() > 0) {
			       		// Type "B" is taken as a whole bucket and type "D" as a folder; any other
			       		// type, or an empty full path, falls through to null.
			       		if((elem.getSource().equals("s3") && elem.getType().equals("B"))) {
			       			  // un bucket intero si sincronizza con il prefisso vuoto, non con il suo nome
			       			  elem.setFullpath("");
			 	    		  return elem;
			 	    	  }
			 	    	  else if((elem.getSource().equals("s3") && elem.getType().equals("D"))) {
			 	    		  return elem;
			 	    	  }	   
			       	   }
			       	  	   
			       }	
		    	
		    }
		}
		return null;
	}
    
    /**
     * Fills both combos with the same account list and the same cell rendering; in NEW mode each
     * side preselects the account shown in the main window's left or right column.
     */
    private void PopolaCombo() {
    	MainController mc=Main.getMainController();
    	ComboBox<Account> cl=mc.getCombosourceLeft();
		ComboBox<Account> cr=mc.getCombosourceRight();
		
		
		
		origine_combo.setCellFactory(new AccountComboCellFactory()); 
		origine_combo.setButtonCell(new AccountComboCell());
		origine_combo.setEditable(false);
		
		
		dest_combo.setCellFactory(new AccountComboCellFactory()); 
		dest_combo.setButtonCell(new AccountComboCell());
		dest_combo.setEditable(false);
		
		// toString shows the local entry by a fixed label, since that Account is built here with
		// only its id set.
		origine_combo.setConverter(new StringConverter<Account>() {
		    
		    // fromString renames the account currently selected rather than building a new one;
		    // the combos are not editable, so typed text does not normally reach it.
		    @Override public Account fromString(String string) {
		    	Account a=origine_combo.getSelectionModel().getSelectedItem();		        
		        a.setName(string);
		        return a;
		    }

		    @Override public String toString(Account a) {
		    	 String ret = "";
		        // a combo with no account shows nothing
		        if(a == null) {
		        	ret = "";
		        } else if(a.getId() == -100) {
		        	ret = "Il Mio Computer";
		        } else {
		        	ret = a.getName();
		        }
		        return ret;
		    }
		});
		
		dest_combo.setConverter(new StringConverter<Account>() {
		    
		    @Override public Account fromString(String string) {
		    	Account a=dest_combo.getSelectionModel().getSelectedItem();		        
		        a.setName(string);
		        return a;
		    }

		    @Override public String toString(Account a) {
		    	 String ret = "";
		        // a combo with no account shows nothing
		        if(a == null) {
		        	ret = "";
		        } else if(a.getId() == -100) {
		        	ret = "Il Mio Computer";
		        } else {
		        	ret = a.getName();
		        }
		        return ret;
		    }
		});
		
		List<Account> l= new  HibernateUtils().getAccounts();	
		// id -100 marks the local computer entry
		Account a2=new Account();
		a2.setId(-100);
		// Index 0 puts the local computer first in both lists.
		l.add(0, a2);
		
		origine_combo.getItems().clear();
		origine_combo.getItems().addAll(l); 
		// getSelectedAccount gives -1 when the main window's column has no account, so the combo
		// is left with no selection.
		if(mode.equals(MODE.NEW)) {origine_combo.getSelectionModel().select(getSelectedAccount(origine_combo.getItems(),cl.getSelectionModel().getSelectedItem()));}
		
		dest_combo.getItems().clear();
		dest_combo.getItems().addAll(l); 
		if(mode.equals(MODE.NEW)) {dest_combo.getSelectionModel().select(getSelectedAccount(dest_combo.getItems(),cr.getSelectionModel().getSelectedItem()));}
		
	}
    
     /**
      * Returns the index of the first entry whose id equals that of a, or -1 if none does or a is
      * null, as for a column of the main window on no account.
      */
     private int getSelectedAccount(ObservableList<Account> o,Account a) {
    	 for(int i=0;i<o.size();i++) {
    		 Account acc=o.get(i);
    		 if(a!=null && acc.getId()==a.getId()) {
    			 return i;
    		 }
    	 }
    	 return -1;
    }
     
     /**
      * Same lookup as getSelectedAccount but by a raw id, used to restore a stored sync; for
      * example ids [-100, 3, 7] and id 7 give 2.
      */
     private int getSelectedAccountByID(ObservableList<Account> o,int id) {
    	 for(int i=0;i<o.size();i++) {
    		 Account acc=o.get(i);
    		 if(acc.getId()==id) {
    			 return i;
    		 }
    	 }
    	 return -1;
    }
     
     /**
      * NEW mode only: takes each side's folder from the main window's active columns, so it must
      * run after PopolaCombo has preselected the accounts.
      */
     private void PopolaPath() {
    	ColumnViewController cl= Main.getMainController().getActiveLeftColumn();
    	ColumnViewController cr= Main.getMainController().getActiveRightColumn();
    	Account a1=origine_combo.getSelectionModel().getSelectedItem();
    	Account a2=dest_combo.getSelectionModel().getSelectedItem();
     	TableView<ItemModel> ll=cl.getTableview();
     	TableView<ItemModel> lr=cr.getTableview();
		
		
		String p1="";
		// a column on no account leaves its path empty
		if(a1!=null && a1.getId()==-100) {
			// A local column keeps its current folder path as the table view's user data; the
			// field shows that string while imOrig holds its absolute form.
			p1=(String)ll.getUserData();
			File ff = new File((String)ll.getUserData());
			ItemModel elem=new ItemModel();
            elem.setFullpath(ff.getAbsolutePath());
            elem.setName(ff.getName());
			imOrig=new ItemModel(elem);
		} else if(a1!=null) {
			// For an S3 column the first row of the table supplies the bucket and path, so the
			// table must hold at least one row here.
			ItemModel elem=ll.getItems().get(0);
			p1="["+elem.getBucket()+"] "+elem.getFullpath();
			imOrig=new ItemModel(elem);
		}
		
		String p2="";
		if(a2!=null && a2.getId()==-100) {
			p2=(String)lr.getUserData();
			File ff = new File((String)lr.getUserData());
			ItemModel elem=new ItemModel();
            elem.setFullpath(ff.getAbsolutePath());
            elem.setName(ff.getName());
			imDest=new ItemModel(elem);
		} else if(a2!=null) {
			ItemModel elem=lr.getItems().get(0);
			p2="["+elem.getBucket()+"] "+elem.getFullpath();
			imDest=new ItemModel(elem);
		}
		
		path_origine.setText(p1);
		path_dest.setText(p2);
		
     }
     
     @FXML
     void CloseSync(ActionEvent event) {
         Stage stage = (Stage) ButClose.getScene().getWindow();
     	 stage.close();
     }
     
     @FXML
     void SaveSync(ActionEvent event) {
		// Checks run in form order and stop at the first failure, which focuses the field and
		// shows a message owned by the main window; the trim also rejects a name of only spaces,
		// which the Save binding lets through.
		if (nome.getText().trim().length() == 0 ) {
				nome.requestFocus();
				DialogUtils d=new DialogUtils((Stage)Main.getMainController().getTabpane().getScene().getWindow());
				d.ShowInfo("Parametri Errati", "Inserire il nome da assegnare alla sincronizzazione");
				return;
		} else if (origine_combo.getSelectionModel().getSelectedItem() == null) {
				origine_combo.requestFocus();
				DialogUtils d=new DialogUtils((Stage)Main.getMainController().getTabpane().getScene().getWindow());
				d.ShowInfo("Parametri Errati", "Selezionare l'origine della sincronizzazione");
			    return;
		  
		} else if (dest_combo.getSelectionModel().getSelectedItem() == null) {
				dest_combo.requestFocus();
				DialogUtils d=new DialogUtils((Stage)Main.getMainController().getTabpane().getScene().getWindow());
				d.ShowInfo("Parametri Errati", "Selezionare la destinazione della sincronizzazione");
			    return;
		
		} else if (path_origine.getText().trim().length() == 0) {
				path_origine.requestFocus();
				DialogUtils d=new DialogUtils((Stage)Main.getMainController().getTabpane().getScene().getWindow());
				d.ShowInfo("Parametri Errati", "Selezionare la cartella di origine della Sincornizzazione");
			    return;
			
		 } else if(path_dest.getText().trim().length() == 0) {
				path_dest.requestFocus();
				DialogUtils d=new DialogUtils((Stage)Main.getMainController().getTabpane().getScene().getWindow());
				d.ShowInfo("Parametri Errati", "Selezionare la cartella di destinazione della Sincornizzazione");
			    return;
		 } 
		// The copy after the commit needs both accounts as well as the saved sync.
		Account a1 = origine_combo.getSelectionModel().getSelectedItem();
		Account a2 = dest_combo.getSelectionModel().getSelectedItem();
		Session session =new HibernateUtils().getSession();
		Transaction tx = null;
	      Sync s=new Sync();
	      
	      try {
	         tx = session.beginTransaction();
	         // The else branch covers every mode but NEW; in DISPLAY the Save button is hidden, so
	         // only EDIT reaches it in practice.
	         if(mode.equals(MODE.NEW)) {
	      			s.setIdsource(a1.getId());
	      			s.setIdtarget(a2.getId());
	      			s.setName(nome.getText());
	      			s.setPathSource(imOrig.getFullpath());
	      			s.setPathTarget(imDest.getFullpath());
	      			// One bucket is stored per sync: a positive origin id means the origin is S3
	      			// and gives the bucket, otherwise the destination does; for example a local
	      			// origin with id -100 takes imDest's bucket.
	      			if(a1.getId() > 0) {
	      				s.setBucketname(imOrig.getBucket());
	      			} else {
	      				s.setBucketname(imDest.getBucket());
	      			}
	      			session.save(s);
	      	} else { //MODE.EDIT
	      		// The loaded entity is managed by the session, so the setters below are written to
	      		// the row when the transaction commits, without an explicit save.
	      		s = session.load(Sync.class,syncSel.getId());	       	 
	       	 	s.setIdsource(a1.getId());
     			s.setIdtarget(a2.getId());
     			s.setName(nome.getText());
     			s.setPathSource(imOrig.getFullpath());
     			s.setPathTarget(imDest.getFullpath());
     			if(a1.getId() > 0) {
      				s.setBucketname(imOrig.getBucket());
      			} else {
      				s.setBucketname(imDest.getBucket());
      			}
	      	}
	         // Reached only when no PersistenceException was thrown, so the dialog closes and the
	         // copy starts only after a successful commit.
	         tx.commit();
	      } catch (PersistenceException ex) {
	         if (tx!=null) tx.rollback();
	         ex.printStackTrace(); 
	         // the form stays open and nothing is copied
	         new DialogUtils((Stage) nome.getScene().getWindow()).ShowExcemption("Errore", "Errore nel salvataggio della sincronizzazione", ex);
	         return;
	      } finally {
	         session.close(); 
	      }
		  // The window is closed before the copy, so the dialog does not stay on screen while
		  // files are transferred.
		  Stage stage = (Stage) nome.getScene().getWindow();
	      stage.close();
	      // Account id -100 is the local computer, so this copies the chosen local folder up to
	      // the destination account; any other origin copies from the origin account down to the
	      // local path. The copy runs after the dialog closes, once the save above succeeded.
	      if(a1.getId() == -100) {//copia da Computer a S3	      			
	      		Command com=new Command(a2);
	      		com.copyFolder_to_S3(s.getBucketname(),imDest.getFullpath(),new File(path_origine.getText()));	      			
	      } else {//da S3 a PC	      			
	      		Command com=new Command(a1);
	      		com.copyFolder_from_S3(s.getBucketname(),imOrig.getFullpath(),new File(path_dest.getText()));	      			
	      }
	      // Main's tasks are stopped and then started again once the copy call returns.
	      Main.StopTask();
	      Main.startTask();
	      Main.startTaskS3();
     }
	
    @FXML
    void initialize() {
     	// Both folder icons share one image, each scaled to 16 by 16; the arrow between them keeps
     	// its own size.
     	Image fxImage=new Image(getClass().getResourceAsStream(Costanti.RegularIco));
    	DirList.setImage(fxImage);
    	DirList.setFitWidth(16);
    	DirList.setFitHeight(16);
      	
    	Image fxImage2=new Image(getClass().getResourceAsStream(Costanti.frecciaDestra));
    	freccia.setImage(fxImage2);
    	
    	DirList1.setImage(fxImage);
    	DirList1.setFitWidth(16);
    	DirList1.setFitHeight(16);
    	
     }
    
    public MODE getMode() {
		return mode;
	}
	/**
	 * Fills the combos for every mode but only NEW also fills the paths; EDIT and DISPLAY get
	 * their paths later from setSyncSel through setFields.
	 */
	public void setMode(MODE mode) {
		NewSyncViewController.mode = mode;
		if(mode.equals(MODE.NEW)) {
			PopolaCombo();
			titolo.setText("Nuova Sincronizzazione");
			PopolaPath();
		} else if (mode.equals(MODE.EDIT)){
			PopolaCombo();
			titolo.setText("Modifica Sincronizzazione");
		} else if (mode.equals(MODE.DISPLAY)){
			PopolaCombo();
			titolo.setText("Visualizza Sincronizzazione");
		}
	}
	

	public Sync getSyncSel() {
		return syncSel;
	}


	/**
	 * Replaces the sync and refills the form at once, so the mode and combo items must already be
	 * set.
	 */
	public void setSyncSel(Sync syncSel) {
		this.syncSel = syncSel;
		setFields();
	}


	/**
	 * Resets the shared controls first, then each mode sets the buttons; NEW discards the given
	 * sync for an empty one.
	 */
	public void setFields() {
		nome.setEditable(true);
		ButOpenFolder_dest.setDisable(false);
		ButOpenFolder_dest.setDisable(false);
		path_origine.setEditable(false);
		path_dest.setEditable(false);
		DirList.setVisible(true);
		DirList1.setVisible(true);
		freccia.setVisible(true);
		Account a1 = null;
		Account a2 = null;
		String p1="";
		String p2="";
		int idx1=-1;
		int idx2=-2;
		// EDIT and DISPLAY rebuild the folder models from the stored paths: a local side becomes
		// an absolute path, any other side gets the stored bucket and a name taken from the last
		// path segment.
		switch(mode) {
			case NEW:
				syncSel=new Sync();				
				ButSave.setVisible(true);
				ButCancel.setVisible(true);
				ButClose.setVisible(false);
				break;
			case EDIT:
				nome.setText(syncSel.getName());
				// If the stored id is no longer in the list, the index is -1, nothing is selected,
				// and a1 stays null: that side was an S3 account, deleted since.
				idx1=getSelectedAccountByID(origine_combo.getItems(),syncSel.getIdsource());
				origine_combo.getSelectionModel().select(idx1);
				a1=origine_combo.getSelectionModel().getSelectedItem();
				idx2=getSelectedAccountByID(dest_combo.getItems(),syncSel.getIdtarget());
				dest_combo.getSelectionModel().select(idx2);
				a2=dest_combo.getSelectionModel().getSelectedItem();				
				p1="";
			     if(a1 != null && a1.getId() == -100) {
			        File ff = new File(syncSel.getPathSource());	              
		            ItemModel elem=new ItemModel();
		            elem.setFullpath(ff.getAbsolutePath());
		            elem.setName(ff.getName());    
			        imOrig=new ItemModel(elem);

			        p1=elem.getFullpath();
				} else {
					ItemModel elem=new ItemModel() ;
					elem.setFullpath(syncSel.getPathSource());
					elem.setBucket(syncSel.getBucketname());
					elem.setName(getFileName_S3Folder(syncSel.getPathSource()));
					p1="["+elem.getBucket()+"] "+elem.getFullpath();
					imOrig=new ItemModel(elem);
				}
			     
			     path_origine.setText(p1);
			     p2="";
			     if(a2 != null && a2.getId() == -100) {
				     File ff = new File(syncSel.getPathTarget());	              
			         ItemModel elem=new ItemModel();
			         elem.setFullpath(ff.getAbsolutePath());
			         elem.setName(ff.getName());    
			         imDest=new ItemModel(elem);
			         p2=elem.getFullpath();					
				} else {
					ItemModel elem=new ItemModel() ;
					elem.setFullpath(syncSel.getPathTarget());
					elem.setBucket(syncSel.getBucketname());
					elem.setName(getFileName_S3Folder(syncSel.getPathTarget()));
					p2="["+elem.getBucket()+"] "+elem.getFullpath();
					imDest=new ItemModel(elem);
				}
			     
				path_dest.setText(p2);
				ButSave.setVisible(true);
				ButCancel.setVisible(true);
				ButClose.setVisible(false);
				break;
			case DISPLAY:
				// DISPLAY fills the form like EDIT, then hides Save and Cancel, shows Close and
				// locks the name and both combos.
				nome.setText(syncSel.getName());
				idx1=getSelectedAccountByID(origine_combo.getItems(),syncSel.getIdsource());
				origine_combo.getSelectionModel().select(idx1);
				a1=origine_combo.getSelectionModel().getSelectedItem();
				idx2=getSelectedAccountByID(dest_combo.getItems(),syncSel.getIdtarget());
				dest_combo.getSelectionModel().select(idx2);
				a2=dest_combo.getSelectionModel().getSelectedItem();
				p1="";
			     if(a1 != null && a1.getId() == -100) {
			        File ff = new File(syncSel.getPathSource());
			        ItemModel elem=new ItemModel();
		            elem.setFullpath(ff.getAbsolutePath());
		            elem.setName(ff.getName());    
			        imOrig=new ItemModel(elem);
			        p1=elem.getFullpath();
				} else {
					ItemModel elem=new ItemModel() ;
					elem.setFullpath(syncSel.getPathSource());
					elem.setBucket(syncSel.getBucketname());
					elem.setName(getFileName_S3Folder(syncSel.getPathSource()));
					p1="["+elem.getBucket()+"] "+elem.getFullpath();
					imOrig=new ItemModel(elem);
				}
			     path_origine.setText(p1);
			     p2="";
			     if(a2 != null && a2.getId() == -100) {
			        File ff = new File(syncSel.getPathTarget());
			        ItemModel elem=new ItemModel();
		            elem.setFullpath(ff.getAbsolutePath());
		            elem.setName(ff.getName());    
			        imOrig=new ItemModel(elem);
					p2=elem.getFullpath();
				} else {
					ItemModel elem=new ItemModel() ;
					elem.setFullpath(syncSel.getPathTarget());
					elem.setBucket(syncSel.getBucketname());
					elem.setName(getFileName_S3Folder(syncSel.getPathTarget()));
					p2="["+elem.getBucket()+"] "+elem.getFullpath();
					imOrig=new ItemModel(elem);
				}
				path_dest.setText(p2);
				
				ButSave.setVisible(false);
				ButCancel.setVisible(false);
				ButClose.setVisible(true);
				nome.setEditable(false);
				origine_combo.setDisable(true);
				dest_combo.setDisable(true);
				break;	
			default:
				break;
		}		
	}  

    /**
     * Returns the text after the last slash, for example "a/b/c" gives "c" and "a/b/" gives an
     * empty string; a path with no slash comes back whole, since the index is -1.
     */
    private String getFileName_S3Folder(String path) {	  	
	    int idx=path.lastIndexOf("/");
	    return path.substring(idx+1);
    }

    private String getPrefix_S3Folder(String path) {	  	
	    int idx=path.lastIndexOf("/");
	    return path.substring(0,idx+1);
    }

	/**
	 * Keeps Save disabled until the name and both paths are non-empty and both combos hold a
	 * value; once bound, its disable state can no longer be set directly.
	 */
	@FXML
	public void setValidation() {		
		
		BooleanBinding nameValid = Bindings.createBooleanBinding(
		        () -> {
		        	// Only null or empty counts as missing here; spaces pass, so SaveSync checks
		        	// the trimmed name again.
		        	if(nome.getText() == null || nome.getText().isEmpty()) {
		        		return Boolean.FALSE;
		        	} else {
		        		return Boolean.TRUE;
		        	}
		           
		        },
		        nome.textProperty()
		);
		
		BooleanBinding path_origineValid = Bindings.createBooleanBinding(
				() -> (!path_origine.getText().isEmpty()),
				path_origine.textProperty()
		);
		
		BooleanBinding path_destValid = Bindings.createBooleanBinding(
				() -> (!path_dest.getText().isEmpty()),
				path_dest.textProperty()
		);
		
	// The bindings track the fields' text and the combos' values, so the button updates as the
	// user types or selects.
	ButSave.disableProperty().bind(
			nameValid.not().or(
					origine_combo.valueProperty().isNull()).or(
							dest_combo.valueProperty().isNull()).or(
									path_origineValid.not()).or(
											path_destValid.not()));
	
	}


	
}
