/*
 * Lets the user set this activity window's brightness with a bar running from dark grey to white.
 * Bar positions 0 to 100 map to screenBrightness 0.0 to 1.0, and the bar is set back from the
 * window value on creation and on every resume. Only the window's own attribute changes.
 */
package app.sybenor.remapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class BrightnessFragment extends Fragment implements ColorSeekBar.OnColorChangeListener {
    private ColorSeekBar brightness;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brightness, container, false);
        brightness = (ColorSeekBar) view.findViewById(R.id.sb_brightness);

        int[] colorSeeds = new int[]{0xff111111, 0xffffffff};
        brightness.setColorSeeds(colorSeeds);
        brightness.setBarHeightPx(12);
        // Positions the bar from the window's current value.
        brightness.setColorBarPosition((int) getSystemBrightness(), false);
        brightness.setOnColorChangeListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        brightness.setColorBarPosition((int) getSystemBrightness(), false);
    }

    public void onColorChangeListener(View view, int colorBarPosition, int alphaBarPosition, int color, boolean initEvent) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // For example, position 40 gives 0.4, and position 0 gives 0.0.
        lp.screenBrightness = colorBarPosition / 100f;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Window brightness on the 0..100 bar scale, 50 when not set
     */
    public float getSystemBrightness() {
        // Reads the window's own attribute, not a system setting. A negative value means the
        // window follows the system, and the bar shows 50; for example, 0.75 shows 75.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        float value = lp.screenBrightness;
        if (value < 0)
            value = 50;
        else
            value = value * 100f;
        return value;
    }
}
