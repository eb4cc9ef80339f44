/*
 * Shows the seven-days category list fragment through BaseActivity. The launching intent's extras
 * go to a fragment only the first time one is built with extras present. The notificated flag
 * records that hand-over, and it is saved to and restored from the instance state, so the fragment
 * of a recreated activity gets no arguments.
 */
package ua.midalor.android.activities.list;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ua.midalor.android.R;
import ua.midalor.android.activities.BaseActivity;
import ua.midalor.android.fragments.list.SevenDaysListFragment;

public class SevenDaysListActivity extends BaseActivity {

    /**
     * Becomes true once the intent extras have been given to a fragment.
     */
    private boolean notificated = false;

    @Override
    protected int getTitleRes() {
        return R.string.actions_seven_days;
    }

    @Override
    protected Fragment getCurrentFragment() {
        Fragment fragment = new SevenDaysListFragment();
        if(!notificated) {
            Bundle data = getIntent().getExtras();
            // With no extras the flag stays false, so a later call checks the intent again.
            if(data != null) {
                notificated = true;
                fragment.setArguments(data);
            }
        }
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The key exists only if onSaveInstanceState ran, so a fresh start keeps the false
        // default.
        if(savedInstanceState != null && savedInstanceState.containsKey("KEY_NOTIFICATED"))
            notificated = savedInstanceState.getBoolean("KEY_NOTIFICATED");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle data) {
        super.onSaveInstanceState(data);
        data.putBoolean("KEY_NOTIFICATED", notificated);
    }

    @Override
    protected String getScreenName() {
        return "Список категорий акции 7 дней";
    }
}
