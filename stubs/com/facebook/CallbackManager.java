// Stand-in for the Facebook SDK, a sign-in and sharing service: answers the callbacks that
// dialogs registered from the activity results handed to it: success for RESULT_OK, cancel for
// anything else.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.facebook.share.Sharer;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void registerCallback(int requestCode, FacebookCallback<Sharer.Result> callback);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final SparseArray<FacebookCallback<Sharer.Result>> callbacks = new SparseArray<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    FacebookCallback<Sharer.Result> callback = callbacks.get(requestCode);
                    if (callback == null) {
                        return false;
                    }
                    if (resultCode == Activity.RESULT_OK) {
                        callback.onSuccess(new Sharer.Result(data != null ? data.getStringExtra("postId") : null));
                    } else {
                        callback.onCancel();
                    }
                    return true;
                }

                @Override
                public void registerCallback(int requestCode, FacebookCallback<Sharer.Result> callback) {
                    callbacks.put(requestCode, callback);
                }
            };
        }
    }
}
