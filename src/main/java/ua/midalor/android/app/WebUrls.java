/*
 * Builds site URLs from string resources and lets a system property send app traffic to another
 * server. buildUrl joins the fixed site root, a path resource, an optional id and the language
 * parameter from R.string.atb_lang_path, and getUrl, getUrlWithId and getFragmentUrl all route
 * into it. resolve rewrites a URL's scheme and host when "shop.server" is set. registerImageLoader
 * installs a Glide loader that passes every http image URL through resolve before fetching it.
 */
package ua.midalor.android.app;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import ua.midalor.android.R;

public class WebUrls {

    public static String getUrl(Context context, int resStringId) {
        // An empty id leaves the path resource directly followed by the language part.
        return buildUrl(context, resStringId, "");
    }

    public static String getUrlWithId(Context context, int resStringId, long id) {
        return buildUrl(context, resStringId, String.valueOf(id));
    }

    public static String buildUrl(Context context, int resStringId, String id) {
        Resources resources = context.getResources();
        String url = "https://www.store.example/" + resources.getString(resStringId);

        // The separator depends on whether the path already holds a query. For a resource
        // "goods?cat=" and id 5 the result ends "goods?cat=5&&" plus the language string, and for
        // "goods/" it ends "goods/5?" plus it.
        return url.indexOf("?") > 0 ? url + id + "&&" + resources.getString(R.string.atb_lang_path) :
                url + id + "?" + resources.getString(R.string.atb_lang_path);
    }

    public static String getFragmentUrl(Fragment fragment, int resStringId) {
        // getContext is null for a detached fragment, and buildUrl would then throw a
        // NullPointerException.
        return getUrl(fragment.getContext(), resStringId);
    }

    /**
     * With the system property "shop.server" set, for example to http://127.0.0.1:8080, a URL on
     * one of the app's hosts goes to that server instead, with the same path. Volley, the image
     * download and Glide all ask here.
     */
    public static String resolve(String url) {
        // The property is read on each call, so setting or clearing it takes effect immediately.
        String server = System.getProperty("shop.server");
        return server == null ? url : url.replaceFirst(
                "^https?://(www\\.store|api\\.store|www\\.retail|www\\.retailer|www\\.shop)\\.example", server);
    }

    /**
     * Makes Glide load the image URLs through resolve.
     */
    public static void registerImageLoader(Context context) {
        // prepend places this loader ahead of Glide's built-in String loaders, so it is tried
        // first for string models.
        Glide.get(context).getRegistry().prepend(String.class, InputStream.class,
                new ModelLoaderFactory<String, InputStream>() {
                    @Override
                    public ModelLoader<String, InputStream> build(MultiModelLoaderFactory factory) {
                        // Delegates to Glide's GlideUrl loader, so the fetch itself is unchanged
                        // and only the URL is rewritten.
                        final ModelLoader<GlideUrl, InputStream> http = factory.build(GlideUrl.class, InputStream.class);
                        return new ModelLoader<String, InputStream>() {
                            @Override
                            public LoadData<InputStream> buildLoadData(String url, int width, int height, Options options) {
                                return http.buildLoadData(new GlideUrl(resolve(url)), width, height, options);
                            }

                            @Override
                            public boolean handles(String url) {
                                // Takes only strings starting with "http", which also covers
                                // "https". Other strings fall through to the later loaders.
                                return url.startsWith("http");
                            }
                        };
                    }

                    @Override
                    public void teardown() {
                    }
                });
    }
}
