/*
 * With no BLE on the phone, StartActivity finishes, and no other screen follows even though the
 * unit answers.
 */
package app.sybenor.remapp;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import app.sybenor.remapp.stubs.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartWithoutBleTest extends AppTest {

	@Test
	public void aPhoneWithoutBleClosesTheStartAndNoScreenOpensLater() throws Exception {
		Preferences.setPreference(RuntimeEnvironment.getApplication(), "SerialNumber", SERIAL);
		host = new Host(unit);
		// The Host constructor turns the BLE feature on, so it is switched off here, before
		// start() opens StartActivity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		host.start();
		StartActivity start = await(StartActivity.class);
		awaitThat(start::isFinishing, 5000);

		// The unit is in range and answers, yet the closed start opens no screen.
		host.run(20000);
		// Host.sync takes finished screens down only above the bottom of the stack, so the closed
		// start stays the top screen.
		assertSame(start, host.top());
	}
}
