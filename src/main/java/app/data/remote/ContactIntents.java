/*
 * Launches three outside actions from an Activity: dialing a fixed contact number, composing an
 * email to a fixed address with a preset subject, and sharing a text link through a chooser. Every
 * number, address, subject and message comes from string resources. Each method falls back to a
 * short Toast when no app can take the intent. The methods are static, share no state and can be
 * called in any order.
 */
package app.data.remote;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.List;

import ua.midalor.android.R;

public class ContactIntents {
    public static void callPhone(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // The tel resource supplies the scheme prefix and contacts_phone supplies the number, and
        // they are joined into one string, so the scheme and its separator must sit in the tel
        // resource for the URI to parse as a phone number.
        intent.setData(Uri.parse(activity.getResources().getString(R.string.tel) +
                activity.getResources().getString(R.string.contacts_phone)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.app_to_call),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendEmail(Activity activity) {
        // A mailto URI with ACTION_SENDTO limits matches to email apps, and fromParts encodes the
        // address as the scheme-specific part.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", activity.getResources().getString(R.string.contacts_email), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources()
                .getString(R.string.contacts_email_theme));
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getResources()
                    .getString(R.string.send_mail)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.app_to_send_email),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareApp(Activity activity) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.send_app_url));

        Intent chooser = Intent.createChooser(intent, activity.getResources()
                .getString(R.string.contacts_send_app));

        // The package manager is checked before starting, so here the no-app Toast comes from this
        // check rather than from catching an exception as the other two methods do.
        List activities = activity.getPackageManager()
                .queryIntentActivities(chooser, 0);
        boolean isIntentSafe = activities.size() > 0;

        if (isIntentSafe) {
            activity.startActivity(chooser);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.app_to_send_app),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
