/*
 * Shows a searchable list of recipes that comes either from the server or from a locally cached
 * copy. Each resume (unless the host reports a canceled result while data is already loaded) shows
 * a progress overlay and requests a "last id" first. If that id equals the saved one and cached
 * JSON exists, ParseRecipesDataTask rebuilds the list from LocalCache. Otherwise loadRecipesList
 * fetches the full list and saves both the response and its last id. Both paths install a fresh
 * RecipeAdapter, hide the overlay and call checkArguments. Typing filters mRecipesData into the
 * adapter, and onStop cancels pending requests by tag.
 */
package ua.midalor.android.fragments.list;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

import app.adapters.RecipeAdapter;
import app.data.remote.LocalCache;
import app.data.remote.ResponseParser;
import app.data.remote.VolleyQueue;
import app.model.LogEntry;
import app.model2.RecipeResult;

import java.util.ArrayList;

import org.json.JSONObject;

import ua.midalor.android.R;
import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.activities.detail.RecipesDetailActivity;
import ua.midalor.android.app.AnalyticsProvider;
import ua.midalor.android.app.Preferences;
import ua.midalor.android.app.WebUrls;
import ua.midalor.android.app.analytics.AnalyticsLogger;

public class RecipesListFragment extends Fragment {

    private ListView mLvRecipes;
    private EditText mEtSearch;
    private RecipeAdapter mAdapter;
    /**
     * Full unfiltered list; the adapter may hold a filtered subset, so every search starts again
     * from this list.
     */
    private ArrayList<LogEntry> mRecipesData;
    private RelativeLayout mRlProgressLayout;
    private ProgressBar mPbLoading;
    private LinearLayout mLLErrorLoading;
    private Button mBtnErrorLoadingClose;
    private TextView mTvErrorLoadingTitle;
    /**
     * Tap gate: false for 500 ms after a tap so rapid taps open at most one detail screen.
     */
    private boolean isClick = true;
    /**
     * Whether checkArguments has already run; saved under KEY_NOTIFICATED so recreation does not
     * reopen the argument's recipe.
     */
    private boolean mNotificated = false;

    private AnalyticsLogger analyticsLogger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once here and used by onResume to log the screen.
        analyticsLogger = AnalyticsProvider.getInstance().getLogger();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipes_list, container, false);

        mLvRecipes = (ListView) view.findViewById(R.id.recipes_list);
        mEtSearch = (EditText) view.findViewById(R.id.recipes_list_etv_search);
        mRlProgressLayout = (RelativeLayout) view.findViewById(R.id.recipes_list_rl_progress);
        mPbLoading = (ProgressBar) view.findViewById(R.id.recipes_list_pb_loading);
        mLLErrorLoading = (LinearLayout) view.findViewById(R.id.recipes_list_ll_error);
        mTvErrorLoadingTitle = (TextView) view.findViewById(R.id.recipes_list_tv_title);
        mBtnErrorLoadingClose = (Button) view.findViewById(R.id.recipes_list_btn_close);

        // The position indexes mAdapter, so during a search it selects from the filtered list
        // rather than from mRecipesData.
        mLvRecipes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isClick) {
                    lockClicks();

                    LogEntry recipeData = (LogEntry) mAdapter.getItem(position);
                    Intent intent = new Intent(getActivity(), RecipesDetailActivity.class);
                    // The detail screen receives the recipe's id; checkArguments matches
                    // "item_id" against the same value.
                    intent.putExtra("RecipesDetailActivity.RECIPE_ID", recipeData.getId());
                    // Started through the activity, so the result goes to the activity;
                    // checkArguments uses the same request code 2152.
                    getActivity().startActivityForResult(intent, 2152);
                    getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                }
            }
        });

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the programmatic clears in onResume and onStop.
                changeRecipesList();
            }
        });

        // Restores the one-shot flag before any load can call checkArguments.
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_NOTIFICATED")) {
            mNotificated = savedInstanceState.getBoolean("KEY_NOTIFICATED");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MenuActivity) getActivity()).setTitleForPosition(4);

        // Clearing fires afterTextChanged, which puts the full list back in the adapter when data
        // is loaded.
        mEtSearch.getText().clear();

        // Reload unless the activity flags a canceled result. A canceled result only forces a
        // reload when nothing is loaded yet. For example, coming back canceled with the list
        // present keeps it without a network call.
        if (!((MenuActivity) getActivity()).isResultCanceled()) {
            showProgressLoading();
            loadRecipesCountList();
        } else if (mRecipesData == null) {
            showProgressLoading();
            loadRecipesCountList();
        }
        ((MenuActivity) getActivity()).setResultCanceled(false);

        analyticsLogger.logFragmentScreen(this, "Список рецептов");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("KEY_NOTIFICATED", mNotificated);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling both tags stops Volley from delivering either response to this fragment after
        // it stops.
        VolleyQueue.getInstance(getActivity()).getRequestQueue().cancelAll(TAG);
        VolleyQueue.getInstance(getActivity()).getRequestQueue().cancelAll(COUNT_TAG);
        mEtSearch.getText().clear();
    }

    /**
     * Clears the gate and re-enables it after 500 ms on a Handler bound to the calling (main)
     * thread's looper.
     */
    private void lockClicks() {
        isClick = false;
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                isClick = true;
            }
        };
        handler.postDelayed(runnable, 500);
    }

    /**
     * Lower-cases the query and splits it on single spaces. Trailing empty pieces are dropped by
     * split. An empty piece from a double space matches every title, because indexOf("") is 0.
     */
    private void changeRecipesList() {
        String searchString = mEtSearch.getText().toString().toLowerCase();
        String[] searchStringSplit = searchString.split(" ");
        ArrayList<LogEntry> recipesListChange;

        // An empty query restores the full list. Before any data arrives nothing is touched,
        // because mAdapter is still unset.
        if (searchString.isEmpty()) {
            if (mRecipesData != null) {
                mAdapter.setItems(mRecipesData);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (mRecipesData != null) {
                recipesListChange = new ArrayList<>();
                for (int i = 0; i < mRecipesData.size(); i++) {
                    // every search word has to start the title or one of its words
                    boolean recipeEntry = true;
                    for (String aSearchStringSplit : searchStringSplit) {
                        String searchValue = " " + aSearchStringSplit;
                        // A word is rejected when the title lacks it, or when it is not at index 0
                        // and no " word" occurs. For example, "sou chi" keeps "Chicken soup":
                        // "chi" is at index 0, and " sou" occurs. "Mousse" is dropped because it
                        // lacks "chi".
                        if(!mRecipesData.get(i).getTitle().toLowerCase().contains(aSearchStringSplit) ||
                                (mRecipesData.get(i).getTitle().toLowerCase().indexOf(aSearchStringSplit) != 0) && !mRecipesData.get(i).getTitle().toLowerCase().contains(searchValue)) {
                            // There is no break, but once false the flag cannot turn true again.
                            recipeEntry = false;
                        }
                    }
                    if (recipeEntry) {
                        recipesListChange.add(mRecipesData.get(i));
                    }
                }
                // Only the adapter's items change; mRecipesData keeps the full list.
                mAdapter.setItems(recipesListChange);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The list is made INVISIBLE rather than GONE, so it keeps its layout space under the overlay.
     */
    private void showProgressLoading() {
        mRlProgressLayout.setVisibility(View.VISIBLE);
        mPbLoading.setVisibility(View.VISIBLE);
        mLLErrorLoading.setVisibility(View.GONE);
        mLvRecipes.setVisibility(View.INVISIBLE);
    }

    private void hideProgressLoading() {
        mRlProgressLayout.setVisibility(View.GONE);
        mLvRecipes.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the spinner for a message. notEmpty decides the close button's effect: with cached
     * data it hides the error and loads from the cache; otherwise it asks MenuActivity to open
     * screen (0, 0).
     */
    private void errorLoading(String text, final boolean notEmpty) {
        mPbLoading.setVisibility(View.GONE);
        mLLErrorLoading.setVisibility(View.VISIBLE);
        mTvErrorLoadingTitle.setText(text);
        mBtnErrorLoadingClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notEmpty) {
                    mLLErrorLoading.setVisibility(View.GONE);
                    new ParseRecipesDataTask().execute();
                } else {
                    ((MenuActivity) getActivity()).openScreen(0, 0);
                }
            }
        });
    }

    /**
     * Separate tags let onStop cancel the count request and the list request independently of
     * other queued requests.
     */
    private static final String TAG = "RecipesListFragment.TAG";
    private static final String COUNT_TAG = "RecipesListFragment.COUNT_TAG";
    /**
     * First step of every load. A mismatched or null last id, or any error, leads to the full
     * download. For example, server "57" and saved "57" with cached JSON uses the cache, while
     * saved "56" downloads. If the ids match but the cache is empty, neither branch runs and the
     * overlay stays visible.
     */
    private void loadRecipesCountList() {
        JsonObjectRequest jsObjectRequest = new JsonObjectRequest(Request.Method.GET,
                WebUrls.getFragmentUrl(this, R.string.GET_RECIPES_COUNT_LIST), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        final String lastId = ResponseParser.parseLastId(response);
                        if (lastId != null) {
                            String savedLastId = Preferences.getString("key_recipes_count", getActivity());
                            if (lastId.equals(savedLastId)) {
                                String data = Preferences.getString("key_recipes", getActivity());
                                if (!data.isEmpty()) {
                                    new ParseRecipesDataTask().execute();
                                }
                            } else {
                                loadRecipesList();
                            }
                        } else {
                            loadRecipesList();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadRecipesList();
                    }
                });

        // 20000 ms timeout with zero retries, so the request makes one attempt only.
        jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsObjectRequest.setTag(COUNT_TAG);
        VolleyQueue.getInstance(getActivity()).addToRequestQueue(jsObjectRequest);
    }

    /**
     * Full download. On success it replaces mRecipesData and the adapter, hides the overlay,
     * persists the result, then lets checkArguments act on the new data.
     */
    private void loadRecipesList() {
        JsonObjectRequest jsObjectRequest = new JsonObjectRequest(Request.Method.GET,
                WebUrls.getFragmentUrl(this, R.string.GET_RECIPES_LIST), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RecipeResult recipeResult = ResponseParser.parseRecipeList(response);
                        mRecipesData = recipeResult.getRecipes();
                        mAdapter = new RecipeAdapter(getActivity(), mRecipesData);
                        mLvRecipes.setAdapter(mAdapter);
                        hideProgressLoading();

                        // Persistence is skipped once the fragment is detached and getActivity()
                        // returns null.
                        if (getActivity() != null) {
                            saveRecipesData(getActivity(), response);
                            // Both saves are posted to the same Handler and run in posting order,
                            // so the id is written after the JSON it describes.
                            saveRecipesCountData(getActivity(), recipeResult.getLastId());
                        }

                        checkArguments();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Cached JSON decides both the close-button behaviour and, for connection
                        // and unknown errors, which message wording is shown.
                        boolean notEmpty = false;
                        String data = Preferences.getString("key_recipes", getActivity());
                        if (!data.isEmpty())
                            notEmpty = true;

                        // Server and timeout errors use fixed messages whether or not a cache
                        // exists; connection and any other errors choose by notEmpty.
                        if (error instanceof NoConnectionError) {
                            if (notEmpty)
                                errorLoading(getResources().getString(R.string.message_lost_internet_category), notEmpty);
                            else
                                errorLoading(getResources().getString(R.string.message_lost_internet), notEmpty);
                        } else if (error instanceof ServerError) {
                            errorLoading(getResources().getString(R.string.message_server_error), notEmpty);
                        } else if (error instanceof TimeoutError) {
                            errorLoading(getResources().getString(R.string.message_slow_internet), notEmpty);
                        } else {
                            if (notEmpty)
                                errorLoading(getResources().getString(R.string.message_lost_internet_category), notEmpty);
                            else
                                errorLoading(getResources().getString(R.string.message_lost_internet), notEmpty);
                        }
                    }
                });

        // Same single-attempt, 20-second policy as the count request.
        jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsObjectRequest.setTag(TAG);
        VolleyQueue.getInstance(getActivity()).addToRequestQueue(jsObjectRequest);
    }

    /**
     * Opens the recipe named by the "item_id" argument once per fragment lifetime, after the data
     * is in place. The id is compared with each recipe's id. When nothing matches, no screen
     * opens, but the argument is still removed.
     */
    private void checkArguments() {
        // The flag is set before the arguments are read, so the first call uses up the chance even
        // when there are no arguments.
        if(!mNotificated) {
            mNotificated = true;
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                if (bundle.containsKey("item_id")) {
                    int id = bundle.getInt("item_id");
                    int position = -1;
                    // A linear search over mRecipesData. Both callers have just built mAdapter
                    // from this list, so the found index is valid for mAdapter.getItem.
                    for (int i = 0; i < mRecipesData.size(); i++) {
                        if (mRecipesData.get(i).getId() == id) {
                            position = i;
                            break;
                        }
                    }
                    if (position >= 0) {
                        LogEntry recipeData = (LogEntry) mAdapter.getItem(position);
                        Intent intent = new Intent(getActivity(), RecipesDetailActivity.class);
                        intent.putExtra("RecipesDetailActivity.RECIPE_ID", recipeData.getId());

                        getActivity().startActivityForResult(intent, 2152);
                        getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    }
                    this.getArguments().remove("item_id");
                }
            }
        }
    }

    /**
     * A null id is skipped, leaving the previously saved id in place.
     */
    private void saveRecipesCountData (final Activity context, final String id) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                if (id != null)
                    Preferences.putString("key_recipes_count", id, context);
            }
        });
    }


    /**
     * Stores the whole response text under key_recipes; errorLoading and the count check test this
     * key for emptiness.
     */
    private void saveRecipesData (final Activity context, final JSONObject response) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                Preferences.putString("key_recipes", response.toString(), context);
            }
        });
    }

    /**
     * Reads the cached recipes off the main thread; onPostExecute then installs the adapter on the
     * main thread, mirroring the download success path.
     */
    private class ParseRecipesDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            mRecipesData = LocalCache.loadRecipes(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mAdapter = new RecipeAdapter(getActivity(), mRecipesData);
            mLvRecipes.setAdapter(mAdapter);
            hideProgressLoading();

            checkArguments();
        }
    }

}
