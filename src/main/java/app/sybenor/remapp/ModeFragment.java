/*
 * Shows six mode buttons, highlights the one matching the current mode and sends a new mode to the
 * device when one is tapped. onCreateView builds the view and publishes the fragment through
 * instance(). MessageQueue calls update() after a mode reply, which only redraws and stores the
 * mode, while onClick passes a flag that also sends it, adds a fan power for some modes and
 * switches MainActivity to the temperature view.
 */
package app.sybenor.remapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class ModeFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView, so it stays null until a view is first built and then refers to the
     * latest one built.
     */
    private static ModeFragment _instance = null;

    /**
     * Assigned in onCreateView; setMode uses them, so it must not run before the view exists.
     */
    private Button airButton,autoButton,
                   ecoButton,turboButton,
                   silentButton,manualButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mode, container, false);

        airButton = (Button)view.findViewById(R.id.btn_air);
        autoButton = (Button)view.findViewById(R.id.btn_auto);
        ecoButton = (Button)view.findViewById(R.id.btn_eco);
        turboButton = (Button)view.findViewById(R.id.btn_turbo);
        silentButton = (Button)view.findViewById(R.id.btn_silent);
        manualButton = (Button)view.findViewById(R.id.btn_manual);

        airButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        ecoButton.setOnClickListener(this);
        turboButton.setOnClickListener(this);
        silentButton.setOnClickListener(this);
        manualButton.setOnClickListener(this);

        _instance = this;

        return view;

    }

    public static ModeFragment instance() {
        return _instance;
    }

    /**
     * Shows the stored mode; only a tap on a mode button sends it to the device.
     */
    public void update() {
        setMode(Status.selectedMode());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_air:
                setMode(Protocol.Mode.AIR, true);
                break;
            case R.id.btn_auto:
                setMode(Protocol.Mode.AUTO, true);
                break;
            case R.id.btn_eco:
                setMode(Protocol.Mode.ECO, true);
                // ECO and SILENT also set fan power 1 and TURBO sets 5, after the mode itself is
                // sent; the other modes leave fan power as it is.
                Command.setFanPower(1);
                break;
            case R.id.btn_turbo:
                setMode(Protocol.Mode.TURBO, true);
                Command.setFanPower(5);
                break;
            case R.id.btn_silent:
                setMode(Protocol.Mode.SILENT, true);
                Command.setFanPower(1);
                break;
            case R.id.btn_manual:
                setMode(Protocol.Mode.MANUAL, true);
                break;
        }
    }

    /**
     * Redraws and stores without sending, for a mode that came from the device.
     */
    public void setMode(Protocol.Mode mode) {
        setMode(mode, false);
    }

    /**
     * Both variants store the mode in Status; only goToTemperature true sends it and changes the
     * view.
     */
    public void setMode(Protocol.Mode mode, boolean goToTemperature) {

        // Reset all buttons.
        airButton.setBackground(getResources().getDrawable(R.drawable.icon_air_d));
        autoButton.setBackground(getResources().getDrawable(R.drawable.icon_auto_d));
        ecoButton.setBackground(getResources().getDrawable(R.drawable.icon_eco_d));
        turboButton.setBackground(getResources().getDrawable(R.drawable.icon_turbo_d));
        silentButton.setBackground(getResources().getDrawable(R.drawable.icon_silent_d));
        manualButton.setBackground(getResources().getDrawable(R.drawable.icon_manual_d));

        // Store the mode, and send it when the user tapped it.
        if (goToTemperature) Command.setMode(mode);
        Status.storeSelectedMode(mode);

        switch (mode) {
            case AIR:
                airButton.setBackground(getResources().getDrawable(R.drawable.icon_air));
                break;
            case AUTO:
                autoButton.setBackground(getResources().getDrawable(R.drawable.icon_auto));
                break;
            case ECO:
                ecoButton.setBackground(getResources().getDrawable(R.drawable.icon_eco));
                break;
            case TURBO:
                turboButton.setBackground(getResources().getDrawable(R.drawable.icon_turbo));
                break;
            case SILENT:
                silentButton.setBackground(getResources().getDrawable(R.drawable.icon_silent));
                break;
            case MANUAL:
                manualButton.setBackground(getResources().getDrawable(R.drawable.icon_manual));
                break;
        }

        // The temperature view opens only after a tap, never on a refresh from update().
        if (MainActivity.instance() != null && goToTemperature) MainActivity.instance().setTemperatureFragment();

    }

    /**
     * Returns the mode's upper-case name, or an empty string for a mode not listed here.
     */
    public static String getModeString(Protocol.Mode mode) {

        String res = "";

        switch (mode) {
            case AIR:
                res = "AIR";
                break;
            case AUTO:
                res = "AUTO";
                break;
            case ECO:
                res = "ECO";
                break;
            case TURBO:
                res = "TURBO";
                break;
            case SILENT:
                res = "SILENT";
                break;
            case MANUAL:
                res = "MANUAL";
                break;
        }

        return res;
    }

}
