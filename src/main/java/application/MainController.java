/*
 * Controls the main window: a tab pane whose tabs each hold a two-column view, and a menu whose
 * handlers open modal dialogs. Each tab's BorderPane, and the first VBox inside its left and right
 * panes, is expected to carry its own FXMLLoader as user data. The helpers walk that chain from
 * the selected tab to a ColumnViewController or its account combo. Because they all read the
 * current selection, they act on the selected tab only and need one to exist. The options dialog
 * reads the stored proxy through HibernateUtils, and SaveProxy writes it back in a single
 * transaction.
 */
package application;

import application.cell.account.AccountComboCell;
import application.cell.account.AccountComboCellFactory;
import application.opzioni.OpzioniViewController;
import application.sql.Account;
import application.sql.Proxy;
import application.tab.TabViewController;
import application.tab.colonna.ColumnViewController;
import application.utils.DialogUtils;
import application.utils.HibernateUtils;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Pair;

import javax.persistence.PersistenceException;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class MainController {

	/**
	 * Injected from main.fxml; each AddTab call adds one tab to it.
	 */
	@FXML
    private TabPane tabpane;
	
	/**
	 * Its scene's window becomes the owner of every dialog opened from the menu.
	 */
	@FXML
	private MenuBar menu;
	
	/**
	 * Root pane whose window ExitClick hides.
	 */
	@FXML
	private BorderPane mainscene;
	
	/**
	 * This acts on the selected tab's left column only.
	 */
	public void PopolaPreferiti()
	{ 
		  // Needs a selected tab; with none, t is null and the lookup chain cannot proceed.
		  Tab t = getTabpane().getSelectionModel().getSelectedItem();
		  BorderPane bp = (BorderPane) t.getContent();
   	  	  FXMLLoader loader = (FXMLLoader) bp.getUserData();
   	  	  TabViewController tvc= loader.getController();
   	  	  
   	  	  AnchorPane leftpane = tvc.getLeftpane();
	   	  	
   	  	  VBox v1 = (VBox) leftpane.getChildren().get(0);
	   	  loader = (FXMLLoader) v1.getUserData();
	   	  ColumnViewController cvc1= loader.getController();
	   	  
	   	  cvc1.PopolaPreferiti();
		
	}
	
	/**
	 * Refills both account combos of the selected tab from the database and labels the two
	 * columns. Each label's width is its text length times 7, so "Origine" gets 49 and
	 * "Destinazione" 84. The combos are cleared before refilling, so calling this again after
	 * editing accounts does not duplicate entries.
	 */
	public void PopolaCombo()
	{
		
			  Tab t = getTabpane().getSelectionModel().getSelectedItem();
		  
			  BorderPane bp = (BorderPane) t.getContent();
	    	  	  FXMLLoader loader = (FXMLLoader) bp.getUserData();
	    	  	  TabViewController tvc= loader.getController();
	    	  	  
	    	  	  AnchorPane leftpane = tvc.getLeftpane();
	    	  	  AnchorPane rightpane = tvc.getRightpane();
		    	  	
	    	  	  VBox v1 = (VBox) leftpane.getChildren().get(0);
    	  		VBox v2 = (VBox) rightpane.getChildren().get(0);
    	  	  
    	  	  // Ids L and R mark the left and right column boxes and are set again on every call.
    	  	  v1.setId("L");
    	  	  v2.setId("R");
    	  	  
    	 	  loader = (FXMLLoader) v1.getUserData();
    	 	  ColumnViewController cvc1= loader.getController();
    	 	  cvc1.getLabelsource().setText("Origine");
    	 	  cvc1.getLabelsource().setPrefWidth(cvc1.getLabelsource().getText().length()*7);
    	 	  
    	 	  loader = (FXMLLoader) v2.getUserData();
    	 	  ColumnViewController cvc2= loader.getController();
    	 	  cvc2.getLabelsource().setText("Destinazione");
    	 	  cvc2.getLabelsource().setPrefWidth(cvc2.getLabelsource().getText().length()*7);
    	 	  
	    	  	  ComboBox<Account> c1 = cvc1.getCombosource(); 
    	 	  	ComboBox<Account> c2 = cvc2.getCombosource();
	    	  	  
	    	  	  // getAccounts must return a modifiable list, because a placeholder is inserted
	    	  	  // at index 0 below.
	    	  	  List<Account> l = new HibernateUtils().getAccounts();
	    	  	  
	    	  	  // voce vuota in testa alla lista
	    	  	  Account a2 = new Account();
	    	  	  // The id -100 identifies the placeholder entry.
	    	  	  a2.setId(-100);
	    	  	  
	    	  	  l.add(0, a2);
	    	  	  
	    	  	// Each combo gets a cell factory for its drop-down list and a separate button cell
	    	  	// for the value it shows.
	    	  	c1.setCellFactory(new AccountComboCellFactory());
  	 	  		c1.setButtonCell(new AccountComboCell());
  	 	  
  	 	  		c2.setCellFactory(new AccountComboCellFactory());
  	 	  		c2.setButtonCell(new AccountComboCell());
    	 	  
  	 	  		
  	 	  		c1.getItems().clear();
    	 	  // Both combos receive the same Account objects, including the single placeholder.
    	 	  c1.getItems().addAll(l); 
    	 	 
    	 	  c2.getItems().clear();
    	 	  c2.getItems().addAll(l); 
    	 	  
    	 	  // Only the left combo has its first entry, the placeholder, selected here.
    	 	  c1.getSelectionModel().selectFirst();
	}
	
	/**
	 * Follows the same lookup as PopolaPreferiti: selected tab, its TabViewController, the first
	 * child of the left pane, then that box's controller.
	 */
	public ColumnViewController getActiveLeftColumn()
	{
		  Tab t = getTabpane().getSelectionModel().getSelectedItem();
   	 	  BorderPane bp = (BorderPane) t.getContent();
   	 	  FXMLLoader loader = (FXMLLoader) bp.getUserData();
   	 	  TabViewController tvc= loader.getController();
   	 	  
   	 	  AnchorPane leftpane = tvc.getLeftpane();
   		  
   		  VBox v1 = (VBox) leftpane.getChildren().get(0);
   		  
   		  loader = (FXMLLoader) v1.getUserData();
   		  return loader.getController();
	}
	
	/**
	 * Same lookup as getActiveLeftColumn, but through the right pane.
	 */
	public ColumnViewController getActiveRightColumn()
	{
		  Tab t = getTabpane().getSelectionModel().getSelectedItem();
   	 	  BorderPane bp = (BorderPane) t.getContent();
   	 	  FXMLLoader loader = (FXMLLoader) bp.getUserData();
   	 	  TabViewController tvc= loader.getController();
   	 	  
   	 	  AnchorPane rightpane = tvc.getRightpane();
   		  
   		  VBox v2 = (VBox) rightpane.getChildren().get(0);
   		  
   		  loader = (FXMLLoader) v2.getUserData();
   		  return loader.getController();
	}
	
	/**
	 * Returns the combo control itself rather than its items, so callers read and change the live
	 * selection of the selected tab's left column.
	 */
	public ComboBox<Account> getCombosourceLeft()
	{
			  Tab t = getTabpane().getSelectionModel().getSelectedItem();
		  
			  BorderPane bp = (BorderPane) t.getContent();
	    	  	  FXMLLoader loader = (FXMLLoader) bp.getUserData();
	    	  	  TabViewController tvc= loader.getController();
	    	  	  
	    	  	  AnchorPane leftpane = tvc.getLeftpane();
	    	  	 
		    	  	
	    	  	  VBox v1 = (VBox) leftpane.getChildren().get(0);
	    	 	  loader = (FXMLLoader) v1.getUserData();
	    	 	  ColumnViewController cvc1= loader.getController();
	    	 
	    	 	  
	    	 	  return cvc1.getCombosource();
	}
	
	/**
	 * Right-pane counterpart of getCombosourceLeft.
	 */
	public ComboBox<Account> getCombosourceRight()
	{
			  Tab t = getTabpane().getSelectionModel().getSelectedItem();
		  
			  BorderPane bp = (BorderPane) t.getContent();
	    	  	  FXMLLoader loader = (FXMLLoader) bp.getUserData();
	    	  	  TabViewController tvc= loader.getController();
	    	  	  
	    	  	  AnchorPane rightpane = tvc.getRightpane();
	    	  	 
		    	  	
	    	  	  VBox v2 = (VBox) rightpane.getChildren().get(0);
	    	 	  loader = (FXMLLoader) v2.getUserData();
	    	 	  ColumnViewController cvc2= loader.getController();
	    	 
	    	 	  
	    	 	  return cvc2.getCombosource();
	}
	

	
	/**
	 * Loads tab.fxml and stores its loader in the pane's user data, which every lookup helper uses
	 * to reach the TabViewController.
	 */
	public void AddTab() throws IOException
	{
		  FXMLLoader loader = new FXMLLoader();
		  loader.setLocation(Main.class.getResource("tab/tab.fxml"));
		  BorderPane pane = loader.load(); 
		  pane.setUserData(loader);
		  
		  Tab t = new Tab();
		  
		  t.setContent(pane);
		  // The header graphic is a separate FXML HBox, later handed to the tab controller through
		  // setTitolo.
		  t.setGraphic(getDefaultTabTitle());
		  
		  TabViewController tvc= loader.getController();
		  
		  tvc.NewTab();
		  
		  tvc.setTitolo((HBox) t.getGraphic());
		  // The tab is added and selected before the combos are filled, because the helpers work
		  // on the selected tab.
		  getTabpane().getTabs().add(t);
		  getTabpane().getSelectionModel().select(t);
		  
		  PopolaCombo();
		  PopolaPreferiti();
		  
	}
	
	/**
	 * Loads a fresh title HBox on each call and keeps its loader in the HBox's user data, as
	 * AddTab does for the tab pane.
	 */
	public HBox getDefaultTabTitle() throws IOException
	{
		  FXMLLoader loader = new FXMLLoader();
		  loader.setLocation(Main.class.getResource("tab/title/tabtitle.fxml"));
		  HBox pane =  loader.load(); 
		  pane.setUserData(loader);
		  
		 
		  return pane;
	}
		
	
	 /**
	  * Opens the info dialog modal to the main window; showAndWait blocks until it closes, and its
	  * result is ignored.
	  */
	 @FXML
	    void AboutClick(ActionEvent event) throws IOException {
		  	
		  	FXMLLoader loader = new FXMLLoader();
			  loader.setLocation(Main.class.getResource("info/info.fxml"));
			  DialogPane d = loader.load(); 
			  Dialog<Pair<String, String>> dialog = new Dialog<>();
			  dialog.setDialogPane(d);
			  
			  dialog.setTitle("Info");
			  dialog.initModality(Modality.WINDOW_MODAL);
				dialog.initStyle(StageStyle.DECORATED);
				dialog.initOwner(menu.getScene().getWindow());
			  
			  
			 
			  dialog.showAndWait();
	    }

	    /**
	     * After the account dialog closes, the combos are refilled so added or changed accounts
	     * appear; only the selected tab is refreshed.
	     */
	    @FXML
	    void EditAccountClick(ActionEvent event) throws IOException {

	    	FXMLLoader loader = new FXMLLoader();
			  loader.setLocation(Main.class.getResource("dialog/editconnection/EditConnection.fxml"));
			  DialogPane d = loader.load(); 
			  Dialog<Pair<String, String>> dialog = new Dialog<>();
			  dialog.setDialogPane(d);
			  
			  dialog.setTitle("Gestione account");
			  dialog.initModality(Modality.WINDOW_MODAL);
				dialog.initStyle(StageStyle.DECORATED);
				dialog.initOwner(menu.getScene().getWindow());
			  
			  
			  dialog.showAndWait();
			  
			  PopolaCombo();
			  
			  
			  
	    }
	    
	    /**
	     * Opens EditSync.fxml modally; unlike the account dialog, nothing is refreshed after it
	     * closes.
	     */
	    @FXML
	    void EditSincClick(ActionEvent event) throws IOException {

	    	FXMLLoader loader = new FXMLLoader();
			  loader.setLocation(Main.class.getResource("dialog/editsync/EditSync.fxml"));
			  DialogPane d = loader.load(); 
			  Dialog<Pair<String, String>> dialog = new Dialog<>();
			  dialog.setDialogPane(d);
			  
			  dialog.setTitle("Gestione Sincronizzazioni Cartelle");
			  dialog.initModality(Modality.WINDOW_MODAL);
				dialog.initStyle(StageStyle.DECORATED);
				dialog.initOwner(menu.getScene().getWindow());
			  
			  
			  dialog.showAndWait();
			  
	    }

	 
	    /**
	     * Hides the window directly. This raises no close request, so Main's close handler and its
	     * tray message do not run, and because implicit exit is off, the process and its
	     * background tasks keep running.
	     */
	    @FXML
	    void ExitClick(ActionEvent event) {

	    	Scene scene = mainscene.getScene();
			Window window = scene.getWindow();
			
			window.hide();
	    }

	    /**
	     * Fills the options form from the stored proxy before showing it. An enabled proxy selects
	     * radio2 and fills address, port and, if set, credentials. A disabled one selects radio1
	     * and clears the fields. With no stored proxy, the form keeps its FXML defaults. Only the
	     * APPLY button leads to a save.
	     */
	    @FXML
	    void OptionClick(ActionEvent event) throws IOException {

	    	FXMLLoader loader = new FXMLLoader();
			  loader.setLocation(Main.class.getResource("opzioni/opzioni.fxml"));
			  DialogPane d = loader.load(); 
			  Dialog<ButtonType> dialog = new Dialog<>();
			  dialog.setDialogPane(d);
			  
			  dialog.setTitle("Info");
			  dialog.initModality(Modality.WINDOW_MODAL);
				dialog.initStyle(StageStyle.DECORATED);
				dialog.initOwner(menu.getScene().getWindow());
			  
			  OpzioniViewController ctrl = loader.getController();
			  
			  HibernateUtils hib = new HibernateUtils();
			  Proxy proxyMod = hib.getProxy();
			  
			  if(proxyMod!=null)
			  {
				  if(proxyMod.getIsenabled())
				  {
					  ctrl.getRadio_proxy().selectToggle(ctrl.getRadio2());
					  
					  ctrl.getUrl().setText(proxyMod.getIp());
					  ctrl.getPorta().setText(String.valueOf(proxyMod.getPorta()));
					  
					  if(proxyMod.getCredEnables())
					  {
						  ctrl.getCheckcredenziali().setSelected(true);
						  ctrl.getCredenzialipane().setDisable(false);
						  ctrl.getUtente().setText(proxyMod.getLogin());
						  ctrl.getPassword().setText(proxyMod.getPassword());
					  }
					  else
					  {
						  ctrl.getCheckcredenziali().setSelected(false);
						  ctrl.getCredenzialipane().setDisable(true);
						  ctrl.getUtente().setText("");
						  ctrl.getPassword().setText("");
					  }
					  
					  
				  }
				  else
				  {
					  ctrl.getRadio_proxy().selectToggle(ctrl.getRadio1());
					  
					  ctrl.getUrl().setText("");
					  ctrl.getPorta().setText("");
					  
					  ctrl.getCheckcredenziali().setSelected(false);
					  ctrl.getUtente().setText("");
					  ctrl.getPassword().setText("");
				  }
			  }
			  
			  Optional<ButtonType> result =  dialog.showAndWait();
			  
			  if (result.get() ==  ButtonType.APPLY )
				{
			  	// The loaded proxy, which may be null, tells SaveProxy whether to update the
			  	// stored row or create a new one.
			  	SaveProxy(ctrl, proxyMod);
				}
			  
	    }
	    
	    
	    /**
	     * Writes the form into a Proxy in one transaction. An existing proxy with a positive id is
	     * reloaded into this session, so its changes are flushed on commit without a save call.
	     * Any other case, including null or an id of 0 or less, gets id 1 and is saved; for
	     * example, null becomes a new Proxy with id 1. A failure rolls back and shows an error
	     * dialog, and the finally block closes the session.
	     */
	    public void SaveProxy(OpzioniViewController ctrl, Proxy mod)
	    {
	    	Session session =  new HibernateUtils().getSession();
			  Transaction tx = null;
			  int nuovo = 1;
			  
			  if(mod!=null&& mod.getId()>0)
			  {
				  nuovo = 0;
				  
				  mod = session.load(Proxy.class, mod.getId());
			  }
			  
			  // nessun proxy salvato: ne creo uno nuovo
			  if(mod==null)
			  {
				  mod = new Proxy();
			  }
			  
			  try {
		            tx = session.beginTransaction();
		            
		          
		            mod.setIsenabled(ctrl.getIs_proxy_enabled());
		            
		            if(ctrl.getIs_proxy_enabled())
		            {
		            	mod.setCredEnables(ctrl.getCheckcredenziali().isSelected());
		            	mod.setIp(ctrl.getUrl().getText());
		            	// A non-numeric or empty port throws NumberFormatException, caught below like a
		            	// database error.
		            	mod.setPorta(new Integer(ctrl.getPorta().getText()));
		            	
		            	if(ctrl.getCheckcredenziali().isSelected())
		            	{
		            		mod.setLogin(ctrl.getUtente().getText());
		            		mod.setPassword(ctrl.getPassword().getText());
		            	}
		            	else
		            	{
		            		mod.setLogin("");
		            		mod.setPassword("");
		            	}
		            }
		            else
		            {
		            	mod.setIp("");
		            	mod.setPorta(0);
		            	mod.setCredEnables(false);
		            	mod.setLogin("");
		            	mod.setPassword("");
		            }
		            
		           
		            if(nuovo==1)
		            {
		            	mod.setId(1);
		            	session.save(mod);
		            }
		            
		            tx.commit();
		            
		            
		           
		        } catch (PersistenceException | NumberFormatException ex) {
		            if (tx != null) {
		                tx.rollback();
		            }
		            ex.printStackTrace();
		            new DialogUtils((Stage) menu.getScene().getWindow()).ShowExcemption("Errore", "Errore nel salvataggio delle opzioni", ex);
		        } finally {
		            session.close();
		        }
	    }
	    
	    
	public TabPane getTabpane() {
		return tabpane;
	}
	public void setTabpane(TabPane tabpane) {
		this.tabpane = tabpane;
	}
	
}
