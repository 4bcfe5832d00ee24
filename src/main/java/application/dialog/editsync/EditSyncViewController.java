/*
 * A JavaFX controller lists stored Sync records with the same create, edit, view and delete flow
 * as the account screen. It uses NewSync.fxml and NewSyncViewController set to a MODE. Each edit,
 * view or delete handler returns early with a message when no row is selected. A confirmed delete
 * removes the record by id, rebuilds the list, and then calls Main.StopTask, Main.startTask and
 * Main.startTaskS3 in that order. No button types are added to these dialogs in this controller.
 */
package application.dialog.editsync;

import application.Main;
import application.dialog.newsync.NewSyncViewController;
import application.sql.Sync;
import application.utils.DialogUtils;
import application.utils.HibernateUtils;

import java.io.IOException;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.cell.TextFieldListCell;
import javafx.scene.input.MouseEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Pair;
import javafx.util.StringConverter;

public class EditSyncViewController {

	private Sync syncsel;

	@FXML
	private Button ButNuovo;

	@FXML
	private Button ButModifica;

	@FXML
	private Button ButElimina;

	@FXML
	private Button ButVisualizza;

	@FXML
	private ListView<Sync> lista;

	@FXML
	void ButEliminaClick(ActionEvent event) {
		DialogUtils diag = new DialogUtils((Stage) ButNuovo.getScene().getWindow());
		Integer idx = lista.getSelectionModel().getSelectedIndex();
		// An index of -1 means no row is selected. The method stops here, so the code below always
		// has a valid index.
		if (idx == null || idx == -1) {
			diag.ShowInfo("Attenzione", "Selezionare dalla lista la sincronizzazione da cancellare");
			return;
		}
		// Set only after the index check, then used for the confirmation text and the delete id.
		syncsel = lista.getItems().get(idx);
		if (syncsel != null && idx != -1) {
			boolean b = diag.ShowConfirm("Cancellazione Account",
					"Sei sicuro di voler cancellare la sincronizzazione " + syncsel.getName() + "?");
			if (b) {
				// The list is cleared before the reload because PopolaLista appends rather than
				// replaces.
				new HibernateUtils().deleteSyncById(syncsel.getId());
				lista.getItems().clear();
				PopolaLista();
				// These Main task calls run only after a confirmed delete, not after create or
				// edit. StopTask comes before both start calls.
				Main.StopTask();
				Main.startTask();
				Main.startTaskS3();
			}
		} else {
			diag.ShowInfo("Attenzione", "Selezionare dalla lista la sincronizzazione da cancellare");
			return;
		}
	}

	@FXML
	void ButModificaClick(ActionEvent event) throws IOException {
		DialogUtils diag = new DialogUtils((Stage) ButNuovo.getScene().getWindow());
		Integer idx = lista.getSelectionModel().getSelectedIndex();
		if (idx == null || idx == -1) {
			diag.ShowInfo("Attenzione", "Selezionare dalla lista la incronizzazione da modificare");
			return;
		}
		syncsel = lista.getItems().get(idx);
		if (syncsel != null && idx != -1) {
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(Main.class.getResource("dialog/newsync/NewSync.fxml"));
			DialogPane d = loader.load();
			Dialog<Pair<String, String>> dialog = new Dialog<>();
			dialog.setDialogPane(d);
			dialog.setTitle("Modifica sincronizzazione");
			dialog.initModality(Modality.WINDOW_MODAL);
			dialog.initStyle(StageStyle.DECORATED);
			dialog.initOwner(ButNuovo.getScene().getWindow());
			NewSyncViewController ctrl = loader.getController();
			ctrl.setValidation();
			ctrl.setMode(NewSyncViewController.MODE.EDIT);
			// The selected Sync is handed to the dialog after EDIT mode is set. showAndWait
			// blocks, so the reload below runs only once the dialog closes.
			ctrl.setSyncSel(syncsel);
			dialog.showAndWait();
			lista.getItems().clear();
			PopolaLista();
		} else {
			diag.ShowInfo("Attenzione", "Selezionare dalla lista la incronizzazione da modificare");
			return;
		}
	}

	@FXML
	void ButVisualizzaClick(ActionEvent event) throws IOException {
		DialogUtils diag = new DialogUtils((Stage) ButNuovo.getScene().getWindow());
		Integer idx = lista.getSelectionModel().getSelectedIndex();
		if (idx == null || idx == -1) {
			diag.ShowInfo("Attenzione", "Selezionare dalla lista la sincronizzazione da visualizzare");
			return;
		}
		syncsel = lista.getItems().get(idx);
		if (syncsel != null && idx != -1) {
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(Main.class.getResource("dialog/newsync/NewSync.fxml"));
			DialogPane d = loader.load();
			Dialog<Pair<String, String>> dialog = new Dialog<>();
			dialog.setDialogPane(d);
			dialog.setTitle("Visualizza sincronizzazione");
			dialog.initModality(Modality.WINDOW_MODAL);
			dialog.initStyle(StageStyle.DECORATED);
			dialog.initOwner(ButNuovo.getScene().getWindow());
			NewSyncViewController ctrl = loader.getController();
			ctrl.setValidation();
			ctrl.setMode(NewSyncViewController.MODE.DISPLAY);
			ctrl.setSyncSel(syncsel);
			// In DISPLAY mode nothing is reloaded after the dialog closes.
			dialog.showAndWait();
		} else {
			diag.ShowInfo("Attenzione", "Selezionare dalla lista la sincronizzazione da visualizzare");
			return;
		}
	}

	@FXML
	void ButNuovoClick(ActionEvent event) throws IOException {
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(Main.class.getResource("dialog/newsync/NewSync.fxml"));
		DialogPane d = loader.load();
		Dialog<Pair<String, String>> dialog = new Dialog<>();
		dialog.setDialogPane(d);
		dialog.setTitle("Nuova sincronizzazione");
		dialog.initModality(Modality.WINDOW_MODAL);
		dialog.initStyle(StageStyle.DECORATED);
		dialog.initOwner(ButNuovo.getScene().getWindow());
		NewSyncViewController ctrl = loader.getController();
		ctrl.setValidation();
		// NEW mode gets no selected Sync. The list is rebuilt after the dialog closes.
		ctrl.setMode(NewSyncViewController.MODE.NEW);
		dialog.showAndWait();
		lista.getItems().clear();
		PopolaLista();
	}

	@FXML
	void ListaClick(MouseEvent event) {
	}

	private void PopolaLista() {
		// Nothing is added when the result is null or empty.
		List<Sync> l = new HibernateUtils().getSync();
		if (l != null && l.size() > 0)
			lista.getItems().addAll(l);

		lista.setCellFactory(lv -> {
			TextFieldListCell<Sync> cell = new TextFieldListCell<>();
			cell.setConverter(new StringConverter<Sync>() {

				@Override
				public Sync fromString(String string) {
					// A committed cell edit renames the cell's current Sync object in memory and
					// returns that same instance.
					Sync a = cell.getItem();
					a.setName(string);

					return a;
				}

				@Override
				public String toString(Sync a) {
					return a.getName();
				}
			});

			return cell;
		});

	}

	@FXML
	void initialize() {
		PopolaLista();
	}
}
