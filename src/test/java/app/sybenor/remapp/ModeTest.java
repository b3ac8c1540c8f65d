package app.sybenor.remapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import app.sybenor.remapp.stubs.AirUnit;

import org.junit.Test;

public class ModeTest extends AppTest {

	@Test
	public void eachModeButtonSendsItsModeAndTheTemperatureTabShowsIt() throws Exception {
		MainActivity main = start(MainActivity.class);
		// button, mode, fan power it also sets (0 for none), icon on the temperature tab
		int[][] cases = {
				{R.id.btn_air, Protocol.modeToInt(Protocol.Mode.AIR), 0, R.drawable.icon_air},
				{R.id.btn_eco, Protocol.modeToInt(Protocol.Mode.ECO), 1, R.drawable.icon_eco},
				{R.id.btn_turbo, Protocol.modeToInt(Protocol.Mode.TURBO), 5, R.drawable.icon_turbo},
				{R.id.btn_silent, Protocol.modeToInt(Protocol.Mode.SILENT), 1, R.drawable.icon_silent},
				{R.id.btn_manual, Protocol.modeToInt(Protocol.Mode.MANUAL), 0, R.drawable.icon_manual},
				{R.id.btn_auto, Protocol.modeToInt(Protocol.Mode.AUTO), 0, R.drawable.icon_auto},
		};
		for (int[] c : cases) {
			tap(main, R.id.iv_mode);
			tap(main, c[0]);
			awaitThat(() -> high(AirUnit.MODE) == c[1] && (c[2] == 0 || high(AirUnit.FAN) == c[2]), 20000);
			ImageView icon = TemperatureFragment.instance().getView().findViewById(R.id.iv_mode);
			assertEquals(c[3], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		// Showing the mode does not send it again, so the queue empties and the status poll goes on.
		tap(main, R.id.iv_mode);
		unit.set(AirUnit.EXTERNAL_TEMPERATURE, 300);
		awaitThat(() -> text(main, R.id.tv_temperature_indicator).equals("30.0ºC"), 40000);
	}
}
