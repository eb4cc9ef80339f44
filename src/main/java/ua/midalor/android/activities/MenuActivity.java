/*
 * Hosts the app's main screen. Each of the eight drawer entries, and any notification extras
 * carrying a page_id, lead to openScreen, which puts one fragment into the container under a tag
 * that other methods later look up. The toolbar's search control opens a popup that filters shops
 * from ShopsManager and passes the chosen shop to the map fragment. The share control checks the
 * goods list fragment, offers a popup of options and hands the chosen provider to an image picker
 * whose result comes back through onActivityResult. The flags notified, permissionRequested and
 * showMapPending carry state across lifecycle callbacks, so launch extras are handled once and a
 * map requested during a location prompt opens in onResume.
 */
package ua.midalor.android.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.services.Constants;
import app.services.PlayServicesUtils;
import app.adapters.DriverListAdapter;
import app.adapters.MapListAdapter;
import app.data.remote.ActionIdsManager;
import app.data.remote.FileUtils;
import app.data.remote.ShareOptionsLoader;
import app.data.remote.ShopsManager;
import app.data.remote.VolleyQueue;
import app.model.Bookmark;
import app.model.StatusFlags;
import app.picker.ActivityResultListener;
import app.picker.ImagePicker;
import app.picker.ImagePickerImpl;
import app.picker.LoadCallback;
import view.alpha.ViewAlpha;
import view.alpha.state.AlphaLevels;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ua.midalor.android.R;
import ua.midalor.android.app.AnalyticsProvider;
import ua.midalor.android.app.analytics.AnalyticsLogger;
import ua.midalor.android.controls.HackyDrawerLayout;
import ua.midalor.android.fcm.FcmTokenManager;
import ua.midalor.android.fragments.ActionsFragment;
import ua.midalor.android.fragments.ContactsFragment;
import ua.midalor.android.fragments.MapFragment;
import ua.midalor.android.fragments.ScanFragment;
import ua.midalor.android.fragments.list.GoodsListFragment;
import ua.midalor.android.fragments.list.NewsListFragment;
import ua.midalor.android.fragments.list.RecipesListFragment;
import ua.midalor.android.fragments.list.ShoppingListFragment;

public class MenuActivity extends AppCompatActivity
		implements ActivityCompat.OnRequestPermissionsResultCallback, AlphaLevels.LevelListener {

	/**
	 * Used as the log tag and as the tag whose pending Volley requests onStop cancels.
	 */
	private static final String TAG = MenuActivity.class.getSimpleName();
	/**
	 * Passed to showErrorDialog and matched in onActivityResult, where a result with this code
	 * runs checkPlayServices again.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private HackyDrawerLayout drawerLayout;
	private ListView drawerListView;
	private TextView titleView;
	private Button searchButton;
	private ImageButton shareButton;
	private MapListAdapter adapter;
	/**
	 * The full, unfiltered list loaded by updateShopList; filterShops only reads it and gives the
	 * adapter filtered copies.
	 */
	private ArrayList<Bookmark> shops;
	/**
	 * Shared by onSearchClick, onShareClick and onShowShareClick, so a tap on any of them blocks
	 * all three until debounceClicks sets it back after 500 ms.
	 */
	private boolean clickable = true;
	/**
	 * Set by showSharePopup and dismissed by onShareClick once an option is tapped.
	 */
	private PopupWindow sharePopup;
	private ProgressDialog progressDialog;
	/**
	 * Holds the listener of the picker from the latest share call; onActivityResult passes one
	 * result to it and then clears it.
	 */
	private ActivityResultListener shareResultHandler;
	/**
	 * Set when request 2151 or 2152 returns RESULT_CANCELED; it changes again only through
	 * setResultCanceled and is read through isResultCanceled.
	 */
	private boolean resultCanceled = false;
	/**
	 * True only between the drawer's location permission request and its answer in
	 * onRequestPermissionsResult.
	 */
	private boolean permissionRequested = false;
	/**
	 * Set from permissionRequested when the permission answer arrives and consumed by onResume,
	 * which then opens the map.
	 */
	private boolean showMapPending;
	/**
	 * Records whether intent extras have already been handled. It is saved in onSaveInstanceState
	 * and restored in restoreState, so recreating the activity does not open the same page again.
	 */
	private boolean notified;

	private AnalyticsLogger analyticsLogger;

	@Deprecated
	public void setTitleForPosition(int position) {
		// Through getDrawerTitle this also changes the visibility of the search and share buttons.
		titleView.setText(getDrawerTitle(position));
	}

	@SuppressLint("DefaultLocale")
	private void filterShops(EditText textView, ListView listView) {
		// A new list is built on each call, so the result always reflects the whole current text.
		ArrayList<Bookmark> filteredShops = new ArrayList<>();
		String filter = textView.getText()
				.toString()
				.toLowerCase();
		// Every space-separated word must appear in the address. For example, "central park" keeps
		// "Central Park Mall" but not "Central Station". Two spaces in a row give an empty word,
		// which matches every address.
		String[] filters = filter.split(" ");
		boolean included;
		// With empty text, the list is hidden and the adapter gets the full shops list back, so
		// clearing the field undoes any earlier filtering.
		if (filter.length() >= 1) {
			// If shops has not been loaded, the adapter gets an empty list and the list view keeps
			// its previous visibility.
			if (shops != null) {
				listView.setVisibility(View.VISIBLE);
				for (int j = 0; j < shops.size(); j++) {
					included = true;
					for (String f : filters) {
						included &= shops.get(j)
								.getAddress()
								.toLowerCase()
								.contains(f);
					}
					if (included) {
						filteredShops.add(shops.get(j));
					}
				}
			}
			adapter.setItems(filteredShops);
			adapter.notifyDataSetChanged();
		} else {
			listView.setVisibility(View.INVISIBLE);
			adapter.setItems(shops);
			adapter.notifyDataSetChanged();
		}
	}

	private void debounceClicks() {
		clickable = false;
		// The Handler posts to the looper of the calling thread, and the click handlers run on the
		// UI thread, so clickable changes back on that same thread 500 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				clickable = true;
			}
		}, 500);
	}

	public void fillDrawerItems() {
		Resources res = getResources();
		// The array needs at least eight entries. Its order must match the positions handled by
		// the drawer's click listener in onCreate, for example index 6 for the map.
		String[] choices = res.getStringArray(R.array.left_driver_items);
		ArrayList<HashMap<String, Object>> items = new ArrayList<>();

		HashMap<String, Object> hashMapAction = new HashMap<>();
		hashMapAction.put("name", choices[0]);
		hashMapAction.put("size", -1);
		hashMapAction.put("image", R.drawable.ic_actions);
		items.add(hashMapAction);

		HashMap<String, Object> hashMapOffer = new HashMap<>();
		hashMapOffer.put("name", choices[1]);
		hashMapOffer.put("size", -1);
		hashMapOffer.put("image", R.drawable.ic_menu_annonce);
		items.add(hashMapOffer);

		HashMap<String, Object> hashMapScaner = new HashMap<>();
		hashMapScaner.put("name", choices[2]);
		hashMapScaner.put("size", -1);
		hashMapScaner.put("image", R.drawable.ic_scanning);
		items.add(hashMapScaner);

		HashMap<String, Object> hashMapNews = new HashMap<>();
		hashMapNews.put("name", choices[3]);
		hashMapNews.put("size", -1);
		hashMapNews.put("image", R.drawable.ic_news);
		items.add(hashMapNews);

		HashMap<String, Object> hashMapRec = new HashMap<>();
		hashMapRec.put("name", choices[4]);
		hashMapRec.put("size", -1);
		hashMapRec.put("image", R.drawable.ic_recipes);
		items.add(hashMapRec);

		HashMap<String, Object> hashMapCheckList = new HashMap<>();
		hashMapCheckList.put("name", choices[5]);
		// The shopping list entry is the only one with a real count: the number of files in the
		// shoppings folder under the storage directory. Every other entry gets -1. Because
		// onResume calls this method, the count is refreshed on each return to the screen.
		hashMapCheckList
				.put("size", FileUtils.getFiles(new File(FileUtils.getStorageDir(getApplicationContext()), "shoppings"))
						.size());
		hashMapCheckList.put("image", R.drawable.ic_shopping_list);
		items.add(hashMapCheckList);

		HashMap<String, Object> hashMapMap = new HashMap<>();
		hashMapMap.put("name", choices[6]);
		hashMapMap.put("size", -1);
		hashMapMap.put("image", R.drawable.ic_map);
		items.add(hashMapMap);

		HashMap<String, Object> hashMapComment = new HashMap<>();
		hashMapComment.put("name", choices[7]);
		hashMapComment.put("size", -1);
		hashMapComment.put("image", R.drawable.ic_contacts);
		items.add(hashMapComment);

		// The keys and the view ids are paired by position: name goes to the name text, size to
		// the size text and image to the icon.
		DriverListAdapter adapter = new DriverListAdapter(this, items, R.layout.item_left_driver,
				new String[] {"name", "size", "image"},
				new int[] {R.id.item_left_driver_tv_name, R.id.item_left_driver_tv_size,
						R.id.item_left_driver_iv_icon});

		drawerListView.setAdapter(adapter);
	}

	public boolean isResultCanceled() {
		return resultCanceled;
	}

	/**
	 * Any error type other than LOADING_ERROR and DATA_ERROR gets the general app_to_share_error
	 * message.
	 */
	private int getShareErrorMessage(LoadCallback.ErrorType errorType) {
		switch (errorType) {
			case LOADING_ERROR:
				return R.string.error_load_image;
			case DATA_ERROR:
				return R.string.share_image_link_error;
			default:
				return R.string.app_to_share_error;
		}
	}

	private String getShareText() {
		GoodsListFragment fragment =
				(GoodsListFragment) getSupportFragmentManager().findFragmentByTag("TAG_GOODS");
		// When there is no goods list fragment or it has no short text, this falls back to a
		// single space.
		return fragment != null && fragment.getShortTextShare() != null
				? fragment.getShortTextShare()
				: " ";
	}

	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Deprecated
	private String getDrawerTitle(int position) {
		Resources res = getResources();
		String[] choices = res.getStringArray(R.array.left_driver_items);

		// Views selected by mask 2 are always hidden. Views selected by mask 1 are shown only for
		// position 6, the map entry.
		onLevelChanged(2, View.GONE);
		onLevelChanged(1, position == 6 ? View.VISIBLE : View.GONE);

		return choices[position];
	}

	private void dismissProgress() {
		// Null until the first showProgress call, so a dismiss that arrives before any dialog was
		// shown does nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void initViews() {
		// Needs the action bar that onCreate sets from the toolbar before this runs. Because the
		// built-in title is turned off here, the setTitle overrides write to titleView instead.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		titleView = (TextView) findViewById(R.id.action_bar_menu_tv_title);
		searchButton = (Button) findViewById(R.id.action_bar_menu_btn_search);
		shareButton = (ImageButton) findViewById(R.id.action_bar_menu_btn_share);
	}

	private void checkPlayServices() {
		// The FCM token is refreshed only when showErrorDialog returns true.
		if (PlayServicesUtils.showErrorDialog(this, PLAY_SERVICES_RESOLUTION_REQUEST, null)) {
			FcmTokenManager.refreshToken(this);
		}
	}

	private boolean hasAllGoods() {
		GoodsListFragment fragment =
				(GoodsListFragment) getSupportFragmentManager().findFragmentByTag("TAG_GOODS");
		return fragment != null && fragment.isNotEmptyAllGoodsList();
	}

	private boolean hasGoodList() {
		GoodsListFragment fragment =
				(GoodsListFragment) getSupportFragmentManager().findFragmentByTag("TAG_GOODS");
		return fragment != null && fragment.isNotEmptyGoodList();
	}

	private void handleIntentExtras(Bundle extras) {
		try {
			if (extras != null && extras.containsKey("page_id")) {
				// If parsing fails, the values stay 0. A bad page_id leaves pageId at 0, which
				// matches no case, so nothing opens. A bad item_id still opens the page, with
				// itemId 0, which openScreen leaves out of the arguments.
				int pageId = 0;
				int itemId = 0;
				try {
					pageId = Integer.valueOf(extras.getString("page_id"));
					itemId = Integer.valueOf(extras.getString("item_id"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Page ids are translated to tab numbers. For example, page_id "3" opens tab 6,
				// the map. Ids 2 and 8 both open recipes, and ids with no case are ignored.
				switch (pageId) {
					case 1:
						openScreen(3, itemId); //открываем новости
						break;
					case 2:
					case 8:
						openScreen(4, itemId); //открываем рецепты
						break;
					case 3:
						openScreen(6, itemId); //открываем карту
						break;
					case 4:
						openScreen(0, itemId);
						break;
					case 5:
						openScreen(8, itemId);
						break;
					case 6:
						openScreen(9, itemId);
						break;
					case 7:
						openScreen(5, itemId); //открываем список покупок
						break;
				}
			}
		} catch (Exception e) {
			// Any failure while opening the page is reported to analytics, so a bad notification
			// payload does not crash the activity.
			analyticsLogger.logException(e);
		}
	}

	private void share(int provider) {
		// A new picker is created for each share call. Its result listener is kept so
		// onActivityResult can pass it the result of request code 12345.
		ImagePicker imagePicker = new ImagePickerImpl(this, provider);
		shareResultHandler = imagePicker.getResultListener();
		imagePicker.shareLink(getShareText(), new LoadCallback() {
			@Override
			public void onCancel() {
				// showToast also dismisses the progress dialog that onShareClick opened before
				// calling share, so each outcome closes it.
				showToast(R.string.message_share_cancel);
			}

			@Override
			public void onFinish() {
				showToast(R.string.message_share_complette);
			}

			@Override
			public void onError(ErrorType errorType) {
				showToast(getShareErrorMessage(errorType));
			}
		});
	}

	private void showProgress() {
		// A new dialog replaces the field on each call. Only the latest one can be dismissed
		// through dismissProgress.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.open_dialog));
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	private void showSearchPopup() {
		LayoutInflater inflater =
				(LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_map_search, (ViewGroup) findViewById(
				R.id.popup_map));
		// The popup fills the screen and is focusable, so the search field can take keyboard
		// input.
		final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		Button closeButton = (Button) popupView.findViewById(R.id.popup_add_product_btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		final EditText editText = (EditText) popupView.findViewById(R.id.popup_map_et_search);
		final ListView listView = (ListView) popupView.findViewById(R.id.popup_map_lv);

		// The list uses the same adapter as the rest of the activity; updateShopList fills it from
		// ShopsManager before any text is typed.
		listView.setAdapter(adapter);
		updateShopList(shops);

		Button nearest = (Button) popupView.findViewById(R.id.btn_nearest);

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filtering runs after every edit, so the shown list always matches the whole
				// current text.
				filterShops(editText, listView);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				analyticsLogger.logScreen(MenuActivity.this, "Детали магазина");
				// The item comes from the adapter, which holds the filtered list, so the position
				// matches the row the user tapped.
				Bookmark shop = (Bookmark) adapter.getItem(position);
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_MAP");
				// The shop is shown only when the current TAG_MAP fragment is a MapFragment. The
				// popup closes in either case.
				if (fragment instanceof MapFragment) {
					((MapFragment) fragment).showShopInfo(shop);
				}
				popup.dismiss();
			}
		});

		nearest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_MAP");
				if (fragment instanceof MapFragment) {
					MapFragment mapFragment = (MapFragment) fragment;
					Bookmark nearestShop = null;
					// If no shop or no location is available, a toast explains why. nearestShop
					// stays null, so the popup stays open.
					try {
						nearestShop = mapFragment.getNearestShop();
					} catch (MapFragment.NoShopsException | IllegalStateException e) {
						Toast.makeText(MenuActivity.this,
								getString(R.string.error_map_no_shops), Toast.LENGTH_SHORT)
								.show();
					} catch (MapFragment.NoLocationException e) {
						Toast.makeText(MenuActivity.this,
								getString(R.string.error_map_no_location),
								Toast.LENGTH_SHORT).show();
					}

					if (nearestShop != null) {
						mapFragment.showShopInfo(nearestShop);
						popup.dismiss();
					}
				}

			}
		});

		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
	}

	private void showSharePopup(StatusFlags statusFlags) {
		LayoutInflater inflater =
				(LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_share, (ViewGroup) findViewById(
				R.id.popup_share));
		// Kept in a field so onShareClick can dismiss it once an option is chosen.
		sharePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		Button closeButton = (Button) popupView.findViewById(R.id.popup_share_btn_close);
		LinearLayout whatsApp = (LinearLayout) popupView.findViewById(R.id.popup_share_whatsapp);
		LinearLayout viber = (LinearLayout) popupView.findViewById(R.id.popup_share_viber);
		LinearLayout smsMms = (LinearLayout) popupView.findViewById(R.id.popup_share_sms_mms);

		// The three flags come from ShareOptionsLoader.getAvailability in onShowShareClick. Only
		// these three rows are shown or hidden; every other row in the layout stays as the layout
		// defines it.
		if (statusFlags.getWhatsApp()) {
			whatsApp.setVisibility(View.VISIBLE);
		} else {
			whatsApp.setVisibility(View.GONE);
		}

		if (statusFlags.getViber()) {
			viber.setVisibility(View.VISIBLE);
		} else {
			viber.setVisibility(View.GONE);
		}

		if (statusFlags.getTelephony()) {
			smsMms.setVisibility(View.VISIBLE);
		} else {
			smsMms.setVisibility(View.GONE);
		}

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sharePopup.dismiss();
			}
		});

		sharePopup.setBackgroundDrawable(new BitmapDrawable());
		sharePopup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
	}

	private void showToast(int message) {
		// Nothing happens while the activity is finishing. Otherwise the progress dialog is closed
		// before the toast appears.
		if (!isFinishing()) {
			dismissProgress();
			Toast.makeText(this, message, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Deprecated
	public void setActionButtonsEnabled(boolean enable) {
		// Applies only to the views that mask 1 selects.
		setButtonsEnabled(1, enable);
	}

	private void restoreState(Bundle savedInstanceState) {
		// The key is present only when onSaveInstanceState has run, so on a fresh start notified
		// keeps its default of false.
		if (savedInstanceState != null && savedInstanceState.containsKey(
				"KEY_NOTIFICATED")) {
			notified = savedInstanceState.getBoolean("KEY_NOTIFICATED");
		}
	}

	@Deprecated
	public void setTitleText(String title) {
		titleView.setText(title);

		// Shows the views selected by mask 2 and enables them. onCreate disables those views until
		// this is called.
		onLevelChanged(2, View.VISIBLE);
		setButtonsEnabled(2, true);
	}

	public void setButtonsEnabled(int levelMask, boolean enabled) {
		// The views are paired by index with AlphaLevels.LEVELS: index 0 is searchButton and index
		// 1 is shareButton. A view is changed when its level shares a bit with levelMask.
		View[] views = new View[] {searchButton, shareButton};
		for (int i = 0; i < AlphaLevels.LEVELS.length; i++) {
			if ((AlphaLevels.LEVELS[i] & levelMask) != 0) {
				View view = views[i];
				view.setEnabled(enabled);
				if (view instanceof ImageButton) {
					ViewAlpha.applyAlpha((ImageButton) view, enabled, 0);
				}
			}
		}
	}

	public void setResultCanceled(boolean state) {
		resultCanceled = state;
	}

	/**
	 * Replaces the container content with the fragment for tabNumber, under the tag that later
	 * findFragmentByTag calls look for. Tabs 0, 1, 8 and 9 all use ActionsFragment and differ only
	 * by KEY_ACTION_TYPE. An unknown tab changes nothing, and itemId 0 adds no item_id.
	 */
	public void openScreen(int tabNumber, int itemId) {

		Fragment fragment = null;
		String tag = "";

		switch (tabNumber) {
			case 0: //actions
			case 1: // Offers
			case 8:
			case 9:
				fragment = new ActionsFragment();
				tag = "TAG_ACTIONS";
				break;
			case 2: //scanner
				fragment = new ScanFragment();
				tag = "TAG_SCAN";
				break;
			case 3: //news
				fragment = new NewsListFragment();
				tag = "TAG_NEWS";
				break;
			case 4: //recipes
				fragment = new RecipesListFragment();
				tag = "TAG_RECIPES";
				break;
			case 5: //shopping
				fragment = new ShoppingListFragment();
				tag = "TAG_SHOPPING_LIST";
				break;
			case 6: //map
				fragment = new MapFragment();
				tag = "TAG_MAP";
				break;
			case 7: //contacts
				fragment = new ContactsFragment();
				tag = "TAG_CONTACTS";
				break;
		}

		Bundle args = new Bundle();
		if (tabNumber == 0 || tabNumber == 8 || tabNumber == 9 || tabNumber == 1) {
			args.putInt("KEY_ACTION_TYPE", tabNumber);
		}

		if (itemId != 0) {
			args.putInt("item_id", itemId);
		}

		if (fragment != null) {
			fragment.setArguments(args);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// replace removes whatever fragment the container held. The tag is what later
			// findFragmentByTag calls, such as TAG_MAP or TAG_SCAN, look for.
			transaction.replace(R.id.menu_fl_container, fragment, tag);
			transaction.commit();
		}
	}

	public void updateShopList(ArrayList<Bookmark> shops) {
		// The list is always read again from ShopsManager and then pushed into the shared adapter,
		// which is also the one the search popup's list shows.
		this.shops = ShopsManager.getInstance(MenuActivity.this).getShops();
		adapter.setItems(this.shops);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Mirrors the title into the custom titleView, because initViews turned off the action
		// bar's own title.
		titleView.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		titleView.setText(titleId);
	}

	@Override
	public void onLevelChanged(int levelMask, int visibility) {
		// Uses the same index pairing and mask test as setButtonsEnabled, but changes visibility
		// instead of the enabled state.
		View[] views = new View[] {searchButton, shareButton};
		for (int i = 0; i < AlphaLevels.LEVELS.length; i++) {
			if ((AlphaLevels.LEVELS[i] & levelMask) != 0) {
				views[i].setVisibility(visibility);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning result closes the progress dialog, whichever request it answers.
		dismissProgress();

		try {
			switch (requestCode) {

				case PLAY_SERVICES_RESOLUTION_REQUEST:
					checkPlayServices();
					break;

				case 8893:
				case 8894:
					// Results 8893 and 8894 are passed on only when a ScanFragment currently holds
					// TAG_SCAN. Otherwise they are dropped.
					Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_SCAN");
					if (fragment != null && fragment instanceof ScanFragment) {
						fragment.onActivityResult(requestCode, resultCode, data);
					}
					break;

				case 12345:
					if (shareResultHandler != null) {
						shareResultHandler.onActivityResult(requestCode, resultCode, data);
						// Cleared after one delivery, so a later result cannot reach the picker
						// from an earlier share.
						shareResultHandler = null;
					}
					break;

				case 2151:
					if (resultCode == Activity.RESULT_CANCELED) {
						setResultCanceled(true);
					}
					break;

				case 2152:
					if (resultCode == Activity.RESULT_OK) {
						// The RESULT extra is used as the list name. The new fragment is tagged
						// TAG_GOODS, which is the tag getShareText, hasGoodList and hasAllGoods
						// look up.
						String listName = data.getStringExtra("RESULT");
						GoodsListFragment goodsListFragment = GoodsListFragment.newInstance(listName);
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.menu_fl_container, goodsListFragment, "TAG_GOODS");
						transaction.commit();
					} else if (resultCode == Activity.RESULT_CANCELED) {
						setResultCanceled(true);
					}
					break;
			}
		} catch (Exception e) {
			analyticsLogger.logException(e);
		}
	}

	@Override
	public void onBackPressed() {
		// An open drawer takes the back press first and only closes; the fragment rules below do
		// not run.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawers();
			return;
		}
		try {

			FragmentManager fragmentManager = getSupportFragmentManager();

			if (fragmentManager != null) {

				// The current screen decides what back does. ActionsFragment is the root and
				// finishes the activity. A goods list goes back to the shopping lists, and they go
				// back to the hub. MapFragment may consume the press itself.
				Fragment fragment = fragmentManager.findFragmentById(R.id.menu_fl_container);

				if (fragment != null) {
					Class fragmentClass = fragment.getClass();
					if (fragmentClass.equals(ActionsFragment.class)) {
						finish();
						return;
					} else if (fragmentClass.equals(GoodsListFragment.class)) {
						openScreen(5, 0);
						return;
					} else if (fragmentClass.equals(ShoppingListFragment.class)) {
						openScreen(0, 0);
						return;
					} else if (fragmentClass.equals(MapFragment.class)) {
						// When MapFragment returns false, the press falls through to
						// super.onBackPressed.
						if (((MapFragment) fragment).onBackPressed()) {
							return;
						}
					}
				}
			}

			super.onBackPressed();
		} catch (Exception e) {
			// Exceptions are swallowed here. They are logged only when Constants.FALSE is true.
			if (Constants.FALSE) {
				Log.e(TAG, "onBackPressed()", e);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsProvider provider = AnalyticsProvider.getInstance();
		// The logger is set before anything else, because later steps report their failures
		// through it.
		analyticsLogger = provider.getLogger();

		setContentView(R.layout.activity_menu);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Must follow setSupportActionBar, since initViews reads getSupportActionBar.
		initViews();
		checkPlayServices();

		// The views selected by mask 2 start disabled until setTitleText enables them.
		setButtonsEnabled(2, false);

		ActionIdsManager.getInstance(this);

		// The adapter must exist before the search popup or updateShopList uses it.
		adapter = new MapListAdapter(getApplicationContext());
		drawerLayout = (HackyDrawerLayout) findViewById(R.id.drawer_layout);

		ActionBarDrawerToggle actionBarDrawerToggle =
				new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open,
						R.string.navigation_drawer_close) {
					@Override
					public void onDrawerStateChanged(int newState) {
						super.onDrawerStateChanged(newState);
						// Any drawer state change, such as starting to drag it open, hides the
						// soft keyboard.
						hideKeyboard(drawerLayout);
					}
				};
		drawerLayout.setDrawerListener(actionBarDrawerToggle);
		actionBarDrawerToggle.syncState();

		drawerListView = (ListView) findViewById(R.id.menu_lv_driver);
		drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isFinishing()) {
					switch (position) {
						case 0: //actions
							openScreen(0, 0);
							break;
						case 1: // Offers
							openScreen(1, 0);
							break;
						case 2: //scanner
							openScreen(2, 0);
							break;
						case 3: //news
							openScreen(3, 0);
							break;
						case 4: //recipes
							openScreen(4, 0);
							break;
						case 5: //shopping
							openScreen(5, 0);
							break;
						case 6: //map
							try {
								// Запрашиваем разрешение (если его нет)
								// для получения доступа к текущей геолокации
								if (PlayServicesUtils.showErrorDialog(MenuActivity.this, PLAY_SERVICES_RESOLUTION_REQUEST,
										null)) {
									// Before Android 6.0 the permission is granted at install
									// time, so the runtime check is skipped.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
										if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
												!= PackageManager.PERMISSION_GRANTED) {
											requestPermissions(new String[] {
													Manifest.permission.ACCESS_FINE_LOCATION},
													16);
											// Returning here skips drawerLayout.closeDrawers() below; for
											// this path the drawer is closed in
											// onRequestPermissionsResult once the permission
											// dialog answers.
											permissionRequested = true;
											return;
										}
									}
									openScreen(6, 0);
								}
							} catch (Exception e) {
								analyticsLogger.logException(e);
								e.printStackTrace();
							}
							break;
						case 7: //contacts
							openScreen(7, 0);
							break;
					}
				}
				drawerLayout.closeDrawers();
			}
		});

		// On recreation the FragmentManager restores the previous fragment, so the hub is opened
		// only on a fresh start.
		if (savedInstanceState == null) {
			openScreen(0, 0);
		}

		// Runs before the first onResume, so notified is restored before onResume checks the
		// launch extras.
		restoreState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			ShareOptionsLoader.getInstance(this)
					.reset();
			// After the share options are reset, killProcess ends the whole app process, so every
			// singleton used here starts fresh on the next launch.
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// setIntent is not called here, so getIntent in onResume still returns the launch
			// intent. Setting notified keeps onResume from handling that older intent's extras.
			notified = true;
			handleIntentExtras(extras);
			intent.getExtras()
					.clear();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult");
		switch (requestCode) {
			case 16: {
				// Если запрос был отменен, то массивы results
				// будут пустыми.
				drawerLayout.closeDrawers();
				// hasPermission stays false when the result arrays are empty or do not contain
				// ACCESS_FINE_LOCATION.
				boolean hasPermission = false;
				for (int i = 0; i < permissions.length; i++) {
					if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
						hasPermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
						break;
					}
				}
				if (!hasPermission) {
					Toast.makeText(this, R.string.message_location_permission_needed,
							Toast.LENGTH_LONG).show();
				}
				// Example: if the drawer asked and the user refused, the toast shows and
				// showMapPending is still true, so onResume opens the map anyway. A request that
				// did not come from the drawer leaves showMapPending false.
				showMapPending = permissionRequested;
				permissionRequested = false;

			}
			break;
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the shopping list count in the drawer is current.
		fillDrawerItems();
		super.onResume();
		try {
			dismissProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Bundle extras = getIntent().getExtras();
		// Launch extras are handled at most once, because notified is set before
		// handleIntentExtras runs and is kept across recreation.
		if (extras != null && !notified) {
			notified = true;
			handleIntentExtras(extras);
			getIntent().getExtras().clear();
		}

		// Opens the map deferred by onRequestPermissionsResult, now that the activity is resumed.
		if (showMapPending) {
			showMapPending = false;
			openScreen(6, 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved so that restoreState can keep already handled extras from being handled again
		// after recreation.
		outState.putBoolean("KEY_NOTIFICATED", notified);
		super.onSaveInstanceState(outState);
	}

	public void onSearchClick(View view) {
		if (clickable) {
			debounceClicks();
			showSearchPopup();
		}
	}

	public void onShareClick(View view) {
		// getShareText falls back to a single space, so the text it returns is never null or
		// empty.
		if (getShareText() == null || getShareText().isEmpty()) {
			return;
		}

		if (!clickable) {
			return;
		}
		debounceClicks();
		// Views in the share popup call this method, so the popup closes before sharing starts.
		sharePopup.dismiss();

		showProgress();

		// Each share row's view id selects a provider number for ImagePickerImpl. Any other view
		// id falls back to provider 5.
		switch (view.getId()) {
			case R.id.popup_share_facebook:
				share(6);
				break;
			case R.id.popup_share_mail:
				share(3);
				break;
			case R.id.popup_share_sms_mms:
				share(2);
				break;
			case R.id.popup_share_viber:
				share(1);
				break;
			case R.id.popup_share_whatsapp:
				share(0);
				break;
			default:
				share(5);
				break;
		}
	}

	public void onShowShareClick(View view) {
		if (clickable) {
			debounceClicks();
			// Three outcomes: the share popup when the active goods list has items, a not-active
			// message when only the full goods list has items, and an empty-list message
			// otherwise.
			if (hasGoodList()) {
				ShareOptionsLoader optionsLoader = ShareOptionsLoader.getInstance(getApplicationContext());
				showSharePopup(optionsLoader.getAvailability());
			} else {
				if (hasAllGoods()) {
					Toast.makeText(this, getString(R.string.message_share_not_active_good_list),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, getString(R.string.message_share_empty_good_list),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	protected void onStop() {
		// Cancels only the queued requests tagged with TAG, so requests with other tags keep
		// running after this activity stops.
		VolleyQueue.getInstance(this)
				.getRequestQueue()
				.cancelAll(TAG);
		super.onStop();
	}
}
