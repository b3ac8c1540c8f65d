package app.sybenor.remapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LightTest extends AppTest {

	static final int LEFT_RED = 0x812C, LEFT_GREEN = 0x812D, LEFT_BLUE = 0x812E, RIGHT_GREEN = 0x8130, RIGHT_BLUE = 0x8131;
	static final int INNER_POWER = 0x8171, OUTER_POWER = 0x8172;

	@Test
	public void theBarsAndSwitchesReachTheUnitsLightsAndOpeningTheTabShowsItsColours() throws Exception {
		unit.set(LEFT_RED, 100 << 8);
		unit.set(RIGHT_GREEN, 100 << 8);
		unit.set(RIGHT_BLUE, 100 << 8);
		MainActivity main = start(MainActivity.class);
		tap(main, R.id.iv_light);
		ColorSeekBar left = main.findViewById(R.id.sb_led1);
		ColorSeekBar right = main.findViewById(R.id.sb_led2);

		// The left bar moves to the unit's red, the second of its seeds, the right one to cyan, the
		// third of its seeds, and nothing is written back.
		awaitThat(() -> left.getColorBarPosition() == 20 && right.getColorBarPosition() == 40, 40000);
		host.run(3000);
		assertEquals(100 << 8, unit.get(LEFT_RED));
		assertEquals(100 << 8, unit.get(RIGHT_GREEN));

		tap(main, R.id.btn_led_in);
		drag(main.findViewById(R.id.sb_intensity_in), 1);
		awaitThat(() -> high(INNER_POWER) == 100, 15000);
		// Two fifths along the left bar is yellow.
		drag(left, 0.4f);
		awaitThat(() -> high(LEFT_RED) == 100 && high(LEFT_GREEN) == 100 && high(LEFT_BLUE) == 0, 15000);

		tap(main, R.id.btn_led_in);
		awaitThat(() -> high(INNER_POWER) == 0, 15000);
		tap(main, R.id.btn_led_in);
		awaitThat(() -> high(INNER_POWER) == 100, 15000);

		tap(main, R.id.btn_led_out);
		drag(main.findViewById(R.id.sb_intensity_out), 1);
		awaitThat(() -> high(OUTER_POWER) == 100, 15000);
		tap(main, R.id.btn_led_out);
		awaitThat(() -> high(OUTER_POWER) == 0, 15000);
	}
}
