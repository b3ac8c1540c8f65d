package app.sybenor.remapp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

/**
 * Picks a timer of 0–7 hours and 0–59 minutes and confirms set or cancel through WarningDialog.
 * The dialog is started for a result, tagged START_TIMER or CANCEL_TIMER. onActivityResult acts
 * only on RESULT_OK: it sends the timer to the unit, updates MainActivity's countdown and returns
 * home. Dialogs open 100 ms after the click, posted to a Handler on the calling thread.
 */
public class TimerFragment extends Fragment implements View.OnClickListener
{
	ImageView setTimerIv, cancelTimerIv;
	NumberPicker hourPicker, minutePicker;

	/**
	 * Request codes that tell onActivityResult which confirmation came back.
	 */
	final int START_TIMER = 1;
	final int CANCEL_TIMER = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_timer, container, false);

		hourPicker = (NumberPicker) rootView.findViewById(R.id.hour_picker);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(7);
		hourPicker.setValue(1);

		minutePicker = (NumberPicker) rootView.findViewById(R.id.minute_picker);
		minutePicker.setFormatter(new NumberPicker.Formatter()
		{
			@Override
			public String format(int i)
			{
				return String.format("%02d", i);
			}
		});
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		minutePicker.setValue(0);

		setTimerIv = (ImageView) rootView.findViewById(R.id.iv_set_timer);
		cancelTimerIv = (ImageView) rootView.findViewById(R.id.iv_cancel_timer);

		setTimerIv.setOnClickListener(this);
		cancelTimerIv.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.iv_set_timer)
		{
			int hour = hourPicker.getValue();
			int minute = minutePicker.getValue();

			// A 0 h 0 min choice opens no dialog and does nothing.
			if (hour != 0 || minute != 0)
			{
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// fire dialog
						Intent dialogIntent = new Intent(MainActivity.instance(), WarningDialog.class);
						startActivityForResult(dialogIntent, START_TIMER);
					}
				}, 100);
			}
		}

		if (view.getId() == R.id.iv_cancel_timer)
		{
			// With no timer running, cancel just returns home without asking.
			if (Status.timer() == 0)
				MainActivity.instance().setHome();
			else
			{
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// fire dialog
						Intent dialogIntent = new Intent(MainActivity.instance(), WarningDialog.class);
						startActivityForResult(dialogIntent, CANCEL_TIMER);
					}
				}, 100);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == START_TIMER && resultCode == Activity.RESULT_OK)
		{
			// Read again when the result arrives, so the values used are those shown when the
			// dialog closed.
			int hour = hourPicker.getValue();
			int minute = minutePicker.getValue();

			System.out.println("Setting timer:");
			System.out.printf("Setting timer on %d hours %d minutes\n", hour, minute);

			Command.setTimer(hour, minute);
			MainActivity.instance().setTimer(hour, minute);
			MainActivity.instance().setHome();
		}

		if (requestCode == CANCEL_TIMER && resultCode == Activity.RESULT_OK)
		{
			// A 0 h 0 min timer is what the unit is sent for a cancel.
			Command.setTimer(0, 0);
			System.out.println("Timer cancelled");
			MainActivity.instance().clearTimer();
			MainActivity.instance().setHome();
		}
	}
}
