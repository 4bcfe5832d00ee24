package application;

import application.sql.Account;
import application.tab.colonna.ColumnViewController;
import application.tab.colonna.ItemModel;
import application.utils.HibernateUtils;

import com.amazonaws.services.s3.AmazonS3;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import s3.command.Command;

/**
 * Starts, for each test class (one JVM each), the program in a fresh working folder and home, as
 * a user starts application.Main, beside an in-process S3Proxy on 127.0.0.1 (transient store).
 */
public abstract class FxTestBase {

	protected static final String IDENTITY = "local-identity";
	protected static final String CREDENTIAL = "local-credential";

	protected static Path work;
	protected static Path documents;
	protected static String endpoint;
	protected static AmazonS3 s3;
	protected static Stage stage;

	@BeforeAll
	static void startProgram() throws Exception {
		// The folders and the user.dir and user.home properties must be set before Main starts,
		// since it writes its configuration into the working folder.
		prepareFolders();
		stage = FxToolkit.registerPrimaryStage();
		FxToolkit.setupApplication(Main.class);
		waitFor(() -> fx(() -> stage.isShowing()));
		startServer();
	}

	@AfterEach
	void closeDialogs() {
		// a failed test must not leave a modal dialog over the next one
		fxRun(() -> Window.getWindows().stream().filter(w -> w != stage && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
				.toList().forEach(Window::hide));
	}

	/** A new working folder and home with a Documents folder, as on a first start. */
	static void prepareFolders() throws IOException {
		work = Files.createTempDirectory("work");
		documents = Files.createDirectories(work.resolve("home").resolve("Documents"));
		System.setProperty("user.dir", work.toString());
		System.setProperty("user.home", work.resolve("home").toString());
	}

	static void startServer() throws Exception {
		S3Proxy proxy = S3Proxy.builder()
				.blobStore(ContextBuilder.newBuilder("transient").credentials(IDENTITY, CREDENTIAL)
						.build(BlobStoreContext.class).getBlobStore())
				.awsAuthentication(AuthenticationType.AWS_V2_OR_V4, IDENTITY, CREDENTIAL)
				.endpoint(java.net.URI.create("http://127.0.0.1:0")).build();
		proxy.start();
		// Polled every 10 ms until the proxy reports STARTED, so the client below never meets a
		// server that is not yet listening.
		while (!proxy.getState().equals("STARTED")) {
			Thread.sleep(10);
		}
		endpoint = "http://127.0.0.1:" + proxy.getPort();
		// Client the tests use to make buckets and check objects; its account is never stored.
		s3 = new Command(serverAccount(null)).getClient();
	}

	/** An account, not stored, on the test server with its keys. */
	static Account serverAccount(String name) {
		Account a = new Account();
		a.setName(name);
		a.setEndpoint(endpoint);
		a.setAccesskey(IDENTITY);
		a.setSecretkey(CREDENTIAL);
		return a;
	}

	static void save(Object entity) {
		// Each call opens, commits and closes its own session.
		try (Session session = new HibernateUtils().getSession()) {
			Transaction tx = session.beginTransaction();
			session.save(entity);
			tx.commit();
		}
	}

	/** Stores an account on the test server and refreshes the combos, as the account dialog does. */
	static Account storeAccount(String name) {
		Account a = serverAccount(name);
		save(a);
		fxRun(() -> Main.getMainController().PopolaCombo());
		return a;
	}

	/**
	 * Runs on the JavaFX thread and waits for the result, rethrowing checked exceptions unchecked.
	 * An action that opens a modal dialog and waits would not return until the dialog closed, so
	 * such actions go through later.
	 */
	static <T> T fx(Callable<T> c) {
		try {
			return WaitForAsyncUtils.waitFor(WaitForAsyncUtils.asyncFx(c));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void fxRun(Runnable r) {
		fx(() -> {
			r.run();
			return null;
		});
	}

	/** Runs an action that may open a modal dialog, without waiting for it. */
	static void later(Runnable r) {
		Platform.runLater(r);
	}

	/** Records what the JavaFX thread throws from now on, still handing it to the handler before. */
	static List<Throwable> recordFxExceptions() {
		List<Throwable> thrown = new CopyOnWriteArrayList<>();
		fxRun(() -> {
			Thread.UncaughtExceptionHandler h = Thread.currentThread().getUncaughtExceptionHandler();
			Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
				thrown.add(e);
				h.uncaughtException(t, e);
			});
		});
		return thrown;
	}

	/**
	 * Polls for up to 20 s, then lets queued JavaFX events run so what the condition waited for is
	 * fully applied.
	 */
	static void waitFor(BooleanSupplier condition) {
		try {
			WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> condition.getAsBoolean());
		} catch (Exception e) {
			throw new AssertionError("condition not met in 20 s", e);
		}
		WaitForAsyncUtils.waitForFxEvents();
	}

	static Optional<DialogPane> findDialog(Predicate<DialogPane> p) {
		return fx(() -> Window.getWindows().stream().filter(Window::isShowing)
				.filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
				.map(w -> (DialogPane) w.getScene().getRoot()).filter(p).findFirst());
	}

	/** Waits for a showing dialog whose message contains text. */
	static DialogPane alert(String text) {
		return dialog(d -> d.getContentText() != null && d.getContentText().contains(text));
	}

	/** Waits for a showing dialog holding the node with this fx:id. */
	static DialogPane dialogWith(String id) {
		return dialog(d -> d.lookup(id) != null);
	}

	/**
	 * Looked up again after the wait; get throws only if the dialog closed in between.
	 */
	static DialogPane dialog(Predicate<DialogPane> p) {
		waitFor(() -> findDialog(p).isPresent());
		return findDialog(p).get();
	}

	static void press(DialogPane d, ButtonType type) {
		later(() -> ((Button) d.lookupButton(type)).fire());
		// Fired later because pressing may open another modal dialog. The dialog counts as closed
		// once its scene is gone or its window no longer shows.
		waitFor(() -> !fx(() -> d.getScene() != null && d.getScene().getWindow().isShowing()));
	}

	/** Answers a text input dialog (new folder, rename, bookmark name). */
	static void answer(String text) {
		// A dialog holding #lista is never taken, even with a text field and an OK button.
		DialogPane d = dialog(p -> p.getContent() != null && p.lookup(".text-field") != null && p.lookupButton(ButtonType.OK) != null
				&& p.lookup("#lista") == null);
		fxRun(() -> ((TextField) d.lookup(".text-field")).setText(text));
		press(d, ButtonType.OK);
	}

	static void fire(Node button) {
		later(() -> ((Button) button).fire());
	}

	static ColumnViewController left() {
		return fx(() -> Main.getMainController().getActiveLeftColumn());
	}

	static ColumnViewController right() {
		return fx(() -> Main.getMainController().getActiveRightColumn());
	}

	static Node node(ColumnViewController c, String id) {
		return fx(() -> c.getVbox().lookup(id));
	}

	static void chooseAccount(ColumnViewController c, int id) {
		fxRun(() -> {
			ComboBox<Account> combo = c.getCombosource();
			// choosing it again lists it afresh, as choosing another account and back does
			combo.getSelectionModel().clearSelection();
			// get throws when no combo item has this id.
			combo.getSelectionModel().select(combo.getItems().stream().filter(a -> a.getId() == id).findFirst().get());
		});
	}

	static void menu(String text) {
		// get throws when no menu item has this text; the item is fired later because it may open
		// a modal dialog.
		MenuItem item = fx(() -> ((MenuBar) stage.getScene().lookup("#menu")).getMenus().stream()
				.flatMap(m -> m.getItems().stream()).filter(i -> text.equals(i.getText())).findFirst().get());
		later(item::fire);
	}

	/** Shows the folder in the column on the computer. */
	static void showFolder(ColumnViewController c, Path dir) {
		chooseAccount(c, -100);
		fxRun(() -> {
			// The folder listed is kept in the table's user data, which ListViewRefresh reads.
			c.getTableview().setUserData(dir.toString());
			c.ListViewRefresh();
		});
	}

	/** Shows the bucket, at the folder when not null, in the column on the account. */
	static void showBucket(ColumnViewController c, Account a, String bucket, String folder) {
		chooseAccount(c, a.getId());
		// Listing is not immediate, so each step waits for the row it acts on.
		waitFor(() -> hasRow(c, bucket));
		doubleClick(c, bucket);
		// The ".." row shows the bucket has been entered.
		waitFor(() -> hasRow(c, ".."));
		if (folder != null) {
			waitFor(() -> hasRow(c, folder));
			doubleClick(c, folder);
			// The first row's full path becomes the folder plus "/", e.g. "copia/".
			waitFor(() -> fx(() -> c.getTableview().getItems().get(0).getFullpath().equals(folder + "/")));
		}
	}

	/** Opens the tree dialog with the button and picks the bucket, or its folder when not null. */
	@SuppressWarnings("unchecked")
	static void pickInTree(Node button, String bucket, String folder) {
		fire(button);
		DialogPane d = dialogWith("#trees3");
		fxRun(() -> {
			TreeView<ItemModel> tree = (TreeView<ItemModel>) d.lookup("#trees3");
			// get throws when the bucket is not a root child; only first-level folders are
			// searched.
			TreeItem<ItemModel> b = tree.getRoot().getChildren().stream().filter(t -> t.getValue().getName().equals(bucket)).findFirst().get();
			TreeItem<ItemModel> pick = folder == null ? b
					: b.getChildren().stream().filter(t -> t.getValue().getName().equals(folder)).findFirst().get();
			tree.getSelectionModel().select(pick);
		});
		press(d, ButtonType.OK);
	}

	static ItemModel row(ColumnViewController c, String name) {
		// null when no row has this name.
		return fx(() -> c.getTableview().getItems().stream().filter(i -> name.equals(i.getName())).findFirst().orElse(null));
	}

	static boolean hasRow(ColumnViewController c, String name) {
		return row(c, name) != null;
	}

	static void select(ColumnViewController c, String name) {
		ItemModel im = row(c, name);
		fxRun(() -> c.getTableview().getSelectionModel().select(im));
	}

	/** Selects the row and double-clicks it, as the table's mouse handler sees it. */
	static void doubleClick(ColumnViewController c, String name) {
		select(c, name);
		// Click count 2 with the primary button, as the table's handler expects for opening a row.
		// The row comes from the selection, not from the event's coordinates.
		later(() -> c.getTableview().fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
				false, false, false, false, true, false, false, true, false, false, null)));
		// Lets the handler run before the caller checks the listing.
		WaitForAsyncUtils.waitForFxEvents();
	}
}
