package app.sybenor.remapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigInteger;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

/**
 * Base for screens that share the timer and temperature indicators and switch between
 * PowerOffActivity and MainActivity when the on/off state changes.
 */
public class ActivityHelper extends Activity {

	public static String LOGFILE = "";

	public boolean stopped = false;
	
	private Timer timer = null;

	private final Semaphore mutex = new Semaphore(1);
	private int lastNoFocusImage = -1;
	private ImageView lastImageView = null;
	private Fragment lastFragment = null;

	// Common UI elements
	protected LinearLayout fragmentLayout = null;
	protected TextView tvTemperatureIndicator = null;
	protected TextView tvTimer = null;
	protected ImageView ivTimerIcon = null;
	protected Dialog waitDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// LOGFILE is static, so the first activity created in the process sets the path and later
		// ones keep it.
		if (LOGFILE.isEmpty()) {
			LOGFILE = "/sdcard/remapplog/RemAppLog.txt";
			System.out.printf("Log file: %s\n", LOGFILE);
		}
	}

	protected void exitApplication() {
		MessageQueue.instance().stop();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void finishActivity() {
		finish();
	}

	private void deselectFragment() {
		if (lastImageView != null) {
			lastImageView.setImageResource(lastNoFocusImage);
			getFragmentManager().beginTransaction().remove(lastFragment).commit();
		}
	}
	/**
	 * Shows the fragment in fragmentLayout, removes the previous one and swaps the tab icons.
	 * Choosing the fragment already shown does nothing. The semaphore lets only one swap run at a
	 * time.
	 */
	protected void selectFragment(Fragment fragment, ImageView imageView, int imageFocus, int imageNoFocus) {
		if (fragment == lastFragment)
			return;

		try {
			mutex.acquire();
			deselectFragment();
			getFragmentManager().beginTransaction().add(fragmentLayout.getId(), fragment, "").commit();
			imageView.setImageResource(imageFocus);
			lastNoFocusImage = imageNoFocus;
			lastImageView = imageView;
			lastFragment = fragment;
			mutex.release();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		stopped = false;
		super.onResume();
		// Releases the MessageQueue lock taken in onPause. The isLocked check skips the unlock
		// when the lock is not held.
		if (MessageQueue.instance().mutex.isLocked()){
			MessageQueue.instance().mutex.unlock();
		}
	}

	@Override
	protected void onPause() {
		stopped = true;
		super.onPause();

		if (waitDialog != null) {
			waitDialog = null;
		}

		// Held until the next onResume.
		MessageQueue.instance().mutex.lock();
	}

	public void update() {
		int status = Status.status();
		// Bit 0 of the status word is the on/off flag.
		boolean on = BigInteger.valueOf(status).testBit(0);
		update(on);
	}

	public void update(boolean status) {
		// Update main screen if status has changed
		if (!status) {
			// ...to turn off
			if (!(this instanceof PowerOffActivity)) {
				// Open PowerOff activity
				if (PowerOffActivity.instance() != null) {
					// Start the power-off screen only if it does not exist yet or has stopped, so
					// it never opens twice.
					if (PowerOffActivity.instance().stopped)
						startActivity(PowerOffActivity.class);
				} else
					startActivity(PowerOffActivity.class);

				// Close all other screens
				stopActivity();
			}
		} else {
			// ... to turn on
			if (this instanceof PowerOffActivity && !this.stopped) {
				// Open Main activity
				if (MainActivity.instance() != null) {
					if (MainActivity.instance().stopped)
						startActivity(MainActivity.class);
				} else
					startActivity(MainActivity.class);

				// Close all other screens
				stopActivity();
			}
		}


		//Actualizar el timer
		if(tvTimer!= null && ivTimerIcon != null){
			int timer = Status.timer();
			if(timer == 0){
				clearTimer();
			}else {
				final int hour, minute;
				hour = timer / 3600;
				timer -= hour * 3600;
				// Under one minute left still shows one minute, so a running timer never reads
				// 0:00. For example, 30 s gives 0:01, 3630 s gives 1:00, and 5400 s gives 1:30.
				minute = hour == 0 && timer / 60 == 0 ? 1 : timer / 60;
				// View changes are posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setTimer(hour, minute);
					}
				});
			}
		}

		//Actualizar temperatura
		final int temperature;
		// -2730 is treated as no reading, and the indicator is blanked.
		if((temperature = Status.externalTemperature())!=-2730) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(ActivityHelper.this.tvTemperatureIndicator!=null) {
						if (Status.temperatureModeCelsius()) {
							ActivityHelper.this.tvTemperatureIndicator.setText(ByteUtil.readTemperature(temperature) + "\u00baC");
						} else {
							ActivityHelper.this.tvTemperatureIndicator.setText(ByteUtil.readTemperature(temperature) + "\u00baF");
						}
					}
				}
			});
		}else if (tvTemperatureIndicator != null) {
			tvTemperatureIndicator.setText("");
		}
	}


	/**
	 * Muestra el tiempo restante en el timer. Borra la indicación del timer si el tiempo es 0:00
	 * @param hour
	 * @param minute
	 */
	public void setTimer(int hour, int minute) {
		if(tvTimer!=null && ivTimerIcon!=null) {
			if(hour==0 && minute==0){
				clearTimer();
			}else {
				tvTimer.setText(String.valueOf(hour) + ":" + String.format("%02d", minute));
				tvTimer.setAlpha(1f);
				ivTimerIcon.setAlpha(1f);
			}
		}
	}

	/**
	 * Lanza una tarea asíncrona que apagará el equipo dentro del tiempo épcificado
	 * @param time
	 */
	public void launchTimer(int time){
		// Any pending shutdown is cancelled first, so at most one is scheduled. A time of 0 or
		// less only cancels.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if(time>0){

			// time is in seconds. The long literal keeps the product from overflowing int.
			long ms = time*1000L;
			// The task runs on the Timer thread, and update changes views, so it is posted to the
			// UI thread.
			TimerTask task = new TimerTask() {
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							update(false);
						}
					});
				}
			};

			timer = new Timer();
			timer.schedule(task, ms);
		}

	}

	/**
	 * Borra la presentación en pantalla del tiempo en el timer. Cancela la tarea asíncoran de apagado del equipo
	 */
	public void clearTimer(){
		if(tvTimer!=null && ivTimerIcon!=null){
			tvTimer.setText("0:00");
			// Hidden with alpha rather than visibility, so the layout keeps its space.
			tvTimer.setAlpha(0f);
			ivTimerIcon.setAlpha(0f);
		}
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}

	void startActivity(Class destination){
		Intent activityIntent = new Intent(this, destination);
		startActivity(activityIntent);
	}

	void stopActivity(){
		// Marked stopped before finishing, so other screens' checks treat this one as not showing.
		stopped = true;
		finishActivity();
	}
}
