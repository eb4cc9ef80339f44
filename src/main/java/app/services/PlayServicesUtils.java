package app.services;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import e.a.a.b.d.e_2;

import ua.midalor.android.R;

public class PlayServicesUtils {

    /**
     * Returns true only when the check reports result code 0. Any exception also gives false.
     */
    public static boolean showErrorDialog(Activity activity, int requestCode, DialogInterface.OnClickListener dismissClick) {
        boolean isAvailable = false;
        try {
            e_2 instance = e_2.r();
            int resultCode = instance.i(activity);
            if (resultCode == 0) {
                isAvailable = true;
            }
            // The explanatory dialog appears only for result codes that instance.m accepts. Its
            // positive button shows the dialog from instance.o for requestCode.
            if (!isAvailable && instance.m(resultCode)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
                builder.m(R.string.app_name);
                builder.f(R.string.message_dialog_google_play_services);
                builder.j(R.string.google_play_services_positive_check, (dialogInterface, i) -> instance.o(activity, resultCode, requestCode).show());
                builder.h(R.string.google_map_install_act_negative, dismissClick);
                builder.a().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Same check as showErrorDialog, but with no UI. Exceptions count as unavailable.
     */
    public static boolean isAvailable(Context context) {
        boolean isAvailable = false;
        try {
            e_2 instance = e_2.r();
            if (instance.i(context) == 0) {
                isAvailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }
}
