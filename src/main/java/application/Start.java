/*
 * Launches Main through the JavaFX launcher with SplashScreenLoader as its preloader.
 */
package application;

import application.preloader.SplashScreenLoader;

import com.sun.javafx.application.LauncherImpl;

public class Start {

	public static void main(String[] args)
	  {
	    // To launch application with preloader
	    LauncherImpl.launchApplication(Main.class, SplashScreenLoader.class, args);
	  }
}
