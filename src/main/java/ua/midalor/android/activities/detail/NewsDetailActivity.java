/*
 * Shows a swipeable set of news items passed in the launching intent, opened at a chosen page,
 * under a custom action bar titled with the news string. onCreate reads the list from extra
 * "NewsDetailActivity.NEWS_DATA" and the start index from "NewsDetailActivity.NEWS_POS". It hands
 * the list to a NewsPagerAdapter and moves the pager to that index. The back paths return
 * RESULT_CANCELED. onResume logs a screen view through the analytics logger that onCreate fetched,
 * so onCreate must run first.
 */
package ua.midalor.android.activities.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.adapters.NewsPagerAdapter;
import app.model.News;

import java.util.ArrayList;

import ua.midalor.android.R;
import ua.midalor.android.app.AnalyticsProvider;
import ua.midalor.android.app.analytics.AnalyticsLogger;

/**
 * 
 * Активити для отображения новости
 * 
 */
public class NewsDetailActivity extends AppCompatActivity {

	/**
	 * Parcelable news list taken from the intent; stays null when the extras are missing or empty.
	 */
	private ArrayList<News> newsItems;
	/**
	 * Page to show first; stays 0 when no extras arrive, since int fields start at zero.
	 */
	private int newsPosition;
	private AnalyticsLogger tracker;
	
	// Настройка кастомного АБ
	private void setupActionBar() {
		// The built-in title is hidden because the title is written into the toolbar's own text
		// view below.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_actionbar_back);
		((TextView) findViewById(R.id.action_bar_back_tv_title)).setText(getResources().getString(R.string.news));
	}
	
	// Кнока назад
	public void onBackBtnClick(View v) {
		// Takes a View, so it serves as a click handler; like onBackPressed, it returns
		// RESULT_CANCELED with an empty intent before finishing.
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
		// Called after finish so the back animations replace the default exit transition.
		overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
	}

	@Override
	public void onBackPressed() {
		// The result is set before super finishes the activity, so it reaches the caller.
		setResult(Activity.RESULT_CANCELED, new Intent());
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
	}


	// Жизненный цикл
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Подключение аналитики
		tracker = AnalyticsProvider.getInstance().getLogger();

		// Инициализация контрола
		setContentView(R.layout.activity_view_pager);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		ViewPager viewPager = findViewById(R.id.vp_container);

		// Настройка AppBar
		setupActionBar();

		// Если нет данных - закрываем активити
		if ( getIntent().getExtras() == null || getIntent().getExtras().size() < 1 ) {
			finish();
			overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
		} else {
			// Извлечение данных из контекста
			newsItems = getIntent().getExtras().getParcelableArrayList("NewsDetailActivity.NEWS_DATA");
			newsPosition = getIntent().getExtras().getInt("NewsDetailActivity.NEWS_POS");
		}

		// Настраиваем адаптер
		viewPager.setAdapter(new NewsPagerAdapter(getSupportFragmentManager(), newsItems));
		viewPager.setCurrentItem(newsPosition);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow also cancels, but unlike the back paths it keeps the default
			// transition.
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onResume() {
		super.onResume();
		tracker.logScreen(this, "Просмотр новости");
	}

}
