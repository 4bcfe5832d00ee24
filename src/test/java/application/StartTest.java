/*
 * Checks the first start of the program in the folders FxTestBase prepared, then configuration
 * loading and log levels, adding a tab, the Esci menu, closing the window, and a start through
 * application.Start in a separate JVM. The ordered tests share one running program, so each one
 * leaves the stage in the state the next one expects.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import application.config.AppConfig;
import application.tab.colonna.ColumnViewController;

import java.nio.file.Files;
import java.util.Properties;
import java.io.FileReader;

import javafx.scene.control.TabPane;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest extends FxTestBase {

	@BeforeAll
	static void documentsHoldAFile() throws Exception {
		// written after the start: the column lists the folder as it is when refreshed
		Files.writeString(documents.resolve("nota.txt"), "x");
		// fxRun waits until the refresh has run on the FX thread, so order 1 can look for the row
		// at once.
		fxRun(() -> left().ListViewRefresh());
	}

	@Test
	@Order(1)
	void startWritesTheConfigurationAndShowsOneTabWithTwoColumns() throws Exception {
		assertTrue(Files.exists(work.resolve("log4j2.xml")));
		assertTrue(Files.isDirectory(work.resolve("db")));
		Properties p = new Properties();
		p.load(new FileReader(work.resolve("app.properties").toFile()));
		// The default db path is built from user.dir, which prepareFolders set to work, plus /db/.
		assertEquals(work + "/db/", p.getProperty("db"));
		assertEquals("OFF", p.getProperty("log"));
		// the log setting of app.properties is applied over log4j2.xml's own level
		assertEquals(Level.OFF, LogManager.getRootLogger().getLevel());

		assertEquals(1, fx(() -> ((TabPane) stage.getScene().lookup("#tabpane")).getTabs().size()));
		ColumnViewController l = left();
		ColumnViewController r = right();
		assertEquals("Origine", fx(() -> l.getLabelsource().getText()));
		assertEquals("Destinazione", fx(() -> r.getLabelsource().getText()));
		// -100 is the id of the computer entry, the same one showFolder picks; the table's user
		// data holds the folder it lists.
		assertEquals(-100, fx(() -> l.getCombosource().getValue().getId()));
		assertEquals(documents.toString(), fx(() -> l.getTableview().getUserData()));
		assertTrue(hasRow(l, "nota.txt"));
		assertNull(fx(() -> r.getCombosource().getValue()));
		assertTrue(fx(() -> r.getTableview().getItems().isEmpty()));
	}

	@Test
	void configurationRules() throws Exception {
		// missing file: written with the defaults, then read back
		AppConfig c = new AppConfig();
		String path = work.resolve("other.properties").toString();
		assertTrue(c.load(path));
		assertEquals("it", c.getLang());
		assertEquals(work + "/db/", c.getDbpath());
		// a key missing from an existing file reads as null
		Files.writeString(work.resolve("other.properties"), "db=/x\n");
		assertTrue(c.load(path));
		assertNull(c.getLogging());
		assertEquals("/x", c.getDbpath());

		Main m = new Main();
		Level before = LogManager.getRootLogger().getLevel();
		Main.getAppConfig().setLogging("debug");
		// setLoggerLevel reads the logging value of the shared config; the test expects " NONE ",
		// padded and in another case, to give OFF.
		m.setLoggerLevel();
		assertEquals(Level.DEBUG, LogManager.getRootLogger().getLevel());
		Main.getAppConfig().setLogging(" NONE ");
		m.setLoggerLevel();
		assertEquals(Level.OFF, LogManager.getRootLogger().getLevel());
		Main.getAppConfig().setLogging(before.name());
	}

	@Test
	@Order(7)
	void aTabAddedIsSelectedWithItsColumnsFilled() {
		TabPane tabs = (TabPane) stage.getScene().lookup("#tabpane");
		fxRun(() -> {
			try {
				// AddTab declares IOException, which a Runnable cannot throw, so it is wrapped.
				Main.getMainController().AddTab();
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(1, fx(() -> tabs.getSelectionModel().getSelectedIndex()));
		assertEquals(-100, fx(() -> left().getCombosource().getValue().getId()));
		assertTrue(fx(() -> right().getCombosource().getItems().size() > 0));
	}

	@Test
	@Order(8)
	void menuEsciHidesTheWindow() {
		menu("Esci");
		waitFor(() -> !fx(stage::isShowing));
		// Shown again so order 9 has a showing stage to close.
		fxRun(stage::show);
	}

	@Test
	@Order(9)
	@SuppressWarnings("removal")
	void closingTheWindowExitsWithoutATray() throws Exception {
		java.util.concurrent.CountDownLatch exit = new java.util.concurrent.CountDownLatch(1);
		// Every permission is allowed, but System.exit releases the latch and then throws, so the
		// test JVM keeps running and can see that an exit was asked for.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit.countDown();
				throw new SecurityException("exit " + status);
			}
		});
		try {
			fxRun(() -> stage.fireEvent(new javafx.stage.WindowEvent(stage, javafx.stage.WindowEvent.WINDOW_CLOSE_REQUEST)));
			assertTrue(exit.await(10, java.util.concurrent.TimeUnit.SECONDS));
		} finally {
			// Lets pending FX events finish before the manager is removed, then drops the
			// exceptions WaitForAsyncUtils collected, such as the one the exit check threw.
			org.testfx.util.WaitForAsyncUtils.waitForFxEvents();
			System.setSecurityManager(null);
			org.testfx.util.WaitForAsyncUtils.clearExceptions();
		}
	}

	@Test
	void startThroughTheSplash() throws Exception {
		java.nio.file.Path dir = Files.createTempDirectory("splash");
		// A new JVM with the same classpath starts application.Start in its own temp folder and
		// home, apart from the program this JVM runs.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + dir, "application.Start").directory(dir.toFile()).inheritIO().start();
		try {
			// The database file under db shows that the start got past the configuration; the
			// process must still be running then.
			waitFor(() -> Files.exists(dir.resolve("db").resolve("database.mv.db")));
			assertTrue(Files.exists(dir.resolve("app.properties")));
			assertTrue(p.isAlive());
		} finally {
			p.destroy();
		}
	}
}
