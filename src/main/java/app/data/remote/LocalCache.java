/*
 * Rebuilds model lists from JSON text that earlier responses left in Preferences, under fixed keys
 * or a key the caller gives. Each loader parses the stored text into a JSONObject and hands it to
 * the matching ResponseParser method. Each starts from an empty list, or null for the recipe
 * detail. If the JSONObject constructor or the parser throws a JSONException, that starting value
 * is returned, so callers get an empty result rather than that exception.
 */
package app.data.remote;

import android.app.Activity;
import android.text.TextUtils;

import app.model.Bookmark;
import app.model.CartItem;
import app.model.LogEntry;
import app.model.News;
import app.model.OrderSummary;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ua.midalor.android.R;
import ua.midalor.android.app.Preferences;

public class LocalCache {

	/**
	 * key selects which stored product response to read. parseProductList then drops the items
	 * that isEmptyProduct flags.
	 */
	public static ArrayList<CartItem> loadProducts(Activity activity, String key) {
		ArrayList<CartItem> products = new ArrayList<CartItem>();
		try {
			JSONObject response = new JSONObject(Preferences.getString(key, activity));
			products = ResponseParser.parseProductList(response).getProducts();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return products;
	}

	public static ArrayList<News> loadNews(Activity activity) {
		ArrayList<News> news = new ArrayList<News>();
		try {
			JSONObject response = new JSONObject(Preferences.getString(
					"key_news", activity));
			news = ResponseParser.parseNewsList(response).getNews();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return news;
	}

	public static ArrayList<CartItem> loadAllProducts(Activity activity) {
		ArrayList<CartItem> products = new ArrayList<CartItem>(); 
		try {
			String response = Preferences.getString(
					"key_products_all", activity);
			// Only this loader tests the text before parsing. Empty text skips the JSONObject
			// constructor and returns the empty list without printing a stack trace.
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObject = new JSONObject(response);
				products = ResponseParser.parseAllProducts(jsonObject)
						.getProducts();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return products;
	}

	/**
	 * The key joins the fixed prefix, the recipe id and a resource string, so each recipe has its
	 * own entry. For id 42 the key is the prefix, then 42, then that string. Null comes back only
	 * when the stored text is not valid JSON. parseRecipe itself catches its own errors and still
	 * returns an order.
	 */
	public static OrderSummary loadRecipeDetail(Activity activity, long recipeId) {
		OrderSummary order = null;
		try {
			JSONObject response = new JSONObject(Preferences.getString(
					"key_recipes_detail_" + String.valueOf(recipeId)
							+ activity.getResources().getString(R.string.atb_recipies_cache), activity));
			order = ResponseParser.parseRecipe(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return order;
	}

	public static ArrayList<LogEntry> loadRecipes(Activity activity) {
		ArrayList<LogEntry> loadRecipes = new ArrayList<LogEntry>();
		try {
			JSONObject response = new JSONObject(Preferences.getString(
					"key_recipes", activity));
			loadRecipes = ResponseParser.parseRecipeList(response).getRecipes();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loadRecipes;
	}

	public static ArrayList<Bookmark> loadShops(Activity activity) {
		ArrayList<Bookmark> shops = new ArrayList<Bookmark>();
		try {
			JSONObject response = new JSONObject(Preferences.getString(
					"key_maps", activity));
			shops = ResponseParser.parseShopList(response).getShops();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shops;
	}

}
