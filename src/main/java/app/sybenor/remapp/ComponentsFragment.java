/*
 * Shows six running-hour counters. When the fragment resumes it calls Command.getHours, which
 * enqueues one read per counter. update copies the current Status values into the six TextViews;
 * it runs when the root view is tapped and can also be reached from elsewhere through instance().
 */
package app.sybenor.remapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ComponentsFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView and null until the first view is created, so callers of instance() must
     * check for null.
     */
    private static ComponentsFragment _instance = null;

    private TextView machineHours = null;
    private TextView onHours = null;
    private TextView cmp1Hours = null;
    private TextView cmp2Hours = null;
    private TextView blowerHours = null;
    private TextView electroHours = null;

    public static ComponentsFragment instance() {
        return _instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_components, container, false);

        machineHours = (TextView)root.findViewById(R.id.tv_machine_hours);
        onHours = (TextView)root.findViewById(R.id.tv_on_hours);
        cmp1Hours = (TextView)root.findViewById(R.id.tv_cmp1_hours);
        cmp2Hours = (TextView)root.findViewById(R.id.tv_cmp2_hours);
        blowerHours = (TextView)root.findViewById(R.id.tv_blower_hours);
        electroHours = (TextView)root.findViewById(R.id.tv_electro_hours);

        root.setOnClickListener(this);
        // Published only after all six fields are bound, so any update() made through instance()
        // finds them set.
        _instance = this;

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only requests the values; the views change when update runs, not here.
        Command.getHours();
    }

    @Override
    public void onClick(View view) {
        update();
    }

    /**
     * Requires onCreateView to have run first, because it dereferences the bound TextViews.
     */
    public void update() {
        System.out.println("Updating ComponentsFragment");
        System.out.printf("Machine hours: %d\n", Status.machineHours());
        machineHours.setText(String.valueOf(Status.machineHours()));
        onHours.setText(String.valueOf(Status.onHours()));
        cmp1Hours.setText(String.valueOf(Status.cmp1Hours()));
        cmp2Hours.setText(String.valueOf(Status.cmp2Hours()));
        blowerHours.setText(String.valueOf(Status.blowerHours()));
        electroHours.setText(String.valueOf(Status.electroHours()));
    }
}
