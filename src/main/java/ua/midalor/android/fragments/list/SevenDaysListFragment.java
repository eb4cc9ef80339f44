/*
 * Shows a fixed grid of categories from CategoryAdapter; tapping a cell opens
 * ActionsDetailActivity with the action type that getActionsId gives for that position. An
 * "item_id" argument opens the same screen once when the view is created, as if cell item_id − 1
 * had been tapped. mNotificated, which is kept across recreation, stops that from repeating.
 */
package ua.midalor.android.fragments.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.adapters.CategoryAdapter;

import ua.midalor.android.R;
import ua.midalor.android.activities.detail.ActionsDetailActivity;

public class SevenDaysListFragment extends Fragment {

    private boolean mNotificated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_seven_days_list, container, false);
        GridView gridView = (GridView) mainView.findViewById(R.id.list);

        CategoryAdapter categoryAdapter = new CategoryAdapter(getActivity());
        gridView.setAdapter(categoryAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception thrown while starting the screen is caught and dropped, so such a
                // tap has no effect.
                try {
                    Intent intent = new Intent(getActivity(), ActionsDetailActivity.class);
                    intent.putExtra("ActionsDetailActivity.TYPE_ACTIONS", getActionsId(position));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                } catch (Exception ex) { }
            }
        });

        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_NOTIFICATED")) {
            mNotificated = savedInstanceState.getBoolean("KEY_NOTIFICATED");
        }
        // Runs after the flag is restored, so a recreated fragment that already handled its
        // argument opens nothing.
        checkArguments();
        return mainView;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("KEY_NOTIFICATED", mNotificated);
    }

    // maps a grid position to the type of actions shown in the detail screen
    private int getActionsId(int position) {
        // For example, position 2 gives 4 and position 5 gives 3. Position 0, and any position
        // outside 1–5, falls through to 0.
        switch (position) {
            case 1:
                return 1;

            case 2:
                return 4;

            case 3:
                return 5;

            case 4:
                return 2;

            case 5:
                return 3;
        }
        return 0;
    }

    private void checkArguments() {
        if(!mNotificated) {
            mNotificated = true;
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                if (bundle.containsKey("item_id")) {
                    int id = bundle.getInt("item_id");
                    // -1 means no target. In that case the argument is left in the bundle, but the
                    // flag still blocks later calls.
                    if (id != -1) {
                        Intent intent = new Intent(getActivity(), ActionsDetailActivity.class);
                        // The argument is 1-based. For example, item_id 3 becomes position 2 and
                        // type 4.
                        intent.putExtra("ActionsDetailActivity.TYPE_ACTIONS", getActionsId(id - 1));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

                        this.getArguments().remove("item_id");
                    }
                }
            }
        }
    }
}
