/*
 * Job that runs one token registration. onStartJob reads the token from the job extras, registers
 * a local receiver for "registrationComplete" and starts RegistrationIntentService. It returns
 * true, so the job stays open until the receiver calls jobFinished. The receiver unregisters
 * itself and asks for a reschedule only when the broadcast carried a false flag. A broadcast
 * without the flag counts as success.
 */
package ua.midalor.android.fcm;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ua.midalor.android.app.AnalyticsProvider;

public class RegistrationJobService extends JobService {

    /**
     * Kept from onStartJob so the receiver can finish this job.
     */
    private JobParameters jobParameters;

    private BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isSuccess = true;
            if (intent.hasExtra("registrationSuccess")) {
                isSuccess = intent.getBooleanExtra("registrationSuccess", false);
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            // reschedule job if result is false
            try {
                jobFinished(jobParameters, !isSuccess);
            } catch (Exception e) {
                Log.e("RegistrationJobService", e.getMessage());
            }
        }
    };

    @Override
    public boolean onStartJob(JobParameters params) {
        jobParameters = params;

        // get token from bundle that passed from FcmTokenManager
        String token = null;
        try {
            // A missing token is passed on as null, and the intent service then fetches one from
            // Firebase.
            token = params.getExtras().getString("fcm_registration_token");
        } catch (Exception ex) {
            AnalyticsProvider.getInstance().getLogger().logException(ex);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("registrationComplete"));

        RegistrationIntentService.start(getApplicationContext(), token);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A stopped job takes no result any more.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        // Returning true asks the scheduler to run the job again later.
        return true;
    }
}
