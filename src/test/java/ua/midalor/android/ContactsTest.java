/*
 * Robolectric tests of the contacts screen. setUp boots the stub server, launches the menu and
 * opens drawer entry 7. Each test presses buttons through tap() and checks one of two outcomes:
 * the toast a button shows when nothing can handle it, or the intent it starts once the shadow
 * package manager or the granted permissions let it through. getNextStartedActivity takes intents
 * off Robolectric's queue, so each check reads only the intent from the tap just before it.
 */
package ua.midalor.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ua.midalor.android.activities.MenuActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Set again in every setUp, so each test clicks views in a fresh menu activity.
     */
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        TestDevice.boot(new File("stubs/sample"));
        menu = TestDevice.launch();
        TestDevice.drawer(7);
    }

    @After
    public void tearDown() {
        TestDevice.server.stop();
    }

    /**
     * Takes a view id. TestDevice.moment() is called before every click, then the view with that
     * id in the menu activity is clicked.
     */
    private void tap(int button) {
        TestDevice.moment();
        menu.findViewById(button).performClick();
    }

    @Test
    public void callAsksForThePermissionAndThenDials() {
        tap(R.id.contacts_btn_call);
        // Without the telephony feature, the call button shows a failure toast and requests no
        // permission.
        assertEquals("Не удалось позвонить", ShadowToast.getTextOfLatestToast());

        // Once telephony is declared, the same tap asks for CALL_PHONE instead of showing the
        // toast.
        shadowOf(TestDevice.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        tap(R.id.contacts_btn_call);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(TestDevice.context()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is passed straight to the current fragment with request code 100. Only after
        // this does the dial intent appear.
        TestDevice.screen().onRequestPermissionsResult(100, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is read from the intent's tel: URI and compared whole.
        assertEquals(Uri.parse("tel:0800000000"), call.getData());
    }

    @Test
    public void mailAndTheAppGoThroughChoosers() throws Exception {
        tap(R.id.contacts_btn_send_mail);
        // The mail button starts a chooser, so the real SENDTO intent is unwrapped from its
        // EXTRA_INTENT before the address and subject are checked.
        Intent mail = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("info@store.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Отзыв о приложении", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        tap(R.id.contacts_btn_send_app);
        // With no activity for ACTION_CHOOSER, sharing shows a toast. After a chooser handler is
        // registered under the "android" package, the same button starts a chooser that wraps a
        // SEND intent.
        assertEquals("Нет приложения, чтобы поделиться", ShadowToast.getTextOfLatestToast());
        TestDevice.install("android", Intent.ACTION_CHOOSER, null, null);
        tap(R.id.contacts_btn_send_app);
        Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the send_app_url resource, carried unchanged.
        assertEquals(menu.getString(R.string.send_app_url), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksOpenOrSayWhatIsMissing() throws Exception {
        tap(R.id.contacts_btn_open_url);
        // With no VIEW handler for these links, the web button and the messenger bot button each
        // show their own missing-app toast.
        assertEquals("Нет браузера", ShadowToast.getTextOfLatestToast());
        tap(R.id.contacts_chat_bot_viber);
        assertEquals("Viber не установлен", ShadowToast.getTextOfLatestToast());

        // One VIEW handler for https and one for the messenger's own scheme are enough for every
        // link button below to start an activity.
        TestDevice.install("com.example.browser", Intent.ACTION_VIEW, "https", null);
        TestDevice.install("com.viber.voip", Intent.ACTION_VIEW, "viber", null);
        // The two arrays run in parallel: button i must open the URL string at urls[i]. A new
        // button needs its URL at the same index, or the loop compares the wrong pair.
        int[] buttons = {R.id.contacts_btn_open_url, R.id.contacts_imgbtn_open_facebook, R.id.contacts_imgbtn_open_twitter,
                R.id.contacts_open_instagram, R.id.contacts_btn_write_into_telegram, R.id.contacts_chat_bot_telegram,
                R.id.contacts_btn_write_into_viber, R.id.contacts_chat_bot_viber};
        int[] urls = {R.string.contacts_url_atb, R.string.contacts_url_facebook, R.string.contacts_url_twitter,
                R.string.url_open_instagram, R.string.url_write_to_telegram, R.string.url_open_telegram_chat_bot,
                R.string.url_write_into_viber, R.string.url_open_viber_chat_bot};
        for (int i = 0; i < buttons.length; i++) {
            tap(buttons[i]);
            assertEquals(menu.getString(urls[i]), shadowOf(menu).getNextStartedActivity().getDataString());
        }
    }
}
