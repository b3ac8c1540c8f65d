package app.sybenor.remapp;

import android.app.Fragment;

/**
 * Settings tab with nothing to show yet; SettingActivity only creates it.
 */
public class InfoFragment extends Fragment {
}
