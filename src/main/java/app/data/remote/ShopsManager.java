/*
 * Holds the shop list and the raw maps JSON in one shared instance, bound to the Activity given at
 * first creation. The list is read lazily through LocalCache, replaced with setShops or dropped
 * with clear. saveMaps writes a new response and the current language string to Preferences. The
 * progress methods cast that Activity to MenuActivity to toggle its action buttons.
 */
package app.data.remote;

import android.app.Activity;
import android.os.Handler;

import app.model.Bookmark;

import java.util.ArrayList;

import org.json.JSONObject;

import ua.midalor.android.R;
import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.app.Preferences;

public class ShopsManager {

	private ArrayList<Bookmark> shops;
	private static ShopsManager instance;

	private static Activity activity;

	private ShopsManager(Activity activity) {
		// The field is static and set only here, so every later getInstance call keeps the first
		// Activity, whichever one it passes.
		ShopsManager.activity = activity;

		mapsJson = getMapsJson(activity);
	}

	public void hideProgress() {
		((MenuActivity) activity).setActionButtonsEnabled(true);
	}

	public void showProgress() {
		((MenuActivity) activity).setActionButtonsEnabled(false);
	}

	public static ShopsManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new ShopsManager(activity);
		}
		return instance;
	}

	private String mapsJson;

	public String getMapsJson(Activity activity) {
		if (mapsJson == null) {
			mapsJson = Preferences.getString("key_maps", activity);
		}
		return mapsJson;
	}

	public ArrayList<Bookmark> getShops() {
		if (shops == null) {
			shops = LocalCache.loadShops(activity);
		}
		return shops;
	}

	public void saveMaps(final JSONObject response, final Activity activity) {
		Handler handler = new Handler();
		// The Handler posts to the looper of the calling thread, so the writes run later and
		// saveMaps returns before anything is stored.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (activity != null) {
					Preferences.putString("key_maps",
							response.toString(), activity);

					Preferences.putString(
							"key_scanning_shops_language",
							activity.getResources().getString(
									R.string.atb_lang_push), activity);
				}
			}
		});
	}

	public void setShops(ArrayList<Bookmark> shops) {
		this.shops = shops;
	}

	/**
	 * Drops the list in memory; the next getShops reads the saved one.
	 */
	public void clear() {
		shops = null;
	}

	/**
	 * The shops are there to search, so the search button works again.
	 */
	public void notifyShopsLoaded() {
		hideProgress();
	}
}
