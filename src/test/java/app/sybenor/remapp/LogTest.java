package app.sybenor.remapp;

import app.sybenor.remapp.stubs.AirUnit;
import app.sybenor.remapp.stubs.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

public class LogTest extends AppTest {

	@Test
	public void everyMinuteTheErrorsAndAlarmsGoToTheLogFileInAFolderItMakes() throws Exception {
		// Bit 2 is the exterior sensor's error, bit 3 battery 1's alarm. Protocol's names come from
		// the app's strings once it has started, so it is not touched before.
		unit.set(AirUnit.ERRORS, 1 << 2);
		unit.set(AirUnit.ALARMS, 1 << 3);
		Preferences.setPreference(RuntimeEnvironment.getApplication(), "SerialNumber", SERIAL);
		host = new Host(unit);
		Path log = Files.createTempDirectory("remapp").resolve("remapplog").resolve("RemAppLog.txt");
		ActivityHelper.LOGFILE = log.toString();
		host.start();
		await(MainActivity.class);

		awaitThat(() -> {
			try {
				String text = new String(Files.readAllBytes(log), "UTF-8");
				return text.contains("Code: 2 Description: Exterior temperature sensor")
						&& text.contains("Code: 3 Description: Low battery 1");
			} catch (java.io.IOException e) {
				return false;
			}
		}, 120000);
	}
}
