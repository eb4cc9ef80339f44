/*
 * Pins the base intents to the Viber package and skips the chooser, so the intent is checked and
 * started directly.
 */
package share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ViberShareHandler extends BaseShareHandler {

    public ViberShareHandler(Activity activity) {
        super(activity);
    }

    /**
     * Unlike the base intent, this one carries no EXTRA_SUBJECT, so the caption is not sent.
     */
    @Override
    protected Intent buildMediaIntent(String mime, Uri uri, String caption) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(mime)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setPackage("com.viber.voip");

        return intent;
    }

    @Override
    protected Intent buildTextIntent(String text) {
        Intent intent = super.buildTextIntent(text);
        intent.setPackage("com.viber.voip");
        return intent;
    }

    /**
     * Returning the intent itself makes the base resolve checks test Viber directly, and APP_ERROR
     * is reported when Viber cannot handle it.
     */
    @Override
    protected Intent createChooser(Intent intent) {
        return intent;
    }

}
