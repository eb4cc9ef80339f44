/*
 * Narrows the base handler's text and media intents to the Gmail package, and switches to the
 * stock email package when Gmail cannot resolve the intent.
 */
package share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class GmailShareHandler extends BaseShareHandler {
    public GmailShareHandler(Activity activity) {
        super(activity);
    }

    @Override
    protected Intent buildMediaIntent(String mime, Uri uri, String caption) {
        Intent intent = super.buildMediaIntent(mime, uri, caption);
        preferGmailPackage(intent);
        return intent;
    }

    @Override
    protected Intent buildTextIntent(String text) {
        Intent intent = super.buildTextIntent(text);
        preferGmailPackage(intent);
        return intent;
    }

    /**
     * resolveActivity returns null when no activity in the set package handles the intent. The
     * fallback package is set without checking whether it resolves.
     */
    private Intent preferGmailPackage(Intent intent) {
        intent.setPackage("com.google.android.gm");
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            intent.setPackage("com.android.email");
        }
        return intent;
    }
}
