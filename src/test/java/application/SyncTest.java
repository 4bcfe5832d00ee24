/*
 * Drives the sync dialogs and background tasks against the in-process S3 server: syncs are created
 * from what the two columns show, edited, viewed and deleted, and each test then checks what
 * reaches bucket-s, bucket-w or a local folder. All tests share one stored account and bucket-s,
 * created once before them. Some store syncs straight through Hibernate and start the tasks
 * themselves instead of going through the dialog. Copies run in the background, so results are
 * polled with waitFor, which gives up after 20 seconds.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import application.sql.Account;
import application.sql.Sync;
import application.utils.HibernateUtils;
import application.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SyncTest extends FxTestBase {

	/**
	 * Stored once in account(), so its id is set and every test uses the same one.
	 */
	static Account acc;

	@BeforeAll
	static void account() {
		acc = storeAccount("sync");
		s3.createBucket("bucket-s");
	}

	/**
	 * Reads the field on the FX thread and waits for the value.
	 */
	static String text(DialogPane d, String id) {
		return fx(() -> ((TextField) d.lookup(id)).getText());
	}

	@SuppressWarnings("unchecked")
	static ListView<Sync> lista(DialogPane d) {
		return (ListView<Sync>) d.lookup("#lista");
	}

	static DialogPane openList() {
		menu("Sincronizzazioni");
		return dialogWith("#ButNuovo");
	}

	/**
	 * Reads every stored sync and returns the first with that name, or null when none has it.
	 */
	static Sync stored(String name) {
		return new HibernateUtils().getSync().stream().filter(s -> s.getName().equals(name)).findFirst().orElse(null);
	}

	/**
	 * Saves the sync directly, without the dialog, so no watcher is restarted; tests that need one
	 * start the tasks themselves.
	 */
	static Sync store(String name, int idsource, String source, int idtarget, String target) {
		Sync s = new Sync();
		s.setName(name);
		s.setIdsource(idsource);
		s.setPathSource(source);
		s.setIdtarget(idtarget);
		s.setPathTarget(target);
		s.setBucketname("bucket-s");
		save(s);
		return s;
	}

	/**
	 * Returns null while the file is missing or unreadable, so a waitFor keeps polling instead of
	 * failing.
	 */
	static String read(Path p) {
		try {
			return Files.readString(p);
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/**
	 * True only when the object exists and its whole content equals the text, so a stale upload
	 * does not count.
	 */
	static boolean remote(String key, String content) {
		return s3.doesObjectExist("bucket-s", key) && s3.getObjectAsString("bucket-s", key).equals(content);
	}

	@Test
	void newSyncFromTheColumnsUploadsAndIsWatched() throws Exception {
		Path local = Files.createTempDirectory(work, "sorgente");
		Files.writeString(local.resolve("prima.txt"), "1");
		// Empty keys ending in a slash are listed as the folders copia and altra.
		s3.putObject("bucket-s", "copia/", "");
		s3.putObject("bucket-s", "altra/", "");
		showFolder(left(), local);
		showBucket(right(), acc, "bucket-s", "copia");

		DialogPane list = openList();
		fire(list.lookup("#ButNuovo"));
		DialogPane form = dialogWith("#path_dest");
		assertEquals("Nuova Sincronizzazione", ((Label) form.lookup("#titolo")).getText());
		assertEquals(local.toString(), text(form, "#path_origine"));
		// The S3 side is shown as the bucket in brackets followed by the folder prefix.
		assertEquals("[bucket-s] copia/", text(form, "#path_dest"));
		// Save stays disabled until the sync has a name.
		assertTrue(form.lookup("#ButSave").isDisabled());
		fxRun(() -> ((TextField) form.lookup("#nome")).setText("su"));
		assertFalse(form.lookup("#ButSave").isDisabled());

		// a tree closed with Annulla keeps the folder shown
		List<Throwable> thrown = recordFxExceptions();
		fire(form.lookup("#ButOpenFolder_dest"));
		press(dialogWith("#trees3"), ButtonType.CANCEL);
		assertEquals("[bucket-s] copia/", text(form, "#path_dest"));
		assertEquals(List.of(), thrown);

		// the S3 side is picked in the tree of buckets and folders
		pickInTree(form.lookup("#ButOpenFolder_dest"), "bucket-s", "altra");
		assertEquals("[bucket-s] altra/", text(form, "#path_dest"));

		fire(form.lookup("#ButSave"));
		// Saving copies the file already in the folder to the chosen prefix, altra/ and not
		// copia/.
		waitFor(() -> remote("altra/prima.txt", "1"));
		waitFor(() -> fx(() -> lista(list).getItems().stream().anyMatch(s -> s.getName().equals("su"))));
		press(list, ButtonType.CLOSE);
		Sync s = stored("su");
		// -100 marks the computer as the source, the same id showFolder chooses.
		assertEquals(-100, s.getIdsource());
		assertEquals(acc.getId(), s.getIdtarget());
		assertEquals(local.toString(), s.getPathSource());
		assertEquals("altra/", s.getPathTarget());

		// the background watcher, restarted on save, mirrors the folder
		writeUntilUploaded(local.resolve("nuovo.txt"), "altra/nuovo.txt");
		Files.writeString(local.resolve("nuovo.txt"), "cambiato");
		waitFor(() -> remote("altra/nuovo.txt", "cambiato"));
		Files.delete(local.resolve("nuovo.txt"));
		waitFor(() -> !s3.doesObjectExist("bucket-s", "altra/nuovo.txt"));
	}

	@Test
	void newSyncWithAColumnOnNoAccount() {
		showFolder(left(), documents);
		// With no account chosen on the right, the form has no destination and cannot be saved.
		fxRun(() -> right().getCombosource().getSelectionModel().clearSelection());

		DialogPane list = openList();
		fire(list.lookup("#ButNuovo"));
		DialogPane form = dialogWith("#path_dest");
		assertEquals(documents.toString(), text(form, "#path_origine"));
		assertEquals("", text(form, "#path_dest"));
		assertTrue(form.lookup("#ButSave").isDisabled());
		fire(form.lookup("#ButCancel"));
		press(list, ButtonType.CLOSE);
	}

	/** Until the watcher watches its folder, the file is created again. */
	static void writeUntilUploaded(Path file, String key) {
		// Each try deletes and writes the file again so the watcher sees a new creation, then
		// waits half a second before checking the bucket; waitFor repeats this for up to 20
		// seconds.
		waitFor(() -> {
			try {
				Files.deleteIfExists(file);
				Files.writeString(file, "creato");
				Thread.sleep(500);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return remote(key, "creato");
		});
	}

	@Test
	void aSyncOnAWholeBucketHasNoPrefix() throws Exception {
		Path local = Files.createTempDirectory(work, "intero");
		Files.writeString(local.resolve("f1.txt"), "tutto");
		s3.createBucket("bucket-w");
		showFolder(left(), local);
		// The right column shows bucket-s, yet the tree pick below sets bucket-w as the
		// destination.
		showBucket(right(), acc, "bucket-s", null);

		DialogPane list = openList();
		fire(list.lookup("#ButNuovo"));
		DialogPane form = dialogWith("#path_dest");
		fxRun(() -> ((TextField) form.lookup("#nome")).setText("intero"));
		pickInTree(form.lookup("#ButOpenFolder_dest"), "bucket-w", null);
		fire(form.lookup("#ButSave"));
		waitFor(() -> s3.doesObjectExist("bucket-w", "f1.txt"));
		// A whole bucket is stored as an empty target path, and f1.txt lands at the bucket's top
		// level.
		assertEquals("", stored("intero").getPathTarget());
		press(list, ButtonType.CLOSE);
	}

	@Test
	void aSyncTheDatabaseRefusesIsNeitherStoredNorCopied() throws Exception {
		// a folder path longer than the database keeps for a sync
		Path local = Files.createDirectories(work.resolve("a".repeat(60)).resolve("b".repeat(60)));
		Files.writeString(local.resolve("rifiutato.txt"), "no");
		showFolder(left(), local);
		showBucket(right(), acc, "bucket-s", null);

		DialogPane list = openList();
		fire(list.lookup("#ButNuovo"));
		DialogPane form = dialogWith("#path_dest");
		fxRun(() -> ((TextField) form.lookup("#nome")).setText("lunga"));
		fire(form.lookup("#ButSave"));
		// The error alert is dismissed, yet the form stays open and nothing is stored or uploaded.
		press(alert("Errore nel salvataggio della sincronizzazione"), ButtonType.OK);
		assertTrue(fx(() -> form.getScene().getWindow().isShowing()));
		assertNull(stored("lunga"));
		assertFalse(s3.doesObjectExist("bucket-s", "rifiutato.txt"));
		fire(form.lookup("#ButCancel"));
		press(list, ButtonType.CLOSE);
	}

	@Test
	void afterASyncIsDeletedTheOthersStillUpload() throws Exception {
		Path a = Files.createTempDirectory(work, "syncA");
		Path b = Files.createTempDirectory(work, "syncB");
		// Both syncs go from the computer (-100) to the account, under a/ and b/.
		store("A", -100, a.toString(), acc.getId(), "a/");
		store("B", -100, b.toString(), acc.getId(), "b/");
		// as on a start with both syncs stored, one watcher watches both folders
		fxRun(() -> {
			Main.StopTask();
			Main.startTask();
			// Stopping first keeps the old tasks from running beside the new ones.
			Main.startTaskS3();
		});
		writeUntilUploaded(a.resolve("a1.txt"), "a/a1.txt");

		DialogPane list = openList();
		fxRun(() -> lista(list).getSelectionModel().select(
				lista(list).getItems().stream().filter(s -> s.getName().equals("B")).findFirst().get()));
		fire(list.lookup("#ButElimina"));
		press(alert("Sei sicuro di voler cancellare la sincronizzazione B?"), ButtonType.OK);
		press(list, ButtonType.CLOSE);
		// Writing to B's folder after its deletion must not stop A's uploads, which the next call
		// waits for.
		Files.writeString(b.resolve("b1.txt"), "b");
		writeUntilUploaded(a.resolve("a3.txt"), "a/a3.txt");
	}

	@Test
	void newSyncFromAnAccountDownloads() throws Exception {
		Path local = Files.createTempDirectory(work, "destinazione");
		s3.putObject("bucket-s", "remoti/", "");
		s3.putObject("bucket-s", "remoti/r.txt", "scaricato");
		s3.putObject("bucket-s", "remoti/sub/x.txt", "sotto");
		showBucket(left(), acc, "bucket-s", "remoti");
		showFolder(right(), local);

		DialogPane list = openList();
		fire(list.lookup("#ButNuovo"));
		DialogPane form = dialogWith("#path_dest");
		assertEquals("[bucket-s] remoti/", text(form, "#path_origine"));
		fxRun(() -> ((TextField) form.lookup("#nome")).setText("giu"));
		fire(form.lookup("#ButSave"));
		// each object lands at its path relative to the folder synced
		waitFor(() -> "scaricato".equals(read(local.resolve("r.txt"))) && "sotto".equals(read(local.resolve("sub").resolve("x.txt"))));
		press(list, ButtonType.CLOSE);
	}

	@Test
	void editViewAndDelete() throws Exception {
		Path local = Files.createTempDirectory(work, "modifica");
		// acc.getId() + 1000 is an account id that the test never creates.
		store("da modificare", -100, local.toString(), acc.getId(), "m/");
		// its account was deleted
		store("orfana", acc.getId() + 1000, "o/", -100, local.toString());
		DialogPane list = openList();
		fire(list.lookup("#ButModifica"));
		// Modifica with no sync selected only shows this alert.
		press(alert("Selezionare dalla lista la incronizzazione da modificare"), ButtonType.OK);

		fxRun(() -> lista(list).getSelectionModel().select(
				lista(list).getItems().stream().filter(s -> s.getName().equals("da modificare")).findFirst().get()));
		fire(list.lookup("#ButModifica"));
		DialogPane form = dialogWith("#path_dest");
		assertEquals("Modifica Sincronizzazione", ((Label) form.lookup("#titolo")).getText());
		assertEquals("[bucket-s] m/", text(form, "#path_dest"));
		fxRun(() -> ((TextField) form.lookup("#nome")).setText("modificata"));
		fire(form.lookup("#ButSave"));
		waitFor(() -> stored("modificata") != null);

		fxRun(() -> lista(list).getSelectionModel().select(
				lista(list).getItems().stream().filter(s -> s.getName().equals("modificata")).findFirst().get()));
		fire(list.lookup("#ButVisualizza"));
		DialogPane view = dialogWith("#path_dest");
		assertEquals("Visualizza Sincronizzazione", ((Label) view.lookup("#titolo")).getText());
		assertFalse(((TextField) view.lookup("#nome")).isEditable());
		assertTrue(view.lookup("#origine_combo").isDisabled());
		assertFalse(view.lookup("#ButSave").isVisible());
		fire(view.lookup("#ButClose"));
		waitFor(() -> findDialog(d -> d.lookup("#path_dest") != null).isEmpty());

		fxRun(() -> lista(list).getSelectionModel().select(
				lista(list).getItems().stream().filter(s -> s.getName().equals("orfana")).findFirst().get()));
		fire(list.lookup("#ButVisualizza"));
		DialogPane orphan = dialogWith("#path_dest");
		// With no account for its id, the orphan still shows its stored path on the source side,
		// and its combo holds no value.
		assertEquals("[bucket-s] o/", text(orphan, "#path_origine"));
		assertNull(fx(() -> ((ComboBox<?>) orphan.lookup("#origine_combo")).getValue()));
		fire(orphan.lookup("#ButClose"));
		waitFor(() -> findDialog(d -> d.lookup("#path_dest") != null).isEmpty());

		fxRun(() -> lista(list).getSelectionModel().select(
				lista(list).getItems().stream().filter(s -> s.getName().equals("modificata")).findFirst().get()));
		fire(list.lookup("#ButElimina"));
		press(alert("Sei sicuro di voler cancellare la sincronizzazione modificata?"), ButtonType.OK);
		waitFor(() -> stored("modificata") == null);
		press(list, ButtonType.CLOSE);
	}

	@Test
	void atStartNewerLocalFilesAreUploaded() throws Exception {
		Path local = Files.createTempDirectory(work, "iniziale");
		Files.writeString(local.resolve("manca.txt"), "locale");
		Files.writeString(local.resolve("vecchio.txt"), "locale nuovo");
		Files.writeString(local.resolve("recente.txt"), "locale vecchio");
		s3.putObject("bucket-s", "ini/vecchio.txt", "remoto vecchio");
		s3.putObject("bucket-s", "ini/recente.txt", "remoto recente");
		// recente.txt is an hour older locally than the remote copy, and vecchio.txt an hour
		// newer, so only vecchio.txt and the missing manca.txt should be uploaded.
		Files.setLastModifiedTime(local.resolve("recente.txt"), FileTime.fromMillis(System.currentTimeMillis() - 3600_000));
		Files.setLastModifiedTime(local.resolve("vecchio.txt"), FileTime.fromMillis(System.currentTimeMillis() + 3600_000));
		// syncs checked before it: one whose folder is missing, one whose account was deleted
		store("senza cartella", -100, work.resolve("mancante").toString(), acc.getId(), "ini/");
		store("senza account", -100, local.toString(), acc.getId() + 1000, "ini/");
		store("iniziale", -100, local.toString(), acc.getId(), "ini/");

		// Called from the test thread, not through fxRun.
		Main.startTaskAllineamento();
		waitFor(() -> remote("ini/manca.txt", "locale") && remote("ini/vecchio.txt", "locale nuovo"));
		// The older local recente.txt leaves the remote content untouched.
		assertTrue(remote("ini/recente.txt", "remoto recente"));
	}

	@Test
	void newerRemoteObjectsAreDownloaded() throws Exception {
		Path local = Files.createTempDirectory(work, "scarico");
		Files.writeString(local.resolve("vecchio.txt"), "locale vecchio");
		Files.writeString(local.resolve("recente.txt"), "locale recente");
		// Here the local vecchio.txt is an hour older and recente.txt an hour newer, so only
		// vecchio.txt is replaced by the remote content.
		Files.setLastModifiedTime(local.resolve("vecchio.txt"), FileTime.fromMillis(System.currentTimeMillis() - 3600_000));
		Files.setLastModifiedTime(local.resolve("recente.txt"), FileTime.fromMillis(System.currentTimeMillis() + 3600_000));
		s3.putObject("bucket-s", "scar/vecchio.txt", "remoto nuovo");
		s3.putObject("bucket-s", "scar/recente.txt", "remoto vecchio");
		// syncs checked before it: one whose folder is missing, one whose account was deleted
		store("senza cartella", acc.getId(), "scar/", -100, work.resolve("mancante").toString());
		store("senza account", acc.getId() + 1000, "scar/", -100, local.toString());
		store("scarico", acc.getId(), "scar/", -100, local.toString());

		fxRun(Main::startTaskS3);
		waitFor(() -> "remoto nuovo".equals(read(local.resolve("vecchio.txt"))));
		// The newer local file keeps its content.
		assertEquals("locale recente", Files.readString(local.resolve("recente.txt")));
	}

	@Test
	void syncPathRules() {
		// up has the computer as source, so its local path is pathSource; down has it as target,
		// so its local path is pathTarget.
		Sync up = new Sync();
		up.setIdsource(-100);
		up.setPathSource("/home/a");
		up.setIdtarget(3);
		Sync down = new Sync();
		down.setIdsource(3);
		down.setIdtarget(-100);
		down.setPathTarget("/home/b");
		List<Sync> l = List.of(up, down);
		// A path matches the sync whose local folder starts it: /home/a/x.txt gives up,
		// /home/b/c/y.txt gives down, and /home/c/z.txt gives null.
		assertSame(up, Utils.getSyncByPath(l, "/home/a/x.txt"));
		assertSame(down, Utils.getSyncByPath(l, "/home/b/c/y.txt"));
		assertNull(Utils.getSyncByPath(l, "/home/c/z.txt"));
		// The prefix docs/ is cut from the key docs/c/y.txt, and the remaining c/y.txt is joined
		// to /home/b with the platform separator.
		assertEquals("/home/b" + File.separator + "c/y.txt", Utils.getFileSyncPath("/home/b", "docs/", "docs/c/y.txt"));
	}
}
