package app.sybenor.remapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;

import app.sybenor.remapp.stubs.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The error paths that the link rests on.
 */
public class LinkTest extends AppTest {

	@Test
	public void aFrameWhoseCrcDoesNotMatchGetsNoAnswerAndTheStatusIsMissing() throws Exception {
		Preferences.setPreference(RuntimeEnvironment.getApplication(), "SerialNumber", "RA000000");
		host = new Host(unit);
		host.start();
		StartActivity start = await(StartActivity.class);
		// Each of the start's status reads waits its 3 s for an answer that does not come.
		awaitThat(() -> start.findViewById(R.id.pairButton).getVisibility() == View.VISIBLE, 90000);

		assertMissingAfterWaiting();
		assertSame(start, host.top());

		// The frames that fail while Bluetooth is off leave no wake for a later exchange.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		host.run(6000);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		assertMissingAfterWaiting();

		// A dropped link is seen, and connects again when the unit is back.
		host.setInRange(false);
		assertFalse(BluetoothAdministrator.isConnected());
		host.setInRange(true);
		assertTrue(BluetoothAdministrator.isConnected());
	}

	private static void assertMissingAfterWaiting() {
		long sent = System.currentTimeMillis();
		assertEquals(-1, Status.getStatusBlocking());
		assertTrue(System.currentTimeMillis() - sent >= 3000);
	}

	@Test
	public void aWriteWhoseEchoDiffersIsNotApplied() {
		MessageQueue.initialize();
		byte[] write = {1, 6, -126, (byte) 0xde, 4, 0};

		MessageQueue.instance().updateCommand(Command.CommandType.FAN, write, new byte[]{1, 6, -126, (byte) 0xde, 3, 0, 0, 0});
		assertEquals(Protocol.minFanPower, Status.fanPower());

		MessageQueue.instance().updateCommand(Command.CommandType.FAN, write, new byte[]{1, 6, -126, (byte) 0xde, 4, 0, 0, 0});
		assertEquals(4, Status.fanPower());
	}
}
