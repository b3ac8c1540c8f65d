/*
 * With Fahrenheit stored, a reading of 250 shows as 77.0ºF, that is 25.0 °C, and a later -50 as
 * 23.0ºF, so the register holds tenths of a degree and later polls update the text.
 */
package app.sybenor.remapp;

import app.sybenor.remapp.stubs.AirUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class IndicatorTest extends AppTest {

	@Test
	public void theExternalTemperatureShowsInFahrenheitAndFollowsThePoll() throws Exception {
		Preferences.setPreference(RuntimeEnvironment.getApplication(), "TemperatureMode", "Fahrenheit");
		unit.set(AirUnit.EXTERNAL_TEMPERATURE, 250);
		MainActivity main = start(MainActivity.class);
		awaitThat(() -> text(main, R.id.tv_temperature_indicator).equals("77.0ºF"), 30000);

		unit.set(AirUnit.EXTERNAL_TEMPERATURE, -50);
		awaitThat(() -> text(main, R.id.tv_temperature_indicator).equals("23.0ºF"), 30000);
	}
}
