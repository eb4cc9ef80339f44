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

/**
 * mode selects the handler class in createHandler; any unlisted value gets BaseShareHandler.
 */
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

    private boolean needsPermission(int mode) {
        // Only mode 6 can need the fallback; it applies when FacebookShareHandler.canShowPhoto()
        // is false.
        return mode == 6 && !FacebookShareHandler.canShowPhoto();
    }

    private void pickFromHandler(int mode, ImageLoader imageLoader, String path, final String text, final LoadCallback loadCallback) {
        imageLoader.loadImage(path, new ImageLoader.Callback() {
            @Override
            public void onSuccess(Uri imageUri) {
                // The text is shared with the image only after loading succeeds; load errors go
                // directly to loadCallback.
                handler.sharePhoto(imageUri, text, loadCallback);
            }

            @Override
            public void onError(LoadCallback.ErrorType type) {
                loadCallback.onError(type);
            }
        });
    }

    private void fallbackPick(int mode, String path, String text, LoadCallback loadCallback) {
        // Shares the file path as text instead of the image; no other mode reaches here, because
        // needsPermission only accepts mode 6.
        if (mode == 6) {
            handler.shareText(path, text, loadCallback);
        }
    }


    @Override
    public void open(String path, LoadCallback loadCallback) {
        // If the activity is finishing, nothing is shared and loadCallback is not called.
        if (activity != null && !activity.isFinishing()) {
            handler.shareLink(path, loadCallback);
        }
    }

    @Override
    public void openWithParam(String name, String password, LoadCallback loadCallback) {
        if (activity != null && !activity.isFinishing()) {
            handler.shareText(name, password, loadCallback);
        }
    }

    @Override
    public ActivityResultListener getResultListener() {
        // The handler of every share of this picker, images included, so their results reach it.
        return handler.getResultHandler();
    }

    @Override
    public void openWithResult(String file, String text, ImageLoader loader, LoadCallback loadCallback) {
        if (activity != null && !activity.isFinishing()) {
            if (needsPermission(mode)) {
                fallbackPick(mode, file, text, loadCallback);
            } else {
                pickFromHandler(mode, loader, file, text, loadCallback);
            }
        }
    }
}
