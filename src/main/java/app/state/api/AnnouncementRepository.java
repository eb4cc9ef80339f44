/*
 * Stores, reads and fetches announcement JSON for AnnouncementViewModel. Responses are kept as raw
 * strings in Preferences under a caller-chosen key. fetchJson sends a single GET through the
 * shared VolleyQueue and reports back through ResponseCallback.
 */
package app.state.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import app.data.remote.VolleyQueue;

import org.json.JSONObject;

import ua.midalor.android.app.AtbMarketApplication;
import ua.midalor.android.app.Preferences;

public class AnnouncementRepository {

    private Context context;

    public AnnouncementRepository(Context context) {
        this.context = context;
    }

    public void saveValue(String prefKey, String value) {
        Preferences.putString(prefKey, value, context);
    }

    public JSONObject loadJson(String prefKey) {
        JSONObject result = null;
        try {
            // Any parse failure, including a malformed stored string, is printed and turns into a
            // null result, which callers treat as no data.
            result = new JSONObject(Preferences.getString(prefKey, context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public boolean hasValue(String prefKey) {
        return !Preferences.getString(prefKey, context).isEmpty();
    }

    public void fetchJson(String announcementUrl, ResponseCallback responseCallback) {
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET,
                announcementUrl, null, response -> responseCallback.onSuccess(response),
                error -> responseCallback.onError(error));
        // The policy sets a 20-second timeout, zero retries and a backoff multiplier of 1, so a
        // slow server yields one TimeoutError rather than repeated attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // Tagging with the URL lets queued requests for one announcement be cancelled by tag.
        request.setTag(announcementUrl);
        VolleyQueue.getInstance(AtbMarketApplication.getInstance()).addToRequestQueue(request);
    }

    interface ResponseCallback {
        void onSuccess(JSONObject response);

        void onError(VolleyError error);
    }
}
