// Stand-in for the Facebook SDK, a sign-in and sharing service: hands the content to the Facebook
// app by an intent for result; the CallbackManager answers from that result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

/**
 * Unlike the SDK's dialog, which can fall back to a web dialog for links when the Facebook app is
 * absent, this stub only sends an ACTION_SEND intent to that app and reports a missing app through
 * onError; for photo content, only the first photo is sent.
 */
public class ShareDialog {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;
    private int requestCode;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Links can always be shared; photos need the Facebook app.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        if (ShareLinkContent.class.equals(contentType)) {
            return true;
        }
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback, int requestCode) {
        this.callback = callback;
        this.requestCode = requestCode;
        callbackManager.registerCallback(requestCode, callback);
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_PACKAGE);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, link.getQuote() + "\n" + link.getContentUrl());
        } else {
            SharePhoto photo = ((SharePhotoContent) content).getPhotos().get(0);
            intent.setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, photo.getImageUrl())
                    .putExtra(Intent.EXTRA_TEXT, photo.getCaption())
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            if (callback != null) {
                callback.onError(new FacebookException("The Facebook app is not installed"));
            }
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
