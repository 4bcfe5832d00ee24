/*
 * Shows a splash window built from FXML while the JavaFX application starts, then fades it out
 * just before the application's own start method runs. The start method must run first, because
 * both notification handlers use the stage and controller it stores. The progress bar is hidden at
 * startup; handleProgressNotification only sets its value.
 */
package application.preloader;

import application.Main;
import application.utils.Costanti;

import javafx.animation.FadeTransition;
import javafx.application.Preloader;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Duration;

public class SplashScreenLoader extends Preloader {
	 private Stage primaryStage;
     private VBox mainbox;
     private preloaderController plc;

     public void start(Stage stage) throws Exception {
        primaryStage = stage;
        // The same icon resource is added at 16, 32 and 48 pixels, smoothed and without keeping
        // the ratio, so the platform can choose the size it needs.
        primaryStage.getIcons().add(new Image(this.getClass().getResourceAsStream(Costanti.applicationIcon), 16, 16, false, true));
		primaryStage.getIcons().add(new Image(this.getClass().getResourceAsStream(Costanti.applicationIcon), 32, 32, false, true));
		primaryStage.getIcons().add(new Image(this.getClass().getResourceAsStream(Costanti.applicationIcon), 48, 48, false, true));
        
        FXMLLoader loader= new FXMLLoader();
		loader.setLocation(Main.class.getResource("preloader/preloader.fxml"));
		
		mainbox = loader.load();
		plc = loader.getController();
		// Hidden from the start; later progress updates change the bar's value but not its
		// visibility.
		plc.getBar().setVisible(false);
		
		Scene scene=new Scene(mainbox);
		
		primaryStage.setScene(scene);
        primaryStage.show();
     }

     public void handleProgressNotification(ProgressNotification pn) {
          //application progress is in the range [0, 1]
          plc.getBar().setProgress(pn.getProgress());
     }

     public void handleStateChangeNotification(StateChangeNotification evt) {
          //hide after application signals it is ready
          if (evt.getType() == StateChangeNotification.Type.BEFORE_START) {
   		   // When the window is visible, its root fades from opacity 1 to 0 over 1000 ms and the
   		   // stage is hidden once the fade ends; otherwise it is hidden at once.
   		   if (primaryStage.isShowing()) {
   		    FadeTransition ft = new FadeTransition(Duration.millis(1000), primaryStage.getScene().getRoot());
   		    ft.setFromValue(1.0);
   		    ft.setToValue(0.0);
   		    // The local copy gives the anonymous handler a fixed reference to capture.
   		    Stage s = primaryStage;
   		    EventHandler<ActionEvent> eh = new EventHandler<ActionEvent>() {
   		     public void handle(ActionEvent t) {
   		      s.hide();
   		     }
   		    };
   		    ft.setOnFinished(eh);
   		    ft.play();

   		   } else {
   		    primaryStage.hide();
   		   }
   		  }
     }
}
