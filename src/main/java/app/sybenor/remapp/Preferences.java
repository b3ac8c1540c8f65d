package app.sybenor.remapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, kept as strings in its SharedPreferences.
 */
public class Preferences {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("remapp", Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when nothing is stored under the key.
     */
    public static String getPreference(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void setPreference(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }
}
