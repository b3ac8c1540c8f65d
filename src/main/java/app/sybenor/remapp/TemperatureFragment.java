/*
 * Shows the unit's fan power on a seek arc, its mode as an icon and its selected temperature on a
 * number picker, all taken from Status. onCreateView wires both listeners, sets the unit range,
 * publishes the static instance and fills the views. onResume asks the unit for the selected
 * temperature, fan power and mode. Releasing the arc may switch the mode to MANUAL, and it sends
 * the new fan power. A picker change sends the temperature and stamps lastChanged. update then
 * holds back the temperature refresh for 8 seconds, coordinated through the shared mutex.
 */
package app.sybenor.remapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Date;

public class TemperatureFragment extends Fragment implements SeekArc.OnSeekArcChangeListener, NumberPicker.OnValueChangeListener
{
	/**
	 * Guards lastChanged between the picker callback and update(); static, so every instance
	 * shares it.
	 */
	private static Object mutex = new Object();

	ImageView ivMode;
	TextView tvGrade;
	SeekArc seekArc;
	DoubleNumberPicker numberPicker;
	/**
	 * Starts at class load, so an update() within 8 seconds of that also leaves the picker alone.
	 */
	static Date lastChanged = new Date();

	/**
	 * Null until the first onCreateView; later views replace it.
	 */
	static TemperatureFragment _instance = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setRetainInstance(true);
		View rootView = inflater.inflate(R.layout.fragment_temperature, container, false);

		ivMode = (ImageView) rootView.findViewById(R.id.iv_mode);
		tvGrade = (TextView) rootView.findViewById(R.id.tv_grade);
		seekArc = (SeekArc) rootView.findViewById(R.id.gauge_view);
		numberPicker = (DoubleNumberPicker) rootView.findViewById(R.id.battery2);

		seekArc.setOnSeekArcChangeListener(this);
		numberPicker.setOnValueChangedListener(this);

		// The unit's range is set before update() writes a value into the picker.
		setCelsius(Status.temperatureModeCelsius());
		numberPicker.setWrapSelectorWheel(false);

		_instance = this;

		update();

		return rootView;
	}

	static TemperatureFragment instance()
	{
		return _instance;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Command.getSelectedTemperature();
		Command.getFanPower();
		Command.getMode();
	}

	void update()
	{
		System.out.println("TemperatureFragment: update()");

		setFanPower();
		setMode();

		// don't overwrite a value the user changed within the last 8 seconds
		synchronized (mutex)
		{
			Date now = new Date();
			// Example: picker changed at t; update at t+5000 ms skips the refresh, update at
			// t+9000 ms applies Status's value.
			if (now.getTime() - lastChanged.getTime() > 8000)
				setSelectedTemperature();
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
	}

	public void setFanPower()
	{
		int fanPower = Status.fanPower();
		// A fan power of 0 leaves the arc as is. It is also left alone when the arc's position
		// already maps to the same raw power, avoiding a needless redraw.
		if (fanPower != 0)
			if (fanPower != Protocol.fanPower(seekArc.getProgress()))
				seekArc.setProgress(Protocol.selectedFanPower(fanPower));
	}

	public void setSelectedTemperature()
	{
		setCelsius(Status.temperatureModeCelsius());

		System.out.printf("setSelectedTemperature: %f\n", Status.selectedTemperature());
		// Status holds the unit's whole tenths of a degree, so the cast drops nothing: 225 is 22.5 °C.
		numberPicker.setValue(ByteUtil.readTemperature((int) Status.selectedTemperature()));
	}

	/**
	 * AIR and TURBO hide the temperature picker; AUTO, ECO, SILENT and MANUAL show it. Any other
	 * mode leaves the icon and visibility unchanged.
	 */
	public void setMode()
	{
		switch (Status.selectedMode())
		{
			case AIR:
				ivMode.setImageResource(R.drawable.icon_air);
				numberPicker.setVisibility(View.INVISIBLE);
				break;

			case AUTO:
				ivMode.setImageResource(R.drawable.icon_auto);
				numberPicker.setVisibility(View.VISIBLE);
				break;

			case ECO:
				ivMode.setImageResource(R.drawable.icon_eco);
				numberPicker.setVisibility(View.VISIBLE);
				break;

			case TURBO:
				ivMode.setImageResource(R.drawable.icon_turbo);
				numberPicker.setVisibility(View.INVISIBLE);
				break;

			case SILENT:
				ivMode.setImageResource(R.drawable.icon_silent);
				numberPicker.setVisibility(View.VISIBLE);
				break;

			case MANUAL:
				ivMode.setImageResource(R.drawable.icon_manual);
				numberPicker.setVisibility(View.VISIBLE);
				break;
		}
	}

	public void setCelsius(boolean c)
	{
		System.out.print("setCelsius: ");
		System.out.println(c);

		// The number is read before the range change and written back as is, not converted between
		// units.
		double value = numberPicker.getDoubleValue();

		if (c)
		{
			numberPicker.setRange(15, 27, 0.5, 1);
			numberPicker.setValue(value);
			tvGrade.setText("ºC");
		}
		else
		{
			numberPicker.setRange(59, 81, 1, 0);
			numberPicker.setValue(value);
			tvGrade.setText("ºF");
		}
	}

	@Override
	public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser)
	{
	}

	@Override
	public void onStartTrackingTouch(SeekArc seekArc)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekArc seekArc)
	{
		System.out.print("seekArc value: ");
		System.out.println(seekArc.getProgress());

		// Moving the arc in any mode other than AIR or MANUAL switches to MANUAL, and that mode
		// command is sent before the fan power.
		if (Status.selectedMode() != Protocol.Mode.AIR && Status.selectedMode() != Protocol.Mode.MANUAL)
		{
			Status.storeSelectedMode(Protocol.Mode.MANUAL);
			Command.setMode(Protocol.Mode.MANUAL);
			setMode();
		}

		Command.setFanPower(Protocol.fanPower(seekArc.getProgress()));
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal)
	{
		synchronized (mutex)
		{
			lastChanged = new Date();
		}

		DoubleNumberPicker p = (DoubleNumberPicker) picker;
		System.out.printf("onValueChange oldVal: %d, newVal: %d, value: %f\n", oldVal, newVal, p.getDoubleValue());
		Command.setSelectedTemperature(p.getDoubleValue());
	}
}
