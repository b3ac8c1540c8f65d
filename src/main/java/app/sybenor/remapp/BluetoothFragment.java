/*
 * Shows a Bluetooth switch and a paired-device label. The switch starts out matching whether the
 * adapter is on, and tapping it calls enable (which opens the system request) or disable on the
 * shared BluetoothAdministrator instance. Text passed to addText accumulates in memory until
 * showText displays it all in one long toast.
 */
package app.sybenor.remapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class BluetoothFragment extends Fragment implements View.OnClickListener {

    Switch bluetoothSwitch;
    TextView pairedDevice;
    /**
     * Each addText call puts a newline before its text, so the collected text begins with a line
     * break.
     */
    String messages = "";

    public BluetoothFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bluetooth, container, false);
        bluetoothSwitch = (Switch) view.findViewById(R.id.switchBluetooth);
        pairedDevice = (TextView) view.findViewById(R.id.tv_paired_device_value);
        // Must follow the findViewById calls, because init uses the switch.
        init();
        return view;
    }

    public void setText(String text) {
        this.pairedDevice.setText(text);
    }

    public void addText(String text) {
        messages += "\n" + text;
    }

    public void showText() {
        Toast.makeText(getActivity(), messages, Toast.LENGTH_LONG).show();
        System.out.println(messages);
    }

    public void init() {
        // The adapter state is read only when the view is created.
        if (BluetoothAdministrator.isEnabled()) {
            bluetoothSwitch.setChecked(true);
        } else {
            bluetoothSwitch.setChecked(false);
        }

        bluetoothSwitch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The switch has already flipped when the click arrives, so isChecked gives the state
            // the user asked for.
            case R.id.switchBluetooth:
                if (bluetoothSwitch.isChecked()) {
                    BluetoothAdministrator.instance().enable();
                } else {
                    BluetoothAdministrator.instance().disable();
                }
                break;
        }
    }
}
