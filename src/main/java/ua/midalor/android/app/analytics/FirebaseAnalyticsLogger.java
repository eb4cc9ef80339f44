/*
 * Implements the analytics interface with Firebase Analytics for events and screens and Firebase
 * Crashlytics for exceptions, and writes a debug log line for each event and screen. Every event
 * is sent under the single Firebase event name "select_content", with category, action and label
 * as bundle parameters under Russian keys. Screens go through setCurrentScreen, which gets the
 * fragment's simple class name as the screen class for fragment screens and null for activity
 * screens.
 */
package ua.midalor.android.app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseAnalyticsLogger implements AnalyticsLogger {

    private FirebaseAnalytics firebase;

    public FirebaseAnalyticsLogger(Context context) {
        firebase = FirebaseAnalytics.getInstance(context);
    }

    private void setScreen(Activity activity, String screenName, String screenClass) {
        Log.d("AnalyticsLoggerImpl", "Screen analytics " + screenName + " " + activity + "  " + screenClass);
        firebase.setCurrentScreen(activity, screenName, screenClass);
    }

    @Override
    public void logEvent(String category, String action, String label) {
        Log.d("AnalyticsLoggerImpl", " Event analytics " + category + "  " + action + "  " + label);
        Bundle bundle = new Bundle();
        bundle.putString("Категория", category);
        bundle.putString("Действие", action);
        bundle.putString("Метка", label);
        firebase.logEvent("select_content", bundle);
    }

    @Override
    public void logScreen(Activity activity, String screenName) {
        setScreen(activity, screenName, null);
    }

    @Override
    public void logFragmentScreen(Fragment screen, String screenName) {
        setScreen(screen.getActivity(), screenName, screen.getClass().getSimpleName());
    }

    @Override
    public void logException(Exception e) {
        // Recorded as a non-fatal report; the exception is not rethrown.
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
