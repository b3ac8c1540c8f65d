package app.sybenor.remapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DemoTest extends AppTest {

	static final int LEFT_RED = 0x812C, RIGHT_RED = 0x812F;

	/**
	 * An inner LED's colour at the unit, as the app sends it: 0..100 a channel.
	 */
	private List<Integer> led(int red) {
		return List.of(high(red), high(red + 1), high(red + 2));
	}

	/**
	 * Notes the LED's colour when it is a seed colour not seen before.
	 */
	private void see(List<List<Integer>> seen, int red, List<List<Integer>> seeds) {
		if (seeds.contains(led(red)) && !seen.contains(led(red)))
			seen.add(led(red));
	}

	@Test
	public void theDemoSendsTheSeedColoursInTurnToBothLedsAndStopsWhenLeft() throws Exception {
		List<List<Integer>> seeds = new ArrayList<>();
		for (int color : DemoFragment.COLORS)
			seeds.add(List.of(((color >> 16) & 0xff) * 100 / 255, ((color >> 8) & 0xff) * 100 / 255, (color & 0xff) * 100 / 255));
		AdvancedActivity advanced = openAdvanced(start(MainActivity.class));

		tap(advanced, R.id.iv_demo);
		DemoActivity demo = await(DemoActivity.class);
		List<List<Integer>> left = new ArrayList<>();
		List<List<Integer>> right = new ArrayList<>();
		awaitThat(() -> {
			see(left, LEFT_RED, seeds);
			see(right, RIGHT_RED, seeds);
			return left.size() >= 3 && right.size() >= 3;
		}, 60000);
		// At each LED, every colour seen is the seed that follows the one before: none is lost.
		for (List<List<Integer>> seen : List.of(left, right))
			for (int i = 1; i < 3; i++)
				assertEquals(seeds.get((seeds.indexOf(seen.get(i - 1)) + 1) % 6), seen.get(i));
		int shown = ((ColorDrawable) demo.findViewById(R.id.demo_color).getBackground()).getColor();
		assertTrue(java.util.Arrays.stream(DemoFragment.COLORS).anyMatch(c -> c == shown));

		tap(demo, R.id.iv_back);
		await(AdvancedActivity.class);
		host.run(8000);
		List<Integer> lastLeft = led(LEFT_RED), lastRight = led(RIGHT_RED);
		host.run(10000);
		assertEquals(lastLeft, led(LEFT_RED));
		assertEquals(lastRight, led(RIGHT_RED));
	}
}
