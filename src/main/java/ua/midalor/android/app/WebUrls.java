package ua.midalor.android.app;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import ua.midalor.android.R;

public class WebUrls {

    /**
     * The empty id adds nothing, so only the resource path and language parameter are used.
     */
    public static String getUrl(Context context, int resStingId) {
        return buildUrl(context, resStingId, "");
    }

    public static String getUrlWithId(Context context, int resStingId, long id) {
        return buildUrl(context, resStingId, String.valueOf(id));
    }

    public static String buildUrl(Context context, int resStingId, String id) {
        Resources resources = context.getResources();
        String url = "https://www.store.example/" + resources.getString(resStingId);

        // A '?' already in the path means the language goes after "&&". Example: path "goods/", id
        // 42 gives ".../goods/42?" plus the language parameter.
        return url.indexOf("?") > 0 ? url + id + "&&" + resources.getString(R.string.atb_lang_path) :
                url + id + "?" + resources.getString(R.string.atb_lang_path);
    }

    public static String getFragmentUrl(Fragment fragment, int resStingId) {
        // The fragment must be attached; otherwise its context is null.
        return getUrl(fragment.getContext(), resStingId);
    }
}
