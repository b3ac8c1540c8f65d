package app.sybenor.remapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
		awaitThat(() -> start.findViewById(R.id.pairButton).getVisibility() == View.VISIBLE, 30000);

		assertEquals(-1, Status.getStatusBlocking());
		assertSame(start, host.top());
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
