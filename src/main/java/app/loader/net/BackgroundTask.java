/*
 * Runs a load on a new background-priority thread and routes the outcome. A returned value goes to
 * the subclass's deliverResult, and any thrown Throwable goes to the error callback. The fluent
 * setters store the callbacks and their loopers, and they must be called before start() for the
 * worker thread to use them.
 */
package app.loader.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public abstract class BackgroundTask<Response> implements ResultLoader<Response> {

	private volatile boolean cancelled = false;

	protected ResultLoader.SuccessCallback<Response> callback;

	protected Looper callbackLooper;

	protected ResultLoader.ErrorCallback errorCallback;

	protected Looper errorLooper;

	protected abstract Response loadInBackground() throws Exception;

	protected abstract void deliverResult(final Response result);

	@Override
	public ResultLoader<Response> setErrorCallback(
			ResultLoader.ErrorCallback callback, Looper looper) {
		errorCallback = callback;
		errorLooper = looper;
		return this;
	}

	protected final void execute() {
		try {
			// An exception thrown by deliverResult itself is also caught below and reported as an
			// error.
			deliverResult(loadInBackground());
		} catch (final Throwable ex) {
			notifyError(ex);
		}
	}

	protected void notifyError(final Throwable ex) {

		if (errorCallback == null)
			return;

		if (isCancelled())
			return;

		// When a looper other than the current thread's is given, the error is posted to the main
		// looper and cancellation is checked again when it runs; otherwise onError runs on the
		// calling thread.
		if (errorLooper != null && errorLooper != Looper.myLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (!isCancelled())
						errorCallback.onError(ex);
				}
			});
		} else {
			errorCallback.onError(ex);
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public ResultLoader<Response> setCallback(
			ResultLoader.SuccessCallback<Response> callback, Looper looper) {
		this.callback = callback;
		this.callbackLooper = looper;
		return this;
	}

	@Override
	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				execute();
			}
		}).start();
	}
}
