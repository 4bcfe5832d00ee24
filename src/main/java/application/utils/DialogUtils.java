package application.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

/**
 * Finestre di messaggio dell'applicazione. Possono essere richiamate anche da thread in
 * background (Task, watcher): in quel caso la finestra viene mostrata sul thread JavaFX e il
 * chiamante attende la sua chiusura.
 */
public class DialogUtils {

	private Stage owner;

	public DialogUtils(Stage owner) {
		this.owner = owner;
	}

	/**
	 * Mostra un messaggio informativo.
	 * 
	 * @param title
	 * @param text
	 */
	public void ShowInfo(String title, String text) {
		show(AlertType.INFORMATION, title, text, null);
	}

	/**
	 * Chiede una conferma.
	 * 
	 * @param title
	 * @param text
	 * @return true se l'utente ha premuto OK
	 */
	public boolean ShowConfirm(String title, String text) {
		return show(AlertType.CONFIRMATION, title, text, null) == ButtonType.OK;
	}

	/**
	 * Mostra un errore; se presente, il dettaglio dell'eccezione e' visibile espandendo la finestra.
	 * 
	 * @param title
	 * @param text
	 * @param ex eccezione, anche null
	 */
	public void ShowExcemption(String title, String text, Throwable ex) {
		show(AlertType.ERROR, title, text, ex);
	}

	private ButtonType show(AlertType type, String title, String text, Throwable ex) {
		// An Alert can only be built and shown on the FX thread. From any other thread the same
		// call is queued there, and this thread blocks until the user closes the window.
		if (!Platform.isFxApplicationThread()) {
			FutureTask<ButtonType> task = new FutureTask<>(() -> show(type, title, text, ex));
			Platform.runLater(task);
			try {
				return task.get();
			} catch (InterruptedException | ExecutionException e) {
				// An interrupted wait or a failure counts as CANCEL, so ShowConfirm then returns
				// false.
				return ButtonType.CANCEL;
			}
		}
		Alert alert = new Alert(type);
		// una finestra senza scena (la principale prima di caricare la vista) non puo' fare da owner
		if (owner != null && owner.getScene() != null) {
			alert.initOwner(owner);
		}
		alert.setTitle(title);
		alert.setHeaderText(null);
		alert.setContentText(text);
		if (ex != null) {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			TextArea area = new TextArea(sw.toString());
			area.setEditable(false);
			alert.getDialogPane().setExpandableContent(area);
		}
		// Closing the window without pressing a button also yields CANCEL.
		return alert.showAndWait().orElse(ButtonType.CANCEL);
	}
}
