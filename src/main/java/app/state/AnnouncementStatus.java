package app.state;

/**
 * AnnouncementViewModel posts messageRes 0 with visible and retryable false when there is no JSON.
 */
public class AnnouncementStatus {

    private int messageRes;

    private boolean visible;
    private boolean retryable;

    public AnnouncementStatus(int messageRes, boolean visible, boolean retryable) {
        this.messageRes = messageRes;
        this.visible = visible;
        this.retryable = retryable;
    }

    public  int getMessageRes() {
        return messageRes;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getMessageId() {
        return getMessageRes();
    }

    /**
     * True for a network error, which the panel offers to retry.
     */
    public boolean isRetryAvailable() {
        return isVisible();
    }

    /**
     * True when a stored response exists, which a retry shows.
     */
    public boolean isCacheAvailable() {
        return isRetryable();
    }
}
