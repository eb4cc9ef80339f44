/*
 * Builds ACTION_SEND intents for links, text and photos, wraps them in a chooser titled from a
 * string resource, and starts them with startActivityForResult from the held activity. Subclasses
 * change the target by overriding buildTextIntent, buildMediaIntent or createChooser, and every
 * share method goes through these hooks. Failing to find a handler, or failing to start one, is
 * reported to the LoadCallback as APP_ERROR. Success is never reported here, and getResultHandler
 * returns null, so no result listener is supplied.
 */
package share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.List;

import app.picker.ActivityResultListener;
import app.picker.LoadCallback;

import ua.midalor.android.R;

@SuppressWarnings("WeakerAccess")
public class BaseShareHandler implements ShareHandler {
    private Activity activity;

    public BaseShareHandler(Activity activity) {
        this.activity = activity;
    }

    private String resolveMimeType(Context context, Uri uri) {
        String mimeType = null;

        if (uri == null) {
            return null;
        }

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = context.getContentResolver();
            return cr.getType(uri);
        } else {
            String fileName = uri.getLastPathSegment();
            int extPosition = fileName.lastIndexOf(".");
            // Requiring extPosition > 0 skips names with no dot (-1) and names that start with the
            // dot, such as .nomedia, so both reach the fallback below.
            if (extPosition > 0) {
                String extension = fileName.substring(extPosition + 1);
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }

        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }

        return mimeType;
    }

    /**
     * Asks the package manager which activities can handle the chooser intent. APP_ERROR is
     * reported both when none match and when starting the chooser throws.
     */
    private void launchIntent(Intent intent, LoadCallback callback) {
        Intent chooserIntent = createChooser(intent);
        List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(chooserIntent, 0);
        boolean isIntentSafe = !activities.isEmpty();

        if (isIntentSafe) {
            try {
                activity.startActivityForResult(chooserIntent, 12345);
            } catch (Exception e) {
                callback.onError(LoadCallback.ErrorType.APP_ERROR);
            }
        } else {
            callback.onError(LoadCallback.ErrorType.APP_ERROR);
        }
    }

    @Override
    public void shareLink(String link, LoadCallback callback) {
        // A missing or finishing activity ends the call quietly, and the callback is not invoked
        // at all.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = buildTextIntent(link);
        launchIntent(intent, callback);
    }

    @Override
    public void shareText(String text, String subject, LoadCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The subject is placed before the text with a newline, so subject "Hi" and text "body"
        // send "Hi\nbody". The subject is also set on its own as EXTRA_SUBJECT.
        Intent intent = buildTextIntent(subject + "\n" + text);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        launchIntent(intent, callback);
    }

    @Override
    public void sharePhoto(Uri photo, String caption, LoadCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = buildMediaIntent(resolveMimeType(activity, photo), photo, caption);

        // As in launchIntent, the chooser wrapper is the intent checked and started.
        Intent chooserIntent = createChooser(intent);
        try {
            if (chooserIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(chooserIntent, 12345);
            } else {
                callback.onError(LoadCallback.ErrorType.APP_ERROR);
            }
        } catch (Exception e) {
            callback.onError(LoadCallback.ErrorType.APP_ERROR);
        }
    }

    protected Intent createChooser(Intent intent) {
        return Intent.createChooser(intent, activity.getResources().getString(R.string.app_to_send));
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read a content URI that it could not
     * otherwise open.
     */
    protected Intent buildMediaIntent(String mime, Uri uri, String caption) {
        return new Intent(Intent.ACTION_SEND)
                .setType(mime)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_SUBJECT, caption)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    protected Intent buildTextIntent(String text) {
        return new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
    }

    protected Activity getActivity() {
        return activity;
    }

    /**
     * A null listener means this handler needs no activity results forwarded to it.
     */
    @Override
    public ActivityResultListener getResultHandler() {
        return null;
    }
}
