/*
 * Backs an information dialog: initialize loads the logo from a classpath resource and gives two
 * hyperlinks handlers that open fixed addresses in the system browser through AWT Desktop. If
 * Desktop is unsupported a click does nothing, and a bad URI or browser failure is only printed to
 * standard error.
 */
package application.info;

import application.utils.Costanti;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class InfoViewController 
{
	@FXML
    ImageView logo;
	
    @FXML
    private Hyperlink linkcloud;

    @FXML
    private Hyperlink termini;

    @FXML
    void initialize() 
    {
    	// The logo comes from the classpath, not the file system, so the resource must be packaged
    	// with the application.
    	Image fxImage = new Image(getClass().getResourceAsStream(Costanti.appLogo));
        logo.setImage(fxImage);
    	
    	linkcloud.setOnAction((e)->{
    		if (Desktop.isDesktopSupported()) 
    			try {
    		            // The address comes from Costanti and is parsed on every click, so a
    		            // malformed value fails only when the link is used.
    		            Desktop.getDesktop().browse(new URI(Costanti.clouditalia_web_site));
    		        } catch (IOException | URISyntaxException e1) {
    		            e1.printStackTrace();
    		        }
    	 });
    	
    	termini.setOnAction((e)->{
    		if (Desktop.isDesktopSupported()) 
    			try {
    		            Desktop.getDesktop().browse(new URI(Costanti.clouditalia_termini_condizioni));
    		        } catch (IOException | URISyntaxException e1) {
    		            e1.printStackTrace();
    		        }
    	 });
    }
}
