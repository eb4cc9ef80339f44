/*
 * Contract for share targets: sharing a link, text or a photo reports through a LoadCallback, and
 * getResultHandler supplies a listener for activity results, which may be null.
 */
package share;

import android.net.Uri;

import app.picker.ActivityResultListener;
import app.picker.LoadCallback;

public interface ShareHandler {
    void shareLink(String text, LoadCallback callback);

    void shareText(String text, String subject, LoadCallback callback);

    void sharePhoto(Uri photo, String subject, LoadCallback callback);

    ActivityResultListener getResultHandler();
}
