/*
 * Lets the user pick products from the catalogue and add them, with a chosen quantity, to a named
 * shopping list stored on the device. On each resume it first asks the server for the catalogue's
 * last id. If that id matches the one saved in Preferences and a cached catalogue exists,
 * ParseGoodsDataTask loads it from LocalCache; otherwise loadGoodsList downloads it and saves both
 * the response and its id. Both paths fill mProductsList and rebuild the adapter, which the search
 * box filters. Tapping a product opens a quantity popup that can switch to a unit-and-count picker
 * and back, and its add button prepends the product's JSON to the list's products file.
 */
package ua.midalor.android.fragments.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;

import app.adapters.AddGoodsAdapter;
import app.data.remote.FileUtils;
import app.data.remote.LocalCache;
import app.data.remote.ResponseParser;
import app.data.remote.VolleyQueue;
import app.model.CartItem;
import app.model2.ProductResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ua.midalor.android.R;
import ua.midalor.android.app.Preferences;
import ua.midalor.android.app.WebUrls;

public class AddGoodsListFragment extends Fragment {

    private RelativeLayout mRlProgressLayout;
    private ListView mLvProduct;
    /**
     * The full, unfiltered catalogue, replaced by whichever load path finishes. The search filter
     * never modifies it; it hands the adapter either this list or a filtered copy.
     */
    private ArrayList<CartItem> mProductsList;
    private AddGoodsAdapter mAdapter;
    private ProgressBar mPbLoading;
    private EditText mEtSearch;
    private LinearLayout mLLErrorLoading;
    private TextView mTvErrorLoadingTitle;
    private Button mBtnErrorLoadingClose;
    /**
     * The folder name, under the shoppings directory, of the list that added products are written
     * to; read from the LISTNAME argument.
     */
    private String mListName;
    /**
     * Gate for item taps: false for 500 ms after each accepted tap, then set back by lockClicks.
     */
    private boolean isClick = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requires arguments set by newInstance, and the LISTNAME key must match the one written
        // there.
        mListName = getArguments().getString("LISTNAME");
        super.onCreate(savedInstanceState);
    }

    public static AddGoodsListFragment newInstance(String listName) {
        Bundle args = new Bundle();
        args.putString("LISTNAME", listName);
        AddGoodsListFragment fragment = new AddGoodsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_goods_list, container, false);

        mEtSearch = view.findViewById(R.id.add_goods_list_etv_search);
        mLvProduct = view.findViewById(R.id.add_goods_list);
        mRlProgressLayout = view.findViewById(R.id.add_goods_list_rl_progress);
        mPbLoading = view.findViewById(R.id.add_goods_list_pb_loading);
        mLLErrorLoading = view.findViewById(R.id.add_goods_list_ll_error);
        mTvErrorLoadingTitle = view.findViewById(R.id.add_goods_list_tv_title);
        mBtnErrorLoadingClose = view.findViewById(R.id.add_goods_list_btn_close);

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refilters on every edit, including the clear done in onStop, which restores the
                // full list.
                changeProductsList();
            }
        });

        // A tap is ignored while isClick is false. lockClicks() blocks further taps for 500 ms,
        // so a quick double tap cannot open two popups.
        mLvProduct.setOnItemClickListener((parent, view1, position, id) -> {
            if (isClick) {
                lockClicks();

                hideKeyBoard();
                CartItem product = mAdapter.getItem(position);
                showAddProductPopup(product);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen repeats the count check and may reload
        // the catalogue; the progress layout stays visible until a load path hides it.
        showProgressLoading();
        loadGoodsCountList();
    }

    private void hideKeyBoard() {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search box's window token so the keyboard opened for it closes before the popup
        // appears.
        mgr.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the text fires afterTextChanged, so the adapter is reset to the full list
        // before the screen is left.
        mEtSearch.getText().clear();
        // These tags must equal the strings passed to setTag in loadGoodsList and
        // loadGoodsCountList, otherwise those requests are not cancelled here.
        VolleyQueue.getInstance(getActivity()).getRequestQueue().cancelAll("AddGoodsListFragment.TAG");
        VolleyQueue.getInstance(getActivity()).getRequestQueue().cancelAll("AddGoodsListFragment.COUNT_TAG");
    }

    /**
     * Reads the cached catalogue off the main thread, then builds the adapter on the main thread
     * in onPostExecute. It overwrites mProductsList, and any search text is not reapplied until
     * the next edit.
     */
    private class ParseGoodsDataTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            mProductsList = LocalCache.loadAllProducts(getActivity());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mAdapter = new AddGoodsAdapter(getActivity(), mProductsList);
            mLvProduct.setAdapter(mAdapter);
            hideProgressLoading();
        }
    }

    private void loadGoodsCountList() {
        // A cheap freshness check: the server's last id is compared with the id saved after the
        // last full download.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                WebUrls.getFragmentUrl(this, R.string.GET_PRODUCTS_COUNT_ALL),
                null,
                response -> {
                    String id = ResponseParser.parseLastId(response);

                    // A null id, a different id or a request error downloads the full catalogue,
                    // while a matching id with a non-empty cached response loads from LocalCache.
                    // For example, saved id "120" and response id "120" reuse the cache, while
                    // "121" calls loadGoodsList.
                    if (id != null) {
                        if (id.equals(Preferences.getString("key_products_count_all", getActivity()))) {
                            if (!Preferences.getString("key_products_all", getActivity()).isEmpty()) {
                                new ParseGoodsDataTask().execute();
                            }
                        } else {
                            loadGoodsList();
                        }
                    } else {
                        loadGoodsList();
                    }
                },
                error -> loadGoodsList());
        // 20 s timeout, no retries, backoff multiplier 1, so a timeout goes straight to the error
        // listener, which here falls back to the full download.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));
        jsonObjectRequest.setTag("AddGoodsListFragment.COUNT_TAG");
        VolleyQueue.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    private void loadGoodsList() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                WebUrls.getFragmentUrl(this, R.string.GET_PRODUCTS_ALL),
                null,
                response -> {
                    // The list and the last id come from one response. The id is saved next to the
                    // raw JSON so the next count check can tell whether this cache is current.
                    ProductResult result = ResponseParser.parseAllProducts(response);
                    mProductsList = result.getProducts();
                    mAdapter = new AddGoodsAdapter(getActivity(), mProductsList);
                    mLvProduct.setAdapter(mAdapter);
                    // Persisting needs the activity as the Preferences context, so it is skipped
                    // when the fragment is detached.
                    if (getActivity() != null) {
                        saveProductsAllData(getActivity(), response);
                        saveProductsAllCountData(getActivity(), result.getLastId());
                    }
                    hideProgressLoading();
                },
                error -> {
                    // A cache counts as present when the stored catalogue string is non-empty;
                    // this decides both the wording and what the close button does.
                    boolean hasCache = !Preferences.getString("key_products_all", getActivity()).isEmpty();
                    // No-connection and unclassified errors pick their message by cache presence,
                    // while server and timeout errors show a fixed message.
                    if (error instanceof NoConnectionError) {
                        if (hasCache) {
                            errorLoading(getResources().getString(R.string.message_lost_internet_category), hasCache);
                        } else {
                            errorLoading(getResources().getString(R.string.message_lost_internet), hasCache);
                        }
                    } else if (error instanceof ServerError) {
                        errorLoading(getResources().getString(R.string.message_server_error), hasCache);
                    } else if (error instanceof TimeoutError) {
                        errorLoading(getResources().getString(R.string.message_slow_internet), hasCache);
                    } else {
                        if (hasCache) {
                            errorLoading(getResources().getString(R.string.message_lost_internet_category), hasCache);
                        } else {
                            errorLoading(getResources().getString(R.string.message_lost_internet), hasCache);
                        }
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));
        jsonObjectRequest.setTag("AddGoodsListFragment.TAG");
        VolleyQueue.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Swaps the spinner for the error panel and rebinds the close button on each call, capturing
     * hasCache. With a cache the button hides the panel and falls back to the cached catalogue;
     * without one it finishes the host activity.
     */
    private void errorLoading(String message, boolean hasCache) {
        mPbLoading.setVisibility(View.GONE);
        mLLErrorLoading.setVisibility(View.VISIBLE);
        mTvErrorLoadingTitle.setText(message);
        mBtnErrorLoadingClose.setOnClickListener(v -> {
            if (hasCache) {
                mLLErrorLoading.setVisibility(View.GONE);
                new ParseGoodsDataTask().execute();
            } else {
                getActivity().finish();
            }
        });
    }

    private void saveProductsAllData(final Activity activity, final JSONObject response) {
        // Posting to a Handler defers the write until the current response callback has returned.
        // The raw response goes under key_products_all, the key whose non-emptiness the count
        // check and the error handling treat as a usable cache.
        new Handler().post(() -> Preferences.putString("key_products_all", response.toString(), activity));
    }

    private void saveProductsAllCountData(final Activity activity, final String id) {
        // A null id writes nothing, so the previous saved id stays and the next count check
        // compares against it.
        new Handler().post(() -> {
            if (id != null) {
                Preferences.putString("key_products_count_all", id, activity);
            }
        });
    }

    private void changeProductsList() {
        // Matching ignores case because both the query and each title are lowercased. Splitting on
        // single spaces means doubled or leading spaces give empty words, and an empty word
        // matches every title because it is found at index 0.
        String searchText = mEtSearch.getText().toString().toLowerCase();
        String[] search = searchText.split(" ");
        if (searchText.isEmpty()) {
            // Before the first load neither the list nor the adapter is set, so nothing is
            // touched.
            if (mProductsList != null) {
                mAdapter.setItems(mProductsList);
                mAdapter.notifyDataSetChanged();

            }
        } else {
            ArrayList<CartItem> newList = new ArrayList<>();
            if (mProductsList != null) {
                for (int i = 0; i < mProductsList.size(); i++) {
                    boolean isCheck = true;
                    // every search word must start the name or one of its words
                    for (String value : search) {
                        String spaceValue = " " + value;
                        // A title passes a word only if it starts with the word or contains it
                        // right after a space; && binds tighter than ||, so the last two tests
                        // form one clause. Example: the word "mil" keeps "milk" and "fresh milk"
                        // but drops "camille", where it appears only mid-word. A null title fails
                        // every word.
                        if (mProductsList.get(i).getTitle() == null
                                || !mProductsList.get(i).getTitle().toLowerCase().contains(value)
                                || mProductsList.get(i).getTitle().toLowerCase().indexOf(value) != 0 && !mProductsList.get(i).getTitle().toLowerCase().contains(spaceValue)) {
                            isCheck = false;
                        }
                    }
                    if (isCheck) {
                        newList.add(mProductsList.get(i));
                    }
                }

                // The adapter gets a new list while mProductsList stays whole, so deleting
                // characters widens the result again.
                mAdapter.setItems(newList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showProgressLoading() {
        mRlProgressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgressLoading() {
        mRlProgressLayout.setVisibility(View.GONE);
    }

    private void lockClicks() {
        isClick = false;

        // new Handler() binds to the calling thread's looper, here the main thread, so the reset
        // runs on the same thread that reads the flag.
        Handler handler = new Handler();
        handler.postDelayed(() -> isClick = true, 500);
    }

    /**
     * The product's quantity carries the chosen quantity text, and its json carries the product
     * JSON that gets written to the list file.
     */
    private void showAddProductPopup(final CartItem product) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.popup_add_product_count,
                (ViewGroup) getActivity().findViewById(R.id.popup_add_product_count));

        final PopupWindow popupAddProduct = new PopupWindow(
                popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        Button mBtnClose = popupView.findViewById(R.id.popup_add_product_count_btn_close);
        Button mBtnAdd = popupView.findViewById(R.id.popup_add_product_count_btn_add);
        TextView mTvTitle = popupView.findViewById(R.id.popup_add_product_count_tv_title);
        TextView mTvCount = popupView.findViewById(R.id.popup_add_product_count_tv_count);

        mBtnClose.setOnClickListener(view -> popupAddProduct.dismiss());

        mBtnAdd.setOnClickListener(view -> {
            // The file path is storage dir/shoppings/list name/products, and each missing level is
            // created before the file is read.
            File dir = FileUtils.getStorageDir(getActivity());

            File shoppingsDir = new File(dir, "shoppings");
            if (!shoppingsDir.exists()) {
                shoppingsDir.mkdir();
            }

            File listDir = new File(shoppingsDir, mListName);
            if (!listDir.exists()) {
                listDir.mkdir();
            }

            File productsFile = new File(listDir, "products");
            if (!productsFile.exists()) {
                try {
                    productsFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            String existProducts = FileUtils.readFile(productsFile);

            // Starts from the product's own JSON and replaces its quantity with the text currently
            // shown, so a quantity picked in showCountPopup is what gets stored.
            JSONObject productJsonObject = null;
            try {
                productJsonObject = new JSONObject(product.getJson());
                productJsonObject.remove("quantity");
                productJsonObject.put("quantity", mTvCount.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Content shorter than 10 characters, such as a new empty file or "[]", counts as no
            // products and starts a one-element array. Otherwise the new object goes first by
            // dropping the old leading bracket, so "[{a}]" becomes "[{new},{a}]".
            String value = (existProducts.length() < 10) ? "[" + productJsonObject.toString() + "]" : "[" + productJsonObject.toString() + "," + existProducts.substring(1);
            FileUtils.writeFile(productsFile, value);

            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.message_successfully_add_items), Toast.LENGTH_SHORT).show();
            popupAddProduct.dismiss();
        });


        // The two popups replace each other: this one closes, and showCountPopup reopens it with
        // the same product object, whose quantity then carries the picked value.
        mTvCount.setOnClickListener(view -> {
            showCountPopup(product);
            popupAddProduct.dismiss();
        });

        if (product != null) {
            mTvTitle.setText(product.getTitle());
            // A null or empty quantity leaves the count text from the layout.
            if (product.getQuantity() != null && !product.getQuantity().isEmpty()) {
                mTvCount.setText(product.getQuantity());
            }
        }

        popupAddProduct.setBackgroundDrawable(new BitmapDrawable());

        popupAddProduct.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    private void showCountPopup(final CartItem product) {
        // Nothing is shown once the host activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.popup_string_picker_dialog,
                (ViewGroup) getActivity().findViewById(R.id.popup_string_picker));

        final PopupWindow popupAddProduct = new PopupWindow(
                popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        Button mBtnClose = popupView.findViewById(R.id.popup_string_picker_btn_close);
        Button mBtnSave = popupView.findViewById(R.id.popup_string_picker_btn_save);
        final NumberPicker mNPCount = popupView.findViewById(R.id.popup_string_picker_np_count);
        final NumberPicker mNPValues = popupView.findViewById(R.id.popup_string_picker_np_values);

        // Unit names; the selected index also picks the count scale in getStringValues.
        final String[] values = getResources().getStringArray(R.array.list_values);

        mNPValues.setMinValue(0);
        mNPValues.setMaxValue(values.length - 1);
        mNPValues.setDisplayedValues(values);

        mNPCount.setMinValue(0);
        // Both scales have 50 entries, so the count picker always ranges 0 to 49 and keeps its
        // position when the unit changes.
        mNPCount.setMaxValue(getStringValues(mNPValues.getValue()).length - 1);
        mNPCount.setDisplayedValues(getStringValues(mNPValues.getValue()));

        mNPValues.setOnValueChangedListener((picker, oldVal, newVal) -> {
            mNPCount.setDisplayedValues(getStringValues(newVal));
            mNPCount.setMaxValue(getStringValues(newVal).length - 1);
            mNPCount.setMinValue(0);
        });

        mBtnClose.setOnClickListener(view -> {
            popupAddProduct.dismiss();
            showAddProductPopup(product);
        });

        mBtnSave.setOnClickListener(view -> {
            popupAddProduct.dismiss();
            // The quantity is the displayed count, a space and the unit name. For unit index 3 and
            // count position 2 this is "150 " followed by values[3].
            product.setQuantity(getStringValues(mNPValues.getValue())[mNPCount.getValue()] + " " + values[mNPValues.getValue()]);
            showAddProductPopup(product);
        });

        popupAddProduct.setBackgroundDrawable(new BitmapDrawable());

        popupAddProduct.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Count labels for a unit index: indexes 0 to 2 give 1 to 50, and indexes 3 and 4 give 50, 100
     * and so on up to 2500 (50 × 50). Any other index returns null.
     */
    private String[] getStringValues(int unitIndex) {
        String[] digitsValues = new String[50];

        switch (unitIndex) {
            case 0:
            case 1:
            case 2:
                for (int i = 0; i < 50; i++) {
                    digitsValues[i] = String.valueOf(i + 1);
                }
                return digitsValues;
            case 3:
            case 4:
                for (int i = 0; i < 50; i++) {
                    digitsValues[i] = String.valueOf(50 * (i + 1));
                }
                return digitsValues;
            default:
                return null;
        }
    }
}
