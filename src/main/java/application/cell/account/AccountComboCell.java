package application.cell.account;

import application.sql.Account;
import application.utils.Costanti;

import javafx.scene.control.ListCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/***
 * Permette di rappresentare l'oggetto Account attraverso la visualizzazione sulla combo Account.
 * 
 * @see Costanti
 *
 */
public class AccountComboCell extends ListCell<Account> {

	/**
	 * Permette di recuperare la descrizione dell'Account e la relativa Immagine da utilizzare nel controllo di default
	 * 
	 * @param account Oggetto da rappresentare
	 * @param empty indicatore se non sono presenti dati
	 */
	@Override
	public void updateItem(Account account, boolean empty) {
		// The base call must run first so the cell's item and empty state are recorded before text
		// and graphic are set.
		super.updateItem(account, empty);

		// Cells are reused while scrolling, so an empty cell must clear both text and icon left
		// over from an earlier account.
		if (empty) {
			setText(null);
			setGraphic(null);
		} else {
			// The account with id -100 is shown as the local computer with a fixed label and icon,
			// not by its name.
			if (account.getId() == -100) {
				setText("Il Mio Computer");
				ImageView img = new ImageView();
				Image image = new Image(this.getClass().getResource(Costanti.computer_icons16).toExternalForm());
				img.setImage(image);
				// Both icons are scaled to 16x16 so every row of the combo lines up.
				img.setFitWidth(16);
				img.setFitHeight(16);
				setGraphic(img);
			} else {
				setText(account.getName());
				ImageView img = new ImageView();
				Image image = new Image(this.getClass().getResource(Costanti.remote_account_icons16).toExternalForm());
				img.setImage(image);
				img.setFitWidth(16);
				img.setFitHeight(16);
				setGraphic(img);
			}
		}
	}
}
