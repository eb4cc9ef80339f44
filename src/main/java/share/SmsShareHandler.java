/*
 * Routes shares to SMS apps. Text is sent as an ACTION_VIEW sms: intent with the body in the
 * sms_body extra. Photos keep the base ACTION_SEND intent, and from KitKat on they are pinned to
 * the default SMS app. The base chooser still wraps both kinds of intent.
 */
package share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

public class SmsShareHandler extends BaseShareHandler {

    public SmsShareHandler(Activity activity) {
        super(activity);
    }

    @Override
    protected Intent buildMediaIntent(String mime, Uri uri, String caption) {
        Intent intent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = super.buildMediaIntent(mime, uri, caption);
            applySmsPackage(intent);
        } else {
            intent = super.buildMediaIntent(mime, uri, caption);
        }

        return intent;
    }

    @Override
    protected Intent buildTextIntent(String text) {
        // Text skips the base ACTION_SEND intent completely, so no text/plain type or EXTRA_TEXT
        // is set.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        intent.putExtra("sms_body", text);
        return intent;
    }

    /**
     * When no default SMS package is known, setType replaces the image MIME type with the MMS/SMS
     * directory type. The only caller runs on KitKat or later, so this branch is reached only when
     * getDefaultSmsPackage returns null.
     */
    private Intent applySmsPackage(Intent sendIntent) {
        String defaultPackage;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultPackage = Telephony.Sms.getDefaultSmsPackage(getActivity());
        } else {
            defaultPackage = null;
        }

        if (defaultPackage != null) {
            sendIntent.setPackage(defaultPackage);
        } else {
            sendIntent.setType("vnd.android-dir/mms-sms");
        }

        return sendIntent;
    }
}
