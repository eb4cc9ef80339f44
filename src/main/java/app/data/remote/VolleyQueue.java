/*
 * Holds one Volley RequestQueue for the whole process and is the single entry point for sending
 * requests. The queue is built lazily from the application context, with a HurlStack whose URL
 * rewriter is WebUrls.resolve, so every request URL passes through that method before a connection
 * opens.
 */
package app.data.remote;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import ua.midalor.android.app.WebUrls;

public class VolleyQueue {
    private static final String TAG = "i";
    private RequestQueue queue;
    private static VolleyQueue instance;
    private Context context;

    private VolleyQueue(Context context) {
        this.context = context;
        queue = getRequestQueue();
    }

    public static synchronized VolleyQueue getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyQueue(context);
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Response caching is turned off for every request added here, whatever the caller set.
        request.setShouldCache(false);
        getRequestQueue().add(request);
        Log.d(TAG, request.toString());
    }

    public RequestQueue getRequestQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(WebUrls::resolve));
        }
        return queue;
    }
}
