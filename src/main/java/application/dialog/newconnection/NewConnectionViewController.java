/*
 * Drives a dialog that collects an account's name, endpoint, access key and secret key, checks
 * them by calling getIam on a Command built from them, and stores them through a Hibernate
 * session. The static mode decides how setAccountSelected fills the form: NEW starts a blank
 * account with the default endpoint, EDIT copies the chosen account's values, and DISPLAY copies
 * them read-only and hides OK. Because setFields reads mode, setMode has to be called before
 * setAccountSelected. SaveConnection inserts a row in NEW mode and otherwise updates the row with
 * accountSelected's id.
 */
package application.dialog.newconnection;

import application.sql.Account;
import application.utils.Costanti;
import application.utils.DialogUtils;
import application.utils.HibernateUtils;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.SdkClientException;
import com.amazonaws.services.s3.model.Owner;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import javax.persistence.PersistenceException;

import org.hibernate.Session;
import org.hibernate.Transaction;

import s3.command.Command;

public class NewConnectionViewController {

	private static Logger log = Logger.getLogger(NewConnectionViewController.class.getName());

	
	public enum MODE {
		NEW,
		EDIT,
		DISPLAY
	}
	
	/**
	 * Static, so one mode is shared by every instance of this controller and stays set between
	 * dialogs until setMode changes it.
	 */
	private static MODE mode = MODE.NEW;
	
	@FXML
    private Button test;

    @FXML
    private Button cancel;

    @FXML
    private Button ok;

    @FXML
    private TextField name;

    @FXML
    private TextField endpoint;

    @FXML
    private TextField accesskey;

    @FXML
    private TextField secretkey;
    
    private Account accountSelected = new Account();

    
    /**
     * Each binding re-evaluates whenever its field's text changes, and OK and Test stay disabled
     * while any of the four fields is empty; for example, with only the secret key blank, both
     * buttons are disabled. Until this runs, the buttons keep their own disable state.
     */
    @FXML
    public void setValidation() {
    	
      	 //Bind the button's disable property to a BooleanBinding   
        BooleanBinding nameValid = Bindings.createBooleanBinding(() -> !name.getText().isEmpty(), name.textProperty());
        BooleanBinding endpointValid = Bindings.createBooleanBinding(() -> !endpoint.getText().isEmpty(), endpoint.textProperty());
        BooleanBinding accesskeyValid= Bindings.createBooleanBinding(() -> !accesskey.getText().isEmpty(), accesskey.textProperty());
        BooleanBinding secretkeyValid = Bindings.createBooleanBinding(() -> !secretkey.getText().isEmpty(), secretkey.textProperty());
 
        ok.disableProperty().bind(nameValid.not().or(endpointValid.not()).or(accesskeyValid.not()).or(secretkeyValid.not()));
        test.disableProperty().bind(nameValid.not().or(endpointValid.not()).or(accesskeyValid.not()).or(secretkeyValid.not()));
   	
    }
    
    private void setFields() {
    	
    	// Editability is reset first because an earlier DISPLAY pass leaves these fields
    	// read-only; the endpoint field is never made read-only here, even in DISPLAY.
    	name.setEditable(true);
    	accesskey.setEditable(true);
    	secretkey.setEditable(true);
    	
    	  
    	switch(mode) {
    	case NEW:
    		// NEW discards any account passed in, so getAccountSelected then returns a fresh
    		// Account.
    		accountSelected = new Account();
    		endpoint.setText(Costanti.endpoint);
    		ok.setVisible(true);
    		break;
    	case EDIT:
    		name.setText(accountSelected.getName());
    		accesskey.setText(accountSelected.getAccesskey());
    		secretkey.setText(accountSelected.getSecretkey());
    		endpoint.setText(accountSelected.getEndpoint());
    		ok.setVisible(true);
    		break;
    	case DISPLAY:
    		name.setText(accountSelected.getName());
    		name.setEditable(false);
    		accesskey.setText(accountSelected.getAccesskey());
    		accesskey.setEditable(false);
    		secretkey.setText(accountSelected.getSecretkey());
    		secretkey.setEditable(false);
    		endpoint.setText(accountSelected.getEndpoint());
    		ok.setVisible(false);
    		break;
		default:
			break;
    	}
    }
    
    /**
     * Only stores the mode; the form changes on the next setAccountSelected call.
     */
    public void setMode(MODE m) {
    	mode = m;
    }
    
	@FXML
    void CloseDialog(ActionEvent event) {
		Stage stage = (Stage) cancel.getScene().getWindow();
    	stage.close();
    }

    @FXML
    void initialize() {
    	
    }

    @FXML
    void SaveConnection(ActionEvent event) {
        Session session = new HibernateUtils().getSession();

        Transaction tx = null;
        
        try {
            // The transaction covers both insert and update, and it is rolled back on any
            // database error.
            tx = session.beginTransaction();
            // EDIT and DISPLAY both take the update branch, which loads by accountSelected's id;
            // the loaded entity belongs to the session, so the new values are written on commit
            // without an explicit save.
            if(mode.equals(MODE.NEW)) {
	            Account a = new Account();
	            a.setEndpoint(endpoint.getText());
	            a.setAccesskey(accesskey.getText());
	            a.setName(name.getText());
	            a.setSecretkey(secretkey.getText());
	            session.save(a);
            }
            else {
            	Account a = session.load(Account.class, accountSelected.getId());
            	a.setEndpoint(endpoint.getText());
	            a.setAccesskey(accesskey.getText());
	            a.setName(name.getText());
	            a.setSecretkey(secretkey.getText());
            	
            }
            tx.commit();
        } catch (PersistenceException ex) {
            if (tx != null) 
            	tx.rollback();            
            ex.printStackTrace();
            // the form stays open, so the values can be corrected
            new DialogUtils((Stage) ok.getScene().getWindow()).ShowExcemption("Errore", "Errore nel salvataggio dell'account", ex);
            return;
        } finally {
            // Runs on both success and failure, so the session is closed either way.
            session.close(); 
        }
        
        
        // Reached only after a successful commit, so the dialog closes only when the account was
        // stored.
        Stage stage = (Stage) ok.getScene().getWindow();
    	stage.close();
    }

    @FXML
    void TestConnection(ActionEvent event) {
    	
    	Account mod = new Account();
    	DialogUtils dial = new DialogUtils((Stage) endpoint.getScene().getWindow());
    	
    	mod.setEndpoint(endpoint.getText());
    	mod.setAccesskey(accesskey.getText());
    	mod.setName(name.getText());
    	mod.setSecretkey(secretkey.getText());
    	
    	Command com1 = new Command(mod);
    	Owner o = null;
    	
    	// Keeps the last caught exception for the failure dialog; it stays null if getIam returns
    	// normally but yields no owner id.
    	Exception ex = null;
    	
        try {
        	o =com1.getIam();
		}
		catch(AmazonServiceException e) {
			ex = e;
			log.log(Level.SEVERE, "AmazonServiceException. Errore nel comando getIam: " + e.getMessage());
		}
		catch(SdkClientException e) {
			ex = e;
			log.log(Level.SEVERE, "SdkClientException. Errore nel comando getIam: " + e.getMessage());
		}
		catch(Exception e) {
			ex = e;
			log.log(Level.SEVERE, "Exception. Errore nel comando getIam: " + e.getMessage());
		}
		
        // Success needs an owner with a non-null id; a null owner or a null id both count as a
        // failed connection.
        if(o == null || o.getId() == null)
        	dial.ShowExcemption("Exception Dialog", "Non è stato possibile effettuare la connessione al server.", ex);
        else
        	dial.ShowInfo("Information Dialog", "Test di connessione eseguito con successo");
    }

	/**
	 * Overwrites the endpoint field directly, leaving mode and accountSelected unchanged.
	 */
	public void setEndpoint(String s) {
		endpoint.setText(s);
		
	}

	
	

	public Account getAccountSelected() {
		return accountSelected;
	}

	/**
	 * Applies the current mode to the form at once, which is why the account must be set after
	 * setMode.
	 */
	public void setAccountSelected(Account accountSelected) {
		this.accountSelected = accountSelected;
		setFields();
	}

}
