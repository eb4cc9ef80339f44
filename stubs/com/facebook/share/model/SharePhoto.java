// Stand-in for the Facebook SDK, a sign-in and sharing service: a photo with a caption.
package com.facebook.share.model;

import android.net.Uri;

public class SharePhoto {
    private Uri imageUrl;
    private String caption;

    public Uri getImageUrl() {
        return imageUrl;
    }

    public String getCaption() {
        return caption;
    }

    public static class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setImageUrl(Uri url) {
            photo.imageUrl = url;
            return this;
        }

        public Builder setCaption(String caption) {
            photo.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return photo;
        }
    }
}
