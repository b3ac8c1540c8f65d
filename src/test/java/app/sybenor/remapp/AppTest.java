package app.sybenor.remapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.sybenor.remapp.stubs.AirUnit;
import app.sybenor.remapp.stubs.Host;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

import java.util.function.BooleanSupplier;

/**
 * Runs the app from StartActivity through the host part, with the unit stand-in in range.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final String SERIAL = "RA261217";

	protected final AirUnit unit = new AirUnit(SERIAL);
	protected Host host;

	/**
	 * Starts the app as a user whose unit is paired, and waits for the given screen.
	 */
	protected <T extends Activity> T start(Class<T> screen) throws Exception {
		Preferences.setPreference(RuntimeEnvironment.getApplication(), "SerialNumber", SERIAL);
		host = new Host(unit);
		host.start();
		return await(screen);
	}

	protected <T extends Activity> T await(Class<T> screen) {
		awaitThat(() -> screen.isInstance(host.top()), 30000);
		return screen.cast(host.top());
	}

	protected void awaitThat(BooleanSupplier condition, long millis) {
		assertTrue(host.runUntil(condition, millis));
	}

	/**
	 * A user's tap on a view that shows, then the phone runs on a little.
	 */
	protected void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	protected void tap(View view) {
		assertTrue(shadowOf(view).checkedPerformClick());
		host.run(300);
	}

	/**
	 * A user's finger on a view, at a point within it.
	 */
	protected static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Drags a colour bar's thumb to a fraction of the bar, whose ends lie the thumb's radius (12 px) in.
	 */
	protected static void drag(ColorSeekBar bar, float fraction) {
		float y = bar.getHeight() / 2f;
		float x = 12 + (bar.getWidth() - 24) * fraction;
		touch(bar, MotionEvent.ACTION_DOWN, 12, y);
		touch(bar, MotionEvent.ACTION_MOVE, x, y);
		touch(bar, MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * The user scrolls a picker to a value: the picker's own change path, which tells its listener.
	 */
	protected static void choose(DoubleNumberPicker picker, String value) {
		int index = Arrays.asList(picker.getDisplayedValues()).indexOf(value);
		ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
				ClassParameter.from(int.class, index), ClassParameter.from(boolean.class, true));
	}

	/**
	 * From the main screen through the settings and the password to the advanced screen.
	 */
	protected AdvancedActivity openAdvanced(MainActivity main) {
		tap(main, R.id.iv_setting);
		tap(await(SettingActivity.class), R.id.iv_advanced);
		AdvancedAuthActivity auth = await(AdvancedAuthActivity.class);
		((EditText) auth.findViewById(R.id.et_password)).setText("dirna");
		tap(auth, R.id.btn_enter);
		return await(AdvancedActivity.class);
	}

	/**
	 * Answers the warning dialog that the app opened. The screen below holds the app's queue while the
	 * dialog shows; the wait lets a frame in flight come back first, so no read answers after the choice.
	 */
	protected void answer(boolean yes) {
		WarningDialog dialog = await(WarningDialog.class);
		host.run(1500);
		tap(dialog, yes ? R.id.bt_yes : R.id.bt_ok);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The one-byte value that a register holds in its high byte.
	 */
	protected int high(int register) {
		return unit.get(register) >> 8;
	}
}
