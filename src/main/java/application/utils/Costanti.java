/*
 * Application-wide constants: a data format for serialized Java objects, the service endpoint and
 * website addresses, the application name, and classpath paths for icons and logos.
 */
package application.utils;

import javafx.scene.input.DataFormat;

public class Costanti {
	/**
	 * JavaFX registers a DataFormat id globally, and creating a second DataFormat with the same id
	 * throws IllegalArgumentException, so code should reuse this one instance.
	 */
	public final static DataFormat SERIALIZED_MIME_TYPE = new DataFormat( "application/x-java-serialized-object");
	/**
	 * These fields are static but not final, so any code can reassign a value at runtime, and
	 * every later reader sees the change.
	 */
	public static String endpoint = "http://personal-storage.provider.example";
	/**
	 * The leading slash makes each path absolute when it is passed to Class.getResource or
	 * getResourceAsStream. The lookup then starts at the classpath root, not the caller's package.
	 */
	public static String account_icons="/Folder_Mac_User_128.png";
	public static String computer_icons="/display128.png";
	public static String computer_icons16="/display16.png";
	public static String file_back="/back.png";
	public static String remote_account_icons = "/folder-remote128.png";
	public static String remote_account_icons16 = "/folder-remote16.png";
	public static String applicationName="Personal Gate";
	public static String RegularIco="/Regular-Folder-Icon128.png";
	public static String appLogo="/personal_gate_logo.png";
	public static String splashLogo="/personal-gate_img_software.png";
	public static String applicationIcon="/personal_gate_icona.png";
	
	public static String clouditalia_web_site = "www.provider.example";
	public static String clouditalia_termini_condizioni = "http://provider.example/images/img_articoli/documentazione/CondizioniGeneraliStorageGate.pdf";
	
	public static String refresh_icons="/refresh_small.png";
	public static String copy_icons = "/edit-copy.png";
	public static String transfer_icons="/transfer128.png";
	public static String rename_icons="/rename128.png";
	public static String newFolder_icons="/folder128.png";
	public static String property_icons="/Properties128.png";
	public static String delete_icons="/erase64.png";
	public static String bookmark_add_icons="/bookmark_add_7690.png";
	public static String tools_color_icon="/toolscolor128.png";
	public static String frecciaDestra="/Arrow_right64.png";

}
