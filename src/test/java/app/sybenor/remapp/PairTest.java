package app.sybenor.remapp;

import static org.junit.Assert.assertEquals;

import android.view.View;

import app.sybenor.remapp.stubs.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PairTest extends AppTest {

	@Test
	public void withNoStoredSerialThePairButtonAsksTheUnitForItsSerial() throws Exception {
		unit.setOn(false);
		// A new Host sets up Bluetooth, permissions and the unit in range, and its start() opens
		// StartActivity itself.
		host = new Host(unit);
		host.start();
		StartActivity start = await(StartActivity.class);
		View pair = start.findViewById(R.id.pairButton);
		awaitThat(() -> pair.getVisibility() == View.VISIBLE, 30000);

		tap(pair);

		assertEquals(SERIAL, Preferences.getPreference(RuntimeEnvironment.getApplication(), "SerialNumber"));
		// The unit was set off before the start, so the power-off screen is expected next.
		await(PowerOffActivity.class);
	}
}
