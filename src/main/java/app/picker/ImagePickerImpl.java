/*
 * Routes share requests to one ShareHandler, chosen from an integer mode when the picker is built.
 * Link and text shares go straight to that handler. Image shares first pass through an
 * ImageLoader, which turns a url into a Uri before the handler shares the photo. In mode 6, when
 * FacebookShareHandler.canShowPhoto() is false, the image url is shared as text instead. A share
 * is skipped, without calling its callback, when the activity is null or finishing.
 */
package app.picker;

import android.app.Activity;
import android.net.Uri;

import share.image.ImageLoader;
import share.BaseShareHandler;
import share.FacebookShareHandler;
import share.GmailShareHandler;
import share.ShareHandler;
import share.SmsShareHandler;
import share.ViberShareHandler;
import share.WhatsAppShareHandler;

public class ImagePickerImpl implements ImagePicker {

    private Activity activity;
    private ShareHandler handler;
    private int mode;

    public ImagePickerImpl(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        // Built once and used for links, text, images and activity results.
        handler = createHandler(mode);
    }

    /**
     * Mode 6 gives Facebook, 0 WhatsApp, 1 Viber, 2 SMS and 3 Gmail; any other value, such as 4 or
     * -1, gives BaseShareHandler.
     */
    private ShareHandler createHandler(int mode) {
        switch (mode) {
            case 6:
                return new FacebookShareHandler(activity);
            case 0:
                return new WhatsAppShareHandler(activity);
            case 1:
                return new ViberShareHandler(activity);
            case 2:
                return new SmsShareHandler(activity);
            case 3:
                return new GmailShareHandler(activity);
            default:
                return new BaseShareHandler(activity);
        }
    }

    /**
     * True only in mode 6 when the Facebook handler reports it cannot show a photo; it is checked
     * on each shareImage call, not once at construction.
     */
    private boolean needsTextFallback(int mode) {
        return mode == 6 && !FacebookShareHandler.canShowPhoto();
    }

    private void shareLoadedImage(int mode, ImageLoader imageLoader, String url, final String text, final LoadCallback loadCallback) {
        // The photo is shared only after the loader reports success with a Uri; a load error goes
        // straight to the caller's callback without reaching the handler.
        imageLoader.loadImage(url, new ImageLoader.Callback() {
            @Override
            public void onSuccess(Uri imageUri) {
                handler.sharePhoto(imageUri, text, loadCallback);
            }

            @Override
            public void onError(LoadCallback.ErrorType type) {
                loadCallback.onError(type);
            }
        });
    }

    private void shareUrlAsText(int mode, String url, String text, LoadCallback loadCallback) {
        // Shares the image url as text instead of the image; no other mode reaches here, because
        // needsTextFallback only accepts mode 6.
        if (mode == 6) {
            // The url is passed as the share text and the caller's text as the subject.
            handler.shareText(url, text, loadCallback);
        }
    }


    @Override
    public void shareLink(String text, LoadCallback loadCallback) {
        if (activity != null && !activity.isFinishing()) {
            handler.shareLink(text, loadCallback);
        }
    }

    @Override
    public void shareText(String text, String subject, LoadCallback loadCallback) {
        if (activity != null && !activity.isFinishing()) {
            handler.shareText(text, subject, loadCallback);
        }
    }

    @Override
    public ActivityResultListener getResultListener() {
        // The handler of every share of this picker, images included, so their results reach it.
        return handler.getResultHandler();
    }

    @Override
    public void shareImage(String url, String text, ImageLoader loader, LoadCallback loadCallback) {
        if (activity != null && !activity.isFinishing()) {
            if (needsTextFallback(mode)) {
                shareUrlAsText(mode, url, text, loadCallback);
            } else {
                shareLoadedImage(mode, loader, url, text, loadCallback);
            }
        }
    }
}
