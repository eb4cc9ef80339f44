/*
 * Sends the two remote product calls: a GET that looks up a barcode in a given shop and returns an
 * Article, and a POST that reports a wrong price for a scanned product. Both URLs carry the
 * device's Android id from DeviceInfo. Both requests go into the shared VolleyQueue with a 20 s
 * timeout and two retries, and their results come back through the caller's callback.
 */
package app.repository;

import android.content.Context;

import app.data.remote.ResponseParser;
import app.data.remote.VolleyQueue;
import app.model.Article;
import app.model.Bookmark;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import ua.midalor.android.R;
import ua.midalor.android.app.DeviceInfo;

public class ProductRepository {
    /**
     * Volley tag for wrong-price reports. fetchProduct uses a separate tag string, so the queue
     * can tell the two kinds of request apart.
     */
    private static final Object productTag = "ProductRepository.Product_Complain_TAG";
    private DeviceInfo deviceInfo;
    private Context context;

    public interface ErrorCallback {
        void onError(Exception e);
    }

    public interface ProductCallback {
        void onProduct(Article product);
        void onError(Exception e);
    }

    public ProductRepository(Context context) {
        super();

        this.context = context;
        this.deviceInfo = new DeviceInfo(context);
    }

    /**
     * The scan parameter carries the product's scan id, and the device parameter carries the
     * Android id.
     */
    private String buildWrongPriceUrl(Article product) {
        return String.format("https://api.store.example/customerapi/6/api/wrong-prices?scan=%1$s&device=%2$s", product.getScanId(), deviceInfo.getAndroidId());
    }

    private String buildProductUrl(String query, Bookmark shop) {
        return String.format("https://api.store.example/customerapi/6/api/products?barcode=%1$s&shop=%2$s&device=%3$s", query, shop.getNumber(), deviceInfo.getAndroidId());
    }

    public void reportWrongPrice(Article product, ProductRepository.ErrorCallback callback) {

        // The POST has no body and its response is ignored. A failure reaches the caller only when
        // a callback is given.
        Request<String> request = new StringRequest(Request.Method.POST, buildWrongPriceUrl(product),
                response -> { },
                error -> {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
        );

        final int socketTimeout = 20000;
        // Volley's DefaultRetryPolicy grows the timeout by the backoff multiplier on each retry.
        // With the default multiplier of 1, the timeouts are 20 s, then 40 s, then 80 s, for three
        // attempts in all.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);

        request.setTag(productTag);
        VolleyQueue.getInstance(context).addToRequestQueue(request);
    }

    public void fetchProduct(String query, Bookmark shop, ProductRepository.ProductCallback callback) {

        // callback is used without a null check here, so it is required. A reply that
        // ResponseParser cannot parse becomes onError(null), with no exception attached.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, buildProductUrl(query, shop), null,
                response -> {
                    try {
                        Article product = ResponseParser.parseScannedProduct(response);
                        callback.onProduct(product);
                    } catch (JSONException e) {
                        callback.onError(null);
                    }
                },
                error -> callback.onError(error)
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Accept-Language comes from a string resource, so the server answers in the app's
                // current language.
                Map<String, String> params = new HashMap<>();
                params.put("Accept-Language", context.getResources().getString(R.string.atb_lang_push));
                return params;
            }
        };

        final int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);

        request.setTag("ProductRepository.Product_TAG");
        VolleyQueue.getInstance(context).addToRequestQueue(request);
    }

}
