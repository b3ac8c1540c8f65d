/*
 * Controls two light groups of the unit: the "in" group with two LED color bars and an intensity
 * bar, and the "out" group with an intensity bar. Each group is shown only while its switch is on.
 * Moving a bar by hand sends a Command with the picked color or a 0-100 power level. update()
 * moves the bars to the values held in Status without sending anything back. onCreateView seeds
 * the bars and wires the listeners before the first update(), and onResume redraws and then asks
 * the unit for both LED colors.
 */
package app.sybenor.remapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

public class LightFragment extends Fragment implements View.OnClickListener, ColorSeekBar.OnColorChangeListener {
	private Switch btnOut, btnIn;
    private ColorSeekBar led1, led2, intensityIn, intensityOut;
	private TextView tvIn, tvOut, tvIntensityIn, tvIntensityOut, tvLed1, tvLed2;
	private ImageView ivIntensityIn, ivIntensityOut;
	private static LightFragment _instance = null;
    /**
     * Keeps configureListerners() from registering the same listeners more than once.
     */
    private boolean listernersConfigured = false;

	public static LightFragment instance()
	{
		return _instance;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_light, container, false);

		btnOut = (Switch) v.findViewById(R.id.btn_led_out);
		btnIn = (Switch) v.findViewById(R.id.btn_led_in);
        led1 = (ColorSeekBar) v.findViewById(R.id.sb_led1);
        led2 = (ColorSeekBar) v.findViewById(R.id.sb_led2);
        intensityIn = (ColorSeekBar) v.findViewById(R.id.sb_intensity_in);
        intensityOut = (ColorSeekBar) v.findViewById(R.id.sb_intensity_out);
		tvIn = (TextView) v.findViewById(R.id.tv_in);
		tvOut = (TextView) v.findViewById(R.id.tv_out);
		tvIntensityIn = (TextView) v.findViewById(R.id.tv_intensity_in);
		tvIntensityOut = (TextView) v.findViewById(R.id.tv_intensity_out);
		tvLed1 = (TextView) v.findViewById(R.id.tv_led1);
		tvLed2 = (TextView) v.findViewById(R.id.tv_led2);
		ivIntensityIn = (ImageView) v.findViewById(R.id.iv_intensity_in);
		ivIntensityOut = (ImageView) v.findViewById(R.id.iv_intensity_out);

		// The two LED bars share their first color stop and list the other five in reverse order,
		// so a hue sits at a different position on each bar.
		final int cColors1[] = {0xffff00ff, 0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff};
        led1.setBarHeightPx(12);
        led1.setColorSeeds(cColors1);
        // Placed with the listener flag off, like in setBarColor, so this default sends no
        // command.
        led1.setColor(Constants.defaultLedColor, false);

        final int cColors2[] = {0xffff00ff, 0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffffff00, 0xffff0000};
        led2.setBarHeightPx(12);
        led2.setColorSeeds(cColors2);
        led2.setColor(Constants.defaultLedColor, false);

        // The intensity bars use two stops; only the red channel of the picked color is later
        // turned into the power level.
        final int iColors[] = {0xff111111, 0xffffffff};
        intensityIn.setColorSeeds(iColors);
        intensityIn.setBarHeightPx(12);
        intensityIn.setColor(0xff777777, false);

        intensityOut.setColorSeeds(iColors);
        intensityOut.setBarHeightPx(12);
        intensityOut.setColor(0xff777777, false);

        configureListerners();
		_instance = this;
		// update() immediately replaces these defaults with the values stored in Status.
		update();

        return v;
    } // onCreateView()

	@Override
	public void onResume() {
		super.onResume();

        update();
		
		// Requests both LED colors from the unit after redrawing from the values already stored.
		Command.getLedColor(true, false);
		Command.getLedColor(true, true);
	}

    public void configureListerners()
    {
        if (!listernersConfigured) {
            btnOut.setOnClickListener(this);
            btnIn.setOnClickListener(this);
            led1.setOnColorChangeListener(this);
            led2.setOnColorChangeListener(this);
            intensityIn.setOnColorChangeListener(this);
            intensityOut.setOnColorChangeListener(this);
            listernersConfigured = true;
        }
    }
	
	@Override
	public void onColorChangeListener(View view, int colorBarPosition, int alphaBarPosition, int color, boolean doListener)
    {
        // Moves made with the flag off, such as those from setBarColor, send nothing, so a value
        // received from the unit is not echoed back to it.
        if (!doListener)
            return;

        // Splits the packed color into channels; for example 0xff336699 gives r = 0x33, g = 0x66,
        // b = 0x99.
        final int b = color & 0xff;
		final int g = (color >> 8) & 0xff;
		final int r = (color >> 16) & 0xff; 
		switch (view.getId()) {
		case R.id.sb_led1:
			Command.setLedColor(true, true, r, g, b);
			break;
		case R.id.sb_led2:
			Command.setLedColor(true, false, r, g, b);
			break;
		case R.id.sb_intensity_in:
			// Intensity bars use only the red channel, scaled to 0-100 with integer division: r =
			// 119 gives 11900 / 255 = 46.
			Command.setLedPower(true, (r * 100) / 255);
			break;
		case R.id.sb_intensity_out:
			Command.setLedPower(false, (r * 100) / 255);
			break;
		default:
			break;
		} // switch
		
		System.out.println("Done.");
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// Turning a group on sends its intensity bar's position as the power, and turning it off
		// sends 0; update() then shows or hides that group's controls.
		case R.id.btn_led_out: {
			if (btnOut.isChecked())
				Command.setLedPower(false, intensityOut.getColorBarPosition());
			else
				Command.setLedPower(false, 0);
			update();
			break;
		}
		case R.id.btn_led_in: {
			if (btnIn.isChecked())
				Command.setLedPower(true, intensityIn.getColorBarPosition());
			else
				Command.setLedPower(true, 0);
			update();
			break;
		}
		default:
			break;
		} // switch
	} // onClick(View)

	/**
	 * Converts 0-100 percentages to a packed opaque color. For example, 50 becomes 50 * 255 / 100
	 * = 127 per channel, and the shifts and masks keep each channel in its own byte.
	 */
	private void setBarColor(final ColorSeekBar bar, final int Rcolor, final int Gcolor, final int Bcolor) {
		int r = Math.round(Rcolor * 255 / 100);
        int g = Math.round(Gcolor * 255 / 100);
        int b = Math.round(Bcolor * 255 / 100);
		
		r = (r << 16) & 0x00FF0000;
		g = (g << 8) & 0x0000FF00;
		b = (b) & 0x000000FF;
		int alpha = 0xFF000000;
		int color = alpha | r | g | b;
		
		// Moving a bar to the unit's value does not send it back.
		bar.setColor(color, false);
	} 
	
	/**
	 * Moves all four bars to the Status values, feeding the single intensity value into all three
	 * channels of its bar. It then shows each group's controls only while that group's switch is
	 * checked.
	 */
	public void update() {
        setBarColor(led1, Status.led1Red(), Status.led1Green(), Status.led1Blue());
        setBarColor(led2, Status.led2Red(), Status.led2Green(), Status.led2Blue());
		setBarColor(intensityIn, Status.ledInIntensity(), Status.ledInIntensity(), Status.ledInIntensity());
        setBarColor(intensityOut, Status.ledOutIntensity(), Status.ledOutIntensity(), Status.ledOutIntensity());

		// INVISIBLE keeps the hidden views' space, so the layout does not shift when a group is
		// switched off.
		if (btnIn.isChecked() == false) {
			tvIntensityIn.setVisibility(View.INVISIBLE);
			ivIntensityIn.setVisibility(View.INVISIBLE);
            intensityIn.setVisibility(View.INVISIBLE);
            led1.setVisibility(View.INVISIBLE);
            led2.setVisibility(View.INVISIBLE);
            tvIn.setVisibility(View.INVISIBLE);
			tvLed1.setVisibility(View.INVISIBLE);
			tvLed2.setVisibility(View.INVISIBLE);
		} else {
			tvIntensityIn.setVisibility(View.VISIBLE);
			ivIntensityIn.setVisibility(View.VISIBLE);
            intensityIn.setVisibility(View.VISIBLE);
            led1.setVisibility(View.VISIBLE);
            led2.setVisibility(View.VISIBLE);
            tvIn.setVisibility(View.VISIBLE);
			tvLed1.setVisibility(View.VISIBLE);
			tvLed2.setVisibility(View.VISIBLE);
		}

		if (btnOut.isChecked() == false) {
			tvOut.setVisibility(View.INVISIBLE);
            intensityOut.setVisibility(View.INVISIBLE);
			tvIntensityOut.setVisibility(View.INVISIBLE);
			ivIntensityOut.setVisibility(View.INVISIBLE);
		} else {
			tvOut.setVisibility(View.VISIBLE);
            intensityOut.setVisibility(View.VISIBLE);
			tvIntensityOut.setVisibility(View.VISIBLE);
			ivIntensityOut.setVisibility(View.VISIBLE);
		}
	}

} // class
