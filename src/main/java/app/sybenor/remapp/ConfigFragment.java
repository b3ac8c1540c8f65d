/*
 * Lets the user switch the temperature unit between Celsius and Fahrenheit. A SeekBar with a
 * maximum of 1 acts as a two-position switch, where 0 is Celsius and 1 is Fahrenheit, with a label
 * button on each side. Taps on either label, clicks on the bar and progress changes all lead to
 * setCelsius. setCelsius stores the choice in Status, asks MainActivity and SettingActivity to
 * refresh if they exist, and greys out the unselected label.
 */
package app.sybenor.remapp;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

public class ConfigFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar celsiusSwitch;
    private Button celsiusText;
    private Button fahrenheitText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_config, container, false);

        celsiusText = (Button)root.findViewById(R.id.tv_swt_celsius);
        fahrenheitText = (Button)root.findViewById(R.id.tv_swt_fahrenheit);
        celsiusSwitch = (SeekBar) root.findViewById(R.id.switch_celsius);
        // A maximum of 1 limits progress to 0 or 1.
        celsiusSwitch.setMax(1);

        // Progress is set before the listeners are attached below, so building the view does not
        // call setCelsius.
        if (Status.temperatureModeCelsius()) {
            celsiusSwitch.setProgress(0);
        } else {
            celsiusSwitch.setProgress(1);
        }

        celsiusText.setOnClickListener(this);
        fahrenheitText.setOnClickListener(this);
        celsiusSwitch.setOnClickListener(this);
        celsiusSwitch.setOnSeekBarChangeListener(this);

        return root;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Runs after the framework restores view state and reapplies the stored unit, so a
        // restored progress cannot disagree with Status. The label colors are first set here, not
        // in onCreateView.
        if (Status.temperatureModeCelsius()) {
            celsiusSwitch.setProgress(0);
            celsiusText.setTextColor(Color.BLACK);
            fahrenheitText.setTextColor(Color.GRAY);
        } else {
            celsiusSwitch.setProgress(1);
            celsiusText.setTextColor(Color.GRAY);
            fahrenheitText.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_swt_celsius:
                // setProgress moves the bar before setCelsius runs. When the value actually
                // changes, the SeekBar also reports it through onProgressChanged, which calls
                // setCelsius as well.
                celsiusSwitch.setProgress(0);
                setCelsius(true);
                break;
            case R.id.tv_swt_fahrenheit:
                celsiusSwitch.setProgress(1);
                setCelsius(false);
                break;
            case R.id.switch_celsius:
                setCelsius(celsiusSwitch.getProgress() == 0);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads progress from the field rather than from the argument; both refer to the only
        // SeekBar that registers this listener.
        if (seekBar.getId() == R.id.switch_celsius) {
            setCelsius(celsiusSwitch.getProgress() == 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * A value of true means Celsius. Each activity is refreshed only when its static instance is
     * non-null.
     */
    private void setCelsius(boolean value) {
        Status.storeTemperatureMode(value);

        if (MainActivity.instance() != null) {
            MainActivity.instance().update();
        }
        if (SettingActivity.instance() != null) {
            SettingActivity.instance().update();
        }

        if (value) {
            celsiusText.setTextColor(Color.BLACK);
            fahrenheitText.setTextColor(Color.GRAY);
        } else {
            celsiusText.setTextColor(Color.GRAY);
            fahrenheitText.setTextColor(Color.BLACK);
        }
    }
}
