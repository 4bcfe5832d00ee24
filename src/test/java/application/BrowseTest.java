/*
 * GUI tests of browsing and file operations in a column, both on the local computer and on an S3
 * account whose buckets and keys content() creates once. Actions go through the column's buttons,
 * double clicks and the breadcrumb bar. Each result is awaited through the table rows, the table's
 * user data, or keys listed directly from s3. A file being opened is checked through the last line
 * of the log named by OPENED_LOG.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import application.sql.Account;
import application.tab.colonna.ColumnViewController;

import com.amazonaws.services.s3.model.Bucket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;

import org.controlsfx.control.BreadCrumbBar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BrowseTest extends FxTestBase {

	static Account acc;

	@BeforeAll
	static void content() throws Exception {
		acc = storeAccount("remoto");
		s3.createBucket("bk1");
		s3.createBucket("bk2");
		// Keys ending in / are empty folder markers; implicit/ has no marker, only a key beneath
		// it.
		for (String key : List.of("docs/", "docs/r.txt", "docs/sub/", "docs/sub/s.txt", "top.txt", "implicit/x.txt")) {
			s3.putObject("bk1", key, key.endsWith("/") ? "" : "testo");
		}
		s3.putObject("bk2", "altro/", "");
		s3.putObject("bk2", "altro/z.txt", "z");
	}

	/**
	 * Rows as name:type, sorted so that assertions ignore table order; the .. row has an empty
	 * type and appears as "..:".
	 */
	static List<String> rows(ColumnViewController c) {
		return fx(() -> c.getTableview().getItems().stream().map(i -> i.getName() + ":" + i.getType()).sorted().collect(Collectors.toList()));
	}

	/**
	 * Lists the bucket directly from s3, without the application, sorted by key.
	 */
	static List<String> keys(String bucket) {
		return s3.listObjects(bucket).getObjectSummaries().stream().map(o -> o.getKey()).sorted().collect(Collectors.toList());
	}

	/**
	 * Waits for the log file to exist, then returns its last line as the path most recently
	 * opened.
	 */
	static String opened() throws Exception {
		Path log = Path.of(System.getenv("OPENED_LOG"));
		waitFor(() -> Files.exists(log));
		List<String> l = Files.readAllLines(log);
		return l.get(l.size() - 1);
	}

	@SuppressWarnings("unchecked")
	static void crumb(ColumnViewController c, int up) {
		fxRun(() -> {
			BreadCrumbBar<String> bread = (BreadCrumbBar<String>) c.getVbox().lookup("#bread");
			TreeItem<String> t = bread.getSelectedCrumb();
			for (int i = 0; i < up; i++) {
				t = t.getParent();
			}
			// The handler is called directly with a new event instead of a mouse click.
			bread.getOnCrumbAction().handle(new BreadCrumbBar.BreadCrumbActionEvent<>(t));
		});
	}

	@Test
	void browseTheComputer() throws Exception {
		Files.createDirectories(documents.resolve("sub"));
		Files.writeString(documents.resolve("sub").resolve("inner.txt"), "i");
		ColumnViewController c = left();
		fire(node(c, "#ButRefresh"));
		waitFor(() -> hasRow(c, "sub"));

		doubleClick(c, "sub");
		waitFor(() -> hasRow(c, "inner.txt"));
		assertEquals(documents.resolve("sub").toString(), fx(() -> c.getTableview().getUserData()));
		doubleClick(c, "..");
		waitFor(() -> hasRow(c, "sub"));

		doubleClick(c, "sub");
		waitFor(() -> hasRow(c, "inner.txt"));
		crumb(c, 1);
		waitFor(() -> hasRow(c, "sub"));
		// Compared as File objects, since File normalizes the path, for example by dropping a
		// trailing separator.
		assertEquals(documents.toFile(), new java.io.File((String) fx(() -> c.getTableview().getUserData())));

		doubleClick(c, "sub");
		waitFor(() -> hasRow(c, "inner.txt"));
		doubleClick(c, "inner.txt");
		assertEquals(documents.resolve("sub").resolve("inner.txt").toString(), opened());
	}

	@Test
	void fileOperationsOnTheComputer() throws Exception {
		Path dir = Files.createDirectories(work.resolve("home").resolve("ops"));
		Files.writeString(dir.resolve("a.txt"), "a");
		ColumnViewController c = left();
		fxRun(() -> {
			// Points the column straight at the folder through its user data, then reloads it.
			c.getTableview().setUserData(dir.toString());
			c.ListViewRefresh();
		});

		// Delete and Rename with nothing selected show alerts and change nothing.
		fire(node(c, "#ButDelete"));
		press(alert("Non è stato selezionato nessun file"), ButtonType.OK);
		fire(node(c, "#ButRename"));
		press(alert("Selezionare il file da rinominare"), ButtonType.OK);

		fire(node(c, "#ButNewFolder"));
		answer("nuova");
		waitFor(() -> hasRow(c, "nuova"));
		assertTrue(Files.isDirectory(dir.resolve("nuova")));

		select(c, "a.txt");
		fire(node(c, "#ButRename"));
		answer("b.txt");
		waitFor(() -> hasRow(c, "b.txt"));
		assertFalse(Files.exists(dir.resolve("a.txt")));

		select(c, "b.txt");
		fire(node(c, "#ButDelete"));
		press(alert("Sei sicuro di voler eliminare il file b.txt?"), ButtonType.OK);
		waitFor(() -> !hasRow(c, "b.txt"));
		assertFalse(Files.exists(dir.resolve("b.txt")));
	}

	@Test
	void browseAnAccount() {
		ColumnViewController c = right();
		chooseAccount(c, acc.getId());
		waitFor(() -> hasRow(c, "bk1"));
		// The account root lists only buckets of type B; buckets created by other tests may be
		// there as well.
		assertTrue(rows(c).containsAll(List.of("bk1:B", "bk2:B")));
		assertTrue(rows(c).stream().allMatch(r -> r.endsWith(":B")));

		doubleClick(c, "bk1");
		waitFor(() -> hasRow(c, "top.txt"));
		// folders from their marker and from the keys under them, each once; files at the root
		assertEquals(List.of("..:", "docs:D", "implicit:D", "top.txt:F"), rows(c));

		doubleClick(c, "docs");
		waitFor(() -> hasRow(c, "r.txt"));
		// Inside a folder, files have type DF and subfolders have type D.
		assertEquals(List.of("..:", "r.txt:DF", "sub:D"), rows(c));
		doubleClick(c, "sub");
		waitFor(() -> hasRow(c, "s.txt"));
		assertEquals(List.of("..:", "s.txt:DF"), rows(c));
		doubleClick(c, "..");
		waitFor(() -> hasRow(c, "r.txt"));
		doubleClick(c, "..");
		waitFor(() -> hasRow(c, "top.txt"));

		doubleClick(c, "docs");
		waitFor(() -> hasRow(c, "r.txt"));
		crumb(c, 1);
		waitFor(() -> hasRow(c, "top.txt"));
		crumb(c, 1);
		waitFor(() -> hasRow(c, "bk2"));
		// the root crumb on the bucket list shows the list again
		crumb(c, 0);
		waitFor(() -> hasRow(c, "bk2"));

		// a bucket has no properties, name or folders of a file
		select(c, "bk1");
		fire(node(c, "#ButProperty"));
		press(alert("Selezionare il file di cui visualizzare le proprietà"), ButtonType.OK);
		fire(node(c, "#ButRename"));
		press(alert("Selezionare il file da rinominare"), ButtonType.OK);
		fire(node(c, "#ButNewFolder"));
		answer("nuova");
		press(alert("Aprire il bucket in cui creare la cartella"), ButtonType.OK);
		// The keys are unchanged: neither the new folder nor any rename reached the bucket.
		assertEquals(List.of("docs/", "docs/r.txt", "docs/sub/", "docs/sub/s.txt", "implicit/x.txt", "top.txt"), keys("bk1"));

		// a bucket made after the list is shown appears after "Aggiorna"
		s3.createBucket("bk-dopo");
		fire(node(c, "#ButRefresh"));
		waitFor(() -> hasRow(c, "bk-dopo"));
	}

	@Test
	void openFolderTreeOpensTheBucketOrFolderPicked() {
		ColumnViewController c = right();
		chooseAccount(c, acc.getId());
		waitFor(() -> hasRow(c, "bk1"));

		// a folder picked from the bucket list opens in its own bucket
		pickInTree(node(c, "#ButOpenFolder"), "bk2", "altro");
		waitFor(() -> hasRow(c, "z.txt"));
		assertEquals("bk2", fx(() -> ((Bucket) c.getTableview().getUserData()).getName()));

		pickInTree(node(c, "#ButOpenFolder"), "bk1", "docs");
		waitFor(() -> hasRow(c, "r.txt"));
		assertEquals("bk1", fx(() -> ((Bucket) c.getTableview().getUserData()).getName()));

		// Picking a bucket without a folder opens the bucket's root.
		pickInTree(node(c, "#ButOpenFolder"), "bk2", null);
		waitFor(() -> hasRow(c, "altro"));
	}

	@Test
	void operationsOnAnAccount() throws Exception {
		s3.createBucket("bk3");
		// Each file holds "contenuto", 9 bytes, which the properties dialog shows as "9 bytes".
		for (String key : List.of("cartella/", "cartella/f.txt", "cartella/in/", "cartella/in/g.txt", "h.txt")) {
			s3.putObject("bk3", key, key.endsWith("/") ? "" : "contenuto");
		}
		ColumnViewController c = right();
		chooseAccount(c, acc.getId());
		waitFor(() -> hasRow(c, "bk3"));
		doubleClick(c, "bk3");
		waitFor(() -> hasRow(c, "h.txt"));

		fire(node(c, "#ButNewFolder"));
		answer("nuova");
		waitFor(() -> hasRow(c, "nuova"));
		// A new folder is created as a marker key ending in /.
		assertTrue(keys("bk3").contains("nuova/"));

		select(c, "h.txt");
		fire(node(c, "#ButProperty"));
		DialogPane p = dialogWith("#storageClass");
		assertEquals("bk3", ((TextField) p.lookup("#bucket")).getText());
		assertEquals("h.txt", ((TextField) p.lookup("#filename")).getText());
		assertEquals("9 bytes", ((TextField) p.lookup("#size")).getText());
		assertFalse(((TextField) p.lookup("#lastupdate")).getText().isEmpty());
		assertFalse(((TextField) p.lookup("#ownerId")).getText().isEmpty());
		assertEquals("STANDARD", ((TextField) p.lookup("#storageClass")).getText());
		press(p, ButtonType.CLOSE);

		doubleClick(c, "cartella");
		waitFor(() -> hasRow(c, "f.txt"));
		select(c, "f.txt");
		fire(node(c, "#ButRename"));
		answer("e.txt");
		waitFor(() -> hasRow(c, "e.txt"));
		// Renaming a file inside a folder keeps its prefix: cartella/f.txt becomes cartella/e.txt.
		assertTrue(keys("bk3").contains("cartella/e.txt"));

		doubleClick(c, "e.txt");
		// Opening an S3 file opens a local file whose name ends in .txt and whose content matches
		// the object.
		String tmp = opened();
		assertTrue(tmp.endsWith(".txt"));
		assertEquals("contenuto", Files.readString(Path.of(tmp)));

		doubleClick(c, "..");
		waitFor(() -> hasRow(c, "cartella"));
		select(c, "cartella");
		fire(node(c, "#ButRename"));
		answer("documenti");
		waitFor(() -> hasRow(c, "documenti"));
		// Renaming a folder moves its marker and every key beneath it, nested ones included:
		// cartella/in/g.txt becomes documenti/in/g.txt.
		assertEquals(List.of("documenti/", "documenti/e.txt", "documenti/in/", "documenti/in/g.txt", "h.txt", "nuova/"), keys("bk3"));

		// a folder inside a folder stays in its parent; a file at the root stays at the root
		doubleClick(c, "documenti");
		waitFor(() -> hasRow(c, "in"));
		select(c, "in");
		fire(node(c, "#ButRename"));
		answer("sotto");
		waitFor(() -> hasRow(c, "sotto"));
		doubleClick(c, "..");
		waitFor(() -> hasRow(c, "h.txt"));
		select(c, "h.txt");
		fire(node(c, "#ButRename"));
		answer("k.txt");
		waitFor(() -> hasRow(c, "k.txt"));
		assertEquals(List.of("documenti/", "documenti/e.txt", "documenti/sotto/", "documenti/sotto/g.txt", "k.txt", "nuova/"), keys("bk3"));

		select(c, "k.txt");
		fire(node(c, "#ButDelete"));
		press(alert("Sei sicuro di voler eliminare il file k.txt?"), ButtonType.OK);
		waitFor(() -> !hasRow(c, "k.txt"));
		// Checked against the bucket itself, not only against the table.
		assertFalse(keys("bk3").contains("k.txt"));
	}
}
