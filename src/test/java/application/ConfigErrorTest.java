/*
 * Starts Main with an app.properties whose db value is empty and expects only the configuration
 * error alert: the stage never shows, no main controller is set and no db folder is created.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxToolkit;

class ConfigErrorTest {

	@Test
	void emptyDbShowsOnlyTheConfigurationError() throws Exception {
		FxTestBase.prepareFolders();
		Files.writeString(FxTestBase.work.resolve("app.properties"), "lang=it\ndb=\nlog=OFF\n");
		Stage stage = FxToolkit.registerPrimaryStage();
		// Run through later because start opens a modal alert, and the test must go on to find it.
		FxTestBase.later(() -> new Main().start(stage));
		FxTestBase.alert("Errore nel caricamento del file di configurazione");
		assertFalse(FxTestBase.fx(stage::isShowing));
		assertNull(Main.getMainController());
		assertFalse(Files.exists(FxTestBase.work.resolve("db")));
		// the tray's "Chiudi" stops the tasks, none of which started, before it exits
		Main.StopTask();
	}
}
