package application.cell.account;

import application.sql.Account;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

/**
 * Classe utilizzata per popolare in modo corretto la ComboBox contenente gli Account.
 * 
 * In particolare sono visualizzati due elementi:
 * <ul>
 * <li>Una immagine per ciascun Account</li>
 * <li>Il nome dell'Account</li>
 * </ul>
 *
 */
public class AccountComboCellFactory implements Callback<ListView<Account>, ListCell<Account>> {

	@Override
	public ListCell<Account> call(ListView<Account> listview) {
		// A new cell is returned on each call; the ListView creates and reuses cells itself, so no
		// state is shared here.
		return new AccountComboCell();
	}
}
