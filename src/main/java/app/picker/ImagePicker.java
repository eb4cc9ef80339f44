/*
 * Sharing operations that report their outcome through a LoadCallback, plus the listener that must
 * receive the activity results these shares trigger.
 */
package app.picker;

import share.image.ImageLoader;

public interface ImagePicker {
    public void shareLink(String text, LoadCallback loadCallback);
    public void shareText(String text, String subject, LoadCallback loadCallback);
    public void shareImage(String url, String text, ImageLoader loader, LoadCallback loadCallback);
    // get listener for activity result
    public ActivityResultListener getResultListener();
}
