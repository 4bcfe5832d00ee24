/*
 * Drives one tab of a two-column file manager in which each column is loaded from FXML and its
 * FXMLLoader is kept as the pane's user data, so the column controller can be fetched later.
 * Transfers start either from a table selection (SpostaFile) or a drop (DragFile), and both pick
 * one of four paths from the account ids: -100 is shown as the local computer and positive ids as
 * remote accounts. Paths that touch a remote account run in a background Task behind a transfer
 * dialog, compare an MD5 or ETag before any source deletion, and refresh both columns on success.
 * NewTab must run before any lookup, because every lookup reads child 0 of leftpane and rightpane.
 */
package application.tab;

import application.Main;
import application.MainController;
import application.dialog.transfer.DialogTransferViewController;
import application.sql.Account;
import application.tab.colonna.ColumnViewController;
import application.tab.colonna.ItemModel;
import application.tab.title.TabTitleViewController;
import application.utils.Costanti;
import application.utils.DialogUtils;
import application.utils.Utils;

import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import s3.command.Command;

/**
 * Its only fields are injected panes; the column, account and bucket state it works on lives in
 * the column controllers and table user data reached through those panes.
 */
public class TabViewController {

	/**
	 * Read only to find the owner window for message and error dialogs.
	 */
	@FXML
	private BorderPane mainpane;

	/**
	 * After NewTab this holds exactly one column VBox at index 0, and its window also owns every
	 * transfer dialog.
	 */
	@FXML
	private AnchorPane leftpane;

	/**
	 * After NewTab this holds exactly one column VBox at index 0, the right-hand counterpart of
	 * leftpane.
	 */
	@FXML
	private AnchorPane rightpane;

	/**
	 * setTabTitle casts this node's user data to FXMLLoader, so that loader, with a
	 * TabTitleViewController as controller, must be stored here before any title is set.
	 */
	@FXML
	private HBox titolo;

	/**
	 * Each call loads the FXML again, so two calls give two independent ColumnViewController
	 * instances rather than a shared one.
	 */
	public VBox showNewColumn() throws IOException {

		FXMLLoader loader = new FXMLLoader();
		// The resource is resolved relative to the package of Main, not of this class.
		loader.setLocation(Main.class.getResource("tab/colonna/column.fxml"));
		VBox pane = loader.load();
		// imposto il loader come userdata, in modo da avere il riferimento al controller sulla chiamata successiva
		pane.setUserData(loader);
		return pane;

	}

	/**
	 * Calling this a second time would add a second column behind the first, while every lookup
	 * keeps reading the first child.
	 */
	public void NewTab() throws IOException {
		
		VBox leftBox = showNewColumn();
		leftBox.setId("Lcol");
		// The size bindings keep each column filling its pane as the window is resized, with no
		// layout code of its own.
		leftBox.prefHeightProperty().bind(leftpane.heightProperty());
		leftBox.prefWidthProperty().bind(leftpane.widthProperty());
		leftpane.getChildren().add(leftBox);

		VBox rightBox = showNewColumn();
		rightBox.setId("Rcol");
		rightBox.prefHeightProperty().bind(rightpane.heightProperty());
		rightBox.prefWidthProperty().bind(rightpane.widthProperty());
		rightpane.getChildren().add(rightBox);

	}

	public ComboBox<Account> getCombosourceLeft() {

		// Before NewTab the children list is empty and this get(0) throws
		// IndexOutOfBoundsException.
		VBox leftBox = (VBox) leftpane.getChildren().get(0);
		FXMLLoader loader = (FXMLLoader) leftBox.getUserData(); // recupero il riferimento al loader impostato precedentemente
		ColumnViewController leftCtrl = loader.getController();
		return leftCtrl.getCombosource();

	}

	public ComboBox<Account> getCombosourceRight() {

		// Same lookup chain as the left side: pane child 0, then its loader, then the column
		// controller.
		VBox rightBox = (VBox) rightpane.getChildren().get(0);
		FXMLLoader loader = (FXMLLoader) rightBox.getUserData(); // recupero il riferimento al loader impostato precedentemente
		ColumnViewController rightCtrl = loader.getController();
		return rightCtrl.getCombosource();

	}

	/**
	 * Picks the icon and label from the account id alone: -100 gives the computer icon and
	 * "Computer", and every other id, including 0 or negatives, gives "Remote".
	 */
	public void setTabTitle(Account account, String side) throws IOException {

		FXMLLoader loader = (FXMLLoader) titolo.getUserData(); // recupero il riferimento al loader impostato precedentemente
		TabTitleViewController titoloCtrl = (TabTitleViewController) loader.getController();

		// Only the exact string "L" selects the left labels; "R" and any other value update the
		// right ones.
		if (side.equals("L")) {

			if (account.getId() == -100) {

				// The image is reloaded from the classpath on each call; the path comes from
				// Costanti.
				Image image = new Image(getClass().getResourceAsStream(Costanti.computer_icons16));
				titoloCtrl.getImgL().setImage(image);
				titoloCtrl.getLabelL().setText("Computer");

			} else {

				Image image = new Image(getClass().getResourceAsStream(Costanti.remote_account_icons16));
				titoloCtrl.getImgL().setImage(image);
				titoloCtrl.getLabelL().setText("Remote");

			}

		} else {

			if (account.getId() == -100) {

				Image image = new Image(getClass().getResourceAsStream(Costanti.computer_icons16));
				titoloCtrl.getImgR().setImage(image);
				titoloCtrl.getLabelR().setText("Computer");

			} else {

				Image image = new Image(getClass().getResourceAsStream(Costanti.remote_account_icons16));
				titoloCtrl.getImgR().setImage(image);
				titoloCtrl.getLabelR().setText("Remote");

			}

		}

	}

	public AnchorPane getLeftpane() {
		return leftpane;
	}

	/**
	 * Replacing a pane after NewTab makes later lookups read the new pane's child 0, which must
	 * then also carry a column loader as user data.
	 */
	public void setLeftpane(AnchorPane leftpane) {
		this.leftpane = leftpane;
	}

	public AnchorPane getRightpane() {
		return rightpane;
	}

	public void setRightpane(AnchorPane rightpane) {
		this.rightpane = rightpane;
	}

	public HBox getTitolo() {
		return titolo;
	}

	public void setTitolo(HBox titolo) {
		this.titolo = titolo;
	}

	// copia (ed eventualmente cancella) il file selezionato verso la colonna opposta
	public void SpostaFile(ActionEvent event, String side, boolean delete) {

		// Accounts are read from the main controller's combo boxes, not from this tab's columns,
		// so the selection in MainController decides which of the four transfer paths runs.
		MainController mc = Main.getMainController();
		ComboBox<Account> cl = mc.getCombosourceLeft();
		ComboBox<Account> cr = mc.getCombosourceRight();

		ColumnViewController sourcecol;
		Account sourceaccount;

		ColumnViewController targetcol;
		Account targetaccount;

		// With "L" the left column is the source and the right the target; any other value swaps
		// them.
		if (side.equals("L")) // trasferimento a partire dalla lista di sinistra
		{

			FXMLLoader loader1 = (FXMLLoader) leftpane.getChildren().get(0).getUserData();
			sourcecol = loader1.getController();
			sourceaccount = cl.getSelectionModel().getSelectedItem();

			FXMLLoader loader2 = (FXMLLoader) rightpane.getChildren().get(0).getUserData();
			targetcol = loader2.getController();
			targetaccount = cr.getSelectionModel().getSelectedItem();

		} else {

			FXMLLoader loader1 = (FXMLLoader) leftpane.getChildren().get(0).getUserData();
			targetcol = loader1.getController();
			targetaccount = cl.getSelectionModel().getSelectedItem();

			FXMLLoader loader2 = (FXMLLoader) rightpane.getChildren().get(0).getUserData();
			sourcecol = loader2.getController();
			sourceaccount = cr.getSelectionModel().getSelectedItem();

		}

		// Only the selected row of the source table is moved; with no selection the user is told
		// and nothing else happens.
		ItemModel im = sourcecol.getTableview().getSelectionModel().getSelectedItem();
		if (im == null) {
			DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
			diagutil.ShowInfo("File non trovato", "Il file selezionato non e' stato trovato");
			return;
		}

		// Operazione da locale a remoto

		if (sourceaccount.getId() == -100 && targetaccount.getId() > 0) {

			// The local file is addressed by the item's full path; the uploaded object key is
			// built separately below.
			String path = im.getFullpath();
			File f = new File(path);

			TableView<ItemModel> targetlistv = targetcol.getTableview();
			// For a remote column the table's user data is its Bucket; the cast depends on the
			// target really being a remote column, which the id check above implies.
			Bucket b = (Bucket) targetlistv.getUserData();

			// An empty target table makes get(0) throw here, before any dialog is opened.
			ItemModel elem = targetcol.getTableview().getItems().get(0); // cartella sul remoto
			// The dialog is built and filled on the FX thread before the task starts, then handed
			// to the upload call inside the task.
			final Dialog<ButtonType> dialog = OpenDialogTransfer();
			// copio i metadati del file nelle apposite label
			DialogTransferViewController diagCtrl = (DialogTransferViewController) dialog.getDialogPane().getUserData();
			diagCtrl.getTextNomeFile().setText(im.getName());
			diagCtrl.getTextDimFile().setText(String.valueOf(im.getSize()));
			dialog.show();

			// The Command is built for the target account, since the upload writes to the target's
			// bucket.
			Command com1 = new Command(targetaccount);

			// The key is plain concatenation, for example "docs/" + "a.txt" gives "docs/a.txt", so
			// any separator must already end the folder path.
			String nomefile = elem.getFullpath() + im.getName();

			try {

				// call() runs on the worker thread started below, so the UI stays responsive
				// during the upload.
				Task<PutObjectResult> task = new Task<PutObjectResult>() {

					@Override
					public PutObjectResult call() {

						// Scrittura dell'oggetto S3
						PutObjectResult res = com1.creaObject(b.getName(), nomefile, f, dialog);

						// controllo dell'ETag
						String md5 = Utils.getMd5(f);
						// Deletion depends on this flag, which is true only when the MD5 string
						// equals the returned ETag exactly; otherwise the local file stays even
						// when delete was asked for.
						boolean copiaOK = false;
						if (md5.equals(res.getETag()))
							copiaOK = true;

						// cancellazione del file
						if (delete && copiaOK)
							try {
								// File.delete reports failure by returning false, so it is turned
								// into an IOException to reach the same error dialog.
								if (!f.delete()) throw new IOException(f.getAbsolutePath());
							} catch (Exception e) {
								DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
								diagutil.ShowExcemption("Errore", "Errore nella cancellazione del file. Non e' stato possbile cancellare il file dal computer locale.", e);
								// Returning null still ends the task normally, so onSucceeded
								// fires and both columns are refreshed.
								return null;
							}

						return res;

					}

					@Override
					protected void succeeded() {

						super.succeeded();
						// Sets the task's message property after the state has become SUCCEEDED.
						updateMessage("Done!");

					}

				};

				// The handler runs on the FX thread, so refreshing the tables here is allowed.
				task.setOnSucceeded(finished -> {

					sourcecol.ListViewRefresh();
					targetcol.ListViewRefresh();

				});

				// The failure handler is attached before the thread starts, so an exception thrown
				// from call() is always routed to it.
				MostraErroreTask(task, dialog, "Errore nella scrittura del file. Non è stato possibile copiare il file sull'account remoto.");

				// Esecuzione parallela del task
				new Thread(task).start();

			} catch (Exception e) {

				// This catch only covers building and starting the task; exceptions inside call()
				// go to the onFailed handler instead.
				DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
				diagutil.ShowExcemption("Errore", "Errore nella scrittura del file. Non è stato possibile copiare il file sull'account remoto.", e);
				return;

			}

		} else if (sourceaccount.getId() > 0 && targetaccount.getId() == -100) { // operazione da remoto a locale

			// Remote to local: the bucket comes from the source column this time, and the target
			// column supplies a directory path.
			TableView<ItemModel> sourcelistv = sourcecol.getTableview();
			Bucket b = (Bucket) sourcelistv.getUserData();

			// The Command uses the source account, because both the download and the optional
			// delete act on the source bucket.
			Command com1 = new Command(sourceaccount);

			final Dialog<ButtonType> dialog = OpenDialogTransfer();
			// copio i metadati del file nelle apposite label
			DialogTransferViewController diagCtrl = (DialogTransferViewController) dialog.getDialogPane().getUserData();
			diagCtrl.getTextNomeFile().setText(im.getName());
			diagCtrl.getTextDimFile().setText(String.valueOf(im.getSize()));
			dialog.show();

			// Definisco il task in modo da dare un ritorno all'utente
			try {

				Task<Void> task = new Task<Void>() {

					@Override
					public Void call() throws IOException {

						S3Object s3Obj;
						try {
							// A failed download is reported from inside the task, which then ends
							// normally with null, so onFailed does not fire.
							s3Obj = com1.getObject(b.getName(), im.getFullpath(), dialog);
						} catch (Exception e) {
							DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
							diagutil.ShowExcemption("Errore", "Errore nella lettura del file. Non è stato possibile caricare il file sull'account remoto.", e);
							return null;
						}

						// scrittura del file
						String path = (String) targetcol.getTableview().getUserData();
						// For a local column the table's user data is its directory path as a
						// String; for example "/home/u" with "a.txt" gives "/home/u/a.txt".
						path = path + File.separator + im.getName();

						S3ObjectInputStream is = s3Obj.getObjectContent();
						// The object's content stream is written straight to the local path before
						// any check is made.
						Utils.writeS3_to_File(is, path);

						// controllo dell'ETag
						File f = new File(path);
						// The MD5 of the written file is compared with the ETag from the
						// downloaded object's metadata; the remote object is deleted only if they
						// match.
						String md5 = Utils.getMd5(f);
						boolean copiaOK = false;

						if (md5.equals(s3Obj.getObjectMetadata().getETag()))
							copiaOK = true;

						if (delete && copiaOK)
							try {

								// Runs only when the move was requested and the checksums matched,
								// so the remote copy is never removed before a verified local file
								// exists.
								com1.delObject(b.getName(), im.getFullpath());

							} catch (Exception e) {
								DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
								diagutil.ShowExcemption("Errore", "Errore nella cancellazione del file. Non e' stato possbile cancellare il file dal computer locale.", e);
								return null;
							}

						// A Void task has nothing to return, so every path ends with null.
						return null;
					}

					// Gestione dell'avvenuta copia
					@Override
					protected void succeeded() {

						super.succeeded();
						updateMessage("Done!");

					}

				};

				task.setOnSucceeded(finished -> {

					sourcecol.ListViewRefresh();
					targetcol.ListViewRefresh();

				});

				MostraErroreTask(task, dialog, "Errore nella scrittura del file. Non è stato possibile scrivere il file sull computer locale.");

				// Esecuzione parallela del task
				new Thread(task).start();

			} catch (Exception e) {

				DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
				diagutil.ShowExcemption("Errore", "Errore nella scrittura del file. Non è stato possibile scrivere il file sull computer locale.", e);
				return;

			}

		} else if (sourceaccount.getId() > 0 && targetaccount.getId() > 0) { // operazione da un account remoto ad un altro account remoto

			// Remote to remote: the target folder is again row 0 of the target table, and an empty
			// table throws before the dialog opens.
			ItemModel elem = targetcol.getTableview().getItems().get(0);

			TableView<ItemModel> sourcelistv = sourcecol.getTableview();
			Bucket b = (Bucket) sourcelistv.getUserData();

			// This Command serves the download only; the upload and the delete each use a Command
			// of their own.
			Command com1 = new Command(sourceaccount);

			final Dialog<ButtonType> dialog = OpenDialogTransfer();
			// copio i metadati del file nelle apposite label
			DialogTransferViewController diagCtrl = (DialogTransferViewController) dialog.getDialogPane().getUserData();
			diagCtrl.getTextNomeFile().setText(im.getName());
			diagCtrl.getTextDimFile().setText(String.valueOf(im.getSize()));
			dialog.show();

			// Task che gestisce l'operazione, in modo da essere eseguita su thread diverso dalla GUI
			Task<PutObjectResult> task = new Task<PutObjectResult>() {

				@Override
				public PutObjectResult call() throws IOException {

					S3Object s3Obj;

					try {

						// Downloads from the source bucket with the source account's Command and
						// passes the dialog along.
						s3Obj = com1.getObject(b.getName(), im.getFullpath(), dialog);

					} catch (Exception e) {

						DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
						diagutil.ShowExcemption("Errore", "Errore nella lettura del file. Non è stato possibile caricare il file sull'account remoto.", e);
						return null;

					}

					// copio l'InputStream del file ricevuto dall'account sorgente in un file temporaneo
					File file = File.createTempFile("aws-java-sdk-", ".tmp");
					// The temp file is removed once uploaded, or else when the JVM exits.
					file.deleteOnExit();
					// The object is staged through a temporary file, which is deleted right after
					// the upload and also marked for removal when the JVM exits.
					String path = file.getAbsolutePath();

					S3ObjectInputStream is = s3Obj.getObjectContent();
					Utils.writeS3_to_File(is, path);

					// A zero-length staging file is treated as a failed read, so a zero-byte
					// source object is reported as an error and never uploaded.
					if (file.length() == 0) {

						DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
						diagutil.ShowInfo("Errore", "Errore nella lettura del file. Non è stato possibile caricare il file sull'account remoto.");
						return null;

					}

					// ora la scrittura dell'oggetto S3
					TableView<ItemModel> targetlistv = targetcol.getTableview();
					// The target bucket comes from the target table, which may belong to a
					// different account than the source.
					Bucket b1 = (Bucket) targetlistv.getUserData();

					String nomefile = elem.getFullpath() + im.getName();
					Command com2 = new Command(targetaccount);
					// The upload uses a separate Command built for the target account and the
					// staged file.
					PutObjectResult res = com2.creaObject(b1.getName(), nomefile, file);
					// The staging file is removed before the ETag check, since only the returned
					// result is needed from here on.
					file.delete();

					// Here the source object's ETag, not a local MD5, is compared with the ETag of
					// the new object.
					boolean copiaOK = false;
					// controllo dell'ETag su source
					if (s3Obj.getObjectMetadata().getETag().equals(res.getETag()))
						copiaOK = true;

					if (delete && copiaOK) {

						// Effettuo ulteriori controlli sull'avvenuto spostamento del file
						ObjectListing olist = com2.chkObject(b1.getName(), nomefile);
						List<S3ObjectSummary> objects = olist.getObjectSummaries();

						if (objects == null || objects.size() == 0) {

							DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
							diagutil.ShowInfo("Errore", "Errore nel trasferimento del file.");
							return null;

						}

						// The first summary's size must equal the size shown for the source row;
						// for example 1024 against 1024 lets the delete go ahead, while 1024
						// against 0 stops it and leaves the source in place.
						S3ObjectSummary sum = objects.get(0);
						if (sum.getSize() != im.getSize()) {

							DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
							diagutil.ShowInfo("Errore", "Errore nel trasferimento del file. La dimensione del file copiato è diversa dall'originale");
							return null;
						}

						try {

							// A fresh source Command and bucket lookup are used for the delete,
							// apart from the ones made for the download.
							Command com21 = new Command(sourceaccount);
							TableView<ItemModel> sourcelistv1 = sourcecol.getTableview();
							Bucket b2 = (Bucket) sourcelistv1.getUserData();
							com21.delObject(b2.getName(), im.getFullpath());

						} catch (Exception e) {
							DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
							diagutil.ShowExcemption("Errore", "Errore nella cancellazione del file. Non e' stato possbile cancellare il file dal computer locale.", e);
							return null;
						}

					}

					// The upload result becomes the task value, and onSucceeded refreshes both
					// columns.
					return res;
				}

				// Gestione dell'avvenuta copia
				@Override
				protected void succeeded() {

					super.succeeded();
					updateMessage("Done!");

				}

			};

			// Aggiornamento tabelle al completamento del trasferimento
			task.setOnSucceeded(finished -> {

				sourcecol.ListViewRefresh();
				targetcol.ListViewRefresh();

			});

			// All failures of this path share one generic message, with the exception shown by
			// MostraErroreTask.
			MostraErroreTask(task, dialog, "Errore nel trasferimento del file.");

			// Esecuzione parallela del task
			new Thread(task).start();

		} else if (sourceaccount.getId() == -100 && targetaccount.getId() == -100) {

			// Local to local runs synchronously on the FX thread with no dialog, and the source
			// File comes from the column controller, not from the item's full path.
			File f = sourcecol.getFile();

			// scrittura del file
			String path = (String) targetcol.getTableview().getUserData();
			// The target directory comes from the target table's user data, and the item's name is
			// appended with the platform separator.
			path = path + File.separator + im.getName();

			// Stops before opening any stream when the target path is the source file itself.
			if (CoincideConOrigine(f, path))
				return;

			try {
				// The same stream-to-file helper used for remote downloads copies between local
				// files here.
				Utils.writeS3_to_File(new FileInputStream(f), path);
			} catch (Exception e) {
				DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
				diagutil.ShowExcemption("Errore", "Errore nella scrittura del file. Non è stato possibile scrivere il file sull computer locale.", e);
				return;
			}

			File f2 = new File(path);
			// controllo dell'MD5 tra i due file
			String md5 = Utils.getMd5(f);
			String md5_2 = Utils.getMd5(f2);
			boolean copiaOK = false;
			if (md5.equals(md5_2))
				copiaOK = true;

			if (delete && copiaOK)
				try {

					if (!f.delete()) throw new IOException(f.getAbsolutePath());
				} catch (Exception e) {
					DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
					diagutil.ShowExcemption("Errore", "Errore nella cancellazione del file. Non e' stato possbile cancellare il file dal computer locale.", e);
					return;
				}

			// Both tables are refreshed directly, since no background task is involved on this
			// path.
			sourcecol.ListViewRefresh();
			targetcol.ListViewRefresh();

		}

	}

	// writing a file over itself would empty it: the user is told, and nothing is written
	private boolean CoincideConOrigine(File f, String path) {

		// Compares absolute forms, so a relative target is resolved against the working directory;
		// for example source /home/u/a.txt with target dir /home/u and name a.txt gives true.
		if (!new File(path).getAbsoluteFile().equals(f.getAbsoluteFile()))
			return false;

		DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
		diagutil.ShowInfo("Avviso", "Il file di destinazione coincide con quello di origine");
		return true;

	}

	// un errore nel task chiude la finestra del trasferimento e viene mostrato all'utente
	private void MostraErroreTask(Task<?> task, Dialog<ButtonType> dialog, String text) {

		// Runs on the FX thread when call() throws: the transfer dialog is closed first, then the
		// exception stored in the task is shown with the given text.
		task.setOnFailed(failed -> {

			dialog.close();
			DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
			diagutil.ShowExcemption("Errore", text, task.getException());

		});

	}

	// Apertura dialog per il trasferimento del File
	public Dialog<ButtonType> OpenDialogTransfer() {

		// The dialog layout is loaded from FXML on every call, so each transfer gets its own
		// dialog and controller.
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(Main.class.getResource("dialog/transfer/transfer.fxml"));
		DialogPane d = null;
		try {
			d = loader.load();
		} catch (IOException e) {
			// On a load failure only the stack trace is printed, and d stays null.
			e.printStackTrace();
		}

		final Dialog<ButtonType> dialog = new Dialog<ButtonType>();
		dialog.setDialogPane(d);
		dialog.setTitle("Trasferimento File");
		// WINDOW_MODAL blocks input to the owner window only, and show() returns at once, so the
		// caller goes on to start the task while the dialog is up.
		dialog.initModality(Modality.WINDOW_MODAL);
		dialog.initStyle(StageStyle.DECORATED);
		dialog.initOwner(leftpane.getScene().getWindow());

		DialogTransferViewController dtrans = loader.getController();
		// Callers fetch this controller through getDialogPane().getUserData() to fill in the file
		// name and size.
		d.setUserData(dtrans); // associo il controller come userData del pannello, per recuperarlo in seguito
		return dialog;

	}

	// effettua l'operazione di trascinamento
	public void DragFile(DragEvent event, String targetside, boolean delete) {

		// Source and target are resolved as in SpostaFile, but the argument names the drop side,
		// so "R" makes the left column the source: the opposite sense of SpostaFile's side.
		MainController mc = Main.getMainController();
		ComboBox<Account> cl = mc.getCombosourceLeft();
		ComboBox<Account> cr = mc.getCombosourceRight();

		ColumnViewController sourcecol;
		Account sourceaccount;

		ColumnViewController targetcol;
		Account targetaccount;

		// il tab riceve un trascinamento da processare in funzione del transfer scelto

		if (targetside.equals("R")) // trasferimento a partire dalla lista di sinistra
		{

			FXMLLoader loader1 = (FXMLLoader) leftpane.getChildren().get(0).getUserData();
			sourcecol = loader1.getController();
			sourceaccount = cl.getSelectionModel().getSelectedItem();

			FXMLLoader loader2 = (FXMLLoader) rightpane.getChildren().get(0).getUserData();
			targetcol = loader2.getController();
			targetaccount = cr.getSelectionModel().getSelectedItem();

		} else {

			FXMLLoader loader1 = (FXMLLoader) leftpane.getChildren().get(0).getUserData();
			targetcol = loader1.getController();
			targetaccount = cl.getSelectionModel().getSelectedItem();

			FXMLLoader loader2 = (FXMLLoader) rightpane.getChildren().get(0).getUserData();
			sourcecol = loader2.getController();
			sourceaccount = cr.getSelectionModel().getSelectedItem();

		}

		// The dragged row travels in the dragboard, not in the source table's selection.
		Dragboard db = event.getDragboard();

		// The row is read back as a serialized ItemModel under Costanti.SERIALIZED_MIME_TYPE; a
		// drag without that content gives null.
		ItemModel im = (ItemModel) db.getContent(Costanti.SERIALIZED_MIME_TYPE);
		if (im == null) {
			DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
			diagutil.ShowInfo("File non trovato", "Il file selezionato non e' stato trovato");
			return;
		}

		// Operazione da locale a remoto

		if (sourceaccount.getId() == -100 && targetaccount.getId() > 0) {

			// From here to the remote-to-remote branch the logic matches SpostaFile, with the
			// dropped item in place of the selected row.
			String path = im.getFullpath();
			File f = new File(path);

			TableView<ItemModel> targetlistv = targetcol.getTableview();
			Bucket b = (Bucket) targetlistv.getUserData();

			// Row 0 of the target table is again used as the remote folder; an empty target table
			// throws here.
			ItemModel elem = targetcol.getTableview().getItems().get(0); // cartella sul remoto
			final Dialog<ButtonType> dialog = OpenDialogTransfer();
			// copio i metadati del file nelle apposite label
			DialogTransferViewController diagCtrl = (DialogTransferViewController) dialog.getDialogPane().getUserData();
			diagCtrl.getTextNomeFile().setText(im.getName());
			diagCtrl.getTextDimFile().setText(String.valueOf(im.getSize()));
			dialog.show();

			Command com1 = new Command(targetaccount);

			String nomefile = elem.getFullpath() + im.getName();

			try {

				// Same upload, MD5 against ETag check and optional local delete as in SpostaFile.
				Task<PutObjectResult> task = new Task<PutObjectResult>() {

					@Override
					public PutObjectResult call() {

						// Scrittura dell'oggetto S3
						PutObjectResult res = com1.creaObject(b.getName(), nomefile, f, dialog);

						// controllo dell'ETag
						String md5 = Utils.getMd5(f);
						boolean copiaOK = false;
						if (md5.equals(res.getETag()))
							copiaOK = true;

						// cancellazione del file
						if (delete && copiaOK)
							try {
								// A false return from File.delete is turned into an IOException so
								// the error dialog shows the file's path.
								if (!f.delete()) throw new IOException(f.getAbsolutePath());
							} catch (Exception e) {
								DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
								diagutil.ShowExcemption("Errore", "Errore nella cancellazione del file. Non e' stato possbile cancellare il file dal computer locale.", e);
								return null;
							}

						return res;

					}

					@Override
					protected void succeeded() {

						super.succeeded();
						updateMessage("Done!");

					}

				};

				task.setOnSucceeded(finished -> {

					sourcecol.ListViewRefresh();
					targetcol.ListViewRefresh();

				});

				MostraErroreTask(task, dialog, "Errore nella scrittura del file. Non è stato possibile copiare il file sull'account remoto.");

				// Esecuzione parallela del task
				new Thread(task).start();

			} catch (Exception e) {

				DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
				diagutil.ShowExcemption("Errore", "Errore nella scrittura del file. Non è stato possibile copiare il file sull'account remoto.", e);
				return;

			}

		} else if (sourceaccount.getId() > 0 && targetaccount.getId() == -100) { // operazione da remoto a locale

			// Remote to local: download, write to the target directory, compare MD5 with ETag,
			// then delete the remote object if asked.
			TableView<ItemModel> sourcelistv = sourcecol.getTableview();
			Bucket b = (Bucket) sourcelistv.getUserData();

			Command com1 = new Command(sourceaccount);

			final Dialog<ButtonType> dialog = OpenDialogTransfer();
			// copio i metadati del file nelle apposite label
			DialogTransferViewController diagCtrl = (DialogTransferViewController) dialog.getDialogPane().getUserData();
			diagCtrl.getTextNomeFile().setText(im.getName());
			diagCtrl.getTextDimFile().setText(String.valueOf(im.getSize()));
			dialog.show();

			// Definisco il task in modo da dare un ritorno all'utente
			try {

				Task<Void> task = new Task<Void>() {

					@Override
					public Void call() throws IOException {

						S3Object s3Obj;

						try {

							s3Obj = com1.getObject(b.getName(), im.getFullpath(), dialog);

						} catch (Exception e) {
							DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
							diagutil.ShowExcemption("Errore", "Errore nella lettura del file. Non è stato possibile caricare il file sull'account remoto.", e);
							return null;
						}

						// scrittura del file
						String path = (String) targetcol.getTableview().getUserData();
						// Target path example: directory "/home/u" plus separator plus "a.txt"
						// gives "/home/u/a.txt".
						path = path + File.separator + im.getName();

						S3ObjectInputStream is = s3Obj.getObjectContent();
						Utils.writeS3_to_File(is, path);

						// controllo dell'ETag
						File f = new File(path);
						String md5 = Utils.getMd5(f);
						boolean copiaOK = false;

						if (md5.equals(s3Obj.getObjectMetadata().getETag()))
							copiaOK = true;

						if (delete && copiaOK)
							try {

								com1.delObject(b.getName(), im.getFullpath());

							} catch (Exception e) {
								DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
								diagutil.ShowExcemption("Errore", "Errore nella cancellazione del file. Non e' stato possbile cancellare il file dal computer locale.", e);
								return null;
							}

						return null;
					}

					// Gestione dell'avvenuta copia
					@Override
					protected void succeeded() {

						super.succeeded();
						updateMessage("Done!");

					}

				};

				task.setOnSucceeded(finished -> {

					sourcecol.ListViewRefresh();
					targetcol.ListViewRefresh();

				});

				MostraErroreTask(task, dialog, "Errore nella scrittura del file. Non è stato possibile scrivere il file sull computer locale.");

				// Esecuzione parallela del task
				new Thread(task).start();

			} catch (Exception e) {

				DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
				diagutil.ShowExcemption("Errore", "Errore nella scrittura del file. Non è stato possibile scrivere il file sull computer locale.", e);
				return;

			}

		} else if (sourceaccount.getId() > 0 && targetaccount.getId() > 0) { // operazione da un account remoto ad un altro account remoto

			// Unlike SpostaFile, this remote-to-remote path streams the object from source to
			// target with no staging file and no extra listing or size check before the delete.
			ItemModel elem = targetcol.getTableview().getItems().get(0);

			final Dialog<ButtonType> dialog = OpenDialogTransfer();
			// copio i metadati del file nelle apposite label
			DialogTransferViewController diagCtrl = (DialogTransferViewController) dialog.getDialogPane().getUserData();
			diagCtrl.getTextNomeFile().setText(im.getName());
			diagCtrl.getTextDimFile().setText(String.valueOf(im.getSize()));
			dialog.show();

			// Task che gestisce l'operazione, in modo da essere eseguita su thread diverso dalla GUI
			Task<PutObjectResult> task = new Task<PutObjectResult>() {

				@Override
				public PutObjectResult call() {

					S3Object s3Obj;
					try {
						// Lettura dell'InputStream dal sorgente S3
						s3Obj = sourcecol.getS3Object(dialog);
					} catch (Exception e) {
						DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
						diagutil.ShowExcemption("Errore", "Errore nella lettura del file. Non è stato possibile caricare il file sull'account remoto.", e);
						return null;
					}

					// ora la scrittura dell'oggetto S3 nel target
					String nomefile = elem.getFullpath() + im.getName();
					// The target column performs the upload from the source stream, with the
					// content length taken from the source metadata.
					PutObjectResult res = targetcol.writeInputStream_to_S3Object(nomefile, s3Obj.getObjectContent(), s3Obj.getObjectMetadata().getContentLength(), dialog);

					boolean copiaOK = false;
					// controllo dell'ETag su source
					if (s3Obj.getObjectMetadata().getETag().equals(res.getETag()))
						copiaOK = true;

					if (delete && copiaOK)
						try {

							// The delete uses a Command for the source account and the bucket
							// stored on the source table.
							Command com2 = new Command(sourceaccount);
							TableView<ItemModel> sourcelistv = sourcecol.getTableview();
							Bucket b = (Bucket) sourcelistv.getUserData();
							com2.delObject(b.getName(), im.getFullpath());

						} catch (Exception e) {
							DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
							diagutil.ShowExcemption("Errore", "Errore nella cancellazione del file. Non e' stato possbile cancellare il file dal computer locale.", e);
							return null;
						}

					// The upload result becomes the task value; a null return from an earlier
					// branch still counts as success.
					return res;
				}

				// Gestione dell'avvenuta copia
				@Override
				protected void succeeded() {

					super.succeeded();
					updateMessage("Done!");

				}

			};

			// Aggiornamento tabelle al completamento del trasferimento
			task.setOnSucceeded(finished -> {

				sourcecol.ListViewRefresh();
				targetcol.ListViewRefresh();

			});

			// Any exception from call() closes the dialog and shows this generic message with the
			// exception.
			MostraErroreTask(task, dialog, "Errore nel trasferimento del file.");

			// Esecuzione parallela del task
			new Thread(task).start();

		} else if (sourceaccount.getId() == -100 && targetaccount.getId() == -100) {

			// Local to local is handled exactly as in SpostaFile: synchronous copy, same-file
			// check, MD5 comparison, optional delete.
			File f = sourcecol.getFile();

			// scrittura del file
			String path = (String) targetcol.getTableview().getUserData();
			path = path + File.separator + im.getName();

			// When the drop lands on the directory already holding the file, the user is told and
			// nothing is written.
			if (CoincideConOrigine(f, path))
				return;

			try {
				Utils.writeS3_to_File(new FileInputStream(f), path);
			} catch (Exception e) {
				DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
				diagutil.ShowExcemption("Errore", "Errore nella scrittura del file. Non è stato possibile scrivere il file sull computer locale.", e);
				return;
			}

			File f2 = new File(path);
			// controllo dell'MD5 tra i due file
			String md5 = Utils.getMd5(f);
			String md5_2 = Utils.getMd5(f2);
			boolean copiaOK = false;
			if (md5.equals(md5_2))
				copiaOK = true;

			if (delete && copiaOK)
				try {

					// The source is deleted only when both MD5 strings match; a false return from
					// File.delete becomes an IOException.
					if (!f.delete()) throw new IOException(f.getAbsolutePath());
				} catch (Exception e) {
					DialogUtils diagutil = new DialogUtils((Stage) mainpane.getScene().getWindow());
					diagutil.ShowExcemption("Errore", "Errore nella cancellazione del file. Non e' stato possbile cancellare il file dal computer locale.", e);
					return;
				}

			// Both columns are refreshed directly, since this path runs on the FX thread.
			sourcecol.ListViewRefresh();
			targetcol.ListViewRefresh();

		}

	}

}
