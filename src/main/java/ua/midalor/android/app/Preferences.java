/*
 * Static helpers that read and write long and string values in the app's default shared
 * preferences. Every helper accepts a null context: reads then return the given default or the
 * empty string, and writes do nothing. Writes use apply, which updates memory at once and saves to
 * disk in the background.
 */
package ua.midalor.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

    public static long getLong(String key, Context context, long defaultValue) {
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public static void putLong(String key, long value, Context context) {
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static String getString(String key, Context context) {
        if (context != null) {
            // A missing key also reads as the empty string, so callers cannot tell an unset key
            // from a stored empty value.
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        }
        return "";
    }

    public static void putString(String key, String value, Context context) {
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }
}
