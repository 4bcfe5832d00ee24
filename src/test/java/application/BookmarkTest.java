/*
 * GUI tests of a column's bookmark menu: bookmarks of the local computer in the left column,
 * bookmarks of an S3 account in the right one, and the management dialog that deletes them. Each
 * test adds bookmarks through the menu, then checks the menu items, the rows HibernateUtils
 * stores, and the folder the column shows after a bookmark is chosen. The account, bucket and
 * objects created once in content() give the account something to browse.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import application.sql.Account;
import application.sql.Bookmark;
import application.tab.colonna.ColumnViewController;
import application.utils.HibernateUtils;

import com.amazonaws.services.s3.model.Bucket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BookmarkTest extends FxTestBase {

	static Account acc;

	@BeforeAll
	static void content() {
		// One account and one bucket holding a docs/ folder marker, a file inside that folder and
		// a file at the root.
		acc = storeAccount("preferiti");
		s3.createBucket("bucket-p");
		s3.putObject("bucket-p", "docs/", "");
		s3.putObject("bucket-p", "docs/p.txt", "p");
		s3.putObject("bucket-p", "altro.txt", "a");
	}

	/**
	 * The menu texts in order, with each separator shown as "-", read on the FX thread.
	 */
	static List<String> menu(ColumnViewController c) {
		return fx(() -> c.getButBookmar().getItems().stream().map(i -> i instanceof SeparatorMenuItem ? "-" : i.getText())
				.collect(Collectors.toList()));
	}

	static void choose(ColumnViewController c, String text) {
		MenuItem item = fx(() -> c.getButBookmar().getItems().stream().filter(i -> text.equals(i.getText())).findFirst().get());
		// The item is fired through later, and the call returns without waiting; answer then fills
		// in the dialog the item opens.
		later(item::fire);
	}

	static void add(ColumnViewController c, String name) {
		choose(c, "Aggiungi");
		answer(name);
	}

	@Test
	void bookmarksOfTheComputer() throws Exception {
		Path sub = Files.createDirectories(documents.resolve("lavoro"));
		ColumnViewController c = left();
		fxRun(c::ListViewRefresh);
		add(c, "documenti");
		waitFor(() -> menu(c).contains("documenti"));
		doubleClick(c, "lavoro");
		// For the computer, the table's user data is the path of the folder being shown.
		waitFor(() -> sub.toString().equals(fx(() -> c.getTableview().getUserData())));
		add(c, "lavoro");
		waitFor(() -> menu(c).contains("lavoro"));
		// The first three items are always Aggiungi, Gestione and a separator; bookmarks follow in
		// the order they were added.
		assertEquals(List.of("Aggiungi", "Gestione", "-"), menu(c).subList(0, 3));
		assertTrue(menu(c).indexOf("documenti") < menu(c).indexOf("lavoro"));

		add(c, " ");
		press(alert("Inserire il nome da dare al Preferito"), ButtonType.OK);

		choose(c, "documenti");
		waitFor(() -> hasRow(c, "lavoro"));
		assertEquals(documents.toString(), fx(() -> c.getTableview().getUserData()));
		choose(c, "lavoro");
		// Choosing lavoro opens the subfolder, which has no lavoro row of its own, so waiting for
		// that row to disappear marks the switch.
		waitFor(() -> !hasRow(c, "lavoro"));
		assertEquals(sub.toString(), fx(() -> c.getTableview().getUserData()));
	}

	@Test
	void bookmarksOfAnAccount() {
		ColumnViewController c = right();
		chooseAccount(c, acc.getId());
		// The right column first lists the account's buckets; a bookmark added at this point
		// refers to that list.
		waitFor(() -> hasRow(c, "bucket-p"));
		add(c, "radice");
		doubleClick(c, "bucket-p");
		waitFor(() -> hasRow(c, "docs"));
		doubleClick(c, "docs");
		waitFor(() -> hasRow(c, "p.txt"));
		add(c, "cartella");
		waitFor(() -> menu(c).contains("cartella"));

		List<Bookmark> stored = new HibernateUtils().getBookByAccount(acc.getId());
		Bookmark radice = stored.stream().filter(b -> b.getNome().equals("radice")).findFirst().get();
		Bookmark cartella = stored.stream().filter(b -> b.getNome().equals("cartella")).findFirst().get();
		// the bucket list is the account itself; a folder keeps its bucket and prefix
		assertEquals("", radice.getBucket());
		assertEquals("bucket-p", cartella.getBucket());
		assertEquals("docs/", cartella.getPath());

		choose(c, "radice");
		waitFor(() -> hasRow(c, "bucket-p") && !hasRow(c, "p.txt"));
		choose(c, "cartella");
		waitFor(() -> hasRow(c, "p.txt"));
		// For an account, the user data is the open Bucket rather than a path.
		assertEquals("bucket-p", fx(() -> ((Bucket) c.getTableview().getUserData()).getName()));
	}

	@Test
	@SuppressWarnings("unchecked")
	void manageListsAndDeletes() {
		ColumnViewController c = left();
		fxRun(c::ListViewRefresh);
		add(c, "primo");
		add(c, "secondo");
		waitFor(() -> menu(c).contains("secondo"));
		// -100 is the idAccount of the local computer; the count is taken after both adds, since
		// other tests also store bookmarks.
		int before = new HibernateUtils().getBookByAccount(-100).size();

		choose(c, "Gestione");
		DialogPane d = dialogWith("#tabella");
		TableView<Bookmark> table = (TableView<Bookmark>) d.lookup("#tabella");
		assertEquals(before, fx(() -> table.getItems().size()));
		// Delete with nothing selected only shows an alert.
		fire(d.lookup("#butElimina"));
		press(alert("Non è stato selezionato nessun Preferito"), ButtonType.OK);

		fxRun(() -> table.getSelectionModel().select(table.getItems().stream().filter(b -> b.getNome().equals("primo")).findFirst().get()));
		fire(d.lookup("#butElimina"));
		press(alert("Sei sicuro di voler eliminare il Preferito primo?"), ButtonType.OK);
		waitFor(() -> fx(() -> table.getItems().size()) == before - 1);
		fire(d.lookup("#butClose"));
		// Closing the dialog rebuilds the menu without the deleted bookmark.
		waitFor(() -> !menu(c).contains("primo"));
		assertTrue(menu(c).contains("secondo"));
		assertEquals(before - 1, new HibernateUtils().getBookByAccount(-100).size());
	}
}
