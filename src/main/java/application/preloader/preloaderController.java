package application.preloader;

import javafx.fxml.FXML;
import javafx.scene.control.ProgressBar;

/**
 * Controller di preloader.fxml, la finestra mostrata all'avvio.
 */
public class preloaderController {

	@FXML
	private ProgressBar bar;

	/**
	 * Exposes the injected bar so progress can be set from outside; it is null until the FXML has
	 * been loaded.
	 */
	public ProgressBar getBar() {
		return bar;
	}
}
