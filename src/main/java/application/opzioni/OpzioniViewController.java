/*
 * Backs a proxy options panel: initialize tags the two radio buttons with "noradio" and "manual",
 * and a listener on their toggle group enables the manual proxy pane and sets is_proxy_enabled
 * only while "manual" is selected. A separate click handler enables the credentials pane only
 * while its checkbox is ticked. Other code reads the chosen values through the getters, with the
 * flag as the summary of the radio choice.
 */
package application.opzioni;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OpzioniViewController 
{

	private Logger log = LogManager.getLogger(OpzioniViewController.class);
	@FXML
    private RadioButton radio1;
	
	@FXML
    private RadioButton radio2;
	
	
	@FXML
    private ToggleGroup radio_proxy;
	
	@FXML
    private Pane manualproxy;
	
	@FXML
    private Pane credenzialipane;
	
    @FXML
    private CheckBox checkcredenziali;

    @FXML
    private TextField utente;

    @FXML
    private TextField password;

    @FXML
    private TextField url;

    @FXML
    private TextField porta;
    
    
    
    

	/**
	 * Starts false and changes only through the toggle listener or the setter, so it reflects the
	 * radio choice only after a selection change.
	 */
	private boolean is_proxy_enabled;


	public ToggleGroup getRadio_proxy() {
		return radio_proxy;
	}

	public void setRadio_proxy(ToggleGroup radio_proxy) {
		this.radio_proxy = radio_proxy;
	}

	public Pane getManualproxy() {
		return manualproxy;
	}

	public void setManualproxy(Pane manualproxy) {
		this.manualproxy = manualproxy;
	}

	public CheckBox getCheckcredenziali() {
		return checkcredenziali;
	}

	public void setCheckcredenziali(CheckBox checkcredenziali) {
		this.checkcredenziali = checkcredenziali;
	}

	public TextField getUtente() {
		return utente;
	}

	public void setUtente(TextField utente) {
		this.utente = utente;
	}

	public TextField getPassword() {
		return password;
	}

	public void setPassword(TextField password) {
		this.password = password;
	}

	public TextField getUrl() {
		return url;
	}

	public void setUrl(TextField url) {
		this.url = url;
	}

	public TextField getPorta() {
		return porta;
	}

	public void setPorta(TextField porta) {
		this.porta = porta;
	}

	public RadioButton getRadio1() {
		return radio1;
	}

	public void setRadio1(RadioButton radio1) {
		this.radio1 = radio1;
	}

	public RadioButton getRadio2() {
		return radio2;
	}

	public void setRadio2(RadioButton radio2) {
		this.radio2 = radio2;
	}

	public Pane getCredenzialipane() {
		return credenzialipane;
	}

	public void setCredenzialipane(Pane credenzialipane) {
		this.credenzialipane = credenzialipane;
	}
	
	@FXML
    void initialize() 
	{
			
		// These user-data strings are what the listener compares against, so they must stay equal
		// to the literal it checks.
		radio1.setUserData("noradio");
		radio2.setUserData("manual");
				
	    radio_proxy.selectedToggleProperty().addListener(new ChangeListener<Toggle>() 
	    {
	        @Override
	        public void changed(ObservableValue<? extends Toggle> ov,
	            Toggle old_toggle, Toggle new_toggle) 
	        {
	            // When the group has no selection, neither the pane nor the flag changes.
	            if (radio_proxy.getSelectedToggle() != null) 
	            {
	              log.debug("radio selezionato: " + radio_proxy.getSelectedToggle().getUserData());
	              // Any selection other than "manual", which here means radio1, disables the proxy
	              // pane and clears the flag.
	              if(radio_proxy.getSelectedToggle().getUserData().equals("manual"))
	              {
	            	  manualproxy.setDisable(false);
	            	  is_proxy_enabled=true;
	              }    
	              else
	              {
	            	  manualproxy.setDisable(true);
	            	  is_proxy_enabled=false;
	              }
	            }
	        }
	    });
	}
	
    /**
     * Reads the checkbox after the click has toggled it, so a ticked box enables the credentials
     * pane and an unticked one disables it.
     */
    @FXML
    void checkCredenzialiClick(MouseEvent event) 
    {
    	if(!checkcredenziali.isSelected())
    		credenzialipane.setDisable(true);
    	else
    		credenzialipane.setDisable(false);
    }

	public boolean getIs_proxy_enabled() {
		return is_proxy_enabled;
	}

	/**
	 * Sets only the flag; the radio buttons and the manual proxy pane keep their current state.
	 */
	public void setIs_proxy_enabled(boolean is_proxy_enabled) {
		this.is_proxy_enabled = is_proxy_enabled;
	}

}
