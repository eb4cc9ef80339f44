package app.picker;

public interface LoadCallback {

    /**
     * Passed to onError to tell data, loading and application failures apart.
     */
    enum ErrorType { DATA_ERROR, LOADING_ERROR, APP_ERROR }

    /** The user cancelled the share. */
    void onCancel();
    void onFinish();
    void onError(ErrorType type);
}
