package app.sybenor.remapp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts the app's settings back to their defaults after WarningDialog's confirmation: Celsius and
 * no stored last mode.
 */
public class RestoreFragment extends Fragment implements View.OnClickListener {

	final int RESTORE = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_restore, container, false);
		view.findViewById(R.id.btn_restore).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Ask for confirmation after a short delay, as the timer and battery tabs do.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivityForResult(new Intent(getActivity(), WarningDialog.class), RESTORE);
			}
		}, 100);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESTORE && resultCode == Activity.RESULT_OK) {
			Status.storeTemperatureMode(true);
			Preferences.setPreference(getActivity(), "SelectedMode", "");

			if (MainActivity.instance() != null) {
				MainActivity.instance().update();
			}
			if (SettingActivity.instance() != null) {
				SettingActivity.instance().update();
			}
		}
	}
}
