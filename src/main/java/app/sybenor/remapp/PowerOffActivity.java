/*
 * Screen whose power switch shows a wait dialog and then sends the power-on command. It publishes
 * itself through instance() on create and resume, so MessageQueue keeps polling status while it
 * exists and refreshes it when replies arrive.
 */
package app.sybenor.remapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PowerOffActivity extends ActivityHelper implements View.OnClickListener {

	public static final int OPEN_NEW_ACTIVITY = 1;

	private static PowerOffActivity _instance = null;

	private TimerFragment timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		timer = new TimerFragment();

		setContentView(R.layout.activity_power_off);

		initUI();

		// The result defaults to cancelled with an empty Uri, so a caller waiting on this screen
		// gets that unless it is set again.
		Intent data = new Intent();
		data.setData(Uri.EMPTY);
		setResult(RESULT_CANCELED, data);

		_instance = this;
	}

	public static PowerOffActivity instance() {
		return _instance;
	}

	void initUI() {

		fragmentLayout = (LinearLayout) findViewById(R.id.fragmentLayout);
		ImageView powerSwitch = (ImageView) findViewById(R.id.powerSwitch);
		tvTemperatureIndicator = (TextView)findViewById(R.id.tv_temperature_indicator);

		powerSwitch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id== R.id.powerSwitch) {

			waitDialog = WaitDialog.getWaitDialog(this);
			waitDialog.show();

			// Power on after a short delay so the wait dialog is shown first.
			new Handler().postDelayed(
					new Runnable() {
						public void run() {
							doPowerOn();
						}
					},
					300);
		}

	}

	public void doPowerOn() {
		Command.setPowerOn();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on resume so instance() points to the screen in front when another one
		// was created meanwhile.
		_instance = this;
	}

}
