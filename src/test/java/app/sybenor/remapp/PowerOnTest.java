/*
 * Starts on the power-off screen with the unit off. The switch must turn the unit on, open the
 * main screen and send the stored last mode.
 */
package app.sybenor.remapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.sybenor.remapp.stubs.AirUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PowerOnTest extends AppTest {

	@Test
	public void aUnitThatIsOffOpensThePowerOffScreenWhoseSwitchSendsTheLastMode() throws Exception {
		// ECO is stored as the last selected mode, so it is the mode the switch is expected to
		// write.
		Preferences.setPreference(RuntimeEnvironment.getApplication(), "SelectedMode", "ECO");
		unit.setOn(false);
		PowerOffActivity off = start(PowerOffActivity.class);

		tap(off, R.id.powerSwitch);

		await(MainActivity.class);
		assertTrue(unit.isOn());
		assertEquals(Protocol.modeToInt(Protocol.Mode.ECO), high(AirUnit.MODE));
	}
}
