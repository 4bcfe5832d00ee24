package application.cell.filesystem;

import application.tab.colonna.ItemModel;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

/**
 * Classe utilizzata per personalizzare il controllo LisView con l'oggetto ItemModel
 * 
 * @see ItemModel
 *
 */
public class FileListViewCellFactory implements Callback<ListView<ItemModel>, ListCell<ItemModel>> {

	@Override
	public ListCell<ItemModel> call(ListView<ItemModel> list) {
		// Each call builds a fresh cell; the ListView handles reuse.
		return new FileListViewCell();
	}
}
