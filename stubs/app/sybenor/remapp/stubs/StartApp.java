package app.sybenor.remapp.stubs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.sybenor.remapp.ActivityHelper;
import app.sybenor.remapp.R;
import app.sybenor.remapp.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * The start: runs the app from StartActivity under Robolectric with the unit stand-in in range, as a
 * new user with no stored serial, for the seconds given in -Dseconds. It taps the pair button when it
 * shows, prints each screen as it opens and what the main or power-off screen shows; the app's own
 * output goes to target/app.log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		PrintStream console = System.out;
		System.setOut(new PrintStream(new FileOutputStream("target/app.log"), true));

		AirUnit unit = new AirUnit("RA261217");
		unit.set(AirUnit.EXTERNAL_TEMPERATURE, 215);
		unit.set(AirUnit.SELECTED_TEMPERATURE, 220);
		unit.set(AirUnit.MODE, 1 << 8);
		Host host = new Host(unit);
		host.screens = console;
		host.start();

		long end = System.currentTimeMillis() + Long.getLong("seconds", 60) * 1000;
		String shown = "";
		boolean tapped = false;
		while (System.currentTimeMillis() < end) {
			host.run(200);
			Activity top = host.top();
			if (top instanceof StartActivity && !tapped) {
				View pair = top.findViewById(R.id.pairButton);
				if (pair.getVisibility() == View.VISIBLE) {
					console.println("pair button shown: tapping it");
					pair.performClick();
					tapped = true;
				}
			}
			if (top instanceof ActivityHelper) {
				String now = top.getClass().getSimpleName() + " shows temperature "
						+ text(top, R.id.tv_temperature_indicator) + ", timer " + text(top, R.id.tv_timer);
				if (!now.equals(shown))
					console.println(shown = now);
			}
		}
		console.println("stopped after " + Long.getLong("seconds", 60) + " s");
	}

	private static String text(Activity activity, int id) {
		TextView view = activity.findViewById(id);
		if (view == null || view.getAlpha() == 0)
			return "-";
		return view.getText().length() == 0 ? "-" : view.getText().toString();
	}
}
