/*
 * Shows the promotion detail of a shopping-list item. It reads the parcelled CartItem from the
 * intent and hands it to ActionsDetailFragment.
 */
package ua.midalor.android.activities.detail;

import androidx.fragment.app.Fragment;

import app.model.CartItem;

import ua.midalor.android.R;
import ua.midalor.android.activities.BaseActivity;
import ua.midalor.android.fragments.detail.ActionsDetailFragment;

/**
 * The promotion of an item of a shopping list, passed under "ActionDetailItemActivity.DATA".
 */
public class ActionDetailItemActivity extends BaseActivity {

	@Override
	protected Fragment getCurrentFragment() {
		// This gives null when the extra is missing, and the fragment then gets null.
		CartItem item = getIntent().getParcelableExtra("ActionDetailItemActivity.DATA");
		return ActionsDetailFragment.getInstance(item);
	}

	@Override
	protected int getTitleRes() {
		return R.string.actions_item;
	}

	@Override
	protected String getScreenName() {
		return "Акционный товар из списка покупок";
	}
}
