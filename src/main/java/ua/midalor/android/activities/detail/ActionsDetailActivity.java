/*
 * Shows one category of promoted products, picked by an integer code from the launching intent,
 * and lets the user add a tapped product to a saved shopping list or share it. Each time the
 * activity resumes, requestCount fetches a last id from the category's count URL and compares it
 * with the one stored in Preferences; a match with a stored list sends loading to ListLoadTask,
 * anything else to requestList, which refreshes the adapter and stores the response and the new
 * last id. Tapping a row sets selectedIndex and reveals the add and share buttons. Share opens a
 * popup whose target calls onShareClick, then share, whose picker result comes back through
 * onActivityResult.
 */
package ua.midalor.android.activities.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ortiz.touchview.TouchImageView;

import app.adapters.GoodsActionsAdapter;
import app.data.remote.FileUtils;
import app.data.remote.LocalCache;
import app.data.remote.ResponseParser;
import app.data.remote.ShareOptionsLoader;
import app.data.remote.VolleyQueue;
import app.model2.ProductListing;
import app.model.CartItem;
import app.model.StatusFlags;
import app.picker.ActivityResultListener;
import app.picker.ImagePicker;
import app.picker.ImagePickerImpl;
import app.picker.LoadCallback;
import share.image.UrlImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import ua.midalor.android.R;
import ua.midalor.android.app.AnalyticsProvider;
import ua.midalor.android.app.Preferences;
import ua.midalor.android.app.WebUrls;
import ua.midalor.android.app.analytics.AnalyticsLogger;

public class ActionsDetailActivity extends AppCompatActivity {
    /**
     * Intent extra key holding the category code read in onCreate; the code handles 0 to 5 and 99,
     * and any other value yields empty names and URLs.
     */
    public static final String TYPE_ACTIONS = "ActionsDetailActivity.TYPE_ACTIONS";
    // Volley Request TAG
    private static final String TAG = "ActionsDetailActivity.TAG";
    /**
     * Separate tag for the count request so onStop can cancel it independently of the list request
     * tagged with TAG.
     */
    private static final String COUNT_TAG = "ActionsDetailActivity.COUNT_TAG";

    /**
     * Kept so anonymous listeners can pass the activity where `this` would mean the listener
     * itself.
     */
    private Activity self = this;
    /**
     * Category code; drives the display name, both URLs, the analytics title and the folder used
     * by the add button.
     */
    private int type;

    private ListView goodsList;
    /**
     * Replaced as a whole by ListLoadTask (on a background thread) or requestList (on the UI
     * thread); it is null until the first load completes.
     */
    private ArrayList<CartItem> items;
    /**
     * Position of the last tapped row; it is not reset on reload, so readers check it against the
     * current items size.
     */
    private int selectedIndex;

    private RelativeLayout progressLayout;
    private ProgressBar loadingBar;
    private LinearLayout errorLayout;
    private TextView errorText;
    private Button retryButton;

    private TouchImageView zoomImage;
    private ProgressBar zoomProgress;
    private RelativeLayout zoomLayout;
    private ImageButton addButton, shareButton;
    private PopupWindow shareWindow;
    private GoodsActionsAdapter adapter;

    /**
     * Flags that tell whether the add/share and the share-method actions are
     * currently allowed. After a click they are locked for 0.5 seconds.
     */
    private boolean clickEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Uses a Handler on the calling thread to restore the flag 500 ms later; add and share both
     * read clickEnabled, so a tap on either blocks the other for that window.
     */
    private void lockClicks() {
        clickEnabled = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickEnabled = true;
            }
        }, 500);
    }
    /**
     * Only enables the button; its visibility is switched on separately by a row tap or by closing
     * the zoom view.
     */
    private void enableShareButton() {
        shareButton.setEnabled(true);
    }
    /**
     * Gate for the popup share targets, checked in onShareClick, kept apart from clickEnabled so
     * opening the popup does not block choosing a target.
     */
    private void lockShare() {
        shareEnabled = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shareEnabled = true;
            }
        }, 500);
    }

    /**
     * Swaps the spinner for the error panel and rebinds the retry button on every call; with
     * retryList true it hides the panel and reruns ListLoadTask on the list URL, otherwise it
     * closes the activity.
     */
    private void showError(String message, final boolean retryList) {
        loadingBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryList) {
                    errorLayout.setVisibility(View.GONE);
                    new ListLoadTask(getApplication().getApplicationContext(), getListUrl(type)).execute();
                }
                else
                    finish();
            }
        });
    }
    /**
     * The array order differs from the type codes: 0→0, 1→1, 2→4, 3→5, 4→2, 5→3, while 99 uses its
     * own string. The result is also the folder name for saved lists, so changing the mapping
     * moves where items are written.
     */
    private String getCategoryName(int type) {
        String[] categories = getResources().getStringArray(R.array.seven_days_category);
        switch (type) {
            case 0:
                return categories[0];
            case 1:
                return categories[1];
            case 2:
                return categories[4];
            case 3:
                return categories[5];
            case 4:
                return categories[2];
            case 5:
                return categories[3];
            case 99:
                return getResources().getString(R.string.actions_economy);
            default:
                return "";
        }
    }
    /**
     * Unlisted error types fall through to app_to_share_error.
     */
    private int getShareErrorMessage(LoadCallback.ErrorType error) {
        switch (error) {
            case DATA_ERROR:
                return R.string.share_image_link_error;
            case LOADING_ERROR:
                return R.string.error_load_image;
            default:
                return R.string.app_to_share_error;
        }
    }
    private String getShareSubject() { return getResources().getString(R.string.share_email_subject); }
    /**
     * Type 0 and 99 have their own endpoints; 1 to 5 append the digit to the shared list endpoint,
     * so type 3 gives that base plus "3". The result also serves as the Preferences key for the
     * cached last id.
     */
    private String getCountUrl(int type) {
        switch (type) {
            case 0:
                return WebUrls.getUrl(this, R.string.GET_SEVEN_DAYS_COUNT_ALL);
            case 1:
                return WebUrls.getUrl(this, R.string.GET_SEVEN_DAYS_COUNT_LIST) + "1";
            case 2:
                return WebUrls.getUrl(this, R.string.GET_SEVEN_DAYS_COUNT_LIST) + "2";
            case 3:
                return WebUrls.getUrl(this, R.string.GET_SEVEN_DAYS_COUNT_LIST) + "3";
            case 4:
                return WebUrls.getUrl(this, R.string.GET_SEVEN_DAYS_COUNT_LIST) + "4";
            case 5:
                return WebUrls.getUrl(this, R.string.GET_SEVEN_DAYS_COUNT_LIST) + "5";
            case 99:
                return WebUrls.getUrl(this, R.string.GET_ECONOMY_COUNT_LIST);

        }
        return "";
    }
    /**
     * The returned URL doubles as the Preferences key for the cached list response, checked in
     * requestCount and in requestList's error listener.
     */
    private String getListUrl(int type) {
        switch (type) {
            case 0:
                return WebUrls.getUrl(this, R.string.GET_SEVEN_DAYS_ALL);
            case 1:
                return WebUrls.getUrlWithId(this, R.string.GET_SEVEN_DAYS_LIST, 1);
            case 2:
                return WebUrls.getUrlWithId(this, R.string.GET_SEVEN_DAYS_LIST, 2);
            case 3:
                return WebUrls.getUrlWithId(this, R.string.GET_SEVEN_DAYS_LIST, 3);
            case 4:
                return WebUrls.getUrlWithId(this, R.string.GET_SEVEN_DAYS_LIST, 4);
            case 5:
                return WebUrls.getUrlWithId(this, R.string.GET_SEVEN_DAYS_LIST, 5);
            case 99:
                return WebUrls.getUrl(this, R.string.GET_ECONOMY_LIST);
        }
        return "";
    }
    /**
     * Returns "" when no list is loaded, the selected index is past a reloaded shorter list, or
     * the selected item has no share path.
     */
    private String getProductUrl() {
        // Every condition must hold, otherwise an empty string goes to the share picker as the
        // product link.
        if (items != null && selectedIndex < items.size() && items.get(selectedIndex).getSharePath() != null && !items.get(selectedIndex).getSharePath().isEmpty())
            return "https://www.retail.example/" + items.get(selectedIndex).getSharePath();
        return "";
    }

    /**
     * Loads products for a list URL through LocalCache off the UI thread, then binds them on the
     * UI thread in onPostExecute.
     */
    private class ListLoadTask extends AsyncTask<Void, Void, Void> {
        String url;
        Context context;

        public ListLoadTask(Context context, String url) {
            this.url = url;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Writes the shared field from the worker thread; the adapter only receives it later,
            // in onPostExecute.
            items = LocalCache.loadProducts(ActionsDetailActivity.this, url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Skips view updates once the activity is closing; any exception while binding is
            // printed and the views stay as they were.
            if (!isFinishing()) {
                try {
                    if (adapter != null) {
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    } else {
                        // This branch only runs if no adapter exists yet; onCreate normally
                        // creates one first.
                        adapter = new GoodsActionsAdapter(context, items, zoomImage, zoomLayout, zoomProgress);
                        goodsList.setAdapter(adapter);
                    }
                    addButton.setEnabled(true);
                    enableShareButton();
                    hideLoading();
                } catch (Exception e) { e.printStackTrace(); }
            }
        }
    }
    /**
     * Created by showProgressDialog during a share, so it stays null until the first share.
     */
    private ProgressDialog progressDialog;
    private void dismissProgress() {
        // Guards against a dismiss before any share started and after the activity began
        // finishing.
        if (progressDialog != null && !isFinishing())
            progressDialog.dismiss();
    }
    /**
     * Also enables the add button, so every successful load path makes adding possible.
     */
    private void hideLoading() {
        progressLayout.setVisibility(View.GONE);
        addButton.setEnabled(true);
    }
    /**
     * Must run after setSupportActionBar, and before onCreate touches addButton and shareButton,
     * because it is where those fields are assigned.
     */
    private void setupActionBar(String title) {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_actionbar_back);
        TextView toolbarTitle = findViewById(R.id.action_bar_back_tv_title);
        toolbarTitle.setText(title);
        addButton = findViewById(R.id.action_bar_back_btn_add);
        shareButton = findViewById(R.id.action_bar_back_btn_share);
        // Both buttons stay hidden until the user taps a row.
        addButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickEnabled) {
                    lockClicks();
                    if (items != null && !items.isEmpty()) {
                        // Copies the index once so the bound check and the later reads use the
                        // same value.
                        int tempIndex = selectedIndex;
                        // A tap kept from a longer, earlier list can point past the end of a
                        // reloaded one; the case is logged to analytics and the add is dropped.
                        if (tempIndex >= items.size()) {
                            tracker.logException(new IndexOutOfBoundsException("ActionDetailActivity. Click on item"
                                    + tempIndex + " when array.size = " + items.size()));
                            return;
                        }
                        // Saved lists live under storage/shoppings/<category name>/products; the
                        // mkdir results are not checked.
                        File mainDirectory = FileUtils.getStorageDir(getApplicationContext());
                        File shopping = new File(mainDirectory, "shoppings");
                        if (!shopping.exists())
                            shopping.mkdir();

                        File listFile = new File(shopping, getCategoryName(type));
                        if (!listFile.exists())
                            listFile.mkdir();
                        File productsFile = new File(listFile, "products");
                        if (!productsFile.exists()) {
                            try {
                                // If creation fails, the trace is printed and the code goes on to
                                // read the file anyway.
                                productsFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        String data = FileUtils.readFile(productsFile);
                        // Fewer than 10 characters is treated as no saved list yet (an empty file,
                        // or a short array such as "[]"), so a fresh one-element JSON array is
                        // written. Otherwise the new json goes first: data "[a,b]" becomes "[" +
                        // json + "," + "a,b]", with the original closing bracket kept.
                        if (data.length() < 10)
                            FileUtils.writeFile(productsFile,
                                    "["
                                            + items.get(tempIndex).getJson()
                                            + "]");
                        else
                            FileUtils.writeFile(productsFile,
                                    "["
                                            + items.get(tempIndex).getJson()
                                            + ","
                                            + data.substring(1));
                        // Confirmation text is built from two resource strings plus the category
                        // display name.
                        Toast.makeText(self,
                                getResources().getString(R.string.message_successfully_add_items_no_dot)
                                        + " "
                                        + getString(R.string.to_list)
                                        + " "
                                        + getCategoryName(type),
                                Toast.LENGTH_SHORT).show();
                        // Analytics uses the fixed title from getCategoryTitle rather than the
                        // localized name.
                        tracker.logEvent(getCategoryTitle(type),
                                "Добавление акционного товара в список покупок",
                                items.get(tempIndex).getTitle());
                    }
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickEnabled) {
                    lockClicks();
                    if (items != null && !items.isEmpty()) {
                        // Availability flags from the ShareOptionsLoader singleton decide which
                        // targets the popup shows.
                        StatusFlags shareStatus = ShareOptionsLoader.getInstance(ActionsDetailActivity.this).getAvailability();
                        showSharePopup(shareStatus);
                    }
                }
            }
        });
    }

    // Loads the list from the local cache when the server count matches the cached one, otherwise from the server.
    private void requestCount(final String url) {
        // The progress overlay stays up until hideLoading runs from requestList's success or from
        // ListLoadTask.
        showLoading();
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String lastId;
                        // A response without a last id cannot be compared, so it goes straight to
                        // the server list.
                        if ((lastId = ResponseParser.parseLastId(response)) != null) {
                            // The value cached under the count URL is compared with the fresh one
                            // from the server. If they match and a cached list exists, the list is
                            // read from local storage; any difference, missing list, parse failure
                            // or request error goes to the server instead.
                            if (lastId.equals(Preferences.getString(url, self))) {
                                // A matching id alone is not enough; a stored list response under
                                // the list URL key must also be non-empty.
                                if (!Preferences.getString(getListUrl(type), ActionsDetailActivity.this).isEmpty())
                                    new ListLoadTask(getApplicationContext(), getListUrl(type)).execute();
                                else
                                    requestList(getListUrl(type));
                            } else
                                requestList(getListUrl(type));
                        } else
                            requestList(getListUrl(type));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestList(getListUrl(type));
            }
        });

        // 20-second timeout with zero retries; any failure goes to the error listener at once.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tag lets onStop cancel this request if the screen stops before the reply.
        request.setTag(COUNT_TAG);
        VolleyQueue.getInstance(this).addToRequestQueue(request);
    }
    private void requestList(final String url) {
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The parsed listing supplies both the products and the last id stored below.
                ProductListing listing = ResponseParser.parseProductList(response);
                items = listing.getProducts();
                // The adapter exists here because onCreate creates it before onResume starts any
                // request.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();

                enableShareButton();
                // The raw response is stored under the list URL, the key that requestCount and the
                // error listener test for a stored list.
                cacheResponse(ActionsDetailActivity.this, response, url);
                // The listing's lastId is stored under the count URL key. That is the value the
                // next requestCount compares against, so both lines must keep using the same key.
                cacheString(self, listing.getLastId(), getCountUrl(type));
                hideLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Whether a stored list exists picks the message variant and whether retry reloads
                // or closes the screen.
                boolean hasCache = !Preferences.getString(url, ActionsDetailActivity.this).isEmpty();
                // No-connection and unlisted errors get the category-specific message when a
                // stored list exists; server and timeout errors get their own messages in either
                // case.
                if (error instanceof NoConnectionError)
                    if (hasCache)
                        showError(getResources().getString(R.string.message_lost_internet_category), hasCache);
                    else
                        showError(getResources().getString(R.string.message_lost_internet), hasCache);
                else if (error instanceof ServerError)
                    showError(getResources().getString(R.string.message_server_error), hasCache);
                else if (error instanceof TimeoutError)
                    showError(getResources().getString(R.string.message_slow_internet), hasCache);
                else if (hasCache)
                    showError(getResources().getString(R.string.message_lost_internet_category),
                            hasCache);
                else
                    showError(getResources().getString(R.string.message_lost_internet), hasCache);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Cancelled together with COUNT_TAG in onStop.
        request.setTag(TAG);
        VolleyQueue.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Posts the write so it runs after the current callback finishes; a null value is skipped,
     * which leaves the previously stored id in place.
     */
    private void cacheString(final Activity activity, final String value, final String key) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (value != null)
                    Preferences.putString(key, value, activity);
            }
        });
    }
    /**
     * Stores the whole response as its JSON string under the given key, also deferred through a
     * posted Runnable.
     */
    private void cacheResponse(final Activity activity, final JSONObject response, final String key) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Preferences.putString(key, response.toString(), activity);
            }
        });
    }
    /**
     * Only shows the overlay; hiding it is done by hideLoading.
     */
    private void showLoading() {
        progressLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Inflates the share layout into a full-screen focusable popup kept in shareWindow, so
     * onShareClick and the cancel button can dismiss it.
     */
    private void showSharePopup(StatusFlags statusFlags) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_share,
                (ViewGroup) findViewById(R.id.popup_share));
        /* main shareWindow created, the view created above is passed */
        shareWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        Button cancelButton = popupView.findViewById(R.id.popup_share_btn_close);
        LinearLayout whatsApp = popupView.findViewById(R.id.popup_share_whatsapp);
        LinearLayout viber = popupView.findViewById(R.id.popup_share_viber);
        LinearLayout smsMms = popupView.findViewById(R.id.popup_share_sms_mms);

        // SMS/MMS, WhatsApp and Viber are toggled by their flags; the other targets in the layout
        // keep their default visibility.
        if (statusFlags.getTelephony())
            smsMms.setVisibility(View.VISIBLE);
        else
            smsMms.setVisibility(View.GONE);
        // Each share target is shown only when its flag is set.
        if (statusFlags != null && statusFlags.getWhatsApp())
            whatsApp.setVisibility(View.VISIBLE);
        else
            whatsApp.setVisibility(View.GONE);
        if (statusFlags != null && statusFlags.getViber())
            viber.setVisibility(View.VISIBLE);
        else
            viber.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWindow.dismiss();
            }
        });
        // A background drawable is set because, on older Android versions, a PopupWindow only
        // dismisses on outside touch or back when it has one.
        shareWindow.setBackgroundDrawable(new BitmapDrawable());
        shareWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }
    /**
     * Not dismissible by an outside touch; it is closed by showToast, onActivityResult or
     * onResume.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_dialog));
        progressDialog.setCanceledOnTouchOutside(false);
        if (!isFinishing())
            progressDialog.show();
    }

    /**
     * Result listener of the current picker; it is forwarded one result and then cleared in
     * onActivityResult.
     */
    private ActivityResultListener shareSession;

    /**
     * Dismisses the progress dialog first so the toast is not hidden behind it; nothing is shown
     * once the activity is finishing.
     */
    private void showToast(int messageId) {
        if (!isFinishing()) {
            dismissProgress();
            Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Locks share targets for 500 ms, shows the dialog, then hands the selected product's link and
     * the email subject to a new picker for the chosen method. Each callback ends in one toast,
     * which also closes the dialog.
     */
    private void share(int shareMethod) {
        lockShare();
        showProgressDialog();
        ImagePicker picker = new ImagePickerImpl(this, shareMethod);
        // Saved before shareImage starts so the activity result can reach this picker.
        shareSession = picker.getResultListener();
        picker.shareImage(getProductUrl(), getShareSubject(),
                new UrlImageLoader(getApplicationContext()), new LoadCallback() {
                    @Override
                    public void onError(ErrorType error) {
                        showToast(getShareErrorMessage(error));
                    }
                    @Override
                    public void onCancel() {
                        showToast(R.string.message_share_cancel);
                    }
                    @Override
                    public void onFinish() {
                        showToast(R.string.message_share_complette);
                    }
                });
    }

    /**
     * Passes the result on to the pending share session, if there is one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(ActionsDetailActivity.class.getSimpleName(),
                String.format("onActivityResult(requestCode = %d, resultCode = %d, data = %s",
                        requestCode, resultCode, data));
        // The session is cleared after one forward so a later result cannot reach a finished
        // share; the dialog is dismissed either way.
        if (shareSession != null) {
            shareSession.onActivityResult(requestCode, resultCode, data);
            shareSession = null;
        }
        dismissProgress();
    }
    /**
     * Public and taking a View, so it can be bound from a layout's onClick; it closes with the
     * same back animation as the home button.
     */
    public void onBackBtnClick(View v) {
        finish();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }
    @Override public void onBackPressed() {
        try {
            // Any exception from the default back handling is caught and printed instead of
            // propagating.
            super.onBackPressed();
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        } catch (Exception e) { e.printStackTrace(); }
    }
    private AnalyticsLogger tracker;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched first, because the add handler, onResume and the bound check all log through it.
        tracker = AnalyticsProvider.getInstance().getLogger();
        setContentView(R.layout.activity_view_goods_actions);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Without extras finish() is requested, but it only schedules closing, so the rest of
        // onCreate still runs with type at its default 0.
        if (getIntent().getExtras() != null && getIntent().getExtras().size() >= 1)
            type = getIntent().getExtras().getInt(TYPE_ACTIONS);
        else
            finish();
        // Must precede the setEnabled calls below, since it assigns addButton and shareButton.
        setupActionBar(getCategoryName(type));

        // Both actions stay disabled until a list is bound, and hideLoading, ListLoadTask and
        // requestList enable them again.
        shareButton.setEnabled(false);
        addButton.setEnabled(false);
        goodsList = findViewById(R.id.listViewGoodsList);
        progressLayout = findViewById(R.id.vp_container_rl_progress);
        loadingBar = findViewById(R.id.vp_container_pb_loading);
        errorLayout = findViewById(R.id.vp_container_ll_error);
        errorText = findViewById(R.id.vp_container_tv_title);
        retryButton = findViewById(R.id.vp_container_btn_close);
        zoomImage = findViewById(R.id.actions_detail_img_zoom);
        zoomProgress = findViewById(R.id.actions_detail_preview_pb);
        zoomLayout = findViewById(R.id.actions_detail_rl_zoom);
        // Tapping the zoomed image closes the overlay, resets zoom to 1 and reveals sharing if it
        // was hidden.
        zoomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomLayout.setVisibility(View.GONE);
                zoomImage.setZoom(1);
                if (shareButton.getVisibility() != View.VISIBLE) {
                    shareButton.setVisibility(View.VISIBLE);
                    enableShareButton();
                }
            }
        });
        goodsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first tap reveals the buttons; later taps only update the index that add and
                // share read.
                selectedIndex = position;
                if (addButton.getVisibility() != View.VISIBLE)
                    addButton.setVisibility(View.VISIBLE);
                if (shareButton.getVisibility() != View.VISIBLE) {
                    shareButton.setVisibility(View.VISIBLE);
                    enableShareButton();
                }
            }
        });
        // Items are still null at this point; later loads hand the list over through setItems.
        adapter = new GoodsActionsAdapter(this, items, zoomImage, zoomLayout, zoomProgress);
        goodsList.setAdapter(adapter);
    }
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like the back button, with the same animation.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Closes a dialog left open by a share that returned without a result.
        dismissProgress();
        // Runs on every resume, so returning to the screen rechecks the server count and may
        // reload the list.
        requestCount(getCountUrl(type));
        tracker.logScreen(this, getCategoryTitle(type));
    }
    /**
     * The popup is dismissed before the lock check, so a tap inside the 500 ms window closes it
     * without sharing. Ids map to method codes: facebook 6, mail 3, SMS 2, Viber 1, WhatsApp 0,
     * and any other id 5.
     */
    public void onShareClick(View v) {
        shareWindow.dismiss();
        if (!shareEnabled) return;
        switch (v.getId()) {
            case R.id.popup_share_facebook:
                share(6);
                break;
            case R.id.popup_share_mail:
                share(3);
                break;
            case R.id.popup_share_sms_mms:
                share(2);
                break;
            case R.id.popup_share_viber:
                share(1);
                break;
            case R.id.popup_share_whatsapp:
                share(0);
                break;
            default:
                share(5);
                break;
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Buttons are disabled while stopped, and both pending requests are cancelled; onResume
        // starts a fresh count request.
        addButton.setEnabled(false);
        shareButton.setEnabled(false);
        VolleyQueue.getInstance(self).getRequestQueue().cancelAll(TAG);
        VolleyQueue.getInstance(self).getRequestQueue().cancelAll(COUNT_TAG);
    }
    /**
     * Fixed Russian labels used only for analytics screen and event names, independent of the
     * device language; unknown codes give "".
     */
    private String getCategoryTitle(int type) {
        switch (type) {
            case 0:
                return "Все товары";
            case 1:
                return "Все для кухни";
            case 2:
                return "Одежда";
            case 3:
                return "Детские товары";
            case 4:
                return "Хоз. товары";
            case 5:
                return "Сезонные товары";
            case 99:
                return "Экономия";
            default:
                return "";
        }
    }
}
