/*
 * Contract for turning an image name into a Uri that can be shared, with the result given to
 * Callback as either a Uri or an error type.
 */
package share.image;

import android.net.Uri;

import app.picker.LoadCallback;

public interface ImageLoader {
    void loadImage(String name, Callback callback);

    interface Callback {
        void onSuccess(Uri shareUri);

        void onError(LoadCallback.ErrorType error);
    }
}
