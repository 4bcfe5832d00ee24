/*
 * GUI tests that drive the account list and form, the options dialog and the info dialog, then
 * check both the windows and what HibernateUtils reads back from the database. Each step that
 * opens a dialog or alert waits for it by a lookup id or by its text before acting, so the calls
 * to fire, dialogWith and press follow the order in which windows appear. For the proxy, a
 * loopback ServerSocket records the request heads the S3 client sends, and those heads are then
 * checked.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import application.sql.Account;
import application.sql.Proxy;
import application.utils.Costanti;
import application.utils.HibernateUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;

import s3.command.Command;

class AccountTest extends FxTestBase {

	/**
	 * Looks a text field up by CSS id such as #name; the cast fails if the id names a different
	 * control.
	 */
	static TextField field(DialogPane d, String id) {
		return (TextField) d.lookup(id);
	}

	/**
	 * Sets all four fields inside fxRun on the JavaFX thread; only name, endpoint and secret vary,
	 * and the access key is always IDENTITY.
	 */
	static void fill(DialogPane form, String name, String endpoint, String secret) {
		fxRun(() -> {
			field(form, "#name").setText(name);
			field(form, "#endpoint").setText(endpoint);
			field(form, "#accesskey").setText(IDENTITY);
			field(form, "#secretkey").setText(secret);
		});
	}

	@SuppressWarnings("unchecked")
	static ListView<Account> lista(DialogPane d) {
		return (ListView<Account>) d.lookup("#lista");
	}

	/**
	 * Index of the first account with this name in the list, read on the FX thread, or -1 when no
	 * account has it.
	 */
	static int index(DialogPane list, String name) {
		return fx(() -> lista(list).getItems().stream().map(Account::getName).toList().indexOf(name));
	}

	@Test
	void newAccountIsValidatedTestedAndStored() {
		// Counted before the dialog opens, because other tests in this class also store accounts;
		// later checks compare against this value.
		int before = new HibernateUtils().getAccounts().size();
		menu("Account");
		DialogPane list = dialogWith("#ButNuovo");
		fire(list.lookup("#ButNuovo"));
		DialogPane form = dialogWith("#secretkey");
		// A new form starts with Costanti.endpoint already filled in.
		assertEquals(Costanti.endpoint, fx(() -> field(form, "#endpoint").getText()));
		Button ok = (Button) form.lookup("#ok");
		Button test = (Button) form.lookup("#test");
		// With an empty secret, both OK and Test stay disabled.
		fill(form, "locale", endpoint, "");
		assertTrue(ok.isDisabled() && test.isDisabled());

		// Any non-empty secret enables the buttons. The connection test then fails, and its alert
		// must be closed before the next step.
		fill(form, "locale", endpoint, "wrong");
		assertFalse(ok.isDisabled() || test.isDisabled());
		fire(test);
		press(alert("Non è stato possibile effettuare la connessione al server."), ButtonType.OK);

		fill(form, "locale", endpoint, CREDENTIAL);
		fire(test);
		press(alert("Test di connessione eseguito con successo"), ButtonType.OK);

		// a name longer than the database keeps is refused with a message, and the form stays open
		fxRun(() -> field(form, "#name").setText("x".repeat(101)));
		fire(ok);
		press(alert("Errore nel salvataggio dell'account"), ButtonType.OK);
		assertTrue(fx(() -> form.getScene().getWindow().isShowing()));
		assertEquals(before, new HibernateUtils().getAccounts().size());
		// With a valid name restored, the same form that failed before can now save.
		fxRun(() -> field(form, "#name").setText("locale"));
		fire(ok);
		// The list updates after saving; waitFor polls until it holds before + 1 accounts.
		waitFor(() -> fx(() -> lista(list).getItems().size() == before + 1));
		press(list, ButtonType.CLOSE);
		// findFirst().get() throws if no row is named locale, which fails the test.
		Account stored = new HibernateUtils().getAccounts().stream().filter(a -> "locale".equals(a.getName())).findFirst().get();
		// The id comes from the sequence, so it is above 0 and never the -100 used for the
		// computer.
		assertTrue(stored.getId() > 0);
		assertEquals(CREDENTIAL, stored.getSecretkey());
		// Once the list is closed, both column combos offer the new account.
		assertTrue(fx(() -> left().getCombosource().getItems().stream().anyMatch(a -> "locale".equals(a.getName()))));
		assertTrue(fx(() -> right().getCombosource().getItems().stream().anyMatch(a -> "locale".equals(a.getName()))));
	}

	@Test
	void editViewAndDeleteAccounts() {
		// Two accounts, with the first shown in the right column, so that deleting it later also
		// affects that combo.
		Account first = storeAccount("primo");
		storeAccount("secondo");
		chooseAccount(right(), first.getId());
		// Collects exceptions thrown on the FX thread while the dialogs run; the final assertion
		// requires the list to stay empty.
		List<Throwable> thrown = recordFxExceptions();
		menu("Account");
		DialogPane list = dialogWith("#ButNuovo");

		// With nothing selected, Modify and Delete each answer with an alert and open no form.
		fire(list.lookup("#ButModifica"));
		press(alert("Selezionare dalla lista l'Account da modificare"), ButtonType.OK);
		fire(list.lookup("#ButElimina"));
		press(alert("Selezionare dalla lista l'Account da cancellare"), ButtonType.OK);

		fxRun(() -> lista(list).getSelectionModel().select(index(list, "primo")));
		fire(list.lookup("#ButModifica"));
		DialogPane form = dialogWith("#secretkey");
		assertEquals("primo", fx(() -> field(form, "#name").getText()));
		fxRun(() -> field(form, "#name").setText("primo bis"));
		fire(form.lookup("#ok"));
		// Polls the database until the new name is saved; each getAccountById call opens and
		// closes its own session.
		waitFor(() -> "primo bis".equals(new HibernateUtils().getAccountById(first.getId()).getName()));

		fxRun(() -> lista(list).getSelectionModel().select(index(list, "secondo")));
		// View opens the same form read-only: the name cannot be edited and OK is hidden.
		fire(list.lookup("#ButVisualizza"));
		DialogPane view = dialogWith("#secretkey");
		assertEquals("secondo", fx(() -> field(view, "#name").getText()));
		assertFalse(field(view, "#name").isEditable());
		assertFalse(view.lookup("#ok").isVisible());
		fire(view.lookup("#cancel"));
		// Waits until no dialog with #secretkey remains, so the next lookups cannot find the
		// closed form.
		waitFor(() -> findDialog(d -> d.lookup("#secretkey") != null).isEmpty());

		int count = fx(() -> lista(list).getItems().size());
		fxRun(() -> lista(list).getSelectionModel().select(index(list, "primo bis")));
		fire(list.lookup("#ButElimina"));
		press(alert("Sei sicuro di voler cancellare l'Account primo bis?"), ButtonType.OK);
		waitFor(() -> fx(() -> lista(list).getItems().size() == count - 1));
		// getAccountById returns null once the row has been deleted.
		assertNull(new HibernateUtils().getAccountById(first.getId()));
		press(list, ButtonType.CLOSE);
		// closing reloads both combos, which empties the right one's selection
		waitFor(() -> fx(() -> right().getCombosource().getValue() == null));
		assertEquals(List.of(), thrown);
	}

	/** A proxy that answers 407 to the first request and records each request's head. */
	static CompletableFuture<List<String>> fakeProxy(ServerSocket server) {
		// Runs on the common pool and completes after two connections, or at the first error; the
		// error text is added to the list so a failing assertion shows it.
		return CompletableFuture.supplyAsync(() -> {
			List<String> heads = new ArrayList<>();
			try {
				// Two connections: the first request, then the one sent after the 407 challenge.
				for (int i = 0; i < 2; i++) {
					try (Socket s = server.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						StringBuilder head = new StringBuilder();
						// Reads only the request head, meaning the lines up to the first empty
						// line or the end of the stream; any body is not read.
						for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) {
							head.append(l).append('\n');
						}
						heads.add(head.toString());
						// Each reply is a 407 with a Basic challenge, an empty body and
						// Connection: close, so the second request must come on a new connection.
						s.getOutputStream().write(("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"p\"\r\n"
								+ "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes());
					}
				}
			} catch (Exception e) {
				heads.add(e.toString());
			}
			return heads;
		});
	}

	@Test
	void proxyOptionsAreStoredShownAndUsedByEveryConnection() throws Exception {
		// Port 0 lets the system choose a free port, with a backlog of 5, bound to the loopback
		// address only.
		ServerSocket server = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
		// a port that is not a number is refused with a message, and nothing is stored
		menu("Opzioni");
		DialogPane bad = dialogWith("#manualproxy");
		fxRun(() -> {
			((RadioButton) bad.lookup("#radio2")).fire();
			field(bad, "#porta").setText("porta");
		});
		press(bad, ButtonType.APPLY);
		press(alert("Errore nel salvataggio delle opzioni"), ButtonType.OK);
		assertNull(new HibernateUtils().getProxy());

		menu("Opzioni");
		DialogPane opt = dialogWith("#manualproxy");
		// The manual proxy fields stay disabled until the second radio button is chosen.
		assertTrue(opt.lookup("#manualproxy").isDisabled());
		fxRun(() -> ((RadioButton) opt.lookup("#radio2")).fire());
		assertFalse(opt.lookup("#manualproxy").isDisabled());
		fxRun(() -> {
			field(opt, "#url").setText("127.0.0.1");
			field(opt, "#porta").setText(String.valueOf(server.getLocalPort()));
		});
		// Clicked with FxRobot so the checkbox's own handling runs; waitFor then polls until the
		// credentials pane is enabled.
		new FxRobot().clickOn(opt.lookup("#checkcredenziali"));
		waitFor(() -> !opt.lookup("#credenzialipane").isDisabled());
		fxRun(() -> {
			field(opt, "#utente").setText("mario");
			field(opt, "#password").setText("segreta");
		});
		press(opt, ButtonType.APPLY);

		// APPLY stores the row, and getProxy reads it back with both flags set and the chosen
		// port.
		Proxy p = new HibernateUtils().getProxy();
		assertTrue(p.getIsenabled() && p.getCredEnables());
		assertEquals(server.getLocalPort(), p.getPorta());
		assertEquals("mario", p.getLogin());

		// the S3 client goes through the proxy, and answers its challenge with the credentials
		CompletableFuture<List<String>> heads = fakeProxy(server);
		Account a = serverAccount(null);
		// Runs off the test thread; only the requests received by the server are checked, not the
		// result of the call.
		CompletableFuture.runAsync(() -> new Command(a).getBucketList());
		// Fails if the two request heads do not arrive within 30 seconds.
		List<String> h = heads.get(30, TimeUnit.SECONDS);
		// The first request names the absolute endpoint URL, the form a request sent through a
		// proxy uses.
		assertTrue(h.get(0).startsWith("GET " + endpoint + "/ HTTP/1.1"), h.get(0));
		// The second request carries Base64 of login:password; for example, a:b would be sent as
		// YTpi.
		assertTrue(h.get(1).contains("Proxy-Authorization: Basic " + java.util.Base64.getEncoder().encodeToString("mario:segreta".getBytes())), h.get(1));
		server.close();

		// Reopening the options shows the saved choice, port, checkbox and password.
		menu("Opzioni");
		DialogPane again = dialogWith("#manualproxy");
		assertTrue(((RadioButton) again.lookup("#radio2")).isSelected());
		assertEquals(String.valueOf(p.getPorta()), field(again, "#porta").getText());
		assertTrue(((CheckBox) again.lookup("#checkcredenziali")).isSelected());
		assertEquals("segreta", field(again, "#password").getText());
		// The first radio button turns the proxy off; APPLY then stores that choice.
		fxRun(() -> ((RadioButton) again.lookup("#radio1")).fire());
		press(again, ButtonType.APPLY);
		p = new HibernateUtils().getProxy();
		assertFalse(p.getIsenabled());
		assertEquals("", p.getIp());
		// without a proxy the client reaches the server itself
		assertNotNull(new Command(a).getBucketList());
	}

	@Test
	void infoShowsTheLogoAndTwoLinks() {
		// Checks only that the logo image loaded and that both links have handlers; the links are
		// not fired.
		menu("Info");
		DialogPane info = dialogWith("#linkcloud");
		assertNotNull(((ImageView) info.lookup("#logo")).getImage());
		assertNotNull(((Hyperlink) info.lookup("#termini")).getOnAction());
		assertNotNull(((Hyperlink) info.lookup("#linkcloud")).getOnAction());
		press(info, ButtonType.CLOSE);
	}
}
