package app.sybenor.remapp;

import app.sybenor.remapp.stubs.AirUnit;

import org.junit.Test;

public class TemperatureTest extends AppTest {

	@Test
	public void thePickerSetsTheTargetInCelsiusAndFahrenheitAndShowsTheUnitsValue() throws Exception {
		unit.set(AirUnit.SELECTED_TEMPERATURE, 250);
		MainActivity main = start(MainActivity.class);
		DoubleNumberPicker picker = main.findViewById(R.id.battery2);
		awaitThat(() -> picker.getDoubleValue() == 25.0, 30000);

		choose(picker, "23.5");
		awaitThat(() -> unit.get(AirUnit.SELECTED_TEMPERATURE) == 235, 15000);

		tap(main, R.id.iv_setting);
		SettingActivity settings = await(SettingActivity.class);
		tap(settings, R.id.tv_swt_fahrenheit);
		// The unit holds the new target before the temperature tab's read on return brings it:
		// 222 tenths of °C are 71.96 °F, shown as the nearest step.
		unit.set(AirUnit.SELECTED_TEMPERATURE, 222);
		tap(settings, R.id.iv_back);
		await(MainActivity.class);
		awaitThat(() -> picker.getDoubleValue() == 72, 40000);

		choose(picker, "75");
		awaitThat(() -> unit.get(AirUnit.SELECTED_TEMPERATURE) == 238, 15000);
	}
}
