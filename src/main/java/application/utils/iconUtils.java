package application.utils;

import java.awt.image.BufferedImage;
import java.io.File;

import javafx.scene.image.Image;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * Icone dei file mostrati nelle colonne.
 */
public class iconUtils {

	/**
	 * Ritorna l'icona di sistema (piccola) di un file locale; per un nome che non esiste sul
	 * computer, come il nome di un oggetto S3, ritorna l'icona generica dei file.
	 * 
	 * @param fname path locale o nome S3
	 * @return Image
	 */
	public static Image getFileIcon(String fname) {
		File f = new File(fname);
		Icon icon = f.exists() ? FileSystemView.getFileSystemView().getSystemIcon(f) : UIManager.getIcon("FileView.fileIcon");
		int w = icon.getIconWidth();
		int h = icon.getIconHeight();
		// Swing icons can only paint onto AWT graphics. The icon is drawn into an ARGB buffer, and
		// its pixels are then copied into a JavaFX image.
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		icon.paintIcon(null, bi.getGraphics(), 0, 0);
		WritableImage img = new WritableImage(w, h);
		// The scanline stride is w because the int array stores the rows one after another.
		img.getPixelWriter().setPixels(0, 0, w, h, PixelFormat.getIntArgbInstance(), bi.getRGB(0, 0, w, h, null, 0, w), 0, w);
		return img;
	}
}
