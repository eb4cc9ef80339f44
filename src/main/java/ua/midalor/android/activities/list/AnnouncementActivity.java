/*
 * Shows announcements for one of two promotion types, chosen by the int extra
 * "ActionsDetailActivity.TYPE_ACTIONS". The value 100 selects ECONOMY, and any other value selects
 * SEVEN_DAYS, including the -1 default when the extra is missing. The same test picks the
 * fragment, the title resource and the screen name that BaseActivity asks for.
 */
package ua.midalor.android.activities.list;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ua.midalor.android.R;
import ua.midalor.android.activities.BaseActivity;
import ua.midalor.android.app.AnnouncementType;
import ua.midalor.android.fragments.list.AnnouncementFragment;

public class AnnouncementActivity extends BaseActivity {
    private int listType;

    @Override
    protected Fragment getCurrentFragment() {
        return AnnouncementFragment.newInstance(listType == 100 ? AnnouncementType.ECONOMY : AnnouncementType.SEVEN_DAYS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the value is already set if the base class calls the
        // overridden getters from there.
        listType = getIntent().getIntExtra("ActionsDetailActivity.TYPE_ACTIONS", -1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getTitleRes() {
        return listType == 100 ? R.string.actions_announcement_economy : R.string.actions_announcement_seven_days;
    }

    @Override
    protected String getScreenName() {
        return listType == 100 ? "Анонс акции экономия" : "Анонс акции 7 дней";
    }
}
