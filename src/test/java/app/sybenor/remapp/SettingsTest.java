/*
 * Drives the settings screen from the main screen. It checks the temperature unit switch, the
 * restore confirmation in both answers, the brightness bar and the way back.
 */
package app.sybenor.remapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.sybenor.remapp.stubs.AirUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTest {

	/**
	 * Reads a stored preference from the test application's context.
	 */
	private static String preference(String key) {
		Context context = RuntimeEnvironment.getApplication();
		return Preferences.getPreference(context, key);
	}

	@Test
	public void theUnitsRestoreAndBrightnessTabsWork() throws Exception {
		unit.set(AirUnit.EXTERNAL_TEMPERATURE, 250);
		// The mode goes in the high byte, as AirUnit.set reads it, and a nonzero high byte also
		// marks the unit on.
		unit.set(AirUnit.MODE, Protocol.modeToInt(Protocol.Mode.ECO) << 8);
		MainActivity main = start(MainActivity.class);
		// The stored SelectedMode follows the unit's mode once a status read has reached the app.
		awaitThat(() -> text(main, R.id.tv_temperature_indicator).equals("25.0ºC")
				&& preference("SelectedMode").equals("ECO"), 30000);
		tap(main, R.id.iv_setting);
		SettingActivity settings = await(SettingActivity.class);

		tap(settings, R.id.tv_swt_fahrenheit);
		assertEquals("Fahrenheit", preference("TemperatureMode"));
		// 250 tenths is 25.0 °C, and 25 × 9 / 5 + 32 gives 77.0 °F.
		assertEquals("77.0ºF", text(settings, R.id.tv_temperature_indicator));

		tap(settings, R.id.iv_restore);
		tap(settings, R.id.btn_restore);
		// Declining the restore keeps both preferences.
		answer(false);
		await(SettingActivity.class);
		assertEquals("Fahrenheit", preference("TemperatureMode"));
		assertEquals("ECO", preference("SelectedMode"));

		tap(settings, R.id.btn_restore);
		// Accepting the restore resets the unit to Celsius and empties SelectedMode.
		answer(true);
		await(SettingActivity.class);
		assertEquals("Celsius", preference("TemperatureMode"));
		assertEquals("", preference("SelectedMode"));
		assertEquals("25.0ºC", text(settings, R.id.tv_temperature_indicator));

		tap(settings, R.id.iv_brightness);
		drag(settings.findViewById(R.id.sb_brightness), 0.4f);
		// Dragging to 0.4 of the bar sets the window brightness to the same fraction.
		assertEquals(0.4f, settings.getWindow().getAttributes().screenBrightness, 0.001f);

		tap(settings, R.id.iv_back);
		await(MainActivity.class);
		assertEquals("25.0ºC", text(main, R.id.tv_temperature_indicator));
	}
}
