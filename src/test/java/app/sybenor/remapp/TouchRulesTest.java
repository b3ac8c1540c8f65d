package app.sybenor.remapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.sybenor.remapp.AppTest.touch;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The touch rules of the app's own views: a drag reports what lies under the finger.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchRulesTest {

	private static void layOut(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	@Test
	public void colorSeekBarReportsTheColourUnderTheFingerAndFindsTheNearestPosition() {
		ColorSeekBar bar = new ColorSeekBar(RuntimeEnvironment.getApplication(), null);
		bar.setBarHeightPx(12);
		bar.setColorSeeds(new int[]{0xffff00ff, 0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff});
		layOut(bar, 224, 40);
		List<int[]> calls = new ArrayList<>();
		bar.setOnColorChangeListener((view, position, alpha, color, doListener) ->
				calls.add(new int[]{position, color, doListener ? 1 : 0}));

		// The bar runs from x = 12 to x = 212; a fifth of the way along is the second seed, red.
		touch(bar, MotionEvent.ACTION_DOWN, 12, 20);
		touch(bar, MotionEvent.ACTION_MOVE, 52, 20);
		int[] last = calls.get(calls.size() - 1);
		assertEquals(20, last[0]);
		assertEquals(0xffff0000, last[1]);
		assertEquals(1, last[2]);
		// Between seeds the colour is mixed; past the end the thumb stops at 100.
		touch(bar, MotionEvent.ACTION_MOVE, 62, 20);
		assertEquals(0xffff4000, calls.get(calls.size() - 1)[1]);
		touch(bar, MotionEvent.ACTION_UP, 300, 20);
		assertEquals(100, bar.getColorBarPosition());
		assertEquals(0xff0000ff, calls.get(calls.size() - 1)[1]);

		// setColor moves the thumb to the nearest colour and passes its flag on.
		bar.setColor(0xff00ff00, false);
		assertEquals(60, bar.getColorBarPosition());
		last = calls.get(calls.size() - 1);
		assertEquals(0xff00ff00, last[1]);
		assertEquals(0, last[2]);

		bar.setColorSeeds(new int[]{0xff111111, 0xffffffff});
		bar.setColor(0xff787878, true);
		assertEquals(43, bar.getColorBarPosition());
		assertEquals(1, calls.get(calls.size() - 1)[2]);
	}

	@Test
	public void seekArcTracksATouchAndSetsTheProgressFromItsAngle() {
		SeekArc arc = new SeekArc(RuntimeEnvironment.getApplication(), null);
		layOut(arc, 200, 200);
		List<String> calls = new ArrayList<>();
		arc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
			public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
				calls.add(progress + (fromUser ? " user" : " code"));
			}

			public void onStartTrackingTouch(SeekArc seekArc) {
				calls.add("start");
			}

			public void onStopTrackingTouch(SeekArc seekArc) {
				calls.add("stop");
			}
		});

		// The arc starts at the lower left, passes the top at 50 and ends at the lower right.
		touch(arc, MotionEvent.ACTION_DOWN, 50, 150);
		touch(arc, MotionEvent.ACTION_MOVE, 100, 20);
		touch(arc, MotionEvent.ACTION_UP, 150, 150);
		assertEquals(List.of("start", "0 user", "50 user", "100 user", "stop"), calls);
		assertEquals(100, arc.getProgress());

		// A touch in the gap at the bottom goes to the nearer end.
		calls.clear();
		touch(arc, MotionEvent.ACTION_DOWN, 90, 180);
		assertEquals(0, arc.getProgress());
		touch(arc, MotionEvent.ACTION_UP, 110, 180);
		assertEquals(100, arc.getProgress());

		// Progress set by the app stays within 0..100 and is not reported as the user's.
		arc.setProgress(150);
		assertEquals(100, arc.getProgress());
		assertEquals("100 code", calls.get(calls.size() - 1));
		assertFalse(calls.contains("150 code"));
		assertTrue(calls.contains("stop"));
	}
}
