/*
 * Advanced settings screen with a row of icon tabs. The battery, fails and components icons swap
 * the matching fragment into fragmentLayout through selectFragment. The demo icon opens
 * DemoActivity instead, and the back icon closes the screen with a slide animation. initUI runs on
 * creation and again on each resume, and it selects the battery tab each time.
 */
package app.sybenor.remapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdvancedActivity extends ActivityHelper implements View.OnClickListener {


	static private AdvancedActivity _instance = null;

	BatteryFragment battery;
	FailsFragment fails;
	ComponentsFragment components;
	DemoFragment demo;
	
	//ImageViews
	ImageView ivDemo,ivBattery,ivFails,ivComponents,ivBack;
	ImageView powerSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		battery = new BatteryFragment();
		fails = new FailsFragment();
		components = new ComponentsFragment();
		demo = new DemoFragment();

		setContentView(R.layout.activity_advanced);

		initUI();
	}

	static public AdvancedActivity instance() {
		return _instance;
	}

	void initUI(){

		powerSwitch = (ImageView)findViewById(R.id.powerSwitch);
		// The power switch from the shared layout is hidden, and a click on it does nothing
		// because onClick has no case for its id.
		powerSwitch.setVisibility(View.INVISIBLE);

		// This must be found before onClick(ivBattery) below, because selectFragment adds
		// fragments into this layout's id.
		fragmentLayout = (LinearLayout)findViewById(R.id.fragmentLayout);

		//ImageViews
		ivDemo = (ImageView) findViewById(R.id.iv_demo);
		ivBattery = (ImageView) findViewById(R.id.iv_battery);
		ivFails = (ImageView) findViewById(R.id.iv_fails);
		ivComponents = (ImageView) findViewById(R.id.iv_components);
		ivBack = (ImageView) findViewById(R.id.iv_back);

		// Setting this lets the inherited update() show the outside temperature on this screen.
		tvTemperatureIndicator = (TextView)findViewById(R.id.tv_temperature_indicator);

		//Listeners
		powerSwitch.setOnClickListener(this);
		ivDemo.setOnClickListener(this);
		ivBattery.setOnClickListener(this);
		ivFails.setOnClickListener(this);
		ivComponents.setOnClickListener(this);
		ivBack.setOnClickListener(this);

		// This also returns the screen to the battery tab after each resume. If battery is already
		// the shown fragment, selectFragment returns without changing anything.
		onClick(ivBattery);

		_instance = this;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){

		case R.id.iv_demo:
			Intent demoIntent = new Intent(this,DemoActivity.class);
			startActivity(demoIntent);
			break;
			
		case R.id.iv_battery:
			selectFragment(battery, ivBattery, R.drawable.ic_battery_focuse, R.drawable.ic_battery);
			break;

		case R.id.iv_fails:
			selectFragment(fails, ivFails, R.drawable.ic_life_focus, R.drawable.ic_life);
			break;

		case R.id.iv_components:
			selectFragment(components, ivComponents, R.drawable.ic_components_focus, R.drawable.ic_components);
			break;

		case R.id.iv_back:
			this.finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;

		}

	}



	// Go back to Main activity
	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

	@Override
	protected void onResume(){

		super.onResume();
		initUI();
	}

}
