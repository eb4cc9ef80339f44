/*
 * Builds every single-fragment screen the same way. onCreate inflates the shared container layout,
 * sets up the toolbar with a back arrow and the subclass's title, and adds the subclass's fragment
 * on the first creation only. onResume logs the screen name on each resume. The toolbar arrow, the
 * back key and onBackBtnClick all leave with the same back animation.
 */
package ua.midalor.android.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ua.midalor.android.R;
import ua.midalor.android.app.AnalyticsProvider;

/**
 * A screen with the back toolbar and one fragment. Subclasses give the fragment, the title and
 * the analytics screen name; they set the state these read before calling super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * Called only on a first creation, so it may build a new fragment from the intent each time.
	 */
	protected abstract Fragment getCurrentFragment();

	protected abstract int getTitleRes();

	protected abstract String getScreenName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold toolbar, action_bar_back_tv_title and container_fl, which the steps
		// below look up.
		setContentView(R.layout.activity_container);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			// The action bar's own title is hidden; the text goes into the layout's TextView
			// below.
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_actionbar_back);
		}
		((TextView) findViewById(R.id.action_bar_back_tv_title)).setText(getTitleRes());

		// After a recreation the fragment manager brings the fragment back itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container_fl, getCurrentFragment())
					.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so coming back to the screen from another one logs it again.
		AnalyticsProvider.getInstance().getLogger().logScreen(this, getScreenName());
	}

	/**
	 * The view is not used, so callers such as onOptionsItemSelected pass null.
	 */
	public void onBackBtnClick(View v) {
		finish();
		overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar arrow goes through onBackBtnClick so that it plays the same animation as the
		// back key.
		if (item.getItemId() == android.R.id.home) {
			onBackBtnClick(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
