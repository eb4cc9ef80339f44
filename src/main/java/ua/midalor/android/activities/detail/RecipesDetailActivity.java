/*
 * Shows one recipe, picked by the id in the launching intent, in three switchable tabs, and lets
 * the user save its products list to storage or share it. onCreate wires the toolbar and tabs. It
 * then loads the recipe from the preferences cache through LocalRecipeLoader when a string is
 * stored under the id's key, or else over Volley, whose success handler parses, caches and reveals
 * it. A background task fills the share targets that decide which rows the share popup shows. A
 * share keeps the picker's result listener in shareHandler until onActivityResult forwards one
 * result to it.
 */
package ua.midalor.android.activities.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import app.data.remote.FileUtils;
import app.data.remote.LocalCache;
import app.data.remote.ResponseParser;
import app.data.remote.ShareOptionsLoader;
import app.data.remote.VolleyQueue;
import app.model.CartItem;
import app.model.OrderSummary;
import app.model.StatusFlags;
import app.picker.ActivityResultListener;
import app.picker.ImagePicker;
import app.picker.ImagePickerImpl;
import app.picker.LoadCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.midalor.android.R;
import ua.midalor.android.app.AnalyticsProvider;
import ua.midalor.android.app.Preferences;
import ua.midalor.android.app.WebUrls;
import ua.midalor.android.app.analytics.AnalyticsLogger;
import ua.midalor.android.fragments.detail.RecipesDetailCookingFragment;
import ua.midalor.android.fragments.detail.RecipesDetailDescriptionFragment;
import ua.midalor.android.fragments.detail.RecipesDetailProductsListFragment;

public class RecipesDetailActivity extends AppCompatActivity implements OnClickListener {

	/**
	 * Kept for use inside anonymous callbacks and as the context for the cache calls.
	 */
	private Activity hostActivity = this;

	/**
	 * Id from extra "RecipesDetailActivity.RECIPE_ID"; it builds the cache key, the detail URL and
	 * the share URL message.
	 */
	private long recipeId;
	/**
	 * Null until the cache or network load finishes; the add button and getRecipeName check for
	 * null, while the tab clicks pass it on as it is.
	 */
	private OrderSummary recipe;

    /**
     * Result listener of the picker used for the current share; onActivityResult forwards one
     * result to it and then clears it.
     */
    private ActivityResultListener shareHandler;
    /**
     * Filled by ShareTargetsLoader off the main thread; while it is null the popup hides every
     * optional row.
     */
    private StatusFlags shareTargets;
    /**
     * Created anew for each share; closed by showToast, or by onActivityResult when no share
     * handler is pending.
     */
    private ProgressDialog progressDialog;

	private Button descriptionButton;
	private Button productsButton;
	private Button cookingButton;

	private ImageButton addButton;
	private ImageButton shareButton;

	private RelativeLayout progressLayout;
	private LinearLayout contentLayout;

	private ProgressBar progressBar;
	private LinearLayout errorLayout;
	private TextView titleView;
	private Button closeButton;

	private PopupWindow sharePopup;
	private AnalyticsLogger tracker;

	/**
	 * Установка выделения на кнопки переключения
	 * @param description состояние в выделенных
	 */
	private void setTabSelection(boolean description, boolean products, boolean cooking) {
		// Each flag styles its tab and also disables it while selected, so the current tab can't
		// be clicked again; the add button is visible only on the products tab.
		styleTabButton(descriptionButton, description);
		styleTabButton(productsButton, products);
		setAddButtonVisible(products);
		styleTabButton(cookingButton, cooking);

		// Блокируем нажатые кнопки
		setTabEnabled(descriptionButton, !description);
		setTabEnabled(productsButton, !products);
		setTabEnabled(cookingButton, !cooking);
	}

	// Флаги для предотвращения дублирования нажатий кнопок
	private boolean actionEnabled = true;
	/**
	 * Kept apart from actionEnabled so share-row clicks are throttled separately from the toolbar
	 * buttons.
	 */
	private boolean shareEnabled = true;

	/**
	 * Блокируем нажатия на экшенбар
	 */
	private void disableActionBriefly() {
		actionEnabled = false;
		// The Handler is built on the UI thread, so the flag comes back on the main looper after
		// 500 ms; for example, a second tap 200 ms after the first is ignored.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				actionEnabled = true;
			}
		}, 500);
	}

	/**
	 * Блокируем нажатие в меню Шаринг
	 */
	private void disableShareBriefly() {
		shareEnabled = false;
		// Same 500 ms window as disableActionBriefly, applied only to onShareClick.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				shareEnabled = true;
			}
		}, 500);
	}

    /**
     * Показываем сообщение об ошибке
     */
	private void showError(String errorMessage) {
		// Swaps the spinner for the message; the close button then finishes the activity without
		// setting a result.
		progressBar.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		titleView.setText(errorMessage);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    /**
     * Получение тескта сообщения об ошибке
     */
    private int getErrorMessage(LoadCallback.ErrorType errorType) {
        // Maps the picker's error type to a message; any other type falls through to the generic
        // share error.
        switch (errorType) {
            case DATA_ERROR:
                return R.string.share_image_link_error;
            case LOADING_ERROR:
                return R.string.error_load_image;
        }
        return R.string.app_to_share_error;
    }


	// Функции для шаринга

	/**
	 * Сообщение для шаринга
	 */
	private String shareMessage() {
		// Example: the base share text, a newline, then the title; with no recipe loaded the
		// second line is empty.
		String message = getString(R.string.message_share_recipes);
		message += "\n" + getRecipeName();
		return message;
	}

	private String shareUrlMessage(long id) {
		// The id fills the resource string's format placeholder.
		return getString(R.string.message_share_recipes_url, id);
	}

	private String getRecipeName() {
		if (recipe != null) {
			// The title serves both as the displayed recipe name and as the shopping directory
			// name.
			return recipe.getTitle();
		} else {
			return "";
		}
	}

	private void dismissProgress() {
		// Null when no share has been started yet, since the dialog is only created in
		// showProgress.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A pending share gets the result and is cleared, so a later result is not routed to it
		// again; with none pending, only the progress dialog is closed.
		if (shareHandler != null) {
            shareHandler.onActivityResult(requestCode, resultCode, data);
            shareHandler = null;
        } else {
			dismissProgress();
        }
	}

    private void showContent() {
    	progressLayout.setVisibility(View.GONE);
    	contentLayout.setVisibility(View.VISIBLE);
	}

	private void setupToolbarAndButtons() {
		// AppBar
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_actionbar_back);

		((TextView) findViewById(R.id.action_bar_back_tv_title)).setText(getResources().getString(R.string.recipes));

		addButton = (ImageButton) findViewById(R.id.action_bar_back_btn_add);
		shareButton = (ImageButton) findViewById(R.id.action_bar_back_btn_share);

		// Hidden at start; setTabSelection shows it only while the products tab is selected.
		addButton.setVisibility(View.INVISIBLE);
		shareButton.setVisibility(View.VISIBLE);

		// Обработчик кнопки добавления
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionEnabled) {
					disableActionBriefly();
					if (recipe != null) {
						// Builds the path <storage dir>/shoppings/<recipe title>/products,
						// creating each level when it is absent; a failure to create the file
						// stops the add.
						File appDir = new File(FileUtils.getStorageDir(getApplicationContext()), "shoppings");
						if (!appDir.exists()) {
							appDir.mkdir();
						}
						File shoppingDir = new File(appDir, recipe.getTitle());
						if (!shoppingDir.exists()) {
							shoppingDir.mkdir();
						}
						File productFile = new File (shoppingDir, "products");
						if (!productFile.exists()) {
							try {
								productFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
								return;
							}
						}
						ArrayList<CartItem> ingredients = recipe.getProducts();
						JSONArray ingredientsJson = new JSONArray();

						// An item whose json is not a JSON object is skipped. Its analytics event
						// is skipped too, because put throws first.
						for (int i = 0; i < ingredients.size(); i++) {
							try {
								ingredientsJson.put(new JSONObject(ingredients.get(i).getJson()));
								tracker.logEvent("Просмотр рецепта", "Добавление товара в список покупок", ingredients.get(i).getTitle());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Writes the array, for example "[{...},{...}]" for two valid items, and
						// then shows the confirmation popup.
						FileUtils.writeFile(productFile, ingredientsJson.toString());
						showAddedPopup();
					}
				}
			}
		});

		// Обработчик кнопки шеринга
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionEnabled) {
					disableActionBriefly();
					// Passes the targets as loaded so far; before ShareTargetsLoader finishes they
					// are null.
					showSharePopup(shareTargets);
				}
			}
		});
	}

	/**
	 * Запрос данных о рецепте
	 */
	private void loadRecipeFromNetwork(long id) {
		// GET to the detail URL built from the id; Volley delivers both callbacks on the main
		// thread, so they can touch views.
		Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET,
				WebUrls.getUrlWithId(this, R.string.GET_RECIPES_DETAIL, id), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The description tab is shown first, the raw response is cached for the
						// next visit, and only then is the content area revealed.
						recipe = ResponseParser.parseRecipe(response);
						showDescriptionFragment(recipe);
						setTabSelection(true, false, false);
						if (hostActivity != null) {
							cacheRecipe(hostActivity, response, recipeId);
						}
						showContent();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Any error type not listed gets the same message as a lost connection.
						if (error instanceof NoConnectionError) {
							// Нет соеденения
							showError(getResources().getString(R.string.message_lost_internet));
						} else if (error instanceof ServerError) {
							// Ошибка сервера
							showError(getResources().getString(R.string.message_server_error));
						} else if (error instanceof TimeoutError) {
							// Медленное соеденение
							showError(getResources().getString(R.string.message_slow_internet));
						} else {
							// Общая ошибка
							showError(getResources().getString(R.string.message_lost_internet));
						}
					}
				});
		// 20 s timeout, 0 retries, backoff multiplier 1.
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1f));
		// The tag lets onStop cancel this request with cancelAll.
		request.setTag("RecipesDetailActivity.TAG");
		VolleyQueue.getInstance(this).addToRequestQueue(request);
	}

	/**
	 * Метод кеширования данных о рецепте
	 */
	private void cacheRecipe(final Activity hostActivity, final JSONObject recipesDetail, final long id) {
		// Запускаем в отложенном процессе
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				// Кешируем
				Preferences.putString(
						"key_recipes_detail_" + String.valueOf(id) + getResources().getString(R.string.atb_recipies_cache), recipesDetail.toString(), hostActivity);
			}
		});
	}

	// Установка кнопок
	
	private void styleTabButton(Button button, boolean active) {
		// Selected tab: accent background with white text; the others are transparent with black
		// text.
		if(active) {
			button.setBackgroundResource(R.color.atb);
			button.setTextColor(ContextCompat.getColor(this, android.R.color.white));
		} else {
			button.setBackgroundResource(android.R.color.transparent);
			button.setTextColor(ContextCompat.getColor(this, android.R.color.black));
		}
	}
	
	private void setTabEnabled(Button button, boolean enabled) {
		button.setEnabled(enabled);
	}
	
	private void setAddButtonVisible(boolean visible) {
		// INVISIBLE keeps the button's space in the toolbar while it is hidden.
		if(visible) {
			addButton.setVisibility(View.VISIBLE);
		} else {
			addButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Метод шаринга
	 */
	private void shareTo(int shareTarget) {
		// A new picker is made for each share; its listener is stored before shareText runs, so
		// onActivityResult can forward any result that arrives.
		ImagePicker imagePicker = new ImagePickerImpl(this, shareTarget);
        shareHandler = imagePicker.getResultListener();
		// First argument is the URL message and second the titled message; each outcome ends in a
		// toast, which also dismisses the progress dialog.
		imagePicker.shareText(shareUrlMessage(recipeId), shareMessage(), new LoadCallback() {
			@Override
			public void onError(final LoadCallback.ErrorType errorType) {
                showToast(getErrorMessage(errorType));
			}

			@Override
			public void onCancel() {
				showToast(R.string.message_share_cancel);
			}

			@Override
			public void onFinish() {
				showToast(R.string.message_share_complette);
			}

		});
	}

    /**
     * Показываем всплывающее сообщение "Продукты добавлены в список покулок"
     */
	private void showAddedPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the popup container as parent; the popup fills the screen and takes focus
		// (last argument true).
		View popupView = inflater.inflate(R.layout.popup_added_ingridients, (ViewGroup) findViewById(R.id.popup_added_ingridient));
		final PopupWindow popup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		
		final Button okButton = (Button) popupView.findViewById(R.id.popup_added_ingridient_btn_ok);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				Intent result = new Intent();
				// The popup is only shown after the null check on recipe, so getTitle is available
				// here.
				result.putExtra("RESULT", recipe.getTitle());
				// Returns RESULT_OK with the title under "RESULT", the same title that named the
				// shopping directory just written.
				setResult(RESULT_OK, result);
				hostActivity.finish();
			}
		});

		popup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
	}

	private void showCookingFragment(OrderSummary recipe) {
		RecipesDetailCookingFragment f = RecipesDetailCookingFragment.getInstance(recipe);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// All three tabs replace the same container, so only one tab fragment is attached at a
		// time.
		ft.replace(R.id.recipes_detail_fl_container, f);
		ft.commit();
	}

    /**
     * Показываем фрагммент с общим описанием рецепта
     */
    private void showDescriptionFragment(OrderSummary recipe) {
        try {
            RecipesDetailDescriptionFragment f = RecipesDetailDescriptionFragment.getInstance(recipe);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.recipes_detail_fl_container, f);
            // commitAllowingStateLoss lets this run from a load callback that may arrive after the
            // state is saved; any exception is printed and the container keeps its old content.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void showProgress() {
        // The field is replaced each time; show is skipped while finishing so no window is
        // attached to a closing activity.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.open_dialog));
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	private void showProductsFragment(OrderSummary recipe) {
		RecipesDetailProductsListFragment f = RecipesDetailProductsListFragment.getInstance(recipe);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.recipes_detail_fl_container, f);
		ft.commit();
	}

	private void showLoading() {
    	progressLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
	}

    /**
     * Показываем меню выбора шаринга
     */
    private void showSharePopup(StatusFlags flags) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_share, (ViewGroup) findViewById(R.id.popup_share));
		// Kept in a field so onShareClick can dismiss it before the share starts.
		sharePopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		
        final Button closeButton = (Button) popupView.findViewById(R.id.popup_share_btn_close);
		final LinearLayout whatsApp = (LinearLayout) popupView.findViewById(R.id.popup_share_whatsapp);
		final LinearLayout viber = (LinearLayout) popupView.findViewById(R.id.popup_share_viber);
		final LinearLayout smsMms = (LinearLayout) popupView.findViewById(R.id.popup_share_sms_mms);
        // Each optional row shows only when its flag is true; a null flags object hides all three.
        if (flags != null && flags.getWhatsApp()) {
            whatsApp.setVisibility(View.VISIBLE);
		} else {
            whatsApp.setVisibility(View.GONE);
		}
        if (flags != null && flags.getViber()) {
            viber.setVisibility(View.VISIBLE);
		} else {
            viber.setVisibility(View.GONE);
		}
		if (flags != null && flags.getTelephony()) {
            smsMms.setVisibility(View.VISIBLE);
		} else {
            smsMms.setVisibility(View.GONE);
		}

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				sharePopup.dismiss();
			}
		});
		// Закрытие по клику вне области поп-апа
		sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
	}

    private void showToast(int errorMessageResId) {
        // Only while not finishing: closes the progress dialog and shows the message for the long
        // duration.
        if (!isFinishing()) {
            dismissProgress();
            Toast.makeText(this, errorMessageResId, Toast.LENGTH_LONG).show();
        }
    }

    private class ShareTargetsLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and writes the field; onPostExecute then enables the share
            // button on the main thread.
            shareTargets = ShareOptionsLoader.getInstance(RecipesDetailActivity.this).getAvailability();
            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            shareButton.setEnabled(true);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Подключение аналитики
		tracker = AnalyticsProvider.getInstance().getLogger();
		// Инициализация Volley
		VolleyQueue.getInstance(this);
		
		setContentView(R.layout.activity_recipes_detail);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// Кнопки и тулбар
		setupToolbarAndButtons();
        new ShareTargetsLoader().execute();

		// Получаем данные из интента
		if (getIntent().getExtras() != null) {
			// Without extras, recipeId stays 0 and finish is requested, but onCreate still runs to
			// its end, because finish only takes effect after the method returns.
			recipeId = getIntent().getExtras().getLong("RecipesDetailActivity.RECIPE_ID");
		} else {
			finish();
		}

		// Безопасность на старте
		shareButton.setEnabled(false);

		// Переключатели вкладок
		descriptionButton = (Button) findViewById(R.id.recipes_detail_btn_description);
		productsButton = (Button) findViewById(R.id.recipes_detail_btn_products);
		cookingButton = (Button) findViewById(R.id.recipes_detail_btn_cooking);

		descriptionButton.setOnClickListener(this);
		productsButton.setOnClickListener(this);
		cookingButton.setOnClickListener(this);

		// Контрол с дескрипшеном
		contentLayout = (LinearLayout) findViewById(R.id.recipe_detail_ll_background);

		// Лейаут с логотипом, прогресбаром и сообщением об ошибке
		progressLayout = (RelativeLayout) findViewById(R.id.recipes_detail_rl_progress);
		progressBar = (ProgressBar) findViewById(R.id.recipes_detail_pb_loading);

		errorLayout = (LinearLayout) findViewById(R.id.recipes_detail_ll_error);
		titleView = (TextView) findViewById(R.id.recipes_detail_tv_title);
		closeButton = (Button) findViewById(R.id.recipes_detail_btn_close);

        // Загружаем информацию для шаринга
        new ShareTargetsLoader().execute();

		// Показываем прогрессбар, скрываем дескрипшен
		showLoading();
		
		// Проверяем кеш
		String cache = Preferences.getString("key_recipes_detail_" + String.valueOf(recipeId) + getResources().getString(R.string.atb_recipies_cache), hostActivity);
		// A non-empty cached string means the recipe was fetched before; LocalRecipeLoader reads
		// it back through LocalCache instead of the network.
		if (!cache.isEmpty()) {
			// Если не пустое
			new LocalRecipeLoader().execute();
		} else {
			// Кеша нет, загружаем из сети
			loadRecipeFromNetwork(recipeId);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Closes with the back animation but sets no result here.
			finish();
			overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// Кнопка назад
	public void onBackBtnClick(View v) {
		setResult(RESULT_CANCELED, new Intent());
		finish();
		overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, new Intent());
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
	}
	
	@Override
	public void onClick(View v) {
		// The description tab switches its buttons before showing the fragment, the other two show
		// the fragment first; all pass the recipe as it stands, null until loading ends.
		switch (v.getId()) {
		case R.id.recipes_detail_btn_description:
			setTabSelection(true, false, false);
			showDescriptionFragment(recipe);
			break;
		case R.id.recipes_detail_btn_products:
			showProductsFragment(recipe);
			setTabSelection(false, true, false);
			break;
		case R.id.recipes_detail_btn_cooking:
			showCookingFragment(recipe);
			setTabSelection(false, false, true);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		tracker.logScreen(this, "Просмотр рецепта");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop cancelled the recipe's load if it was still running, so it starts again.
		if (recipe == null && progressBar.getVisibility() == View.VISIBLE)
			loadRecipeFromNetwork(recipeId);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling by tag keeps callbacks from reaching views after the screen stops; onRestart
		// starts an unfinished load again.
		VolleyQueue.getInstance(this).getRequestQueue().cancelAll("RecipesDetailActivity.TAG");
	}

    /**
     * Called for the share popup rows; each row id maps to a fixed target number for the picker,
     * and any other id uses 5.
     */
    public void onShareClick(final View view) {
		if (!shareEnabled) return;

		disableShareBriefly();
        // sharePopup is set by showSharePopup, which has run by the time a row can be clicked.
        sharePopup.dismiss();
        showProgress();
        switch (view.getId()) {
            case R.id.popup_share_facebook:
                shareTo(6);
                break;
            case R.id.popup_share_mail:
                shareTo(3);
                break;
            case R.id.popup_share_sms_mms:
                shareTo(2);
                break;
            case R.id.popup_share_viber:
                shareTo(1);
                break;
            case R.id.popup_share_whatsapp:
                shareTo(0);
                break;
            default:
				shareTo(5);
        }
    }
	
	/**
	 * Reads the cached recipe off the main thread; onPostExecute shows it the way the network
	 * success path does, but does not cache it again.
	 */
	private class LocalRecipeLoader extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			recipe = LocalCache.loadRecipeDetail(hostActivity, recipeId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showDescriptionFragment(recipe);
			setTabSelection(true, false, false);
			showContent();
		}
		
	}

}
