/*
 * Puts the unit in automatic mode, drags the fan arc to its middle, and expects the unit to get
 * fan power 3 and manual mode.
 */
package app.sybenor.remapp;

import android.view.MotionEvent;

import app.sybenor.remapp.stubs.AirUnit;

import org.junit.Test;

public class FanTest extends AppTest {

	@Test
	public void theArcSetsTheFanPowerAndMakesTheModeManual() throws Exception {
		// The mode sits in the register's high byte, hence the shift; high() reads it back the
		// same way.
		unit.set(AirUnit.MODE, Protocol.modeToInt(Protocol.Mode.AUTO) << 8);
		MainActivity main = start(MainActivity.class);
		awaitThat(() -> Status.selectedMode() == Protocol.Mode.AUTO, 20000);
		SeekArc arc = main.findViewById(R.id.gauge_view);
		float x = arc.getWidth() / 2f;
		float y = arc.getHeight() / 2f;

		// From the lower left end to the top of the arc: half way, fan power 3.
		touch(arc, MotionEvent.ACTION_DOWN, x - x / 2, y + y / 2);
		// Straight above the centre, atan2 gives -90 degrees, 135 past the start, so progress 50.
		touch(arc, MotionEvent.ACTION_MOVE, x, y / 4);
		touch(arc, MotionEvent.ACTION_UP, x, y / 4);

		awaitThat(() -> high(AirUnit.FAN) == 3 && high(AirUnit.MODE) == Protocol.modeToInt(Protocol.Mode.MANUAL), 15000);
	}
}
