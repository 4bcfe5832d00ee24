package application.cell.filesystem;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

/**
 * Controller della cella che associa ad ogni elemento l'icona, il nome e la dimensione.
 *
 */
public class ItemCellController {

	/**
	 * Injected from FXML by field name; this field is package-private, unlike the two labels.
	 */
	@FXML
	ImageView icon;

	@FXML
	private Label name;

	@FXML
	private Label size;
}
