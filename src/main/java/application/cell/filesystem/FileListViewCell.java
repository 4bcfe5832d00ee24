/*
 * Renders each ItemModel of a list view as an icon and a name, choosing the branch by whether the
 * item's source is "file" or anything else. In both branches a ".." entry gets the back icon,
 * loaded from a local file path and scaled to 16x16. Other entries get an icon from iconUtils,
 * looked up by full path for file items and by name for the rest. Some branches URL-decode the
 * name as UTF-8 and fall back to the raw name.
 */
package application.cell.filesystem;

import application.tab.colonna.ItemModel;
import application.utils.Costanti;
import application.utils.iconUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javafx.scene.control.ListCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * Permette di rappresentare un oggetto di tipo File o Direcotory sul Controllo LiistView
 * 
 * @see ItemModel
 *
 */
public class FileListViewCell extends ListCell<ItemModel> {

    @Override
    public void updateItem(ItemModel item, boolean empty) {

        super.updateItem(item, empty);

        // List cells are reused, so an empty cell clears both graphic and text or it would keep
        // showing an earlier item.
        if (empty) {
            setGraphic(null);
            setText(null);
        } else {

            // A null item or source returns early, leaving whatever text and graphic the reused
            // cell already held.
            if (item == null || item.getSource() == null) {
                return;
            }

            // File items are checked for ".." on the full path, other items on the name.
            if (item.getSource().equals("file")) {
                if (item.getFullpath().equals("..")) {
                    File f = new File(Costanti.file_back);
                    Image fxImage = new Image(f.toURI().toString());
                    ImageView imageView = new ImageView(fxImage);
                    imageView.setFitWidth(16);
                    imageView.setFitHeight(16);
                    setGraphic(imageView);
                    try {
                        // Decoding turns escapes into characters, so "my%20file" displays as "my
                        // file".
                        setText(URLDecoder.decode(item.getName(), "utf8"));
                    } catch (UnsupportedEncodingException e) {
                        setText(item.getName());
                    }
                } else {
                    Image fxImage = iconUtils.getFileIcon(item.getFullpath());
                    ImageView imageView = new ImageView(fxImage);
                    setGraphic(imageView);
                    // This branch shows the name as-is, without URL-decoding.
                    setText(item.getName());
                }
            } else {
                if (item.getName().equals("..")) {
                    File f = new File(Costanti.file_back);
                    Image fxImage = new Image(f.toURI().toString());
                    ImageView imageView = new ImageView(fxImage);
                    imageView.setFitWidth(16);
                    imageView.setFitHeight(16);
                    setGraphic(imageView);
                    setText(item.getName());

                } else {
                    Image fxImage = iconUtils.getFileIcon(item.getName());
                    ImageView imageView = new ImageView(fxImage);
                    setGraphic(imageView);
                    try {
                        setText(URLDecoder.decode(item.getName(), "utf8"));
                    } catch (UnsupportedEncodingException e) {
                        setText(item.getName());
                    }
                }
            }
        }
    }
}
