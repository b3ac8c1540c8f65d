/*
 * Compound view that inflates view_battery_status into itself when it is built from XML
 * attributes.
 */
package app.sybenor.remapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Small view representing the battery status
 */
public class BatteryStatusView extends LinearLayout {

	public BatteryStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.view_battery_status, this);

	}
}
