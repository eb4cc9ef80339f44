/*
 * Sends an FCM token to the registration endpoint with a Volley GET and signals completion through
 * a local "registrationComplete" broadcast carrying a success flag. onHandleIntent uses the token
 * from the intent extra, or asks Firebase for one when the extra is missing. Either way
 * sendTokenToServer builds the URL from the Android ID, the token, a fixed version number and a
 * language string. On Android O and later the service is started in the foreground, so it posts a
 * notification. RegistrationJobService listens for the broadcast to finish its job.
 */
package ua.midalor.android.fcm;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.data.remote.NotificationChannels.ChannelType;
import app.data.remote.VolleyQueue;

import ua.midalor.android.R;
import ua.midalor.android.app.AnalyticsProvider;

public class RegistrationIntentService extends IntentService {
    public RegistrationIntentService() {
        // IntentService uses this name for its worker thread.
        super("RegIntentService");
    }

    private void fetchTokenFromFirebase() {

        try {
            // The token arrives through the listener, so onHandleIntent returns before any request
            // is sent on this path.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.e("RegIntentService", "getInstanceId failed", task.getException());
                    // The flag sent here is true, which RegistrationJobService reads as no
                    // reschedule.
                    sendBroadcastResult(true);
                    return;
                }

                // Get new Instance ID token
                InstanceIdResult iidResult = task.getResult();

                if ( iidResult != null ) {
                    sendTokenToServer(iidResult.getToken());
                } else {
                    sendBroadcastResult(true);
                    AnalyticsProvider.getInstance().getLogger()
                            .logException(new Exception("Could not get token"));
                }
            });
        } catch (Exception error) {
            Log.e("RegIntentService", "getInstanceId failed", error);
            sendBroadcastResult(true);
        }
    }

    private void showForegroundNotification() {
        // A foreground service needs a visible notification on Android O and later

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, ChannelType.SERVICE.getChannelId());

            mBuilder.setAutoCancel(true);
            mBuilder.setContentText(getString(R.string.msg_notification_registration_service));
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setContentTitle(getString(R.string.app_name));

            // ID 2 keeps this notification apart from the message notification, which uses ID 1.
            startForeground(2, mBuilder.build());
        }
    }

    private String getAndroidId() {
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        // The device's Android ID becomes the uid parameter of the registration URL.
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
    }

    private void sendBroadcastResult(boolean isSuccess) {
        // The action and extra names must match what RegistrationJobService filters on and reads.
        Intent broadcastIntent = new Intent("registrationComplete");
        broadcastIntent.putExtra("registrationSuccess", isSuccess);

        // Notify listeners that registration has completed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    private void sendTokenToServer(final String token) {
        Log.d("RegIntentService", " Send token to server");
        Request<String> request =
                new StringRequest(Request.Method.GET, buildRegistrationUrl(token),
                        response -> {
                            Log.d("RegIntentService", "Token registration was successful:" + response);
                            sendBroadcastResult(true);
                        }, error -> {
                            Log.e("RegIntentService", "Error send token to server" + error.getMessage());
                            sendBroadcastResult(false);
                        });

        // A 20 s timeout, one retry and a backoff multiplier of 1.0 give the retry a 40 s timeout
        // (20000 + 20000 × 1.0).
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        request.setTag("RegIntentService");
        VolleyQueue.getInstance(this).addToRequestQueue(request);
    }

    public static void start(Context context, String token) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        // The same extra key is read back in onHandleIntent.
        intent.putExtra("fcm_registration_token", token);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * The %s slots are filled in order: uid, token, version, datalang. The version is a fixed
     * number rendered as text.
     */
    public String buildRegistrationUrl(String token) {
        return String.format("https://www.store.example/api/gcm/register/?uid=%s&token=%s&version=%s&datalang=%s&fcm=true",
                getAndroidId(),
                token,
                String.valueOf(60102003),
                getApplicationContext().getResources().getString(R.string.atb_lang_push));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Posting here as well brings the service to the foreground as soon as it is created after
        // startForegroundService, before any work item is handled.
        showForegroundNotification();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        showForegroundNotification();

        String token;
        // Any failure reading the extra counts as no token, which leads to fetching one from
        // Firebase.
        try {
            token = intent.getStringExtra("fcm_registration_token");
        } catch (Exception ex) {
            Log.e("RegIntentService", "Error retrieving token from intent", ex);
            token = null;
        }
        if ( token != null ) {
            sendTokenToServer(token);
        } else {
            fetchTokenFromFirebase();
        }
    }
}
