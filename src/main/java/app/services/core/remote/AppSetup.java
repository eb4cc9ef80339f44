package app.services.core.remote;

import android.app.Application;

import com.facebook.FacebookSdk;

import app.data.remote.NotificationChannels;

import ua.midalor.android.app.WebUrls;

/**
 * One-time setup when the process starts, before anything else runs.
 */
public class AppSetup {

    public static void init(Application application) {
        // Pushes and the registration service post to these channels.
        NotificationChannels.createChannels(application);
        FacebookSdk.sdkInitialize(application);
        WebUrls.registerImageLoader(application);
    }
}
