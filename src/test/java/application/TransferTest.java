/*
 * Tests copying and moving files between the two columns of the file browser, in every direction
 * between a local folder and an S3 bucket. Each test puts a local folder or a bucket in the left
 * and right columns, starts a copy or move with the buttons or a mouse drag, and confirms it. It
 * then checks the name and size in the transfer dialog and closes it. Finally it waits for rows to
 * appear or vanish and reads the files or objects back through the same `s3` client. Accounts and
 * two buckets are shared by the whole class, while `dir` is new for every test.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import application.sql.Account;
import application.tab.colonna.ColumnViewController;

import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.TransferManagerBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableRow;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

class TransferTest extends FxTestBase {

	/**
	 * Two stored accounts, so the account-to-account tests move data from one account's view to
	 * another's.
	 */
	static Account acc;
	static Account acc2;
	Path dir;

	@BeforeAll
	static void accounts() {
		// Runs once for the class, so bucket-a and bucket-b are shared by several tests; each test
		// uses its own key prefix or creates its own bucket, so their objects don't clash.
		acc = storeAccount("uno");
		acc2 = storeAccount("due");
		s3.createBucket("bucket-a");
		s3.createBucket("bucket-b");
	}

	@BeforeEach
	void localFolder() throws Exception {
		// A fresh folder under `work` for each test keeps local files from one test out of
		// another's column.
		dir = Files.createTempDirectory(work, "loc");
	}

	static boolean exists(String bucket, String key) {
		return s3.doesObjectExist(bucket, key);
	}

	/** Selects the row, presses Copia or Sposta and confirms. */
	static void transfer(ColumnViewController c, String name, boolean move) {
		// The row is selected first because the buttons act on the selection. The confirm text
		// differs for copy and move, so waiting for the exact text also checks which action was
		// started.
		select(c, name);
		fire(node(c, move ? "#ButMove" : "#ButCopy"));
		press(alert(move ? "Sei sicuro di voler spostare i file selezionati?" : "Sei sicuro di voler copiare i file selezionati?"),
				ButtonType.OK);
	}

	static void closeTransferDialog(String name, String size) {
		// The size field holds the byte count as text, so the expected size is the content's
		// length, e.g. "12345" gives "5".
		DialogPane d = dialogWith("#TextNomeFile");
		assertEquals(name, ((TextField) d.lookup("#TextNomeFile")).getText());
		assertEquals(size, ((TextField) d.lookup("#TextDimFile")).getText());
		press(d, ButtonType.CLOSE);
	}

	@Test
	void computerToAccount() throws Exception {
		Files.writeString(dir.resolve("su.txt"), "12345");
		Files.writeString(dir.resolve("via.txt"), "abc");
		s3.putObject("bucket-a", "dentro/", "");
		showFolder(left(), dir);
		showBucket(right(), acc, "bucket-a", "dentro");

		transfer(left(), "su.txt", false);
		closeTransferDialog("su.txt", "5");
		// The transfer ends off the test thread, so the check waits for the row instead of reading
		// the bucket right away.
		waitFor(() -> hasRow(right(), "su.txt"));
		assertEquals("12345", s3.getObjectAsString("bucket-a", "dentro/su.txt"));
		assertTrue(Files.exists(dir.resolve("su.txt")));

		transfer(left(), "via.txt", true);
		closeTransferDialog("via.txt", "3");
		// Waiting for both the new row and the gone source row makes sure the move has also
		// deleted the local file before the asserts run.
		waitFor(() -> hasRow(right(), "via.txt") && !hasRow(left(), "via.txt"));
		assertTrue(exists("bucket-a", "dentro/via.txt"));
		assertFalse(Files.exists(dir.resolve("via.txt")));
	}

	@Test
	void accountToComputer() throws Exception {
		s3.putObject("bucket-b", "giu/g.txt", "scarica");
		s3.putObject("bucket-b", "giu/h.txt", "sposta");
		showBucket(left(), acc, "bucket-b", "giu");
		showFolder(right(), dir);

		transfer(left(), "g.txt", false);
		closeTransferDialog("g.txt", "7");
		waitFor(() -> hasRow(right(), "g.txt"));
		assertEquals("scarica", Files.readString(dir.resolve("g.txt")));
		// A copy leaves the source object in place.
		assertTrue(exists("bucket-b", "giu/g.txt"));

		transfer(left(), "h.txt", true);
		closeTransferDialog("h.txt", "6");
		waitFor(() -> !hasRow(left(), "h.txt"));
		assertEquals("sposta", Files.readString(dir.resolve("h.txt")));
		assertFalse(exists("bucket-b", "giu/h.txt"));
	}

	@Test
	void aFailedDownloadShowsItsErrorFromTheTransferThread() {
		s3.putObject("bucket-b", "sparito/s.txt", "s");
		showBucket(left(), acc, "bucket-b", "sparito");
		showFolder(right(), dir);
		// The object is deleted after the listing, so its row is still shown, but the download has
		// nothing to read.
		s3.deleteObject("bucket-b", "sparito/s.txt");

		transfer(left(), "s.txt", false);
		// The error alert comes before the transfer dialog is closed, and that dialog still shows
		// the listed size of 1.
		press(alert("Errore nella lettura del file."), ButtonType.OK);
		closeTransferDialog("s.txt", "1");
		assertFalse(Files.exists(dir.resolve("s.txt")));
	}

	@Test
	void aFailedUploadShowsItsErrorAndEndsTheTransfer() throws Exception {
		Files.writeString(dir.resolve("sparito.txt"), "x");
		showFolder(left(), dir);
		showBucket(right(), acc, "bucket-a", null);
		// The local file is deleted after it is listed, so the upload fails on a row that still
		// exists.
		Files.delete(dir.resolve("sparito.txt"));

		transfer(left(), "sparito.txt", false);
		press(alert("Non è stato possibile copiare il file sull'account remoto."), ButtonType.OK);
		// After the error no dialog with a file-name field is left, so a failed upload closes its
		// own transfer dialog.
		assertTrue(findDialog(d -> d.lookup("#TextNomeFile") != null).isEmpty());
	}

	@Test
	void moveKeepsTheSourceWhenTheChecksumDiffers() throws Exception {
		// an object uploaded in parts has an ETag that is not the MD5 of its content
		Path f = Files.writeString(work.resolve("parti.txt"), "in parti");
		// A threshold of 1 byte forces a multipart upload even for this 8-byte file.
		TransferManager tm = TransferManagerBuilder.standard().withS3Client(s3).withMultipartUploadThreshold(1L).build();
		tm.upload("bucket-b", "multi/parti.txt", f.toFile()).waitForCompletion();
		showBucket(left(), acc, "bucket-b", "multi");
		showFolder(right(), dir);

		transfer(left(), "parti.txt", true);
		closeTransferDialog("parti.txt", "8");
		waitFor(() -> Files.exists(dir.resolve("parti.txt")) && hasRow(right(), "parti.txt"));
		assertEquals("in parti", Files.readString(dir.resolve("parti.txt")));
		// The object must still be there: the move kept its source because the downloaded content
		// did not match the ETag.
		assertTrue(exists("bucket-b", "multi/parti.txt"));
	}

	@Test
	void accountToAccount() {
		s3.createBucket("bucket-c");
		s3.putObject("bucket-c", "x.txt", "remoto");
		s3.putObject("bucket-c", "y.txt", "altro");
		s3.putObject("bucket-a", "arrivo/", "");
		showBucket(left(), acc, "bucket-c", null);
		// The source uses `acc` and the target uses `acc2`, while both buckets sit behind the same
		// client that the asserts read.
		showBucket(right(), acc2, "bucket-a", "arrivo");

		transfer(left(), "x.txt", false);
		closeTransferDialog("x.txt", "6");
		waitFor(() -> hasRow(right(), "x.txt"));
		assertEquals("remoto", s3.getObjectAsString("bucket-a", "arrivo/x.txt"));
		assertTrue(exists("bucket-c", "x.txt"));

		transfer(left(), "y.txt", true);
		closeTransferDialog("y.txt", "5");
		waitFor(() -> hasRow(right(), "y.txt") && !hasRow(left(), "y.txt"));
		assertEquals("altro", s3.getObjectAsString("bucket-a", "arrivo/y.txt"));
		assertFalse(exists("bucket-c", "y.txt"));
	}

	@Test
	void computerToComputer() throws Exception {
		Path other = Files.createTempDirectory(work, "dest");
		Files.writeString(dir.resolve("c.txt"), "copia");
		Files.writeString(dir.resolve("m.txt"), "muovi");
		showFolder(left(), dir);
		showFolder(right(), other);

		transfer(left(), "c.txt", false);
		// Between two local folders, no transfer dialog is closed here; the test goes straight to
		// waiting for the row.
		waitFor(() -> hasRow(right(), "c.txt"));
		assertEquals("copia", Files.readString(other.resolve("c.txt")));
		assertTrue(Files.exists(dir.resolve("c.txt")));

		transfer(left(), "m.txt", true);
		waitFor(() -> hasRow(right(), "m.txt") && !hasRow(left(), "m.txt"));
		assertFalse(Files.exists(dir.resolve("m.txt")));

		// with both columns on one folder, the file is not written over itself
		showFolder(right(), dir);
		transfer(left(), "c.txt", true);
		// Moving onto itself is refused with this alert, and the content stays unchanged.
		press(alert("Il file di destinazione coincide con quello di origine"), ButtonType.OK);
		assertEquals("copia", Files.readString(dir.resolve("c.txt")));
	}

	/** Drags the row with the mouse onto the table, on a thread of its own, which is returned. */
	static Thread drag(ColumnViewController from, String name, ColumnViewController to) {
		select(from, name);
		// Picks the visible row cell whose item is the same object as the named row, so the robot
		// can grab it on screen.
		Node row = fx(() -> from.getTableview().lookupAll(".table-row-cell").stream()
				.filter(n -> ((TableRow<?>) n).getItem() == row(from, name)).findFirst().get());
		Node table = to.getTableview();
		// The drag runs on its own thread, so the caller stays free to answer the confirm alert
		// that a drop onto the other column raises.
		Thread t = new Thread(() -> new FxRobot().drag(row).dropTo(table));
		t.start();
		return t;
	}

	@Test
	void dropOnTheOtherColumnMovesTheFile() throws Exception {
		s3.createBucket("bucket-d");
		Files.writeString(dir.resolve("trascina.txt"), "drag");
		showFolder(left(), dir);
		showBucket(right(), acc, "bucket-d", null);

		// a drop on the table the drag started from is refused: no confirm, nothing moves
		drag(left(), "trascina.txt", left()).join();
		// A fixed pause gives any confirm alert time to appear before the test asserts that none
		// did.
		WaitForAsyncUtils.sleep(500, TimeUnit.MILLISECONDS);
		assertTrue(findDialog(d -> true).isEmpty());
		assertTrue(Files.exists(dir.resolve("trascina.txt")));

		// Not joined: the test thread presses the confirm alert while the drag thread is still
		// running.
		drag(left(), "trascina.txt", right());
		press(alert("Sei sicuro di voler spostare i file selezionati?"), ButtonType.OK);
		closeTransferDialog("trascina.txt", "4");
		waitFor(() -> hasRow(right(), "trascina.txt") && !hasRow(left(), "trascina.txt"));
		assertEquals("drag", s3.getObjectAsString("bucket-d", "trascina.txt"));
		assertFalse(Files.exists(dir.resolve("trascina.txt")));
	}

	@Test
	void dragFromAccountToAccountMovesTheContent() {
		s3.createBucket("bucket-e");
		s3.putObject("bucket-e", "rdrag.txt", "trascinato");
		s3.putObject("bucket-a", "drag/", "");
		showBucket(left(), acc, "bucket-e", null);
		showBucket(right(), acc2, "bucket-a", "drag");

		drag(left(), "rdrag.txt", right());
		press(alert("Sei sicuro di voler spostare i file selezionati?"), ButtonType.OK);
		// The size is "10" because "trascinato" has ten characters.
		closeTransferDialog("rdrag.txt", "10");
		waitFor(() -> hasRow(right(), "rdrag.txt") && !hasRow(left(), "rdrag.txt"));
		assertEquals("trascinato", s3.getObjectAsString("bucket-a", "drag/rdrag.txt"));
		assertFalse(exists("bucket-e", "rdrag.txt"));
	}

	@Test
	void namesAndSelectionAreChecked() throws Exception {
		Files.writeString(dir.resolve("caffè.txt"), "x");
		showFolder(left(), dir);
		showBucket(right(), acc, "bucket-a", null);

		select(left(), "caffè.txt");
		fire(node(left(), "#ButCopy"));
		// The non-ASCII "è" in the name is rejected before any confirm, and both buttons reject it
		// the same way.
		press(alert("Il file selezionato contiene caratteri non ammessi."), ButtonType.OK);
		fire(node(left(), "#ButMove"));
		press(alert("Il file selezionato contiene caratteri non ammessi."), ButtonType.OK);

		// With nothing selected, the confirm still comes first and only then the not-found alert,
		// the reverse of the order used for the name check.
		fxRun(() -> left().getTableview().getSelectionModel().clearSelection());
		fire(node(left(), "#ButMove"));
		press(alert("Sei sicuro di voler spostare i file selezionati?"), ButtonType.OK);
		press(alert("Il file selezionato non e' stato trovato"), ButtonType.OK);

		// The same empty-selection path is checked from the bucket column, with copy instead of
		// move.
		fxRun(() -> right().getTableview().getSelectionModel().clearSelection());
		fire(node(right(), "#ButCopy"));
		press(alert("Sei sicuro di voler copiare i file selezionati?"), ButtonType.OK);
		press(alert("Il file selezionato non e' stato trovato"), ButtonType.OK);
	}
}
