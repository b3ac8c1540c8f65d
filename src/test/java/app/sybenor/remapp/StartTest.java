/*
 * Starts with the unit on and checks that the main screen opens on the temperature tab. The status
 * poll must bring the unit's external temperature into the app.
 */
package app.sybenor.remapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.sybenor.remapp.stubs.AirUnit;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void aUnitThatIsOnOpensTheMainScreenAndTheQueueRuns() throws Exception {
		// The value is in tenths of a degree, so 215 is expected as 21.5ºC.
		unit.set(AirUnit.EXTERNAL_TEMPERATURE, 215);
		MainActivity main = start(MainActivity.class);

		assertTrue(Status.isOn());
		// The queue's reads reach the unit: the status poll brings the external temperature.
		awaitThat(() -> text(main, R.id.tv_temperature_indicator).equals("21.5ºC"), 30000);
		// Only the temperature tab's fragment is attached.
		assertEquals(1, main.getFragmentManager().getFragments().size());
		assertTrue(main.selectedTemperatureFragment());
	}
}
