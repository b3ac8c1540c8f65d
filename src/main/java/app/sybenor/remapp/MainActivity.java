/*
 * Hosts the main screen: a power toggle, a settings link and four tab icons that swap the
 * temperature, timer, mode and light fragments through selectFragment. On creation it restores the
 * selected mode and temperature unit from preferences, requests battery and mode values from the
 * unit, builds the fragments and opens the temperature tab. Turning power on shows a wait dialog
 * and sends the command after a short delay. Turning it off first asks for confirmation through
 * WarningDialog and sends the command only when that returns RESULT_OK.
 */
package app.sybenor.remapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainActivity extends ActivityHelper implements View.OnClickListener {
	enum FragmentType {
		TEMPERATURE_FRAGMENT, TIMER_FRAGMENT, MODE_FRAGMENT, LIGHT_FRAGMENT,
	}

    private TemperatureFragment temperature;
    private TimerFragment timer;
    private LightFragment light;
    private ModeFragment mode;

	/**
	 * Set by the tab clicks in onClick and read by selectedTemperatureFragment().
	 */
	private FragmentType fragmentType = FragmentType.TEMPERATURE_FRAGMENT;
	public static final int WARNING_DIALOG_ACTIVITY = 1;
	/**
	 * Starts true, so the first tap on the switch counts as power off and opens the warning
	 * dialog.
	 */
	private boolean powerSwitchIsChecked = true;
    private ImageView ivSetting, ivTimer, ivMode, ivLight, ivBlower, powerSwitch;
	private static MainActivity _instance = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Status.storeSelectedMode(Protocol.modeFromString(Preferences.getPreference(this, "SelectedMode")));

        String temperatureMode = Preferences.getPreference(this, "TemperatureMode").toLowerCase();
        // Celsius is chosen when the stored value matches case-insensitively or is empty:
        // "Celsius" and "" give true, "fahrenheit" gives false.
        Status.storeTemperatureMode(temperatureMode.equals("celsius") || temperatureMode.isEmpty());

		Command.getBattery1();
		Command.getBattery2();
		Command.getMode();

        temperature = new TemperatureFragment();
        light       = new LightFragment();
        mode        = new ModeFragment();
        // The timer fragment is built only when none exists, while the other three are created
        // anew on each onCreate.
        if (timer == null)
            timer = new TimerFragment();

		// The layout must be set before initUI(), whose findViewById lookups depend on it.
		setContentView(R.layout.activity_main);

		initUI();
		setTemperatureFragment();
		_instance = this;
	}

    public static MainActivity instance() {
        return _instance;
    }

    void initUI() {
		// fragmentLayout, the temperature indicator and the timer views are fields inherited from
		// ActivityHelper.
		fragmentLayout = (LinearLayout) findViewById(R.id.fragmentLayout);
		powerSwitch = (ImageView) findViewById(R.id.powerSwitch);
		ivSetting = (ImageView) findViewById(R.id.iv_setting);
		ivTimer = (ImageView) findViewById(R.id.iv_timer);
		ivMode = (ImageView) findViewById(R.id.iv_mode);
		ivLight = (ImageView) findViewById(R.id.iv_light);
		ivBlower = (ImageView) findViewById(R.id.iv_blower);
		tvTemperatureIndicator = (TextView) findViewById(R.id.tv_temperature_indicator);
		tvTimer = (TextView) findViewById(R.id.tv_timer);
		ivTimerIcon = (ImageView) findViewById(R.id.iv_timericon);

		powerSwitch.setOnClickListener(this);
		ivSetting.setOnClickListener(this);
		ivTimer.setOnClickListener(this);
		ivMode.setOnClickListener(this);
		ivLight.setOnClickListener(this);
		ivBlower.setOnClickListener(this);
	}

    @Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.powerSwitch: {
			// The flag flips before the outcome is known; onActivityResult flips it back if the
			// power-off is not confirmed.
			powerSwitchIsChecked = !powerSwitchIsChecked;

			if (powerSwitchIsChecked)  {
                waitDialog = WaitDialog.getWaitDialog(this);
                waitDialog.show();
				// The power-on command is posted 300 ms later, after the wait dialog has been
				// shown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Command.setPowerOn();
					}
				}, 300);
			} else {
                new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent warningDialogIntent = new Intent(MainActivity.this, WarningDialog.class);
						startActivityForResult(warningDialogIntent, WARNING_DIALOG_ACTIVITY);
					}
				}, 300);
			}
			break;
		}
		case R.id.iv_setting: {
			Intent settingIntent = new Intent(getApplicationContext(), SettingActivity.class);
			startActivity(settingIntent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		}
		case R.id.iv_timer: {
			this.fragmentType = FragmentType.TIMER_FRAGMENT;
			selectFragment(timer, ivTimer, R.drawable.ic_timer_focus, R.drawable.ic_timer);			
			break;
		}
		case R.id.iv_mode: {
			this.fragmentType = FragmentType.MODE_FRAGMENT;
			selectFragment(mode, ivMode, R.drawable.ic_mode_focus, R.drawable.ic_mode);
			break;
		}
		case R.id.iv_light: {
			this.fragmentType = FragmentType.LIGHT_FRAGMENT;
            selectFragment(light, ivLight, R.drawable.ic_new_led_focus, R.drawable.ic_new_led);
			break;
		}
		case R.id.iv_blower: {
			this.fragmentType = FragmentType.TEMPERATURE_FRAGMENT;
			selectFragment(temperature, ivBlower, R.drawable.ic_blower_focus, R.drawable.ic_blower);
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == WARNING_DIALOG_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				waitDialog = WaitDialog.getWaitDialog(this);
				waitDialog.show();
				Command.setPowerOff();
			} else {
				// Confirmation was declined, so the flag is restored to its earlier value.
				this.powerSwitchIsChecked = !this.powerSwitchIsChecked;
			}
		}
	}

	/**
	 * Goes through onClick so fragmentType and the tab icon change exactly as on a real tap.
	 */
	public void setTemperatureFragment() {
        // simulate click on blower button
        onClick(ivBlower);
	}

	@Override
	public void update() {
		super.update();
	}

	@Override
	protected void onResume() {
		super.onResume();
		_instance = this;
	}
	
	public boolean selectedTemperatureFragment() {
		return fragmentType == FragmentType.TEMPERATURE_FRAGMENT;
	}
	
	/**
	 * Shows the temperature fragment but leaves fragmentType as it was.
	 */
	public void setHome() {
         selectFragment(temperature, ivBlower, R.drawable.ic_blower_focus, R.drawable.ic_blower);
	}
}
