/*
 * Walks from the main screen through settings to the password screen, then checks that a wrong
 * entry shows the warning and keeps that screen on top while the right one opens the advanced
 * screen.
 */
package app.sybenor.remapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

public class AdvancedAuthTest extends AppTest {

	@Test
	public void aWrongPasswordShowsTheMessageAndTheRightOneOpensTheAdvancedScreen() throws Exception {
		MainActivity main = start(MainActivity.class);
		tap(main, R.id.iv_setting);
		tap(await(SettingActivity.class), R.id.iv_advanced);
		AdvancedAuthActivity auth = await(AdvancedAuthActivity.class);
		EditText password = auth.findViewById(R.id.et_password);

		password.setText("dirn");
		tap(auth, R.id.btn_enter);
		assertEquals(View.VISIBLE, auth.findViewById(R.id.wrongPassword).getVisibility());
		assertSame(auth, host.top());

		password.setText("dirna");
		tap(auth, R.id.btn_enter);
		await(AdvancedActivity.class);
	}
}
