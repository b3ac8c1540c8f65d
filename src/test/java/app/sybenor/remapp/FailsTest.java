/*
 * Starts with the unit off and taps the power switch on the power-off screen to reach the main
 * screen, then opens the fails tab of the advanced screen and reads its table as text rows. The
 * check boxes filter the rows by kind, and saving hands the log file to a chooser.
 */
package app.sybenor.remapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.sybenor.remapp.stubs.AirUnit;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FailsTest extends AppTest {

	/**
	 * Skips the first child and joins each row's first two cells with a space, so an error row
	 * reads as its code and text, such as 2 Exterior temperature sensor.
	 */
	private static List<String> rows(TableLayout table) {
		List<String> rows = new ArrayList<>();
		for (int i = 1; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText());
		}
		return rows;
	}

	/**
	 * Info rows are matched by their ending alone, as the test does not fix their first cell.
	 */
	private static boolean has(List<String> rows, String ending) {
		return rows.stream().anyMatch(row -> row.endsWith(ending));
	}

	@Test
	public void errorsAlarmsAndInfoShowByTheirCheckBoxesAndSaveOffersTheLog() throws Exception {
		// Bit 2 is the exterior sensor's error, bit 3 battery 1's alarm. Protocol's names come from
		// the app's strings once it has started, so it is not touched before.
		unit.set(AirUnit.ERRORS, 1 << 2);
		unit.set(AirUnit.ALARMS, 1 << 3);
		unit.setOn(false);
		tap(start(PowerOffActivity.class), R.id.powerSwitch);
		AdvancedActivity advanced = openAdvanced(await(MainActivity.class));
		tap(advanced, R.id.iv_fails);
		TableLayout table = advanced.findViewById(R.id.tbl_list);

		awaitThat(() -> rows(table).contains("2 Exterior temperature sensor")
				&& rows(table).contains("3 Low battery 1") && has(rows(table), " Power on")
				&& has(rows(table), " Target temperature changed"), 40000);

		// Each tapped box drops its kind of row: first the error, then the info rows, leaving only
		// the alarm.
		tap(advanced, R.id.cb_errors);
		assertFalse(rows(table).contains("2 Exterior temperature sensor"));
		assertTrue(rows(table).contains("3 Low battery 1"));
		tap(advanced, R.id.cb_info);
		assertEquals(List.of("3 Low battery 1"), rows(table));

		tap(advanced, R.id.btn_save);
		// The latest intent sent out is the chooser, wrapping a share intent whose stream is the
		// log file's path as a file URI.
		Intent chooser = host.systemIntents.get(host.systemIntents.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("file://" + ActivityHelper.LOGFILE), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
