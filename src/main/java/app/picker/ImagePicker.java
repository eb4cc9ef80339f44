package app.picker;

import share.image.ImageLoader;

/**
 * Shares a link, text, or a loaded image file through a share handler.
 */
public interface ImagePicker {
    public void open(String path, LoadCallback loadCallback);
    public void openWithParam(String path, String text, LoadCallback loadCallback);
    public void openWithResult(String file, String text, ImageLoader loader, LoadCallback loadCallback);
    // get listener for activity result
    public ActivityResultListener getResultListener();
}
