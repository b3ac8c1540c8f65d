/*
 * Settings screen with an icon bar. The config, restore and brightness icons each pass their
 * fragment and a focused and a normal drawable to selectFragment, and the config fragment is
 * selected when the screen opens. The advanced icon opens AdvancedAuthActivity, and the back icon
 * finishes with a slide animation. A static reference to the most recently created or resumed
 * instance is exposed through instance().
 */
package app.sybenor.remapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class SettingActivity extends ActivityHelper implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    ImageView ivRestore;
    ImageView ivConfig;
    ImageView ivInfo;
    ImageView ivAdvanced;
    ImageView ivBack;
    ImageView ivBrightness;

    InfoFragment info;
    BrightnessFragment brightness;
    ConfigFragment config;
    RestoreFragment restore;

    /**
     * Returns null until a SettingActivity has run onCreate. This class never resets it.
     */
    private static SettingActivity _instance = null;
    
	 @Override
	 protected void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);	
		 setContentView(R.layout.activity_setting);
        // Called before _instance is set, so instance() does not yet return this screen while the
        // UI is being built.
        initUI();
		 _instance = this;
	 }

    public static SettingActivity instance(){
        return _instance;
    }

    /**
     * All four fragments are created here, before the initial onClick(ivConfig) that needs config
     * and ivConfig.
     */
    void initUI(){

        brightness = new BrightnessFragment();
        info = new InfoFragment();
        config = new ConfigFragment();
        restore = new RestoreFragment();

        // fragmentLayout and tvTemperatureIndicator are not declared in this class, so they are
        // fields inherited from ActivityHelper.
        fragmentLayout = (LinearLayout) findViewById(R.id.fragmentLayout);

        Switch powerSwitch = (Switch) findViewById(R.id.powerSwitch);
        // Set before the listeners are attached, so this initial check does not call
        // onCheckedChanged.
        powerSwitch.setChecked(true);
        powerSwitch.setVisibility(View.INVISIBLE);

        ivAdvanced = (ImageView) findViewById(R.id.iv_advanced);
        ivConfig = (ImageView) findViewById(R.id.iv_config);
        ivRestore = (ImageView) findViewById(R.id.iv_restore);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBrightness = (ImageView) findViewById(R.id.iv_brightness);

        tvTemperatureIndicator = (TextView) findViewById(R.id.tv_temperature_indicator);

        powerSwitch.setOnClickListener(this);
        powerSwitch.setOnCheckedChangeListener(this);

        ivAdvanced.setOnClickListener(this);
        ivConfig.setOnClickListener(this);
        ivRestore.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivBrightness.setOnClickListener(this);

        // init
        onClick(ivConfig);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Ids not listed here do nothing.
        switch (v.getId()){
            case R.id.powerSwitch:
                onBackPressed();
                exitApplication();
                break;

            case R.id.iv_config:
                // The focused drawable is passed before the normal one; the restore and brightness
                // cases keep the same order.
                selectFragment(config, ivConfig, R.drawable.ic_gui_focus, R.drawable.ic_gui);
                break;

            case R.id.iv_restore:
                selectFragment(restore, ivRestore, R.drawable.ic_restore_focus, R.drawable.ic_restore);
                break;

            case R.id.iv_brightness:
                selectFragment(brightness, ivBrightness, R.drawable.ic_brightness_focus, R.drawable.ic_brightness);
                break;

            case R.id.iv_advanced:
               Intent activityIntent = new Intent(this, AdvancedAuthActivity.class);
               startActivity(activityIntent);
                break;

            case R.id.iv_back:
                // overridePendingTransition runs after finish so that the exit uses the
                // slide-out-right animation.
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the power switch finishes this screen through onBackPressed.
        switch (buttonView.getId()){
            case R.id.powerSwitch:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called before the default back handling.
        finish();
        super.onBackPressed();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the static reference whenever this screen comes back to the front.
        _instance = this;
    }
}
