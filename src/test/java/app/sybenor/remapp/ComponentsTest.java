/*
 * Sets the six hour counters to 1200, 1311 and so on in steps of 111, opens the components tab,
 * and waits until each view shows its register's value as a plain number.
 */
package app.sybenor.remapp;

import org.junit.Test;

public class ComponentsTest extends AppTest {

	@Test
	public void theSixHourCountersOfTheUnitShow() throws Exception {
		int[] registers = {0x8340, 0x8342, 0x8344, 0x8346, 0x8348, 0x834A};
		int[] views = {R.id.tv_machine_hours, R.id.tv_on_hours, R.id.tv_cmp1_hours, R.id.tv_cmp2_hours,
				R.id.tv_blower_hours, R.id.tv_electro_hours};
		for (int i = 0; i < registers.length; i++)
			unit.set(registers[i], 1200 + i * 111);
		AdvancedActivity advanced = openAdvanced(start(MainActivity.class));

		tap(advanced, R.id.iv_components);

		awaitThat(() -> {
			for (int i = 0; i < views.length; i++)
				if (!text(advanced, views[i]).equals(String.valueOf(1200 + i * 111)))
					return false;
			return true;
		}, 30000);
	}
}
