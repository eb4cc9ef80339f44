/*
 * Restricts the base text and media intents to the WhatsApp package and keeps the base chooser, so
 * the base resolve checks report APP_ERROR when WhatsApp cannot handle the intent.
 */
package share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class WhatsAppShareHandler extends BaseShareHandler {
    public WhatsAppShareHandler(Activity activity) {
        super(activity);
    }

    @Override
    protected Intent buildMediaIntent(String mime, Uri uri, String caption) {
        Intent intent = super.buildMediaIntent(mime, uri, caption);
        intent.setPackage("com.whatsapp");
        return intent;
    }

    @Override
    protected Intent buildTextIntent(String text) {
        Intent intent = super.buildTextIntent(text);
        intent.setPackage("com.whatsapp");
        return intent;
    }
}
