/*
 * Loads the shop list through three cache steps that share state in Preferences: the raw JSON, the
 * last id, the language and the sync time. getShops reuses the stored JSON when it was saved today
 * in the current language. Otherwise loadMapCount fetches the server's last id and reuses the
 * stored JSON if that id and the language still match. Otherwise loadMaps downloads the full list
 * and stores it.
 */
package app.repository;

import android.content.Context;
import android.text.format.DateUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import app.data.remote.ResponseParser;
import app.data.remote.VolleyQueue;
import app.model2.ParseResult;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import ua.midalor.android.R;
import ua.midalor.android.app.Preferences;
import ua.midalor.android.app.WebUrls;

/**
 * Serves the shop map list, reusing the JSON stored in Preferences when it was synced today in the
 * current app language, or when the server's last id still matches the stored map count of a list
 * in that language.
 */
public class ShopRepository {

    private Context context;

    public ShopRepository(Context context) {
        this.context = context;
    }

    private String getMapListUrl() {
        return WebUrls.getUrl(context, R.string.GET_MAP_LIST);
    }

    /**
     * Stores the raw JSON, the parsed last id, the current language and the current time before
     * handing the shops to the listener, so later getShops and loadMapCount calls can reuse them.
     */
    private void loadMaps(final ShopListener listener) {
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, getMapListUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Preferences.putString("key_maps", response.toString(), context);

                        ParseResult result = ResponseParser.parseShopList(response);
                        Preferences.putString("key_map_count", result.getLastId(), context);
                        // getShops compares this language with the current one and refetches after
                        // a language change.
                        Preferences.putString("key_scanning_shops_language", context.getResources().getString(R.string.atb_lang_push), context);
                        Preferences.putLong("key_shop_date_ms", new Date().getTime(), context);

                        listener.onShopsLoaded(result.getShops());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        // 20 s initial timeout and up to 2 retries; with backoff multiplier 1, Volley doubles the
        // timeout on each retry: 20 s, then 40 s, then 80 s.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 2, 1));
        // Volley's cancelAll with this same tag can cancel the request.
        request.setTag("ShopRepository.SHOPS_TAG");
        VolleyQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Does a cheap freshness check before any full download by comparing the server's last id with
     * the one loadMaps stored.
     */
    private void loadMapCount(final ShopListener listener) {
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, WebUrls.getUrl(context, R.string.GET_MAP_COUNT_LIST),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String json = ResponseParser.parseLastId(response);
                if (json != null) {
                    // The stored list serves while the id holds and it is in the app's language;
                    // the sync time is refreshed then, or when a full list download succeeds.
                    if (json.equals(Preferences.getString("key_map_count", context))
                            && context.getResources().getString(R.string.atb_lang_push).equals(Preferences.getString("key_scanning_shops_language", context))) {
                        if (!Preferences.getString("key_maps", context).isEmpty()) {
                            Preferences.putLong("key_shop_date_ms", new Date().getTime(), context);
                            try {
                                ParseResult result = ResponseParser.parseShopList(new JSONObject(Preferences.getString("key_maps", context)));
                                listener.onShopsLoaded(result.getShops());
                            } catch (JSONException e) {
                                // A stored list that no longer parses is reported as an error
                                // here, while getShops falls back to loadMaps on the same failure.
                                listener.onError(e);
                            }
                        } else {
                            // An empty stored list, as left by clearCache, forces a download even
                            // when the id matches.
                            loadMaps(listener);
                        }
                    } else {
                        loadMaps(listener);
                    }
                } else {
                    loadMaps(listener);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed count request is not reported; control goes on to the full download,
                // and that request's own error reaches the listener.
                loadMaps(listener);
            }
        });

        // No retries, because a failure here goes on to loadMaps.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, 1));
        request.setTag("ShopRepository.COUNT_TAG");
        VolleyQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Requires the stored language to equal the current one and the time to fall on today. For
     * example, a sync at 09:00 today passes, and one at 23:59 yesterday does not.
     */
    private boolean isCachedToday(Date d, String language) {
        if (d == null) {
            return false;
        }
        return context.getResources().getString(R.string.atb_lang_push).equals(language) && DateUtils.isToday(d.getTime());
    }

    public void getShops(final ShopListener listener) {
        // -1 is both the default when nothing was stored and the value clearCache writes; either
        // way the server check runs.
        long lastSync = Preferences.getLong("key_shop_date_ms", context, -1);
        String lastShopsLang = Preferences.getString("key_scanning_shops_language", context);

        Date date = null;
        try {
            date = new Date(lastSync);
        } catch (Exception e) {
        }
        if (lastSync == -1 || !isCachedToday(date, lastShopsLang)) {
            loadMapCount(listener);
        } else {
            try {
                // On a same-day hit, the stored JSON is parsed without a network request; if it
                // fails to parse, the list is downloaded again.
                ParseResult result = ResponseParser.parseShopList(new JSONObject(Preferences.getString("key_maps", context)));
                listener.onShopsLoaded(result.getShops());
            } catch (JSONException e) {
                loadMaps(listener);
            }
        }
    }

    /**
     * After this, the next getShops asks the server for the count before it uses any cached data.
     */
    public void clearCache() {
        Preferences.putLong("key_shop_date_ms", -1, context);
        Preferences.putString("key_map_count", "", context);
        Preferences.putString("key_maps", "", context);
    }
}
