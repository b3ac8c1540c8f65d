/*
 * Checks the timer on the main screen. A zero time opens no confirmation, a set timer reaches the
 * unit, and a cancel clears it. A timer that runs out turns the unit off.
 */
package app.sybenor.remapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.widget.NumberPicker;

import app.sybenor.remapp.stubs.AirUnit;

import org.junit.Test;

public class TimerTest extends AppTest {

	@Test
	public void theTimerIsSetAndCancelledAfterConfirmationAndTurnsTheUnitOff() throws Exception {
		MainActivity main = start(MainActivity.class);
		tap(main, R.id.iv_timer);
		NumberPicker hours = main.findViewById(R.id.hour_picker);
		NumberPicker minutes = main.findViewById(R.id.minute_picker);

		hours.setValue(0);
		minutes.setValue(0);
		tap(main, R.id.iv_set_timer);
		// With 0:00 chosen, one second later the main screen must still be on top.
		host.run(1000);
		assertSame(main, host.top());

		hours.setValue(1);
		minutes.setValue(30);
		tap(main, R.id.iv_set_timer);
		answer(true);
		await(MainActivity.class);
		assertEquals("1:30", text(main, R.id.tv_timer));
		// 1:30 is 5400 seconds. AirUnit reports the remaining seconds rounded up, so anything
		// above 5390 allows for the time already passed.
		awaitThat(() -> unit.get(AirUnit.TIMER) > 5390, 15000);

		tap(main, R.id.iv_timer);
		tap(main, R.id.iv_cancel_timer);
		answer(true);
		await(MainActivity.class);
		awaitThat(() -> unit.get(AirUnit.TIMER) == 0, 15000);
		// An alpha of zero is how the cancelled timer's text is hidden.
		assertEquals(0f, main.findViewById(R.id.tv_timer).getAlpha(), 0f);

		// A timer about to run out: the unit turns off and the app follows.
		unit.set(AirUnit.TIMER, 4);
		// AirUnit's runTimer clears the four-second timer and sets the unit off on the first get
		// or isOn after it ends.
		await(PowerOffActivity.class);
		assertFalse(unit.isOn());
	}
}
