/*
 * Gets the Firebase instance-ID token and hands it to a server registration step. refreshToken
 * first checks Play services, then asks Firebase asynchronously and passes the token through
 * sendTokenRegistration to registerToken. On Lollipop and later the token goes into a JobScheduler
 * job run by RegistrationJobService. On older versions RegistrationIntentService is started
 * directly. Failures are logged rather than thrown, so callers get no result back.
 */
package ua.midalor.android.fcm;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import ua.midalor.android.app.AnalyticsProvider;

public class FcmTokenManager {

    /**
     * Every token job uses this one ID, so scheduling again replaces any earlier job with the same
     * ID instead of adding a second one.
     */
    private static int JOB_ID = 111;

    /**
     * Available only when the check reports SUCCESS. Any exception is logged and counts as unavailable.
     */
    private static boolean isPlayServicesAvailable(Context context) {
        try {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception ex) {
            AnalyticsProvider.getInstance().getLogger().logException(ex);
            return false;
        }
    }

    private static void registerToken(Context context, String token) {
        // A null or empty token is dropped without scheduling anything.
        if (token == null || token.isEmpty())
            return;

        // schedule job to register the token on the server so it can send push messages
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleTokenJob(context, token);
        } else {
            RegistrationIntentService.start(context, token);
        }
    }

    private static void scheduleTokenJob(Context context, String token) {
        PersistableBundle extras = new PersistableBundle();
        // This key must match the one RegistrationJobService reads from the job extras.
        extras.putString("fcm_registration_token", token);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID,
                new ComponentName(context.getPackageName(), RegistrationJobService.class.getName()));
        builder.setExtras(extras);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // An override deadline of 0 lets the scheduler run the job at once, even before the
        // network constraint is met.
        builder.setOverrideDeadline(0);

        jobScheduler.schedule(builder.build());
    }

    public static void refreshToken(Context context) {
        if (!isPlayServicesAvailable(context)) {
            return;
        }

        try {
            // The listener runs later, outside this try. A scheduling failure inside it is still
            // caught, because sendTokenRegistration has its own catch.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.e("RegistrationService", "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                InstanceIdResult iidResult = task.getResult();
                sendTokenRegistration(context, iidResult.getToken());
            });
        } catch (Exception e) {
            Log.d("RegistrationService", "Failed to complete token refresh", e);
            AnalyticsProvider.getInstance().getLogger().logException(e);
        }
    }

    /**
     * Also called from the messaging service's onNewToken, so new and refreshed tokens take the
     * same path.
     */
    public static void sendTokenRegistration(Context context, String token) {
        try {
            FcmTokenManager.registerToken(context, token);
        } catch (Exception e) {
            Log.d("RegistrationService", "Failed to complete token refresh", e);
            AnalyticsProvider.getInstance().getLogger().logException(e);
        }
    }
}
