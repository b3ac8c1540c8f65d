package app.sybenor.remapp;

import app.sybenor.remapp.stubs.AirUnit;

import org.junit.Test;

public class StatusPollTest extends AppTest {

	@Test
	public void theAppFollowsTheUnitTurnedOffAndOnByOtherMeans() throws Exception {
		start(MainActivity.class);

		// An alarm that comes while the unit stays on is read after the next poll, well before the
		// log's first check a minute after the start.
		unit.set(AirUnit.ALARMS, 1 << 3);
		awaitThat(() -> Status.alarms.contains(3), 25000);

		unit.setOn(false);
		await(PowerOffActivity.class);

		unit.setOn(true);
		await(MainActivity.class);
	}
}
