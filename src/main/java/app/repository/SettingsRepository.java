/*
 * Loads shop settings at most once per day per language. loadSettings reuses the JSON kept in
 * Preferences when it was stored today under the current language resource. Otherwise, or when the
 * stored text is empty or not JSON, fetchSettings POSTs the device description and caches the
 * reply with its time and language. Both paths go through parseAndDeliver, so the callback
 * receives settings parsed the same way in either case. clearCache empties the stored text and
 * date, which forces the next load to fetch.
 */
package app.repository;

import android.content.Context;
import android.text.format.DateUtils;

import app.data.remote.ResponseParser;
import app.data.remote.VolleyQueue;
import app.model.ShopSettings;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ua.midalor.android.R;
import ua.midalor.android.app.DeviceInfo;
import ua.midalor.android.app.Preferences;

public class SettingsRepository {
    private Context context;

    public SettingsRepository(Context context) {
        super();

        this.context = context;
    }

    /**
     * The catch also covers callback.onLoaded, so an exception thrown inside the caller's onLoaded
     * is reported back through onError of the same callback.
     */
    private void parseAndDeliver(JSONObject response, ShopCallback callback) {
        try {
            ShopSettings shopSettings = ResponseParser.parseSettings(response);
            callback.onLoaded(shopSettings);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    private void fetchSettings(ShopCallback callback) {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        // The request body is the DeviceInfo map as a JSON object. A 20 s timeout with two retries
        // applies, as for product requests.
        JsonObjectRequest request =
            new JsonObjectRequest(Request.Method.POST, "https://api.store.example/customerapi/6/api/devices", new JSONObject(deviceInfo.toMap()),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The raw reply is stored before parsing, together with the current time
                        // and the language it was requested in, which isFresh later compares.
                        Preferences.putString("key_scanning_settings", response.toString(), context);
                        Preferences.putLong("key_scanning_settings_date_ms", new Date().getTime(), context);
                        Preferences.putString("key_scanning_settings_language", context.getResources().getString(R.string.atb_lang_push), context);

                        parseAndDeliver(response, callback);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Accept-Language", context.getResources().getString(R.string.atb_lang_push));
                    return params;
                }
            };

        final int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);

        request.setTag("SettingsRepository.Settings_TAG");
        VolleyQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * DateUtils.isToday compares calendar days in the device time zone, so a copy stored at 23:50
     * is stale at 00:10. A change of app language also makes the copy stale.
     */
    private boolean isFresh(Date date, String language) {
        if (date == null) {
            return false;
        }

        return context.getResources().getString(R.string.atb_lang_push).equals(language) &&
                DateUtils.isToday(date.getTime());
    }

    public void loadSettings(ShopCallback callback) {

        JSONObject response;
        String dataStr = Preferences.getString("key_scanning_settings_language", context),
                cached;
        long dateMs = Preferences.getLong("key_scanning_settings_date_ms", context, -1L);
        Date date = null;

        try {
            date = new Date(dateMs);
        } catch (Exception e) {
        }

        // A value of -1 means nothing was stored or clearCache ran. It is checked first, so no
        // date built from it is used.
        if (dateMs == -1L || !isFresh(date, dataStr)) {
            fetchSettings(callback);
            return;
        }

        cached = Preferences.getString("key_scanning_settings", context);
        // After clearCache the stored text is empty. Empty text and invalid JSON both fall back to
        // a network fetch, while JSON that parseSettings rejects reaches onError.
        if (cached != null && !"".equals(cached)) {
            try {
                response = new JSONObject(cached);
                parseAndDeliver(response, callback);
            } catch (JSONException e) {
                fetchSettings(callback);
            }
        } else {
            fetchSettings(callback);
        }

    }

    /**
     * The language key is left as it is, because resetting the date alone forces the next fetch.
     */
    public void clearCache() {
        Preferences.putString("key_scanning_settings", "", context);
        Preferences.putLong("key_scanning_settings_date_ms", -1L, context);
    }
}
