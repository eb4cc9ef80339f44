/*
 * Contract for loaders run by start() that report failure to an ErrorCallback tied to a chosen
 * Looper.
 */
package app.loader.net;

import android.os.Looper;

public interface ResultLoader<Response> {

	interface SuccessCallback<Result> {
		void onSuccess(Result result);
	}

	interface ErrorCallback {
		void onError(Throwable ex);
	}

	ResultLoader<Response> setErrorCallback(ErrorCallback callback,
			Looper looper);

	void start();
}
