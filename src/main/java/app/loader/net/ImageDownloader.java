/*
 * Downloads one image URL on a background thread into a file under the app storage's images
 * directory, then hands the file to the success callback. Each run first deletes the plain files
 * already in that directory. It then creates a file named from the elapsed-realtime clock plus an
 * extension taken from the URL, and streams the HTTP body into it. The file is deleted if it is
 * not delivered, whether because there is no callback, the task was cancelled or the download
 * failed.
 */
package app.loader.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import app.data.remote.FileUtils;

public class ImageDownloader extends BackgroundTask<File> {

	private static final String TAG = "d";
	private Context context;
	private URL url;

	public ImageDownloader(Context context, URL url) {
		this.context = context;
		this.url = url;
		Log.i(TAG, url.toString() + ": query address");
	}

	private int copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesTotal = 0;
		while (true) {
			int bytesRead = input.read(buffer);
			// A read of -1 ends the copy. A cancel stops it early and leaves a partial file, which
			// deliverResult then deletes.
			if (bytesRead <= 0)
				break;
			if (isCancelled())
				break;
			output.write(buffer, 0, bytesRead);
			bytesTotal += bytesRead;
		}
		return bytesTotal;
	}

	private File createCacheFile() throws IOException {
		final String fileExt = getFileExtension(url.toString());
		final String fileName = Long.toString(SystemClock.elapsedRealtime())
				+ fileExt;
		final File file = new File(getCacheDir(), fileName);
		final File dir = file.getParentFile();
		if (dir.exists() || dir.mkdirs()) {
			// createNewFile returns false when the name already exists, so an existing file is
			// accepted as well.
			if (file.createNewFile() || file.exists())
				return file;
			throw new IOException("Can't create file " + file);
		}
		throw new IOException("Can't create directory " + dir);
	}

	private void clearCacheDir() {
		File[] files = getCacheDir().listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (!file.isDirectory()) {
				file.delete();
			}
		}
	}

	static void deleteFile(final File file) {
		if (file.delete())
			Log.i(TAG, file.getAbsolutePath() + ": deleted");
	}

	private File getCacheDir() {
		return new File(FileUtils.getStorageDir(context), "images");
	}

	private static String getFileExtension(String urlString) {
		int index = urlString.lastIndexOf('.');
		if (index < 0)
			return ".jpg";
		String ext = urlString.substring(index);
		if (ext.length() == 1 || ext.length() > 5 || !ext.matches("^\\.\\w+$"))
			return ".jpg";
		return ext;
	}

	private int downloadTo(URL url, File file) throws IOException {
		HttpInputStream input = new HttpInputStream(url);
		try {
			// Returning 0 on cancel still hands back the created file, which deliverResult deletes
			// because the task is cancelled.
			if (isCancelled())
				return 0;
			OutputStream output = new FileOutputStream(file);
			try {
				if (isCancelled())
					return 0;
				return copyStream(input, output);
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
	}

	@Override
	protected void deliverResult(final File file) {

		// notify callback if specified
		if (callback == null || isCancelled()) {
			deleteFile(file);
			return;
		}

		final Runnable onSuccess = new Runnable() {
			@Override
			public void run() {
				if (!isCancelled())
					callback.onSuccess(file);
				else
					deleteFile(file);
			}
		};

		if (callbackLooper != null && callbackLooper != Looper.myLooper()) {
			new Handler(Looper.getMainLooper()).post(onSuccess);
		} else {
			callback.onSuccess(file);
		}
	}

	@Override
	protected File loadInBackground() throws Exception {

		File file;
		int bytesTotal = 0;

		clearCacheDir();

		// create cache file
		try {
			file = createCacheFile();
			Log.i(TAG, file.getAbsolutePath() + ": cache file");
		} catch (IOException ex) {
			throw ex;
		}

		// download to cache file
		try {
			bytesTotal = downloadTo(url, file);
			Log.i(TAG, String.format("%s: %d bytes", file.getAbsolutePath(),
					bytesTotal));
		} catch (IOException ex) {
			deleteFile(file);
			throw ex;
		}

		return file;
	}
}
