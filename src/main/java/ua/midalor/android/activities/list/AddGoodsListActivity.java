/*
 * Hosts an AddGoodsListFragment in a container layout and passes it the list name from the
 * launching intent's "LISTNAME" extra. onCreate reads the extra, makes the toolbar the action bar
 * with a custom back icon and no built-in title, writes the screen title into a text view in the
 * layout, and then adds the fragment. The back-button view click, the system back key and the home
 * item all close the activity with the same reverse animation.
 */
package ua.midalor.android.activities.list;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ua.midalor.android.R;
import ua.midalor.android.fragments.list.AddGoodsListFragment;

public class AddGoodsListActivity extends AppCompatActivity {
	
	/**
	 * Stays null when the intent has no extras, and is passed to the fragment unchanged.
	 */
	private String listName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);

		if (getIntent().getExtras() != null)
			listName = getIntent().getExtras().getString("LISTNAME");

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_actionbar_back);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

        // The action bar's own title is hidden, so the text view filled here is the only visible
        // title.
        setupTitle();
		showFragment();
	}

	private void setupTitle() {
        TextView actionBarTitle = findViewById(R.id.action_bar_back_tv_title);
        actionBarTitle.setText(getResources().getString(R.string.add_goods_title));
	}

	private void showFragment(){
        Fragment currentFragment = AddGoodsListFragment.newInstance(listName);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container_fl, currentFragment);
        fragmentTransaction.commit();
    }

    /**
     * Takes a View argument, so it can be bound from a layout's onClick attribute.
     */
    public void onBackBtnClick(View v) {
        finish();
		// Called after finish so that this exit uses the back animation instead of the default
		// one.
		overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
