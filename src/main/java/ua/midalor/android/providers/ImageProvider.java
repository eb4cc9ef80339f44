package ua.midalor.android.providers;

import android.content.Context;

import androidx.core.content.FileProvider;

import java.io.File;

import app.data.remote.FileUtils;

/**
 * Hands the images downloaded for sharing to other apps as content Uris. The images lie in
 * "images" under getStorageDir, which res/xml/provider_paths.xml names.
 */
public class ImageProvider extends FileProvider {

    public static File getStorageDir(Context context) {
        return FileUtils.getStorageDir(context);
    }
}
