/*
 * Shows a news list taken either from a cached copy or from the server, chosen by comparing a
 * last-id value. onResume shows the progress view and calls loadNewsCountList. If the server's
 * last id equals the saved key_news_count and key_news is non-empty, ParseNewsDataTask loads
 * cached news off the main thread; otherwise loadNewsList fetches the list, shows it and saves the
 * response and its last id. Both paths end in hideProgressLoading and checkArguments, which opens
 * the news passed as item_id once. onStop cancels both tagged requests.
 */
package ua.midalor.android.fragments.list;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import app.adapters.NewsAdapter;
import app.data.remote.LocalCache;
import app.data.remote.ResponseParser;
import app.data.remote.VolleyQueue;
import app.model.News;
import app.model2.NewsResult;

import java.util.ArrayList;

import org.json.JSONObject;

import ua.midalor.android.R;
import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.activities.detail.NewsDetailActivity;
import ua.midalor.android.app.AnalyticsProvider;
import ua.midalor.android.app.Preferences;
import ua.midalor.android.app.WebUrls;
import ua.midalor.android.app.analytics.AnalyticsLogger;

public class NewsListFragment extends Fragment {

	/**
	 * Null until the first load; onResume then loads even after a canceled result.
	 */
	private ArrayList<News> mNewsData;

	private RelativeLayout mRlProgressLayout;
	private ProgressBar mPbLoading;
	private LinearLayout mLLErrorLoading;
	private TextView mTvErrorLoadingTitle;
	private Button mBtnErrorLoadingClose;

	private NewsAdapter mAdapter;
	private ListView mLvNews;
	private boolean isClick = true;

	/**
	 * Set once checkArguments has run; kept in instance state so item_id is handled once across
	 * recreation.
	 */
	private boolean mNotificated = false;

	// analytics
	private AnalyticsLogger analyticsLogger;

	/**
	 * doInBackground runs on a worker thread and only fills mNewsData; onPostExecute runs on the
	 * main thread and touches the views.
	 */
	private class ParseNewsDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			mNewsData = LocalCache.loadNews(getActivity());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The fragment may have left its activity while parsing; then nothing is touched.
			if (getActivity() == null) {
				return;
			}
			// A fresh adapter replaces the empty one made in onCreateView.
			mAdapter = new NewsAdapter(getActivity(), mNewsData);
			mLvNews.setAdapter(mAdapter);
			hideProgressLoading();
			checkArguments();
		}
	}

	/** Блокирует повторные нажатия на 500 мс **/
	private void lockClicks() {
		isClick = false;
		// The Handler binds to the calling thread's looper; the item click checks isClick before
		// opening details.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isClick = true;
			}
		}, 500);
	}

	/** Открывает новость, переданную в аргументах **/
	private void checkArguments() {
		if (!mNotificated) {
			mNotificated = true;
			Bundle args = getArguments();
			if (args != null && args.containsKey("item_id")) {
				int newsId = args.getInt("item_id");
				// Stays -1 when no news has that id; then nothing opens, but the argument is still
				// removed.
				int newsPos = -1;
				for (int i = 0; i < mNewsData.size(); i++) {
					if (mNewsData.get(i).getId() == newsId) {
						newsPos = i;
						break;
					}
				}
				if (newsPos >= 0) {
					Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
					intent.putParcelableArrayListExtra("NewsDetailActivity.NEWS_DATA", mNewsData);
					intent.putExtra("NewsDetailActivity.NEWS_POS", newsPos);
					// Same extras and request code 2151 as a normal row tap.
					getActivity().startActivityForResult(intent, 2151);
					getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
				}
				// Removed so that later calls and recreated states no longer see it.
				getArguments().remove("item_id");
			}
		}
	}

	private void errorLoading(String textError, final boolean notEmpty) {
		mPbLoading.setVisibility(View.GONE);
		mLLErrorLoading.setVisibility(View.VISIBLE);
		mTvErrorLoadingTitle.setText(textError);
		// If cached news exists (notEmpty), closing hides the panel and loads the cache through
		// ParseNewsDataTask; otherwise it calls openScreen(0, 0).
		mBtnErrorLoadingClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (notEmpty) {
					mLLErrorLoading.setVisibility(View.GONE);
					new ParseNewsDataTask().execute();
				} else {
					((MenuActivity) getActivity()).openScreen(0, 0);
				}
			}
		});
	}

	/** Скрывает индикатор загрузки **/
	private void hideProgressLoading() {
		mRlProgressLayout.setVisibility(View.GONE);
		mLvNews.setVisibility(View.VISIBLE);
	}

	/** Загружаем счётчик новостей для сравнения с сохранённым **/
	private void loadNewsCountList() {
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
			WebUrls.getFragmentUrl(this, R.string.GET_NEWS_COUNT_LIST), null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// A null last id falls through to a full fetch.
					String lastId = ResponseParser.parseLastId(response);
					if (lastId != null) {
						String savedLastId = Preferences.getString("key_news_count", getActivity());
						if (lastId.equals(savedLastId)) {
							// A matching id alone is not enough; an empty key_news still triggers
							// the network fetch.
							if (!Preferences.getString("key_news", getActivity()).isEmpty()) {
								new ParseNewsDataTask().execute();
							} else {
								loadNewsList();
							}
						} else {
							loadNewsList();
						}
					} else {
						loadNewsList();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Any failure of the count request falls back to the full list request.
					loadNewsList();
				}
			});
		// Volley's DefaultRetryPolicy: 20000 ms timeout, 0 retries, backoff multiplier 1.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
		// Tag used by onStop to cancel this request.
		jsObjRequest.setTag("NewsListFragment.COUNT_TAG");
		VolleyQueue.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
	}

	/** Загружаем список новостей **/
	private void loadNewsList() {

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
			WebUrls.getFragmentUrl(this, R.string.GET_NEWS_LIST), null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Parsing news list
					NewsResult result = ResponseParser.parseNewsList(response);
					mNewsData = result.getNews();
					// mAdapter is the one from onCreateView or from ParseNewsDataTask; it gets the
					// new items and is attached again.
					mAdapter.setItems(mNewsData);
					mAdapter.notifyDataSetChanged();
					mLvNews.setAdapter(mAdapter);

					// pre-save
					if (getActivity() != null) {
						saveNewsData(getActivity(), response);
						// This last id is what the next count check compares against.
						saveNewsCount(getActivity(), result.getLastId());
					}

					hideProgressLoading();
					checkArguments();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Whether cached news exists picks the message and the close-button behaviour.
					boolean notEmpty = !Preferences.getString("key_news", getActivity()).isEmpty();
					// NoConnectionError and any unmatched error type share the same pair of
					// messages. ServerError and TimeoutError each get one message whatever the
					// cache state.
					if (error instanceof NoConnectionError) {
						if (notEmpty) {
							errorLoading(getResources().getString(R.string.message_lost_internet_category), notEmpty);
						} else {
							errorLoading(getResources().getString(R.string.message_lost_internet), notEmpty);
						}
					} else if (error instanceof ServerError) {
						errorLoading(getResources().getString(R.string.message_server_error), notEmpty);
					} else if (error instanceof TimeoutError) {
						errorLoading(getResources().getString(R.string.message_slow_internet), notEmpty);
					} else {
						if (notEmpty) {
							errorLoading(getResources().getString(R.string.message_lost_internet_category), notEmpty);
						} else {
							errorLoading(getResources().getString(R.string.message_lost_internet), notEmpty);
						}
					}
				}
			});
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
		jsObjRequest.setTag("NewsListFragment.TAG");
		VolleyQueue.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
	}

	/** Отложенное сохранение счётчика новостей **/
	private void saveNewsCount(final Activity activity, final String lastId) {
		// Runs later on the main looper; a null lastId keeps the previously saved value.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (lastId != null) {
					Preferences.putString("key_news_count", lastId, activity);
				}
			}
		});
	}

	private void saveNewsData(final Activity activity, final JSONObject response) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				// Stores the whole response text; loadNewsCountList checks this key for emptiness.
				Preferences.putString("key_news", response.toString(), activity);
			}
		});

	}

	private void showProgressLoading() {
		mRlProgressLayout.setVisibility(View.VISIBLE);
		mPbLoading.setVisibility(View.VISIBLE);
		mLLErrorLoading.setVisibility(View.GONE);
		// INVISIBLE keeps the list's layout space while loading.
		mLvNews.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VolleyQueue.getInstance(getActivity());
		if (savedInstanceState != null && savedInstanceState.containsKey("KEY_NOTIFICATED")) {
			// Restores the flag so item_id is not handled again after recreation.
			mNotificated = savedInstanceState.getBoolean("KEY_NOTIFICATED");
		}

		// analytics
		analyticsLogger = AnalyticsProvider.getInstance().getLogger();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_list, container, false);

		mLvNews = (ListView) view.findViewById(R.id.list);
		mRlProgressLayout = (RelativeLayout) view.findViewById(R.id.list_rl_progress);
		mPbLoading = (ProgressBar) view.findViewById(R.id.list_pb_loading);
		mLLErrorLoading = (LinearLayout) view.findViewById(R.id.list_ll_error);
		mTvErrorLoadingTitle = (TextView) view.findViewById(R.id.list_tv_title);
		mBtnErrorLoadingClose = (Button) view.findViewById(R.id.list_btn_close);

		// An empty adapter exists from the start, so loadNewsList's setItems always has a target.
		mAdapter = new NewsAdapter(getActivity());
		mLvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				if (isClick) {
					lockClicks();

					// Taps are ignored until news has loaded.
					if (mNewsData != null) {
						Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
						intent.putParcelableArrayListExtra("NewsDetailActivity.NEWS_DATA", mNewsData);
						intent.putExtra("NewsDetailActivity.NEWS_POS", position);
						getActivity().startActivityForResult(intent, 2151);
						getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
					}
				}
			}
		});
		if (savedInstanceState != null && savedInstanceState.containsKey("KEY_NOTIFICATED")) {
			mNotificated = savedInstanceState.getBoolean("KEY_NOTIFICATED");
		}
		return view;
	}

	@Override
	public void onResume() {
		((MenuActivity) getActivity()).setTitleForPosition(3);

		// Reloads on every resume unless MenuActivity reports a canceled result; in that case it
		// reloads only when nothing is loaded yet.
		if (!((MenuActivity) getActivity()).isResultCanceled()) {
			showProgressLoading();
			loadNewsCountList();
		} else if (mNewsData == null) {
			showProgressLoading();
			loadNewsCountList();
		}
		((MenuActivity) getActivity()).setResultCanceled(false);
		super.onResume();

		//  analytics
		analyticsLogger.logFragmentScreen(this, "Новости");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("KEY_NOTIFICATED", mNotificated);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling both tags stops Volley from delivering these callbacks after the fragment has
		// stopped.
		VolleyQueue.getInstance(getActivity()).getRequestQueue().cancelAll("NewsListFragment.TAG");
		VolleyQueue.getInstance(getActivity()).getRequestQueue().cancelAll("NewsListFragment.COUNT_TAG");
	}

}
