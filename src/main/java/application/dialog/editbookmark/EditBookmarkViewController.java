package application.dialog.editbookmark;

import application.sql.Bookmark;
import application.utils.Costanti;
import application.utils.DialogUtils;
import application.utils.HibernateUtils;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Classe che permette di editare i Preferiti di uno specifico Account.
 * 
 *
 */
public class EditBookmarkViewController {

	/** Id dell'Account associato alla querye */
	private Integer idaccount = null;

	/** Log4J */
	private Logger log = LogManager.getLogger(EditBookmarkViewController.class);

	/** Dialog Principale */
	@FXML
	private DialogPane finestra;

	/** Tabella dei Bookmark */
	@FXML
	private TableView<Bookmark> tabella;

	/** Bottone Elimina */
	@FXML
	private Button butElimina;

	/** Bottone Chiudi */
	@FXML
	private Button butClose;

	/** Barra pulsanti */
	@FXML
	private ButtonBar bar;

	/** Colonna Nome */
	@FXML
	private TableColumn<Bookmark, String> NameColumn;

	/** Colonna bucket */
	@FXML
	private TableColumn<Bookmark, String> BucketColumn;

	/** Colonna Path */
	@FXML
	private TableColumn<Bookmark, String> PathColumn;

	/**
	 * Permette di recuperare l'id dell'Account associato.
	 * 
	 * @return intero id
	 */
	public Integer getIdaccount() {
		return idaccount;
	}

	/***
	 * Permette di settare l'id dell'account
	 * 
	 * @param idaccount <code>Integer</code>
	 */
	public void setIdaccount(Integer idaccount) {
		this.idaccount = idaccount;
	}

	/***
	 * Permette di chiudere la finestra corrente
	 * 
	 * @param event <code>ActionEvent</code>
	 */
	@FXML
	void Close(ActionEvent event) {
		finestra.getScene().getWindow().hide();
	}

	/***
	 * Permette di deletare un oggetto Bookmark dal database
	 * 
	 * @param event <code>ActionEvent</code>
	 */
	@FXML
	void DeleteBookmark(ActionEvent event) {
		// The dialog is owned by the table's window, so it opens over this dialog.
		DialogUtils d = new DialogUtils((Stage) tabella.getScene().getWindow());
		Bookmark book = tabella.getSelectionModel().getSelectedItem();
		// Deleting needs a selected row; with none, the user gets a message and nothing changes.
		if (book == null) {
			d.ShowInfo("Attenzione", "Non è stato selezionato nessun Preferito");
			return;
		}

		boolean b = d.ShowConfirm("Conferma Cancellazione",
				"Sei sicuro di voler eliminare il Preferito " + book.getNome() + "?");
		if (b) {
			HibernateUtils hib = new HibernateUtils();
			// The row is removed by id, then the table is reloaded from the database, not edited
			// in memory.
			hib.deleteBookmarkById(book.getId());
			// ripopola la tabella
			PopolaTabella();
		} else {
			return;
		}
	}

	/***
	 * Permette di ripopolare la tabella con il contenuto presente sul Database
	 */
	public void PopolaTabella() {

		HibernateUtils hib = new HibernateUtils();
		// idaccount must be set before this call; the query is run for whatever id is stored.
		List<Bookmark> l = hib.getBookByAccount(idaccount);
		// Clearing before adding keeps the table from showing rows twice when reloaded after a
		// delete.
		tabella.getItems().clear();
		tabella.getItems().addAll(l);
		// The account id is stored on the table as user data so code holding only the table can
		// find the account.
		tabella.setUserData(idaccount);
	}

	/***
	 * Permette di inizializzare i controlli
	 */
	@FXML
	void initialize() {
		// Values are wrapped once in plain properties, so later changes to a Bookmark object do
		// not show until the table is reloaded.
		NameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getNome()));
		BucketColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getBucket()));
		PathColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getPath()));

		// Button data lets the ButtonBar place Close and Delete according to the platform's button
		// order.
		ButtonBar.setButtonData(butClose, ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonBar.setButtonData(butElimina, ButtonBar.ButtonData.APPLY);
		AddContextMenu();
	}

	/**
	 * Permette di recuperare l'oggetto tabella <code>TableView</code>
	 * 
	 * @return TableView TableView
	 */
	public TableView<Bookmark> getTabella() {
		return tabella;
	}

	/***
	 * Permette di aggiungere un Contex Menu per poter cancellare i Preferiti
	 */
	private void AddContextMenu() {

		// The row factory gives every row its own context menu and icon.
		tabella.setRowFactory(new Callback<TableView<Bookmark>, TableRow<Bookmark>>() {

			@Override
			public TableRow<Bookmark> call(TableView<Bookmark> tableView) {

				final TableRow<Bookmark> row = new TableRow<>();

				// create default content menu
				final ContextMenu contextMenu = new ContextMenu();

				// create delete menu item
				final MenuItem removeMenuItem = new MenuItem("Remove");

				// set delete icon for remove menu item
				Image fxImage = new Image(getClass().getResourceAsStream(Costanti.delete_icons));
				ImageView imageView = new ImageView(fxImage);
				imageView.setFitWidth(16);
				imageView.setFitHeight(16);
				removeMenuItem.setGraphic(imageView);

				// delete personalized item
				removeMenuItem.setOnAction(new EventHandler<ActionEvent>() {

					@Override
					public void handle(ActionEvent event) {
						// Remove acts on the selected row, the same path as the Delete button,
						// confirmation included.
						DeleteBookmark(event);
					}

				});

				contextMenu.getItems().add(removeMenuItem);

				// only display context menu when the current row is not empty
				row.contextMenuProperty().bind(Bindings.when(row.emptyProperty()).then((ContextMenu) null)
						.otherwise(contextMenu));

				return row;
			}

		});
	}
}
