/*
 * getInstance puts the OrderSummary into the arguments bundle, and onCreate reads it back for
 * onCreateView to hand to the list adapter. When there are no arguments at all, or the restored
 * value is null, the fragment finishes its host activity instead of showing an empty list.
 */
package ua.midalor.android.fragments.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.adapters.CookingStepAdapter;
import app.model.OrderSummary;

import ua.midalor.android.R;

/**
 * Lists the cooking steps, built from getSteps of the passed OrderSummary.
 */
public class RecipesDetailCookingFragment extends Fragment {

    private OrderSummary mDetailData;

    public RecipesDetailCookingFragment() {}

    public static RecipesDetailCookingFragment getInstance(OrderSummary detailData) {
        RecipesDetailCookingFragment fragment = new RecipesDetailCookingFragment();

        Bundle args = new Bundle();
        args.putParcelable("RecipesDetailCookingFragment.DATA", detailData);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mDetailData = getArguments().getParcelable("RecipesDetailCookingFragment.DATA");
        } else {
            // Without arguments there is no data to show, so the host activity is closed.
            // onCreateView still runs its own null check, because the view may be created before
            // the activity goes away.
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipes_detail_cooking, container, false);

        if (mDetailData != null) {
            ListView listView = view.findViewById(R.id.recipe_detail_cooking_lv);
            CookingStepAdapter adapter = new CookingStepAdapter(getActivity(), mDetailData.getSteps());
            listView.setAdapter(adapter);
        } else {
            // Reached when arguments exist but hold no OrderSummary under the key. The inflated
            // view is still returned.
            getActivity().finish();
        }

        return view;
    }
}
