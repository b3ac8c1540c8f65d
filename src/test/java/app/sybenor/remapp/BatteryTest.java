/*
 * Battery registers hold volts times 100, so 2120 shows as 21.2 on the picker. A threshold sent
 * after the warning's no leaves the register unchanged; after yes the picker's value reaches it,
 * 20.4 as 2040.
 */
package app.sybenor.remapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BatteryTest extends AppTest {

	static final int BATTERY1 = 0x8102, BATTERY2 = 0x8108;

	@Test
	public void eachThresholdReachesTheUnitOnlyAfterYesAndTheReadValuesShow() throws Exception {
		unit.set(BATTERY1, 2120);
		unit.set(BATTERY2, 1970);
		MainActivity main = start(MainActivity.class);
		awaitThat(() -> Status.battery1() == 21.2 && Status.battery2() == 19.7, 20000);
		AdvancedActivity advanced = openAdvanced(main);
		DoubleNumberPicker battery1 = advanced.findViewById(R.id.battery1);
		DoubleNumberPicker battery2 = advanced.findViewById(R.id.battery2);
		assertEquals(21.2, battery1.getDoubleValue(), 0);
		assertEquals(19.7, battery2.getDoubleValue(), 0);

		choose(battery1, "20.4");
		tap(advanced, R.id.bt_battery1);
		answer(false);
		await(AdvancedActivity.class);
		// Four seconds give a write time to arrive, so an unchanged register shows none was sent.
		host.run(4000);
		assertEquals(2120, unit.get(BATTERY1));

		// The picker still holds 20.4 from before, so this tap offers that value again, now
		// confirmed.
		tap(advanced, R.id.bt_battery1);
		answer(true);
		await(AdvancedActivity.class);
		awaitThat(() -> unit.get(BATTERY1) == 2040, 15000);

		choose(battery2, "18.5");
		tap(advanced, R.id.bt_battery2);
		answer(true);
		await(AdvancedActivity.class);
		awaitThat(() -> unit.get(BATTERY2) == 1850, 15000);
	}
}
