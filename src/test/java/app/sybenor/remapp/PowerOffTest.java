/*
 * Checks the main screen's power switch. Declining its confirmation leaves the unit running, and
 * accepting it turns the unit off.
 */
package app.sybenor.remapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.sybenor.remapp.stubs.AirUnit;

import org.junit.Test;

public class PowerOffTest extends AppTest {

	@Test
	public void theSwitchAsksAndOnlyYesTurnsTheUnitOff() throws Exception {
		MainActivity main = start(MainActivity.class);

		tap(main, R.id.powerSwitch);
		answer(false);
		// After declining, three seconds of run time must pass with the main screen still on top.
		host.run(3000);
		assertSame(main, host.top());
		assertTrue(unit.isOn());

		tap(main, R.id.powerSwitch);
		answer(true);
		await(PowerOffActivity.class);
		assertFalse(unit.isOn());
		// AirUnit.set derives on from the high byte of the MODE word, so the zero written here is
		// what turned the unit off.
		assertEquals(0, high(AirUnit.MODE));
	}
}
