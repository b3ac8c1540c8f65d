package app.sybenor.remapp;

import org.junit.Test;

public class StatusPollTest extends AppTest {

	@Test
	public void theAppFollowsTheUnitTurnedOffAndOnByOtherMeans() throws Exception {
		start(MainActivity.class);

		unit.setOn(false);
		await(PowerOffActivity.class);

		unit.setOn(true);
		await(MainActivity.class);
	}
}
