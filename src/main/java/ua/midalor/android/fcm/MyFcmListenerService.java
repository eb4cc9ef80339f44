/*
 * Turns each received FCM data message into a high-priority notification and forwards new tokens
 * to FcmTokenManager. showNotification reads the "message" field and skips it when null or empty.
 * The notification's tap opens the splash screen when another package's activity is on top, and
 * the menu activity otherwise, carrying page_id and an optional item_id. Every notification is
 * posted with ID 1, so a new one replaces the previous one.
 */
package ua.midalor.android.fcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.data.remote.NotificationChannels.ChannelType;

import java.util.List;
import java.util.Map;

import ua.midalor.android.R;
import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.activities.SplashScreenActivity;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Compares the package of the top activity in the first running task with this app's package.
     * An empty task list counts as background.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService( Context.ACTIVITY_SERVICE );
        List<ActivityManager.RunningTaskInfo>taskList = am.getRunningTasks(1);
        if (!taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            return !topActivity.getPackageName().equals(context.getPackageName());
        }

        return true;
    }

    public static void showNotification(Context context, Map<String, String> data) {

            // Only this field decides whether anything is shown. The other fields only feed the
            // tap intent.
            String message = data.get("message");

            if ( !TextUtils.isEmpty(message) ) {

                NotificationManager notificationManager =
                        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                //Build the notification
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, ChannelType.GENERAL.getChannelId());

                mBuilder.setAutoCancel(true);
                mBuilder.setContentText(message);
                mBuilder.setSmallIcon(R.drawable.ic_launcher);
                mBuilder.setPriority(android.app.Notification.PRIORITY_HIGH);
                mBuilder.setContentTitle(context.getString(R.string.app_name));

                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText(message);
                mBuilder.setStyle(bigText);

                // The first value is the delay before vibrating; the rest alternate on and off, so
                // there is a 300 ms wait and then two 300 ms pulses.
                mBuilder.setVibrate(new long[] { 300, 300, 300, 300, 300 });

                //this is your pending intent that will open your activity
                Intent mIntent;
            /* Creates an explicit intent for an Activity in your app */

                if ( isAppInBackground(context.getApplicationContext()) ) {
                    mIntent = new Intent(context, SplashScreenActivity.class);
                } else {
                    mIntent = new Intent(context, MenuActivity.class);
                    // CLEAR_TOP removes activities above an existing MenuActivity in the task
                    // instead of stacking a new copy on them.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // page_id is always put, as null when the message lacks it. item_id is added only
                // when the key is present.
                mIntent.putExtra("page_id", data.get("page_id"));
                if (data.containsKey("item_id")) {
                    mIntent.putExtra("item_id", data.get("item_id"));
                }

                // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending
                // intent, so the tap carries this message's extras. Android 12 and later require
                // the mutability flag.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                mBuilder.setContentIntent(pendingIntent);

                // Pass the Notification to the NotificationManager:
                notificationManager.notify(1, mBuilder.build());
            }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFcmListenerService", " Received message ");
        // Only the data map of the message is passed on.
        MyFcmListenerService.showNotification(this, remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("MyFcmListenerService", "Received new token");
        FcmTokenManager.sendTokenRegistration(this, token);
    }
}
