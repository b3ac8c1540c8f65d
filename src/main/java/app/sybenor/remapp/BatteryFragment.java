/*
 * Shows two battery value pickers and passes a value to Command only after the user confirms it.
 * Each picker starts from the current Status value. Its button opens WarningDialog for a result,
 * and onActivityResult turns an OK answer into a Command call. update re-reads both values from
 * Status.
 */
package app.sybenor.remapp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

public class BatteryFragment extends Fragment implements
		NumberPicker.OnValueChangeListener, View.OnClickListener{

	private DoubleNumberPicker battery1,battery2;
	private Button button1,button2;

	/**
	 * These request codes tell onActivityResult which battery's dialog answered. They must differ,
	 * or one confirmation would send both values.
	 */
	final int BATTERY1 = 0;
	final int BATTERY2 = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_battery, container, false);

		battery1 = (DoubleNumberPicker)view.findViewById(R.id.battery1);
		battery2 = (DoubleNumberPicker)view.findViewById(R.id.battery2);
		button1  = (Button)view.findViewById(R.id.bt_battery1);
		button2  = (Button)view.findViewById(R.id.bt_battery2);

		battery1.setRange(18.0, 23.0, 0.1, 1);
		battery2.setRange(18.0, 23.0, 0.1, 1);

		battery1.setValue(Status.battery1());
		battery2.setValue(Status.battery2());

		// Without wrapping, scrolling past either end stops there instead of jumping to the other
		// end.
		battery1.setWrapSelectorWheel(false);
		battery2.setWrapSelectorWheel(false);

		battery1.setOnValueChangedListener(this);
		battery2.setOnValueChangedListener(this);

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		return view;
	}
	/**
	 * This is left empty, so moving a picker sends nothing; the value is read only when a
	 * confirmation returns OK.
	 */
	@Override
	public void onValueChange(NumberPicker picker, final int oldVal, final int newVal) {
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.bt_battery1){

			// Ask for confirmation after a short delay
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent warningDialogIntent = new Intent(MainActivity.instance(), WarningDialog.class);
					// Because the fragment starts the dialog, the answer comes back to this
					// fragment's onActivityResult with code BATTERY1.
					startActivityForResult(warningDialogIntent, BATTERY1);
				}
			},100);
		}

		if(v.getId() == R.id.bt_battery2){

			// Ask for confirmation after a short delay
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent warningDialogIntent = new Intent(MainActivity.instance(), WarningDialog.class);
					startActivityForResult(warningDialogIntent, BATTERY2);
				}
			},100);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// The picker is read when the answer arrives, so the sent value is whatever the picker
		// shows then. A cancelled dialog sends nothing.
		if(requestCode == BATTERY1 && resultCode == Activity.RESULT_OK){
			// Sent in the nearest hundredths. For example, 21.5 is sent as 2150.
			Command.setBattery1((int)Math.round(battery1.getDoubleValue()*100));
		}
		if(requestCode == BATTERY2 && resultCode == Activity.RESULT_OK){
			Command.setBattery2((int)Math.round(battery2.getDoubleValue()*100));
		}
	}
	
	public void update(){
		System.out.println("Updating ComponentsFragment");
		battery1.setValue(Status.battery1());
		battery2.setValue(Status.battery2());
	}
}
