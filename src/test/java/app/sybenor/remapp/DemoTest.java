package app.sybenor.remapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DemoTest extends AppTest {

	static final int RIGHT_RED = 0x812F;

	/**
	 * The inner right LED's colour at the unit, as the app sends it: 0..100 a channel.
	 */
	private List<Integer> rightLed() {
		return List.of(high(RIGHT_RED), high(RIGHT_RED + 1), high(RIGHT_RED + 2));
	}

	@Test
	public void theDemoSendsTheSeedColoursInTurnAndStopsWhenLeft() throws Exception {
		List<List<Integer>> seeds = new ArrayList<>();
		for (int color : DemoFragment.COLORS)
			seeds.add(List.of(((color >> 16) & 0xff) * 100 / 255, ((color >> 8) & 0xff) * 100 / 255, (color & 0xff) * 100 / 255));
		AdvancedActivity advanced = openAdvanced(start(MainActivity.class));

		tap(advanced, R.id.iv_demo);
		DemoActivity demo = await(DemoActivity.class);
		List<List<Integer>> seen = new ArrayList<>();
		awaitThat(() -> {
			if (seeds.contains(rightLed()) && !seen.contains(rightLed()))
				seen.add(rightLed());
			return seen.size() >= 3;
		}, 40000);
		// Each colour seen comes later in the seeds' turn than the one before.
		int first = seeds.indexOf(seen.get(0));
		assertTrue((seeds.indexOf(seen.get(1)) - first + 6) % 6 < (seeds.indexOf(seen.get(2)) - first + 6) % 6);
		int shown = ((ColorDrawable) demo.findViewById(R.id.demo_color).getBackground()).getColor();
		assertTrue(java.util.Arrays.stream(DemoFragment.COLORS).anyMatch(c -> c == shown));

		tap(demo, R.id.iv_back);
		await(AdvancedActivity.class);
		host.run(6000);
		List<Integer> last = rightLed();
		host.run(8000);
		assertEquals(last, rightLed());
	}
}
