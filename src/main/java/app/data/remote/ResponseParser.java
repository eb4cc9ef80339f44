/*
 * Turns server JSON into model objects: lists of products, news, recipes and shops, one recipe
 * with its products, a scanned product card, event pages, a list of ids and shop settings. The
 * list and recipe parsers accept a null response, start from empty results and catch errors. A
 * failing element therefore ends its loop while the items added before it are kept. parseProduct
 * and parseCartProduct both build CartItems and attach a JSON copy made by buildProductJson, in
 * the key form parseCartProduct reads back. parseScannedProduct and parseSettings throw to their
 * caller instead.
 */
package app.data.remote;

import app.model2.NewsResult;
import app.model2.ParseResult;
import app.model2.ProductListing;
import app.model2.ProductResult;
import app.model2.RecipeResult;
import app.model.Article;
import app.model.Bookmark;
import app.model.CartItem;
import app.model.ItemList;
import app.model.LogEntry;
import app.model.News;
import app.model.OrderSummary;
import app.model.ShopSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
	
	// DateFormat to parse data strings as YYYY-MM-DD
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * Writes the cart item back out under the server's key names. parseCartProduct reads these
	 * same keys, so a stored json can be parsed again. putOpt leaves out "product" when
	 * realProduct is null.
	 */
	private static String buildProductJson(JSONObject realProduct,
			CartItem cartItem) throws JSONException {
		// The object passed as realProduct is nested whole under "product". Fields not copied at
		// the top level, such as price, images or share path, survive only inside it.
		JSONObject productJson = new JSONObject();
		productJson.put("product_id", cartItem.getProductId());
		productJson.put("category_id", cartItem.getCategoryId());
		productJson.put("title", cartItem.getTitle());
		productJson.put("quantity", cartItem.getQuantity());
		productJson.putOpt("product", realProduct);
		return productJson.toString();
	}

	/**
	 * An item counts as empty only when all three hold: no title, no tm id and a price string of
	 * exactly "0.0". The price is compared as text, so "0" or "0.00" does not count as empty, and
	 * any titled item is kept.
	 */
	private static boolean isEmptyProduct(CartItem cartItem) {
		return cartItem.getTitle() == null
				&& cartItem.getProduct().getTmId() == null
				&& cartItem.getProduct().getPrice().equals("0.0");
	}

	/**
	 * Each entry is parsed with type 0, so an img.medium_res value becomes img_actions, and
	 * flagged empty items are skipped. lastId is copied through as a string.
	 */
	public static ProductListing parseProductList(JSONObject response) {
		ProductListing productResult = new ProductListing();
		ArrayList<CartItem> products = new ArrayList<CartItem>();
		if (response != null) {
			try {

				if (response.has("lastId") && !response.isNull("lastId")) {
					productResult.setLastId(response.getString("lastId"));
				}

				if (response.has("products") && !response.isNull("products")) {
					JSONArray productsJson = response.getJSONArray("products");
					if (productsJson.length() > 0) {
						for (int i = 0; i < productsJson.length(); i++) {
							CartItem cartItem = parseProduct(
									productsJson.getJSONObject(i), 0);
							if (!isEmptyProduct(cartItem)) {
								products.add(cartItem);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// This runs after a caught failure too, so the result holds every item parsed before the
		// error, or an empty list.
		productResult.setProducts(products);
		return productResult;
	}

	/**
	 * Unlike parseProductList, this uses type -1, so neither img branch in parseProduct runs. It
	 * also keeps every item, with no empty-product filter.
	 */
	public static ProductResult parseAllProducts(JSONObject response) {
		ProductResult productListing = new ProductResult();
		ArrayList<CartItem> products = new ArrayList<CartItem>();
		if (response != null) {
			try {
				if (response.has("lastId") && !response.isNull("lastId")) {
					productListing.setLastId(response.getString("lastId"));
				}
				if (response.has("products") && !response.isNull("products")) {
					JSONArray productsJson = response.getJSONArray("products");
					for (int i = 0; i < productsJson.length(); i++) {
						products.add(parseProduct(productsJson.getJSONObject(i),
								-1));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		productListing.setProducts(products);
		return productListing;
	}

	/**
	 * Parse product json to cart product
	 */
	private static CartItem parseCartProduct(JSONObject productJson)
			throws JSONException {
		CartItem cartItem = new CartItem();

		// Product id
		if (productJson.has("product_id")
				&& !productJson.isNull("product_id")) {
			cartItem.setProductId(productJson.getLong("product_id"));
		}

		// Product title
		if (productJson.has("title") && !productJson.isNull("title")) {
			cartItem.setTitle(productJson.getString("title"));
		}

		// Category id
		if (productJson.has("category_id") && !productJson.isNull("category_id")) {
			cartItem.setCategoryId(productJson.getString("category_id"));
		}

		// Quantity of product
		cartItem.setQuantity("1 шт.");
		// The default is set before this check, so an absent or JSON-null quantity leaves the item
		// with the default quantity string.
		if (productJson.has("quantity") && !productJson.isNull("quantity")) {
			cartItem.setQuantity(productJson.getString("quantity"));
		}

		// Tm image
		if (productJson.has("tm_img") && !productJson.isNull("tm_img")) {
			cartItem.getProduct().setTmImg(productJson.getString("tm_img"));
		}

		// Tm title
		if (productJson.has("tm_title") && !productJson.isNull("tm_title")) {
			cartItem.getProduct().setTmTitle(productJson.getString("tm_title"));
		}

		// Note
		cartItem.setJson(buildProductJson(null, cartItem));

		// The json was already built without a nested product, so items with a zero id still carry
		// one.
		if (cartItem.getProductId() != 0) {
			// Real product

			if (productJson.has("product")
					&& !productJson.isNull("product")) {
				JSONObject realProduct = productJson
						.optJSONObject("product");

				// Real product
				if (realProduct != null) {
					// Type 1 makes parseProduct read img.hires_preview. Only its product part is
					// taken, so the item's own id, title and quantity from productJson stay as set
					// above.
					cartItem.setProduct(parseProduct(realProduct, 1)
							.getProduct());
					// Rebuilt so the json embeds the nested product JSON.
					cartItem.setJson(buildProductJson(realProduct, cartItem));
				}

				// Categories
				if (productJson.has("category")
						&& !productJson.isNull("category")) {
					// The categories come only from the strings under category.tm. When category
					// is present but not an object, or has no tm, the product gets an empty list.
					ArrayList<String> categoriesList = new ArrayList<String>();
					JSONObject categoryObject = productJson
							.optJSONObject("category");
					if (categoryObject != null) {
						if (categoryObject.has("tm")
								&& !categoryObject.isNull("tm")) {
							JSONArray categoriesArray = categoryObject
									.getJSONArray("tm");
							if (categoriesArray.length() > 0) {
								for (int i = 0; i < categoriesArray.length(); i++) {
									categoriesList.add(categoriesArray
											.getString(i));
								}
							}
						}
					}
					cartItem.getProduct().setCategories(categoriesList);
				}
			}
		}

		return cartItem;
	}
	
	/**
	 * "products" is read here as an array of numbers, not objects. It has no isNull check, so a
	 * JSON null ends up in the catch. The catch prints nothing and returns the ids read before the
	 * failure, for example two ids when the third entry is not numeric.
	 */
	public static ArrayList<Long> parseIdList(JSONObject response) {
		ArrayList<Long> productIds = new ArrayList<Long>();
		if (response != null) {
			try {
				if (response.has("products")) {
					JSONArray productsArray = response.getJSONArray("products");
					if (productsArray.length() > 0) {
						for (int i = 0; i < productsArray.length(); i++) {
							productIds.add(productsArray.getLong(i));
						}
					}
				}

			} catch (Exception e) {
			}
		}
		return productIds;
	}
	
	/**
	 * Each "pages" entry is added as a string page. A null "event" throws, and the catch below stops parsing.
	 */
	public static ItemList parseEvent(JSONObject response) {
		ItemList itemList = new ItemList();

		if (response != null) {
			try {
				if (response.has("event")) {
					JSONObject eventObject = response.getJSONObject("event");
					if (eventObject.has("id")) {
						itemList.setEventId(eventObject.getInt("id"));
					}
					if (eventObject.has("type_id")) {
						itemList.setTypeId(eventObject.getInt("type_id"));
					}
				}
				if (response.has("pages")) {
					JSONArray imagesArray = response.getJSONArray("pages");
					// setPages is called only when "pages" exists. Without it, the ItemList keeps
					// whatever pages it was created with.
					List<String> urls = new ArrayList<String>();
					for (int i = 0; i < imagesArray.length(); i++) {
						urls.add(imagesArray.getString(i));
					}
					itemList.setPages(urls);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return itemList;
	}

	private static ArrayList<String> parseStringList(JSONArray bodyJson)
			throws JSONException {
		// getString turns each element into text, so numbers come back as their string form. An
		// empty array gives an empty list.
		ArrayList<String> body = new ArrayList<String>();
		if (bodyJson.length() > 0) {
			for (int i = 0; i < bodyJson.length(); i++) {
				body.add(bodyJson.getString(i));
			}
		}
		return body;
	}

	/**
	 * Returns null when the response is null, has no lastId, or holds JSON null there. A numeric
	 * lastId comes back as its text, because getString converts it.
	 */
	public static String parseLastId(JSONObject response) {
		String lastId = null;

		if (response != null) {
			if (response.has("lastId") && !response.isNull("lastId")) {
				try {
					lastId = response.getString("lastId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return lastId;
	}

	/**
	 * id, long and lat are read as strings and converted with Long.valueOf or Double.valueOf. A
	 * non-numeric value throws NumberFormatException, which is not a JSONException.
	 */
	private static Bookmark parseShop(JSONObject shopJSONObject)
			throws JSONException {
		Bookmark shop = new Bookmark();

		// Shop id
		if (shopJSONObject.has("id") && !shopJSONObject.isNull("id")) {
			// getString accepts a string or a number here, so an id of 12 or "12" both become 12
			// through Long.valueOf.
			shop.setId(Long.valueOf(shopJSONObject.getString("id")));
		}

		// Shop city
		if (shopJSONObject.has("city") && !shopJSONObject.isNull("city")) {
			shop.setCity(shopJSONObject.getString("city"));
		}

		// Shop address
		if (shopJSONObject.has("address") && !shopJSONObject.isNull("address")) {
			shop.setAddress(shopJSONObject.getString("address"));
		}

		// Shop longtude
		if (shopJSONObject.has("long") && !shopJSONObject.isNull("long")) {
			shop.setLongitude(Double.valueOf(shopJSONObject.getString("long")));
		}
		// Shop latitude
		if (shopJSONObject.has("lat") && !shopJSONObject.isNull("lat")) {
			shop.setLatitude(Double.valueOf(shopJSONObject.getString("lat")));
		}
		// Shop schedule
		if (shopJSONObject.has("schedule")
				&& !shopJSONObject.isNull("schedule")) {
			shop.setSchedule(shopJSONObject.getString("schedule"));
		}
		// Shop is 24/7 info
		if (shopJSONObject.has("is247") && !shopJSONObject.isNull("is247")) {
			// is247 is kept as an int, not a boolean. getInt also accepts a numeric string such as
			// "1".
			shop.setIs247(shopJSONObject.getInt("is247"));
		}
		return shop;
	}

	private static News parseNews(JSONObject newsJsonObject)
			throws JSONException {
		News news = new News();

		// News id
		if (newsJsonObject.has("id") && !newsJsonObject.isNull("id")) {
			news.setId(newsJsonObject.getLong("id"));
		}
		// News title
		if (newsJsonObject.has("title") && !newsJsonObject.isNull("title")) {
			news.setTitle(newsJsonObject.getString("title"));
		}

		// News images
		if (newsJsonObject.has("img") && !newsJsonObject.isNull("img")
				&& newsJsonObject.optJSONObject("img") != null) {
			// The optJSONObject test in the condition skips an img that is not an object, such as
			// an array. Otherwise getJSONObject would throw and end the whole news list.
			JSONObject imgObject = newsJsonObject.getJSONObject("img");
			if (imgObject.has("app_img") && !imgObject.isNull("app_img")) {
				news.setAppImg(imgObject.getString("app_img"));
			}
			if (imgObject.has("medium_res")
					&& !imgObject.isNull("medium_res")) {
				news.setMediumRes(imgObject.getString("medium_res"));
			}
		}

		// News message
		if (newsJsonObject.has("text") && !newsJsonObject.isNull("text")) {
			news.setText(newsJsonObject.getString("text"));
		}

		// News creation time
		if (newsJsonObject.has("time_creation")
				&& !newsJsonObject.isNull("time_creation")) {
			// The creation time is stored as raw text. It is not run through dateFormat.
			news.setTimeCreation(newsJsonObject.getString("time_creation"));
		}

		return news;
	}

	public static NewsResult parseNewsList(JSONObject response) {
		NewsResult newsResult = new NewsResult();

		ArrayList<News> news = new ArrayList<News>();

		if (response != null) {

			try {
				if (response.has("lastId") && !response.isNull("lastId")) {
					newsResult.setLastId(response.getString("lastId"));
				}

				// Unlike the "lastId" check, "news" has no isNull test, so a JSON null there
				// throws. Only JSONException is caught in this method, and the list then stays
				// empty.
				if (response.has("news")) {
					JSONArray newsJson = response.getJSONArray("news");
					if (newsJson.length() > 0) {
						for (int i = 0; i < newsJson.length(); i++) {
							news.add(parseNews(newsJson.getJSONObject(i)));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		newsResult.setNews(news);

		return newsResult;
	}

	/**
	 * Parse json object of a scanned product
	 */
	public static Article parseScannedProduct(JSONObject cardObject)
			throws JSONException {
		Article item = new Article();

		// code
		if (cardObject.has("code") && !cardObject.isNull("code")) {
			item.setCode(cardObject.getInt("code"));
		}

		// barcodes
		if (cardObject.has("barcodes")) {
			// Each barcode is turned into text with toString, so numeric and string barcodes both
			// end up as strings. "barcodes" has no isNull check, so a JSON null makes getJSONArray
			// throw to the caller.
			List<String> list = new ArrayList<String>();
			JSONArray jsonArray = cardObject.getJSONArray("barcodes");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(jsonArray.get(i).toString());
				}
			}
			item.setBarcodes(list);
		}

		// name
		if (cardObject.has("name") && !cardObject.isNull("name")) {
			item.setName(cardObject.getString("name"));
		}
		// unit
		if (cardObject.has("unit") && !cardObject.isNull("unit")) {
			item.setUnit(cardObject.getString("unit"));
		}
		// price unit
		if (cardObject.has("priceUnit") && !cardObject.isNull("priceUnit")) {
			item.setPriceUnit(cardObject.getString("priceUnit"));
		}
		// price
		if (cardObject.has("price") && !cardObject.isNull("price")) {
			// Here price is read as a double, while parseProduct keeps product prices as strings.
			item.setPrice(cardObject.getDouble("price"));
		}
		// isWrongPriceRegistered
		if (cardObject.has("isWrongPriceRegistered")
				&& !cardObject.isNull("isWrongPriceRegistered")) {
			item.setWrongPriceRegistered(cardObject.getBoolean("isWrongPriceRegistered"));
		}
		// scanId
		if (cardObject.has("scanId") && !cardObject.isNull("scanId")) {
			item.setScanId(cardObject.getLong("scanId"));
		}
		// priceDate
		if (cardObject.has("priceDate") && !cardObject.isNull("priceDate")) {
			try {
				// Everything from the first "T" on is dropped, so a date-time value parses as its
				// date alone. An unparsable date is printed and priceDate is left unset, without
				// failing the card.
				item.setPriceDate(dateFormat.parse(cardObject.getString("priceDate")
						.split("T")[0]));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	private static CartItem parseProduct(JSONObject productObject, int type)
			throws JSONException {

		CartItem cartItem = new CartItem();

		// Product id
		if (productObject.has("id") && !productObject.isNull("id")) {
			// The id and title go to both the item and its product. parseCartProduct later swaps
			// in only the product part, keeping the item's own values.
			cartItem.setProductId(productObject.getLong("id"));
			cartItem.getProduct().setId(productObject.getLong("id"));
		}

		// Product title
		if (productObject.has("title") && !productObject.isNull("title")) {
			cartItem.setTitle(productObject.getString("title"));
			cartItem.getProduct().setTitle(productObject.getString("title"));
		}

		// TmId
		if (productObject.has("tm_id") && !productObject.isNull("tm_id")) {
			cartItem.getProduct().setTmId(productObject.getString("tm_id"));
		}

		// Category id
		if (productObject.has("category_id")
				&& !productObject.isNull("category_id")) {
			cartItem.setCategoryId(productObject.getString("category_id"));
		}

		// Share path of product
		if (productObject.has("share_path")
				&& !productObject.isNull("share_path")) {
			cartItem.setSharePath(productObject.getString("share_path"));
		}

		// Default quantity of product
		cartItem.setQuantity("1 шт.");

		// Poster url for Product Detail view
		if (productObject.has("poster_path")
				&& !productObject.isNull("poster_path")) {
			// poster_path is joined to a fixed host prefix, so it must hold a path, not a full
			// address.
			cartItem.getProduct().setPosterUrl(
					"https://www.store.example"
							+ productObject.getString("poster_path"));
		}

		// Product description
		if (productObject.has("description")
				&& !productObject.isNull("description")) {
			cartItem.getProduct().setDescription(
					productObject.getString("description"));
		}

		// Price of product
		if (productObject.has("price") && !productObject.isNull("price")) {
			// The price stays a string, and isEmptyProduct compares it as text.
			cartItem.getProduct().setPrice(productObject.getString("price"));
		}

		// Old price of product
		if (productObject.has("old_price")
				&& !productObject.isNull("old_price")) {
			cartItem.getProduct().setOldPrice(
					productObject.getString("old_price"));
		}

		// Tm image
		if (productObject.has("tm_img") && !productObject.isNull("tm_img")) {
			cartItem.getProduct().setTmImg(productObject.getString("tm_img"));
		}

		// Tm title
		if (productObject.has("tm_title") && !productObject.isNull("tm_title")) {
			cartItem.getProduct().setTmTitle(
					productObject.getString("tm_title"));
		}

		// Image from actions
		if (productObject.has("img_actions")
				&& !productObject.isNull("img_actions")) {
			cartItem.getProduct().setImgActions(
					productObject.getString("img_actions"));
		}

		// Image from products
		if (productObject.has("img") && !productObject.isNull("img")) {
			// If img is not an object, getJSONObject throws. That ends the loop of whichever list
			// parser called this method.
			JSONObject imgObject = productObject.getJSONObject("img");

			// type selects the image: 0 reads medium_res into img_actions, 1 reads hires_preview.
			// Any other value, such as the -1 from parseAllProducts, reads neither.
			if (type == 0) {
				if (imgObject.has("medium_res")
						&& !imgObject.isNull("medium_res")) {
					cartItem.getProduct().setImgActions(
							imgObject.getString("medium_res"));
					// This changes the caller's JSON object. It must happen before
					// buildProductJson below so the json carries img_actions.
					productObject.put("img_actions",
							imgObject.getString("medium_res"));
				}
			} else if (type == 1) {
				if (imgObject.has("hires_preview")
						&& !imgObject.isNull("hires_preview")) {
					cartItem.getProduct().setHiresPreview(
							imgObject.getString("hires_preview"));
				}
			}
		}

		// Note
		cartItem.setJson(buildProductJson(productObject, cartItem));

		// The JSON copy was built from productObject after the type 0 branch may have added
		// img_actions to it.
		return cartItem;
	}

	public static OrderSummary parseRecipe(JSONObject response) {
		OrderSummary order = new OrderSummary();

		if (response != null) {
			try {
				// "recipe" has no isNull check. A JSON null there throws, and the products below
				// are then never read.
				if (response.has("recipe")) {
					JSONObject recipeJSONObject = response
							.getJSONObject("recipe");

					// title
					if (recipeJSONObject.has("title")
							&& !recipeJSONObject.isNull("title")) {
						order.setTitle(recipeJSONObject.getString("title"));
					}

					// img: hires_preview
					if (recipeJSONObject.has("img")
							&& !recipeJSONObject.isNull("img")) {
						JSONObject imgObject = recipeJSONObject
								.getJSONObject("img");
						if (imgObject.has("hires_preview")
								&& !imgObject.isNull("hires_preview")) {
							order.setImageUrl(imgObject
									.getString("hires_preview"));
						}
					}

					// body
					if (recipeJSONObject.has("body")
							&& !recipeJSONObject.isNull("body")) {
						JSONArray bodyJson = recipeJSONObject
								.getJSONArray("body");
						// The steps are the body strings in order, one list entry per array
						// element.
						order.setSteps(parseStringList(bodyJson));
					}

					// time cooking
					if (recipeJSONObject.has("time_cooking")
							&& !recipeJSONObject.isNull("time_cooking")) {
						order.setTimeCooking(recipeJSONObject.getString("time_cooking"));
					}

					// Difficult
					if (recipeJSONObject.has("difficult")
							&& !recipeJSONObject.isNull("difficult")) {
						order.setDifficulty(recipeJSONObject.getString("difficult"));
					}

					// Country
					if (recipeJSONObject.has("country_data")
							&& !recipeJSONObject.isNull("country_data")) {

						JSONObject countryJSONObject = recipeJSONObject
								.getJSONObject("country_data");

						// country
						if (countryJSONObject.has("title")
								&& !countryJSONObject.isNull("title")) {
							order.setCountry(countryJSONObject
									.getString("title"));
						}

						// flag
						if (countryJSONObject.has("imgUrlSmall")
								&& !countryJSONObject.isNull("imgUrlSmall")) {
							order.setFlagUrl(countryJSONObject
									.getString("imgUrlSmall"));
						}
					}

					// Energy values
					if (recipeJSONObject.has("energy")
							&& !recipeJSONObject.isNull("energy")) {

						JSONObject energyJSONObject = recipeJSONObject
								.getJSONObject("energy");

						if (energyJSONObject.has("description")
								&& !energyJSONObject.isNull("description")) {
							JSONArray descriptionJson = energyJSONObject
									.getJSONArray("description");

							ArrayList<String> energyValues = new ArrayList<String>();
							if (descriptionJson.length() > 0) {
								for (int j = 0; j < descriptionJson.length(); j++) {
									energyValues.add(descriptionJson
											.getString(j));
								}
							}
							// Energy values are set only when energy.description exists and is not
							// JSON null. An empty array sets an empty list.
							order.setEnergyValues(energyValues);
						}
					}
				}

				// Products are appended to the list the order already holds, each parsed by
				// parseCartProduct. A failure stops further products, but recipe fields and the
				// products before it are kept.
				if (response.has("products")) {
					JSONArray products = response.getJSONArray("products");
					if (products.length() > 0) {
						for (int i = 0; i < products.length(); i++) {
							order.getProducts().add(
									parseCartProduct(products.getJSONObject(i)));
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return order;
	}

	private static LogEntry parseRecipePreview(JSONObject recipeJSONObject)
			throws JSONException {
		LogEntry recipe = new LogEntry();

		// id
		if (recipeJSONObject.has("id")
				&& !recipeJSONObject.isNull("id")) {
			recipe.setId(recipeJSONObject.getLong("id"));
		}

		// title
		if (recipeJSONObject.has("title")
				&& !recipeJSONObject.isNull("title")) {
			recipe.setTitle(recipeJSONObject.getString("title"));
		}

		// img
		if (recipeJSONObject.has("img") && !recipeJSONObject.isNull("img")) {
			JSONObject imgObject = recipeJSONObject.getJSONObject("img");

			// hires
			if (imgObject.has("hires") && !imgObject.isNull("hires")) {
				// Previews take img.hires, while parseRecipe reads img.hires_preview for the full
				// recipe.
				recipe.setImageUrl(imgObject.getString("hires"));
			}
		}

		return recipe;
	}

	public static RecipeResult parseRecipeList(JSONObject response) {
		RecipeResult recipeResult = new RecipeResult();

		ArrayList<LogEntry> recipes = new ArrayList<LogEntry>();

		if (response != null) {

			try {
				if (response.has("lastId") && !response.isNull("lastId")) {
					recipeResult.setLastId(response.getString("lastId"));
				}

				// The recipe array sits under "list". A JSON null there throws, and since only
				// JSONException is caught, the result holds no recipes.
				if (response.has("list")) {
					JSONArray recipesJson = response.getJSONArray("list");
					if (recipesJson.length() > 0) {
						for (int i = 0; i < recipesJson.length(); i++) {
							recipes.add(parseRecipePreview(recipesJson
									.getJSONObject(i)));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		recipeResult.setRecipes(recipes);

		return recipeResult;
	}

	/**
	 * Accepts arrays of objects in the key form that buildProductJson writes. A failing element
	 * ends the loop, and the items before it are kept.
	 */
	public static ArrayList<CartItem> parseCartProducts(JSONArray jsonArray) {
		ArrayList<CartItem> products = new ArrayList<CartItem>();
		if (jsonArray != null) {
			try {
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						products.add(parseCartProduct(jsonArray
								.getJSONObject(i)));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return products;
	}

	public static ShopSettings parseSettings(JSONObject response)
			throws JSONException {
		// Each default is replaced only when its key exists and is not JSON null. For example, a
		// response holding only maxMinutes 5 gives maxDistance 100, maxMinutes 5 and an empty
		// message. A null response, or a value getDouble cannot convert, throws to the caller.
		double maxDistance = 100;
		double maxMinutes = 10;
		String message = "";

		// Max distance
		if (response.has("maxDistance")) {
			if (!response.isNull("maxDistance")) {
				maxDistance = response.getDouble("maxDistance");
			}
		}
		// Max minutes
		if (response.has("maxMinutes")) {
			if (!response.isNull("maxMinutes")) {
				maxMinutes = response
						.getDouble("maxMinutes");
			}
		}
		// Message
		if (response.has("message")) {
			if (!response.isNull("message")) {
				message = response.getString("message");
			}
		}

		return new ShopSettings(maxDistance,
				maxMinutes, message);
	}

	public static ParseResult parseShopList(JSONObject response) {
		ParseResult shopResult = new ParseResult();

		ArrayList<Bookmark> shops = new ArrayList<Bookmark>();

		if (response != null) {
			try {

				if (response.has("lastId") && !response.isNull("lastId")) {
					shopResult.setLastId(response.getString("lastId"));
				}
				if (response.has("shops") && !response.isNull("shops")) {
					JSONArray shopsJson = response.getJSONArray("shops");
					if (shopsJson.length() > 0) {
						for (int i = 0; i < shopsJson.length(); i++) {
							// parseShop can throw NumberFormatException as well as JSONException.
							// The catch here takes any Exception, so either one ends the loop with
							// the earlier shops kept.
							shops.add(parseShop(shopsJson.getJSONObject(i)));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		shopResult.setShops(shops);

		return shopResult;
	}

}
