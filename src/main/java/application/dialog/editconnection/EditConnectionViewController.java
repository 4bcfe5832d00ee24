/*
 * A JavaFX controller lists the stored Account records and lets the user create, edit, view or
 * delete them. Each click reads the current list selection into accountsel. Create, edit and view
 * each load the same Newconnection.fxml into a window-modal Dialog owned by this view's window,
 * and set up its NewConnectionViewController with a MODE. After a create, edit or confirmed
 * delete, the list is cleared and rebuilt from HibernateUtils through PopolaLista. The list is
 * first filled in initialize.
 */
package application.dialog.editconnection;

import application.Main;
import application.dialog.newconnection.NewConnectionViewController;
import application.sql.Account;
import application.utils.Costanti;
import application.utils.DialogUtils;
import application.utils.HibernateUtils;

import java.io.IOException;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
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

public class EditConnectionViewController {

	/**
	 * Set from the list selection on each edit, view or delete click, and then passed to the
	 * dialog or used for the delete id.
	 */
	private Account accountsel;

	@FXML
	private Button ButNuovo;

	@FXML
	private Button ButModifica;

	@FXML
	private Button ButElimina;

	@FXML
	private Button ButVisualizza;

	@FXML
	private ListView<Account> lista;

	@FXML
	void ButEliminaClick(ActionEvent event) {
		// The owner stage comes from ButNuovo's scene, so this handler needs the view to be shown
		// already.
		DialogUtils diag = new DialogUtils((Stage) ButNuovo.getScene().getWindow());
		Integer idx = lista.getSelectionModel().getSelectedIndex();
		// getSelectedIndex gives -1 when nothing is selected. For example, with no row chosen idx
		// is -1, accountsel becomes null and the info message branch runs.
		accountsel = idx != -1 ? lista.getItems().get(idx) : null;
		if (accountsel != null && idx != -1) {
			boolean b = diag.ShowConfirm("Cancellazione Account",
					"Sei sicuro di voler cancellare l'Account " + accountsel.getName() + "?");
			if (b) {
				// The account is deleted by id. The list is then cleared before PopolaLista
				// because PopolaLista appends with addAll, so skipping the clear would show each
				// remaining account twice.
				new HibernateUtils().deleteAccountById(accountsel.getId());
				lista.getItems().clear();
				PopolaLista();
			}
		} else {
			diag.ShowInfo("Attenzione", "Selezionare dalla lista l'Account da cancellare");
			return;
		}
	}

	@FXML
	void ButModificaClick(ActionEvent event) throws IOException {
		DialogUtils diag = new DialogUtils((Stage) ButNuovo.getScene().getWindow());
		Integer idx = lista.getSelectionModel().getSelectedIndex();
		accountsel = idx != -1 ? lista.getItems().get(idx) : null;
		if (accountsel != null && idx != -1) {
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(Main.class.getResource("dialog/newconnection/Newconnection.fxml"));
			// load() returns the FXML root as a DialogPane. getController below is only filled in
			// after this call.
			DialogPane d = loader.load();
			Dialog<Pair<String, String>> dialog = new Dialog<>();
			dialog.setDialogPane(d);
			dialog.setTitle("Modifica account");
			dialog.initModality(Modality.WINDOW_MODAL);
			dialog.initStyle(StageStyle.DECORATED);
			dialog.initOwner(ButNuovo.getScene().getWindow());
			NewConnectionViewController ctrl = loader.getController();
			ctrl.setValidation();
			ctrl.setMode(NewConnectionViewController.MODE.EDIT);
			ctrl.setAccountSelected(accountsel);
			// A JavaFX Dialog can only be closed from its window frame if it has a close or cancel
			// button. CLOSE is added for that, then hidden, and binding managed to visible keeps
			// it from taking space in the layout.
			dialog.getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
			Node closeButton = dialog.getDialogPane().lookupButton(ButtonType.CLOSE);
			closeButton.managedProperty().bind(closeButton.visibleProperty());
			closeButton.setVisible(false);
			// showAndWait blocks until the dialog closes, so the reload below sees whatever the
			// edit dialog saved.
			dialog.showAndWait();
			lista.getItems().clear();
			PopolaLista();
		} else {
			diag.ShowInfo("Attenzione", "Selezionare dalla lista l'Account da modificare");
			return;
		}
	}

	@FXML
	void ButVisualizzaClick(ActionEvent event) throws IOException {
		DialogUtils diag = new DialogUtils((Stage) ButNuovo.getScene().getWindow());
		Integer idx = lista.getSelectionModel().getSelectedIndex();
		accountsel = idx != -1 ? lista.getItems().get(idx) : null;
		if (accountsel != null && idx != -1) {
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(Main.class.getResource("dialog/newconnection/Newconnection.fxml"));
			DialogPane d = loader.load();
			Dialog<Pair<String, String>> dialog = new Dialog<>();
			dialog.setDialogPane(d);
			dialog.setTitle("Visualizza account");
			dialog.initModality(Modality.WINDOW_MODAL);
			dialog.initStyle(StageStyle.DECORATED);
			dialog.initOwner(ButNuovo.getScene().getWindow());
			NewConnectionViewController ctrl = loader.getController();
			ctrl.setValidation();
			// DISPLAY mode changes nothing, so unlike edit this branch does not reload the list
			// afterwards.
			ctrl.setMode(NewConnectionViewController.MODE.DISPLAY);
			ctrl.setAccountSelected(accountsel);
			dialog.getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
			Node closeButton = dialog.getDialogPane().lookupButton(ButtonType.CLOSE);
			closeButton.managedProperty().bind(closeButton.visibleProperty());
			closeButton.setVisible(false);
			dialog.showAndWait();
		} else {
			diag.ShowInfo("Attenzione", "Selezionare dalla lista l'Account da visualizzare");
			return;
		}
	}

	@FXML
	void ButNuovoClick(ActionEvent event) throws IOException {
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(Main.class.getResource("dialog/newconnection/Newconnection.fxml"));
		DialogPane d = loader.load();
		Dialog<Pair<String, String>> dialog = new Dialog<>();
		dialog.setDialogPane(d);
		dialog.setTitle("Creazione nuovo account");
		dialog.initModality(Modality.WINDOW_MODAL);
		dialog.initStyle(StageStyle.DECORATED);
		dialog.initOwner(ButNuovo.getScene().getWindow());
		NewConnectionViewController ctrl = loader.getController();
		// Only the create path passes Costanti.endpoint to the dialog controller. No selection is
		// needed here.
		ctrl.setEndpoint(Costanti.endpoint);
		ctrl.setValidation();
		ctrl.setMode(NewConnectionViewController.MODE.NEW);
		dialog.getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
		Node closeButton = dialog.getDialogPane().lookupButton(ButtonType.CLOSE);
		closeButton.managedProperty().bind(closeButton.visibleProperty());
		closeButton.setVisible(false);
		dialog.showAndWait();
		lista.getItems().clear();
		PopolaLista();
	}

	@FXML
	void ListaClick(MouseEvent event) {
	}

	private void PopolaLista() {
		// A null or empty result adds nothing and leaves lista as it is.
		List<Account> l = new HibernateUtils().getAccounts();
		if (l != null && l.size() > 0)
			lista.getItems().addAll(l);

		// The cell factory is set again on every call, and each cell shows an Account by its name.
		lista.setCellFactory(lv -> {
			TextFieldListCell<Account> cell = new TextFieldListCell<>();
			cell.setConverter(new StringConverter<Account>() {

				@Override
				public Account fromString(String string) {
					// When a cell edit is committed, the typed text is written into the cell's
					// current Account object and that same instance is returned. No HibernateUtils
					// call is made here.
					Account a = cell.getItem();
					a.setName(string);

					return a;
				}

				@Override
				public String toString(Account a) {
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
