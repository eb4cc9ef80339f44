/*
 * Actions screen with two tiles whose targets depend on actionType. With type 1 both tiles open
 * the announcement list. Any other value opens the seven-days list or the promotion detail.
 * actionType comes from the arguments, read once by checkArguments on the first resume, where
 * types 8 and 9 also navigate straight to a screen. The type and the consumed flag are saved
 * across recreation. Each click passes through a 500 ms lock, so a quick double tap starts only
 * one activity.
 */
package ua.midalor.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.services.Constants;

import ua.midalor.android.R;
import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.activities.detail.ActionsDetailActivity;
import ua.midalor.android.activities.list.AnnouncementActivity;
import ua.midalor.android.activities.list.SevenDaysListActivity;
import ua.midalor.android.app.AnalyticsProvider;
import ua.midalor.android.app.analytics.AnalyticsLogger;

/**
 * Fragment, who draws Actions screen<br>
 * 1. Seven days<br>
 * 2. Econom promotion<br>
 */
public class ActionsFragment extends Fragment implements View.OnClickListener {

    /**
     * Value 1 switches both tiles to the announcement screen and selects title position 1. Any
     * other value selects position 0.
     */
    private int actionType;
    private boolean isClick = true;

    /**
     * Set once the arguments have been handled, so later resumes do not repeat the navigation.
     */
    private boolean mNotificated = false;

    private AnalyticsLogger analyticsLogger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsLogger = AnalyticsProvider.getInstance().getLogger();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_actions, container, false);
        RelativeLayout btn_seven_days = (RelativeLayout) view.findViewById(R.id.actions_rl_seven_days);
        RelativeLayout btn_econimy = (RelativeLayout) view.findViewById(R.id.actions_rl_econimy);

        btn_seven_days.setOnClickListener(this);
        btn_econimy.setOnClickListener(this);

        // State is restored only when the flag key exists. Otherwise the defaults stay and
        // checkArguments reads the arguments on the next resume.
        if ( savedInstanceState != null && savedInstanceState.containsKey("KEY_NOTIFICATED")) {
            mNotificated = savedInstanceState.getBoolean("KEY_NOTIFICATED");
            actionType = savedInstanceState.getInt("KEY_ACTION_TYPE");
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actions_rl_seven_days:
                if (isClick) {
                    lockClicks();
                    Intent intent;

                    if (actionType == 1) {
                        intent = new Intent(getActivity(), AnnouncementActivity.class);
                        // Each tile passes its own code to the announcement screen: 101 here, 100
                        // for the other tile.
                        intent.putExtra("ActionsDetailActivity.TYPE_ACTIONS", 101);
                    } else {
                        intent = new Intent(getActivity(), SevenDaysListActivity.class);
                    }

                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                }
                break;
            case R.id.actions_rl_econimy:
                try {
                    if (isClick) {
                        lockClicks();

                        Intent intent;
                        if (actionType == 1) {
                            intent = new Intent(getActivity(), AnnouncementActivity.class);
                            intent.putExtra("ActionsDetailActivity.TYPE_ACTIONS", 100);
                        } else {
                            intent = new Intent(getActivity(), ActionsDetailActivity.class);
                            intent.putExtra("ActionsDetailActivity.TYPE_ACTIONS", 99);
                        }
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    }
                } catch (Exception e) {
                    if (Constants.FALSE)
                        e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    private void checkArguments() {

        // Runs the argument handling at most once per fragment state.
        if ( mNotificated )
            return;

        mNotificated = true;

        Bundle bundle = getArguments();
        // Example: arguments {KEY_ACTION_TYPE=9, item_id=42} open SevenDaysListActivity with
        // item_id 42, and then both keys are removed. actionType stays 9, so the tiles keep their
        // non-announcement targets and the title uses position 0.
        if (bundle != null && bundle.containsKey("KEY_ACTION_TYPE")) {
            actionType = bundle.getInt("KEY_ACTION_TYPE");
            switch (actionType) {
                case 8: {
                    Intent intent = new Intent(getActivity(), ActionsDetailActivity.class);
                    intent.putExtra("ActionsDetailActivity.TYPE_ACTIONS", 99);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    break;
                }
                case 9: {
                    Intent intent = new Intent(getActivity(), SevenDaysListActivity.class);
                    // An argument without item_id passes -1.
                    intent.putExtra("item_id", getArguments().getInt("item_id", -1));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    break;
                }
                default:
                    break;
            }
            // Removing the keys keeps any later read of these arguments from navigating again.
            getArguments().remove("KEY_ACTION_TYPE");
            getArguments().remove("item_id");
        } else {
            ((MenuActivity) getActivity()).setTitleForPosition(0);
        }
    }

    private void lockClicks() {
        isClick = false;
        // The handler is tied to the looper of the calling thread, which is the UI thread for
        // clicks. The reset runs 500 ms later whether or not the fragment is still shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isClick = true;
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkArguments();
        // Runs after checkArguments, so a type read on this resume already picks the title.
        int title =  (actionType != 1) ? 0 : 1;
        ((MenuActivity) getActivity()).setTitleForPosition(title);

        analyticsLogger.logFragmentScreen(this, "Акции");
    }

@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Persisted so a recreated fragment does not repeat the argument-driven navigation, and keeps
    // the action type that the consumed arguments gave.
    outState.putBoolean("KEY_NOTIFICATED", mNotificated);
    outState.putInt("KEY_ACTION_TYPE", actionType);
}
}
