/*
 * Hosts DemoFragment in the fragment layout on creation, and closes with a slide to the right when
 * the back icon is tapped.
 */
package app.sybenor.remapp;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Demo screen, opened from the advanced screen's demo icon: it shows DemoFragment until left.
 */
public class DemoActivity extends ActivityHelper implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo);

		fragmentLayout = (LinearLayout) findViewById(R.id.fragmentLayout);
		findViewById(R.id.iv_back).setOnClickListener(this);

		getFragmentManager().beginTransaction().add(fragmentLayout.getId(), new DemoFragment(), "").commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
			// The transition override follows finish so the screen leaves with these slide
			// animations rather than the default ones.
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}
}
