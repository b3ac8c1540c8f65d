package app.sybenor.remapp;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Light demonstration: while shown, the inner LEDs step through the light tab's seed colours, the
 * left one first and the right one a step later, and the fragment shows the colour it sent.
 */
public class DemoFragment extends Fragment {

	static final int[] COLORS = {0xffff00ff, 0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff};
	/**
	 * The queue keeps one write of each LED channel type, and a side's three writes have left it
	 * within 4 s (a frame in flight, a pass, then one write a pass). So a step sends one side only,
	 * and the other side's writes of the same types follow a step later.
	 */
	static final long STEP_MILLIS = 5000;

	private final Handler handler = new Handler();
	private View colorView;
	private int next = 0;
	private boolean left = true;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			int color = COLORS[next];
			if (!left)
				next = (next + 1) % COLORS.length;
			int r = (color >> 16) & 0xff;
			int g = (color >> 8) & 0xff;
			int b = color & 0xff;
			Command.setLedColor(true, left, r, g, b);
			left = !left;
			colorView.setBackgroundColor(color);
			handler.postDelayed(this, STEP_MILLIS);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_demo, container, false);
		colorView = view.findViewById(R.id.demo_color);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		handler.post(step);
	}

	@Override
	public void onPause() {
		handler.removeCallbacks(step);
		super.onPause();
	}
}
