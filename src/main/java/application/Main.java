/*
 * Starts the JavaFX desktop application. It builds the window and a system tray icon, then reads
 * app.properties and log4j2.xml from the working directory. When a database path is configured, it
 * shows the main view and starts three background jobs: a thread running
 * FileSystemWatch.StartControlloIniziale, a thread that starts a FileSystemWatch, and a service
 * repeated every minute. Static fields hand the controller, configuration and host services to
 * other classes through getters, so each is null until start has set it. Closing the window hides
 * it to the tray, and the tray menu's close item stops the jobs and exits.
 */
package application;

import application.config.AppConfig;
import application.schedule.FileSystemWatch;
import application.schedule.MyWatchServiceS3;
import application.utils.Costanti;
import application.utils.DialogUtils;
import application.utils.Utils;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Timer;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;

public class Main extends Application {

	/**
	 * Window passed in by the JavaFX runtime; ShowMainView fills and shows it, and the tray
	 * listeners hide or reopen it.
	 */
	private Stage primaryStage;
	/**
	 * Root node of main.fxml, kept after ShowMainView loads it.
	 */
	private BorderPane mainlayout;
	
	/**
	 * Controller of main.fxml, set only by ShowMainView; it stays null when the database path is
	 * missing, so getMainController can return null.
	 */
	private static MainController mc;
	
	/**
	 * Configuration loaded from app.properties in start; setLoggerLevel and the startup branch
	 * both read it.
	 */
	private static AppConfig appconf;
	private static FileSystemWatch fsw;
	/**
	 * Thread that runs runTask, kept so StopTask can stop it.
	 */
	private static Thread backgroundThread;
	/**
	 * Daemon thread for the initial FileSystemWatch.StartControlloIniziale call; StopTask does not
	 * touch it.
	 */
	private static Thread backgroundThread2;
	/**
	 * Service started by startTaskS3 and cancelled by StopTask.
	 */
	private static MyWatchServiceS3 mys3ev;
	
	private static Logger log = LogManager.getLogger(Main.class);
	
	/**
	 * Stays null when the system tray is unsupported or adding the icon fails; hide uses that to
	 * choose between hiding and exiting.
	 */
	private TrayIcon trayIcon;
	/**
	 * True until the first hide, so the tray balloon appears only once per run.
	 */
	private boolean firstTime;
	
	/**
	 * Captured in start so classes without the Application instance can reach the host services.
	 */
	private static HostServices hostServices;
	
  private Timer notificationTimer = new Timer(true);
  private DateFormat timeFormat = SimpleDateFormat.getTimeInstance();
	
	   public static MainController getMainController()
	    {
	    	return mc;
	    }
	    
	   public static AppConfig getAppConfig()
	    {
	    	return appconf;
	    }
	   public static HostServices getMainHostServices()
	   {
	   	return hostServices;
	   }
	   
	   
	@Override
	public void start(Stage primaryStage) {
		
		try {
			
			log.debug("inizio applicazione");
			
	    this.primaryStage     = primaryStage;
	    this.primaryStage.setTitle(Costanti.applicationName);
	    // The same icon resource is added at 16, 32 and 48 pixels, with smooth scaling and without
	    // keeping the ratio, so the platform can pick a size for each place it draws the icon.
	    this.primaryStage.getIcons().add(new Image(this.getClass().getResource(Costanti.applicationIcon).toExternalForm(), 16, 16, false, true));
	    this.primaryStage.getIcons().add(new Image(this.getClass().getResource(Costanti.applicationIcon).toExternalForm(), 32, 32, false, true));
	    this.primaryStage.getIcons().add(new Image(this.getClass().getResource(Costanti.applicationIcon).toExternalForm(), 48, 48, false, true));
	    
	    createTrayIcon(this.primaryStage);
	    
	    this.firstTime = true;
			// Without this, hiding the last window would shut the JavaFX runtime down, and the
			// tray icon could no longer reopen it.
			Platform.setImplicitExit(false);
			
			hostServices =  getHostServices();
			
			// cartella di lavoro che contiene i file di configurazione
			String filePath = System.getProperty("user.dir");
			
			// controllo se il file properties di log esiste
			Utils.Exist(filePath+File.separator+"log4j2.xml");
			
			// Must be loaded before the logging setup and the database check, because both read
			// it.
			appconf = new AppConfig();
			appconf.load(filePath+File.separator+"app.properties");
			
			log.debug("file properties:"+filePath+File.separator+"app.properties");
			
	    // richiamo la procedura per caricare il Log di log4j2
			caricaLogConfig(filePath+File.separator+"log4j2.xml");
			// Applied after caricaLogConfig, because reloading the configuration file would
			// otherwise reset the levels set here.
			setLoggerLevel();
			
			// A null or empty database path leaves the view unloaded and starts no task; only the
			// error dialog appears.
			if(appconf.getDbpath()!=null && appconf.getDbpath().length()>0)
			{
				File f = new File(appconf.getDbpath());
				if(!f.exists())
				{
					// mkdirs also creates any missing parent folders of the database path.
					f.mkdirs();
				}
				
				ShowMainView();
				// All three jobs run off the JavaFX thread, as two daemon threads and one periodic
				// service, so the window stays responsive while they work.
				startTaskAllineamento();
				startTask();
		    startTaskS3();
			}
			else
			{
				// la vista principale non e' ancora stata caricata
				DialogUtils d = new DialogUtils(this.primaryStage);
				d.ShowInfo("Errore", "Errore nel caricamento del file di configurazione");
			}
		    
		   
		}
		catch(Exception e) {
			
			e.printStackTrace();
			// senza la vista principale e i task l'applicazione non puo' proseguire
			new DialogUtils(this.primaryStage).ShowExcemption("Errore", "Errore nell'avvio dell'applicazione", e);
			System.exit(1);
		}
		
		
	}
			
	/**
	 * Applies the configured value to the root logger and all its descendants. A blank value, or
	 * "none" in any case with surrounding spaces (for example " None "), turns logging off. Any
	 * other value is looked up as a log4j level name such as DEBUG. A null configuration or null
	 * value leaves the levels from log4j2.xml unchanged.
	 */
	public void setLoggerLevel()
	{
			if(appconf!=null && appconf.getLogging()!=null)
			{
				if(appconf.getLogging().trim().equals("") || appconf.getLogging().toLowerCase().trim().equals("none") )
				{
					Configurator.setAllLevels(LogManager.getRootLogger().getName(), Level.OFF);
				}
				else
				{
					Configurator.setAllLevels(LogManager.getRootLogger().getName(), Level.getLevel(appconf.getLogging()));
				}
			}
	}
			
			
			
	  /**
	   * Points the current log4j core context at the given file; setting the location makes log4j
	   * reconfigure from it. The cast holds only when log4j core is the logging implementation in
	   * use.
	   */
	  public void caricaLogConfig(String path)
	  {
	  	LoggerContext context = (LoggerContext) LogManager.getContext(false);
	  	File file = new File(path);
	  	context.setConfigLocation(file.toURI());
	  }
	  
	  /**
	   * Runs the initial check once on a daemon thread, so it neither blocks the JavaFX thread nor
	   * keeps the JVM alive when the application exits.
	   */
	  public static void startTaskAllineamento() {
		  
		  final Runnable task = new Runnable() {
		        @Override
		        public void run() {
					  FileSystemWatch.StartControlloIniziale();
		        }
		    };
		    backgroundThread2 = new Thread(task);
		    backgroundThread2.setDaemon(true);
		    backgroundThread2.start();
		    
		}
	  
	  /**
	   * Starts runTask on a daemon thread kept in backgroundThread, so StopTask can stop it later.
	   */
	  public static void startTask() {
		    final Runnable task = new Runnable() {
		        @Override
		        public void run() {
		            runTask();
		        }
		    };
		    backgroundThread = new Thread(task);
		    backgroundThread.setDaemon(true);
		    backgroundThread.start();
		    
		}
	  
	  /**
	   * Creates the service and schedules it with no initial delay and a one-minute period; each
	   * successful run only logs a debug line here.
	   */
	  public static void startTaskS3() {
		  	mys3ev = new MyWatchServiceS3();
		  	mys3ev.setDelay(Duration.ZERO);
		  	mys3ev.setPeriod(Duration.minutes(1));
		  	mys3ev.setOnSucceeded(event -> {
		  		log.debug("MyWatchServiceS3 - OK");
		  	});
		  	mys3ev.start();
				    
		}
	  
	  /**
	   * Creates the FileSystemWatch and keeps it in fsw so StopTask can cancel it; it runs on the
	   * caller's thread, which is backgroundThread when started through startTask.
	   */
	  public static void runTask() {
		  
		  fsw = new FileSystemWatch();				
		  fsw.start();
	    
		}
	  
	  /**
	   * Stops backgroundThread and cancels fsw and mys3ev; the tray's close item calls it just
	   * before System.exit.
	   */
	  public static void StopTask() {
		  
		  // The fields are null when the database path was missing and no task was started.
		  if (backgroundThread!=null) backgroundThread.stop();
		  if (fsw!=null) fsw.cancel();
		  if (mys3ev!=null) mys3ev.cancel();
		  
	    
		}
	  
	  
	  
	/**
	 * Loads main.fxml, stores its controller in mc for getMainController, and asks it to add the
	 * first tab before showing the window. The transparent scene fill leaves painting to the root
	 * layout's own background.
	 */
	public void ShowMainView() throws IOException
	{
		
			
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(Main.class.getResource("main.fxml"));
			mainlayout = loader.load();
			mc=loader.getController();
			mc.AddTab();
			Scene scene = new Scene(mainlayout);
			scene.setFill(Color.TRANSPARENT);
			primaryStage.setScene(scene);
			primaryStage.show();
		
	}

	private void showStage() {
		if ( primaryStage != null )  {
			primaryStage.show();
			primaryStage.toFront();
		}
	}
	

	public static void main(String[] args) {
		launch(args);
	}
	
	
	/**
	 * Called from the window's close request, which is not consumed, so the stage closes in any
	 * case; on the tray path this method additionally shows the first-time message.
	 */
	private void hide(final Stage stage) {
    Platform.runLater(new Runnable() {
        @Override
        public void run() {
            // Without a tray icon the stage could not be reopened after hiding, so closing exits
            // the whole process instead.
            if (trayIcon != null)
            {
                stage.hide();
                showProgramIsMinimizedMsg();
            }else
            {
                System.exit(0);
            }
        }
    });
	}
	
  /**
   * Shows the tray balloon only on the first hide of the run, then clears firstTime; trayIcon must
   * be non-null here, which hide ensures.
   */
  public void showProgramIsMinimizedMsg() {
  	if (firstTime)
    {
     
  		trayIcon.displayMessage(Costanti.applicationName,"L'applicazione continuer\u00ef\u00bf\u00bd a funzionare in Background", TrayIcon.MessageType.INFO);
        firstTime= false;
    }
  }
	
	/**
	 * Installs the close handler on every platform. If a system tray exists, it also builds a tray
	 * icon whose Apri item reopens the window and whose Chiudi item stops the tasks and exits.
	 */
	public void createTrayIcon(final Stage stage) {
		
           // closing the window hides it to the tray, or exits where there is no tray (see hide)
           primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
           	@Override
            public void handle(WindowEvent t) {
           		hide(stage);
           	}
           });
   if (SystemTray.isSupported()) {
       // get the SystemTray instance
       SystemTray tray = SystemTray.getSystemTray();
       
       java.awt.Image image = null;
       try {
				// If reading fails, the error is logged and image stays null.
				image = ImageIO.read(this.getClass().getResource(Costanti.applicationIcon));
			} catch (IOException ex) {
        log.error(ex);
    }
       
           // listener that removes the tray icon, stops the tasks and exits
           final ActionListener closeListener = new ActionListener() {
        	   @Override
               public void actionPerformed(ActionEvent e) {
        		   // AWT listeners run on the AWT event thread, so the work is moved to the JavaFX
        		   // thread with runLater.
        		   javafx.application.Platform.runLater(new Runnable()
        		   {
        	            @Override
        	            public void run()
        	            {
                       tray.remove(trayIcon);
                       StopTask();
                       System.exit(0);
        	            }
        		   });
        	  }
           };
           
           // Shared by the Apri menu item and the icon's own action event, so activating the icon
           // also brings the window back to the front.
           ActionListener showListener = new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
              	 javafx.application.Platform.runLater(new Runnable()
      		   {
      	            @Override
      	            public void run()
      	            {
                  stage.show();
                  stage.toFront();
      	            }
      		   });
               }
           };
           
           
           
           
           // create a popup menu
           PopupMenu popup = new PopupMenu();


           MenuItem showItem = new MenuItem("Apri");
           showItem.addActionListener(showListener);
           popup.add(showItem);
           
           MenuItem closeItem = new MenuItem("Chiudi");
           closeItem.addActionListener(closeListener);
           popup.add(closeItem);
           
           // construct a TrayIcon
           trayIcon = new TrayIcon(image.getScaledInstance(16,16,java.awt.Image.SCALE_DEFAULT ), Costanti.applicationName, popup);
           
           // set the TrayIcon properties
           trayIcon.addActionListener(showListener);
           
           // add the tray image
           try {
               // If adding to the tray fails, the error is printed and there is no tray icon, so
               // closing the window exits (see hide).
               tray.add(trayIcon);
           } catch (AWTException e) {
               System.err.println(e);
               trayIcon = null;
           }
       
    }

		 
}
}
