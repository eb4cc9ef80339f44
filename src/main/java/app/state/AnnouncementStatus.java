package app.state;

/**
 * AnnouncementViewModel posts messageRes 0 with retryAvailable and cacheAvailable false when there
 * is no JSON.
 */
public class AnnouncementStatus {

    private int messageRes;

    private boolean retryAvailable;
    private boolean cacheAvailable;

    public AnnouncementStatus(int messageRes, boolean retryAvailable, boolean cacheAvailable) {
        this.messageRes = messageRes;
        this.retryAvailable = retryAvailable;
        this.cacheAvailable = cacheAvailable;
    }

    public int getMessageRes() {
        return messageRes;
    }

    /**
     * True when a stored response exists, which a retry shows.
     */
    public boolean isCacheAvailable() {
        return cacheAvailable;
    }

    /**
     * True for a network error, which the panel offers to retry.
     */
    public boolean isRetryAvailable() {
        return retryAvailable;
    }
}
