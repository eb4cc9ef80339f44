/*
 * Parses the given name as a URL, downloads it with ImageDownloader, and converts the downloaded
 * file into a Uri that can be handed to other apps. The callback from the latest loadImage call is
 * kept in a field. Both download callbacks are delivered on the main looper and read that field
 * when the download ends.
 */
package share.image;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import app.loader.net.ImageDownloader;
import app.loader.net.ResultLoader;
import app.picker.LoadCallback;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import ua.midalor.android.R;
import ua.midalor.android.providers.ImageProvider;

public class UrlImageLoader implements ImageLoader {
    private Context context;
    private Callback callback;

    public UrlImageLoader(Context context) {
        this.context = context;
    }

    private Uri toShareUri(File file) {
        Uri result;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !file.getAbsolutePath().startsWith(Environment.getDataDirectory().getAbsolutePath())) {
            result = Uri.fromFile(file);
        } else {
            result = ImageProvider.getUriForFile(context, context.getString(R.string.provider_share), file);
        }

        return result;
    }

    private void downloadImage(URL url) {
        ImageDownloader loader = new ImageDownloader(context, url);
        loader.setCallback(new ResultLoader.SuccessCallback<File>() {
            @Override
            public void onSuccess(File file) {
                Uri shareUri = toShareUri(file);
                callback.onSuccess(shareUri);
            }
        }, Looper.getMainLooper());

        loader.setErrorCallback(new ResultLoader.ErrorCallback() {
            @Override
            public void onError(Throwable e) {
                callback.onError(LoadCallback.ErrorType.LOADING_ERROR);
            }
        }, Looper.getMainLooper());

        loader.start();
    }

    @Override
    public void loadImage(String name, Callback callback) {
        this.callback = callback;

        URL url;

        try {
            url = new URL(name);
        } catch (MalformedURLException e) {
            // A malformed name yields DATA_ERROR, which is kept apart from the LOADING_ERROR of a
            // failed download, and no download starts.
            callback.onError(LoadCallback.ErrorType.DATA_ERROR);
            return;
        }

        downloadImage(url);
    }

}
