/*
 * Checks through GoogleApiAvailability whether Google Play services can be used on the device.
 * showErrorDialog also prompts the user when the problem is one the user can resolve. The prompt's
 * negative button runs the caller's listener. Both methods catch every exception, print its stack
 * trace and report the services as unavailable.
 */
package app.services;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import ua.midalor.android.R;

public class PlayServicesUtils {

    /**
     * Returns true only when the check reports SUCCESS. Any exception also gives false.
     */
    public static boolean showErrorDialog(Activity activity, int requestCode, DialogInterface.OnClickListener dismissClick) {
        boolean isAvailable = false;
        try {
            GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
            // requestCode is only passed on to getErrorDialog, which uses it when it starts the
            // resolution for a result in the activity.
            int resultCode = instance.isGooglePlayServicesAvailable(activity);
            if (resultCode == ConnectionResult.SUCCESS) {
                isAvailable = true;
            }
            // The explanatory dialog appears only for errors the user can resolve. Its positive
            // button shows Play services' own error dialog for requestCode.
            if (!isAvailable && instance.isUserResolvableError(resultCode)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.message_dialog_google_play_services);
                builder.setPositiveButton(R.string.google_play_services_positive_check, (dialogInterface, i) -> instance.getErrorDialog(activity, resultCode, requestCode).show());
                // The caller's listener runs on the negative button, and a null listener just
                // closes the dialog.
                builder.setNegativeButton(R.string.google_map_install_act_negative, dismissClick);
                builder.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * The same check with no UI, so any Context works, not only an Activity.
     */
    public static boolean isAvailable(Context context) {
        boolean isAvailable = false;
        try {
            GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
            if (instance.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                isAvailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }
}
