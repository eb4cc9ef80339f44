/*
 * Shares links and photos through the Facebook SDK ShareDialog instead of Android intents. The
 * constructor creates one CallbackManager, and every dialog registers its callback with it. The
 * outcome reaches the LoadCallback only after the host forwards activity results through the
 * listener from getResultHandler, which hands them to that manager. Success maps to onFinish,
 * cancel maps to onCancel, and any SDK error maps to APP_ERROR.
 */
package share;

import android.app.Activity;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import app.picker.ActivityResultListener;
import app.picker.LoadCallback;

import ua.midalor.android.R;

public class FacebookShareHandler implements ShareHandler {
    private CallbackManager callbackManager;
    private Activity activity;

    public FacebookShareHandler(Activity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Static, so callers can check whether a photo share dialog can be shown before they create a
     * handler.
     */
    public static boolean canShowPhoto() {
        return ShareDialog.canShow(SharePhotoContent.class);
    }

    private void shareLinkInternal(Activity activity, String link, String text, final LoadCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The link string is parsed into the content URL, and the text becomes the quote shown
        // with it.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setQuote(text)
                .build();

        showShareDialog(activity, content, callback);
    }

    private void sharePhotoInternal(Activity activity, Uri photo, String caption, final LoadCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The photo Uri is set as the image URL together with its caption, then wrapped as the
        // single photo of the content.
        SharePhoto image = new SharePhoto.Builder()
                .setImageUrl(photo)
                .setCaption(caption)
                .build();

        ShareContent content = new SharePhotoContent.Builder()
                .addPhoto(image)
                .build();

        showShareDialog(activity, content, callback);
    }

    /**
     * Each call builds a new dialog and registers a fresh callback with the shared callbackManager
     * under request code 12345.
     */
    private void showShareDialog(final Activity activity, ShareContent content, final LoadCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onFinish();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(LoadCallback.ErrorType.APP_ERROR);
            }

        }, 12345);

        shareDialog.show(content);
    }

    @Override
    public void shareLink(String text, LoadCallback callback) {
        // The shared URL is always the contacts_url_atb string resource, and the argument only
        // supplies the quote.
        shareLinkInternal(activity, activity.getString(R.string.contacts_url_atb), text, callback);
    }

    @Override
    public void shareText(String text, String subject, LoadCallback callback) {
        // Here the text argument is parsed as the content URL, and the subject becomes the quote.
        shareLinkInternal(activity, text, subject, callback);
    }

    @Override
    public ActivityResultListener getResultHandler() {
        // Forwards each activity result to callbackManager, which is what triggers the dialog
        // callbacks registered above.
        return (requestCode, resultCode, data) -> callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void sharePhoto(Uri photo, String caption, LoadCallback callback) {
        sharePhotoInternal(activity, photo, caption, callback);
    }
}
