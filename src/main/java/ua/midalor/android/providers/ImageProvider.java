package ua.midalor.android.providers;

import androidx.core.content.FileProvider;

/**
 * Hands the images downloaded for sharing to other apps as content Uris. The images lie in
 * "images" under app.data.remote.FileUtils.getStorageDir, which res/xml/provider_paths.xml names.
 */
public class ImageProvider extends FileProvider {
}
