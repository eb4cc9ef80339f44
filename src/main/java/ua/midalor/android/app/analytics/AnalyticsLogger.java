/*
 * Interface the app logs analytics through: custom events given as category, action and label,
 * screens shown by an activity or a fragment, and caught exceptions.
 */
package ua.midalor.android.app.analytics;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public interface AnalyticsLogger {
    void logEvent(String category, String action, String label);

    void logScreen(Activity activity, String screenName);

    void logFragmentScreen(Fragment screen, String screenName);

    void logException(Exception e);
}
