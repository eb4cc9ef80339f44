/*
 * Contacts screen that routes eleven buttons to one click handler. Each button starts a phone
 * call, an e-mail, a share or an external link. Links go through openUrl, which builds an
 * ACTION_VIEW intent and shows a toast when no activity can handle it or starting fails. The two
 * Viber buttons use their own toast text; the others use a browser message. Calling first checks
 * telephony support, then the CALL_PHONE permission, requesting it with code 100. Once it is
 * granted, the call is placed from onRequestPermissionsResult. A shared 500 ms click lock keeps a
 * quick double tap from acting twice.
 */
package ua.midalor.android.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;

import app.data.remote.ContactIntents;

import ua.midalor.android.R;
import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.app.analytics.AnalyticsLogger;
import ua.midalor.android.app.AnalyticsProvider;

/**
 * The fragment, which draws Contacts holder.<br>
 * The fragment includes buttons:<br>
 * 1. Call by phone<br>
 * 2. Send E-mail<br>
 * 3. Write into Viber<br>
 * 4. Write into Telegram<br>
 * 5. Share the application<br>
 * 6. Open web site, Facebook, Twitter and Instagram pages<br>
 * 7. Open Viber and Telegram chat bots<br>
 * <p>
 * The fragment <b>implements</b> OnClickListener. User's clicks on onClick(View) method.<br>
 * See onClick(View) method.
 *
 * @see app.data.remote.ContactIntents
 */
public class ContactsFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared by every button: false for 500 ms after any accepted click.
     */
    private boolean isClick = true;
    private AnalyticsLogger analyticsLogger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once here and used by onResume to log the screen.
        analyticsLogger = AnalyticsProvider.getInstance().getLogger();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        Button btn_call = (Button) view.findViewById(R.id.contacts_btn_call);
        Button btn_send_mail = (Button) view.findViewById(R.id.contacts_btn_send_mail);
        Button btn_write_into_viber = (Button) view.findViewById(R.id.contacts_btn_write_into_viber);
        Button btn_write_into_telegram = (Button) view.findViewById(R.id.contacts_btn_write_into_telegram);
        Button btn_send_application = (Button) view.findViewById(R.id.contacts_btn_send_app);
        Button btn_open_url = (Button) view.findViewById(R.id.contacts_btn_open_url);

        ImageButton btn_open_facebook = (ImageButton) view.findViewById(R.id.contacts_imgbtn_open_facebook);
        ImageButton btn_open_twitter = (ImageButton) view.findViewById(R.id.contacts_imgbtn_open_twitter);

        ImageButton btn_chat_bot_viber = view.findViewById(R.id.contacts_chat_bot_viber);
        ImageButton btn_chat_bot_telegram = view.findViewById(R.id.contacts_chat_bot_telegram);
        ImageButton btn_open_instagram = view.findViewById(R.id.contacts_open_instagram);

        btn_call.setOnClickListener(this);
        btn_send_mail.setOnClickListener(this);
        btn_write_into_viber.setOnClickListener(this);
        btn_write_into_telegram.setOnClickListener(this);
        btn_send_application.setOnClickListener(this);
        btn_open_url.setOnClickListener(this);
        btn_open_facebook.setOnClickListener(this);
        btn_open_twitter.setOnClickListener(this);
        btn_chat_bot_viber.setOnClickListener(this);
        btn_chat_bot_telegram.setOnClickListener(this);
        btn_open_instagram.setOnClickListener(this);

        return view;
    }

    /**
     * User's clicks on the buttons.<br>
     * There are following actions for some buttons<br>
     * <ul>
     * 	<li>Call to contact center</li>
     * 	<li>Sending E-mail</li>
     * 	<li>Sharing the application</li>
     * 	<li>Opening Viber, Telegram and social network links</li>
     * </ul>
     */
    @Override
    public void onClick(View v) {
        // Every branch checks isClick first and then closes the gate with lockClicks before
        // acting.
        switch (v.getId()) {
            case R.id.contacts_btn_call:
                if (isClick) {
                    lockClicks();
                    callUp();
                }
                break;
            case R.id.contacts_btn_send_mail:
                if (isClick) {
                    lockClicks();
                    ContactIntents.sendEmail(getActivity());
                }
                break;
            case R.id.contacts_btn_write_into_viber:
                if (isClick) {
                    lockClicks();
                    openUrl(getResources().getString(R.string.url_write_into_viber), R.string.viber_not_available);
                }
                break;

            case R.id.contacts_btn_write_into_telegram:
                if (isClick) {
                    lockClicks();
                    openUrl(getResources().getString(R.string.url_write_to_telegram));
                }
                break;
            case R.id.contacts_btn_send_app:
                if (isClick) {
                    lockClicks();
                    ContactIntents.shareApp(getActivity());
                }
                break;
            case R.id.contacts_imgbtn_open_facebook:
                if (isClick) {
                    lockClicks();
                    openUrl(getResources().getString(R.string.contacts_url_facebook));
                }
                break;
            case R.id.contacts_imgbtn_open_twitter:
                if (isClick) {
                    lockClicks();
                    openUrl(getResources().getString(R.string.contacts_url_twitter));
                }
                break;
            case R.id.contacts_chat_bot_viber:
                if (isClick) {
                    lockClicks();
                    openUrl(getResources().getString(R.string.url_open_viber_chat_bot),
                            R.string.viber_not_available);
                }
                break;
            case R.id.contacts_chat_bot_telegram:
                if (isClick) {
                    lockClicks();
                    openUrl(getResources().getString(R.string.url_open_telegram_chat_bot));
                }
                break;
            case R.id.contacts_btn_open_url:
                if (isClick) {
                    lockClicks();
                    openUrl(getResources().getString(R.string.contacts_url_atb));
                }
                break;
            case R.id.contacts_open_instagram:
                if (isClick) {
                    lockClicks();
                    openUrl(getResources().getString(R.string.url_open_instagram));
                }
                break;
            default:
                break;
        }

    }

    /**
     * The lock spans all buttons. For example, a call tap at 0 ms is accepted, a mail tap at 300
     * ms is dropped, and a tap at 600 ms goes through.
     */
    private void lockClicks() {
        isClick = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isClick = true;
            }
        }, 500);
    }

    /**
     * Checks whether the device supports telephony.
     *
     * @see android.telephony.TelephonyManager
     * @see android.content.pm.PackageManager
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // No telephony service means no calling support, and callUp shows the toast instead.
        if (telephonyManager == null) {
            return false;
        }

        PackageManager packageManager = getActivity().getPackageManager();
        if (packageManager == null) {
            return false;
        }

        boolean result = false;
        try {
            Class[] parameterTypes = {String.class};
            // hasSystemFeature(String) is looked up by reflection on the runtime PackageManager
            // class and called with the telephony feature name. Only a Boolean true result counts,
            // and any reflection failure leaves the result false.
            Method method = packageManager.getClass().getMethod("hasSystemFeature", parameterTypes);

            Object retVal = method.invoke(packageManager, "android.hardware.telephony");
            if ((retVal instanceof Boolean) && ((Boolean) retVal))
                result = true;
        } catch (Exception ignored) {
        }
        return result;
    }

    private boolean hasCallPermission() {
        // Checked against the activity, so a grant made earlier at app level passes here.
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCallPermission() {
        // The rationale toast appears only when the system reports that the user denied before.
        // The request is made either way.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
            Toast.makeText(getActivity(), getString(R.string.call_phone_access_required), Toast.LENGTH_LONG).show();
        }
        // The fragment's own requestPermissions sends the answer to this fragment's
        // onRequestPermissionsResult. The code 100 must match the case there.
        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // The call is placed only when there is exactly one result and it is granted. An
                // empty result array, such as from an interrupted dialog, falls through to the
                // toast.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ContactIntents.callPhone(getActivity());
                } else {
                    Toast.makeText(getActivity(), getString(R.string.app_to_call), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    private void callUp() {
        // Telephony is checked before the permission, so devices without a phone show the toast
        // without any permission prompt.
        if (hasTelephony()) {
            if (hasCallPermission()) {
                ContactIntents.callPhone(getActivity());
            } else {
                requestCallPermission();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.app_to_call), Toast.LENGTH_LONG).show();
        }
    }

    private void openUrl(String url) {
        // Buttons without their own message use the browser-unavailable toast.
        openUrl(url, R.string.browser_not_available);
    }

    private void openUrl(String url, int msg) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // The intent is started only when an activity resolves it. A null activity or no
            // handler shows the toast, and any exception while resolving or starting shows the
            // same toast.
            if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ignored) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Method sets the title of fragment (Contacts) and applies
     * actions that appropriate for the fragment
     *
     * @see ua.midalor.android.activities.MenuActivity
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MenuActivity) getActivity()).setTitleForPosition(7);
        analyticsLogger.logFragmentScreen(this, "Контакты");
    }

}
