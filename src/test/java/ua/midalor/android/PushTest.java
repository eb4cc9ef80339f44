/*
 * Tests push messages and device registration under Robolectric against the stub data booted into
 * a fresh directory. Each test boots the sample stubs and a server, and tearDown stops that
 * server. One test follows a push from the notification it posts, through the splash screen and
 * the menu, to the news detail screen. Another runs the registration job by hand the way the
 * system would and checks what reaches the server's tokens file. A third removes Play services and
 * walks through the dialogs that lead to the store page.
 */
package ua.midalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.activities.SplashScreenActivity;
import ua.midalor.android.activities.detail.NewsDetailActivity;
import ua.midalor.android.fcm.MyFcmListenerService;
import ua.midalor.android.fcm.RegistrationIntentService;
import ua.midalor.android.fcm.RegistrationJobService;
import ua.midalor.android.fragments.list.NewsListFragment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Directory returned by TestDevice.boot for this test; the registration test reads tokens.json
     * from it to see what the server stored.
     */
    private File data;

    @Before
    public void setUp() throws Exception {
        data = TestDevice.boot(new File("stubs/sample"));
        // The device id is fixed so that the registration test can find "phone-1" in tokens.json.
        Settings.Secure.putString(TestDevice.context().getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
    }

    @After
    public void tearDown() {
        // Runs after every test, including the one that has already stopped the server to force a
        // failed registration.
        TestDevice.server.stop();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) TestDevice.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static JobScheduler jobs() {
        return (JobScheduler) TestDevice.context().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Runs the registration job as the system does, and returns the job service.
     */
    private static RegistrationJobService runRegistration() {
        // The job is scheduled asynchronously, after launch or after a new token, so the helper
        // polls until job 111 is pending before reading it.
        TestDevice.waitFor(() -> jobs().getPendingJob(111) != null);
        JobInfo job = jobs().getPendingJob(111);
        RegistrationJobService jobService = Robolectric.buildService(RegistrationJobService.class).create().get();
        // The parameters carry the pending job's id and extras, with every other field null or
        // false. A true result from onStartJob means the work goes on after the call returns, so
        // the job stays open until the service finishes it.
        assertTrue(jobService.onStartJob(new JobParameters(null, null, 111, job.getExtras(), null, null, 0,
                false, false, false, null, null, null)));
        // The job service does its work by starting RegistrationIntentService, so that start
        // intent is taken from the context and replayed into a service built here.
        Intent start = shadowOf(TestDevice.context()).getNextStartedService();
        ServiceController<RegistrationIntentService> service =
                Robolectric.buildService(RegistrationIntentService.class, start).create().startCommand(0, 1);
        // The registration service must run in the foreground, and its notification has to sit on
        // the service channel rather than the general one.
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("ua.midalor.android.service_channel", foreground.getChannelId());
        // Waiting for the job to finish means the caller's reschedule check reads the final result
        // of this run.
        TestDevice.waitFor(() -> shadowOf(jobService).getIsJobFinished());
        return jobService;
    }

    @Test
    public void pushPostsANotificationThatOpensItsScreen() {
        // The extras imitate an FCM data message: the text shown in the notification, and the page
        // and item the tap should open.
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("message", "Новость дня").putExtra("page_id", "1").putExtra("item_id", "32");
        Robolectric.buildService(MyFcmListenerService.class, push).create().startCommand(0, 1);

        // The push is posted under notification id 1. Its channel must also exist in the manager,
        // not just be named.
        Notification notification = shadowOf(notifications()).getNotification(1);
        assertEquals("ua.midalor.android.general_channel", notification.getChannelId());
        assertTrue(notifications().getNotificationChannel(notification.getChannelId()) != null);
        assertEquals("Новость дня", shadowOf(notification).getContentText().toString());

        // The tap action is a PendingIntent; its saved intent shows which screen a tap would
        // start, here the splash screen.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        // The menu is built from the intent that the splash screen started, so the push extras
        // pass through both activities the same way a real tap would carry them.
        TestDevice.menu = Robolectric.buildActivity(MenuActivity.class, TestDevice.next(splash, MenuActivity.class)).setup();
        TestDevice.waitFor(() -> TestDevice.screen() instanceof NewsListFragment);
        TestDevice.waitFor(() -> shadowOf(TestDevice.menu.get()).peekNextStartedActivity() != null);
        // Item 32 of page 1 must resolve to position 1 of the news list passed to the detail
        // screen.
        assertEquals(1, TestDevice.next(TestDevice.menu.get(), NewsDetailActivity.class)
                .getIntExtra("NewsDetailActivity.NEWS_POS", -1));
    }

    @Test
    public void tokenIsRegisteredAtStartAndWhenItChanges() throws Exception {
        TestDevice.launch();
        // While the server is up, the first registration succeeds and asks for no retry.
        assertFalse(shadowOf(runRegistration()).getIsRescheduleNeeded());
        assertTrue(new String(Files.readAllBytes(new File(data, "tokens.json").toPath())).contains("phone-1"));

        Intent newToken = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-2");
        Robolectric.buildService(MyFcmListenerService.class, newToken).create().startCommand(0, 1);
        // A new token schedules job 111 again and carries the token in the job's extras.
        assertEquals("token-2", jobs().getPendingJob(111).getExtras().getString("fcm_registration_token"));
        TestDevice.server.stop();
        // With the server down, the same job reports that it needs rescheduling.
        assertTrue(shadowOf(runRegistration()).getIsRescheduleNeeded());
    }

    @Test
    public void missingPlayServicesAreExplainedAndFixed() {
        // Deleting the Play services package makes the launch check fail.
        shadowOf(TestDevice.context().getPackageManager()).deletePackage("com.google.android.gms");
        TestDevice.launch();
        // The first dialog is the app's androidx AlertDialog; its positive button leads to the
        // platform AlertDialog awaited next.
        AlertDialog check = (AlertDialog) ShadowDialog.getLatestDialog();
        check.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second dialog's positive button starts an activity for result with request code
        // 9000, pointing at the Play services page in the store.
        assertEquals("market://details?id=com.google.android.gms",
                TestDevice.startedForResult(TestDevice.menu.get(), 9000).getDataString());
        // Without Play services, no registration job is scheduled.
        assertTrue(jobs().getAllPendingJobs().isEmpty());
    }
}
