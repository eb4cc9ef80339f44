/*
 * Turns shop settings, the shop list, device location and barcode lookups into LiveData for
 * observers. loadShops loads settings and shops independently. Each callback calls updateNearest,
 * which builds a NearestShopFinder once both are present and replays the last location.
 * updateLocation picks the nearest shop and holds on to the current one during a cache window
 * measured in minutes from settings. searchBarcode fetches the product for that shop and sorts
 * failures into either a blocking messageRes or a per-product errorMessage. Some writes use
 * setValue, which must run on the main thread; others use postValue, which applies later.
 */
package app.repository;

import android.location.Location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import app.state.TextOrResource;
import app.location.NearestShopFinder;
import app.model.Article;
import app.model.Bookmark;
import app.model.ShopSettings;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ua.midalor.android.R;

public class ProductViewModel extends ViewModel {

    private SettingsRepository settingsRepo;
    private ShopRepository shopRepo;
    private ProductRepository productRepo;

    private ShopSettings settings = null;
    private List<Bookmark> shopList = null;
    /**
     * Null until settings and a non-empty shop list have both loaded. A non-null finder therefore
     * also means settings is non-null, which updateLocation relies on when it reads getCacheTime.
     */
    private NearestShopFinder shopFinder = null;

    private MutableLiveData<Bookmark> nearestShop = new MutableLiveData<>();
    /**
     * Time the shop in nearestShop was last confirmed; it opens the cache window during which
     * that shop is kept.
     */
    private Date lastLookup = null;

    private MutableLiveData<Article> product = new MutableLiveData<>();
    private MutableLiveData<String> searchQuery = new MutableLiveData<>();
    private MediatorLiveData<TextOrResource> errorMessage = new MediatorLiveData<>();
    private MediatorLiveData<Boolean> loadingNearest = new MediatorLiveData<>();
    private MediatorLiveData<Boolean> locating = new MediatorLiveData<>();
    private MutableLiveData<Boolean> loadingProduct = new MutableLiveData<>();
    /**
     * The latest coordinates passed to updateLocation, possibly null. updateNearest replays them
     * once a new finder exists.
     */
    private Location lastLocation = null;
    private MutableLiveData<Boolean> loadingShops = new MutableLiveData<>();
    private MutableLiveData<Boolean> scanEnabled = new MutableLiveData<>();
    private MutableLiveData<String> extraMessage = new MutableLiveData<>();

    /**
     * A non-null value makes searchBarcode return early. Only updateNearest and a successful
     * product fetch set it back to null, so after a mapped network error, searches wait until a
     * later settings or shop load reaches updateNearest.
     */
    private MutableLiveData<Integer> messageRes = new MutableLiveData<>();

    /**
     * These flags prevent duplicate loads while one is in flight. Each callback clears its own
     * flag; settingsRequested guards the settings load.
     */
    private boolean shopsRequested = false;
    private boolean settingsRequested = false;

    public ProductViewModel(final ShopRepository shopRepo,
                            final SettingsRepository settingsRepo,
                            final ProductRepository productRepo) {
        super();
        this.settingsRepo = settingsRepo;
        this.shopRepo = shopRepo;
        this.productRepo = productRepo;

        scanEnabled.setValue(false);
    }

    /**
     * Maps NoConnectionError, a ServerError with status 500 or above, and TimeoutError to a
     * message and returns true. Anything else, such as AuthFailureError or null, returns false so
     * that the caller can show its own error. Example: a ServerError 503 sets
     * message_server_error.
     */
    private boolean handleNetworkError(Exception e) {
        int errorRes = -1;
        if (e instanceof NoConnectionError) {
            errorRes = R.string.message_lost_internet;
        } else if ((e instanceof ServerError) && ((ServerError) e).networkResponse.statusCode >= 500) {
            errorRes = R.string.message_server_error;
        } else if (e instanceof TimeoutError) {
            errorRes = R.string.message_slow_internet;
        }

        if (errorRes != -1) {
            messageRes.setValue(errorRes);
            return true;
        }

        return false;
    }

    /**
     * The exception is not inspected, so every unmapped settings or shop failure shows the same
     * server message.
     */
    private void showServerError(Exception e) {
        messageRes.setValue(R.string.message_server_error);
    }

    private void updateNearest() {
        if (settings == null ||
                shopList == null ||
                shopList.size() == 0) {
            return;
        }

        // Clears any blocking message so searchBarcode works again. postValue applies the change
        // later on the main thread.
        messageRes.postValue(null);
        shopFinder = new NearestShopFinder(shopList, settings);
        // Replays the last known location so a shop is chosen without waiting for a new fix.
        updateLocation(lastLocation);
    }

    /**
     * A shop counts as the current one when getId() matches, not by object identity.
     */
    private boolean isCurrentShop(Bookmark bookmark) {
        if (bookmark == null) {
            return false;
        }

        if (nearestShop.getValue() != null && nearestShop.getValue().getId() == bookmark.getId()) {
            return true;
        }

        return false;
    }

    private void handleForbidden() {
        // Emptying the settings cache makes the next settings load go to the network instead of
        // reusing today's stored copy. The shop repository's cache is cleared as well.
        settingsRepo.clearCache();
        shopRepo.clearCache();

        messageRes.setValue(R.string.message_server_error);
    }

    private void setNearestShop(Bookmark bookmark) {
        // lastLookup and nearestShop change together so the cache window starts when the shop is
        // shown. clearNearestShop resets both.
        lastLookup = new Date();
        nearestShop.setValue(bookmark);
    }

    private void clearNearestShop() {
        nearestShop.setValue(null);
        lastLookup = null;
    }

    private void showProductError() {
        loadingProduct.postValue(false);
        product.postValue(null);
        errorMessage.postValue(new TextOrResource(R.string.product_error));
    }


    public void updateLocation(Location coords) {
        lastLocation = coords;

        // loadingNearest is raised only when locating changes from false to true. While locating
        // is still null, loadingNearest is left alone.
        if (locating.getValue() != null && !locating.getValue()) {
            loadingNearest.setValue(true);
        }
        locating.setValue(true);

        // Without a finder or coordinates, the call only records the location and the locating
        // state, and updateNearest replays it later.
        if (shopFinder == null || coords == null) {
            return;
        }

        Date now = new Date();
        // The age is counted in whole minutes. With getCacheTime 5, a shop confirmed 4 min 59 s
        // ago keeps the cache active, and one confirmed 5 min ago does not.
        boolean isCacheActive = lastLookup != null && (now.getTime() - lastLookup.getTime()) / 1000 / 60 < settings.getCacheTime();
        Bookmark bookmark = shopFinder.findNearest(coords);
        boolean current = isCurrentShop(bookmark);

        // The same shop inside the window is re-confirmed, which restarts the window, so the shop
        // is kept for as long as nearby fixes keep arriving.
        if (nearestShop.getValue() != null && isCacheActive && current) {
            lastLookup = new Date();
            nearestShop.setValue(bookmark);
            loadingNearest.setValue(false);

            return;
        }

        // With no shop in range and the window over, everything tied to the old shop is cleared.
        if (bookmark == null && !isCacheActive) {
            clearNearestShop();
            searchQuery.setValue(null);
            product.setValue(null);
            errorMessage.setValue(null);

            loadingNearest.setValue(false);

            return;
        }

        // With the window over and a shop found, that shop is set, and the search and product
        // survive only if it has the same id. If the window is still active but a different shop
        // or no shop is found, nothing changes. Example: with getCacheTime 10, a shop chosen 3 min
        // ago stays even after the user moves closer to another one, and loadingNearest is not
        // reset.
        if (bookmark != null && !isCacheActive) {
            setNearestShop(bookmark);

            loadingNearest.setValue(false);

            if (!current) {
                searchQuery.setValue(null);
                product.setValue(null);
                errorMessage.setValue(null);
            }
        }
    }

    public LiveData<Boolean> getLocating() { return locating; }

    public void loadShops(boolean force) {

        // Unless the reload is forced, an existing finder means both lists have already loaded.
        if (shopFinder != null && !force) {
            return;
        }

        // The spinner shows only when no shop is shown yet, so a forced reload keeps the old shop
        // visible.
        loadingNearest.setValue(nearestShop.getValue() == null);

        // Settings and shops load independently. Whichever arrives second lets updateNearest build
        // the finder, so the order of arrival does not matter.
        if (!settingsRequested) {
            settingsRequested = true;

            settingsRepo.loadSettings(new ShopCallback() {

                @Override
                public void onLoaded(ShopSettings shopSettings) {
                    settings = shopSettings;
                    // Null settings leave settings null, so updateNearest stops early and no
                    // finder is built.
                    extraMessage.postValue(shopSettings != null ? shopSettings.getMessage() : null);
                    updateNearest();

                    settingsRequested = false;
                }

                @Override
                public void onError(Exception e) {
                    settingsRequested = false;

                    if (!handleNetworkError(e)) {
                        showServerError(e);
                    }
                }
            });
        }

        if (!shopsRequested) {
            shopsRequested = true;

            shopRepo.getShops(new ShopListener() {
                @Override
                public void onShopsLoaded(List<Bookmark> shopList) {
                    shopsRequested = false;

                    ProductViewModel.this.shopList = shopList;
                    updateNearest();
                }

                @Override
                public void onError(Exception e) {
                    shopsRequested = false;

                    if (!handleNetworkError(e)) {
                        showServerError(e);
                    }
                }
            });
        }
    }

    public LiveData<Boolean> getLoadingShops() { return loadingShops; }

    public void searchBarcode(String query) {
        // There are three guards: a lookup already running, a blocking messageRes, and no nearest
        // shop, in which case the product is cleared.
        if (loadingProduct.getValue() != null && loadingProduct.getValue()) {
            return;
        }

        if (messageRes.getValue() != null) {
            return;
        }

        if (nearestShop.getValue() == null) {
            product.postValue(null);
            return;
        }

        loadingProduct.postValue(true);

        // The same barcode with a product already loaded re-emits that product instead of fetching
        // it again.
        if (query.equals(searchQuery.getValue()) && product.getValue() != null) {
            this.product.postValue(this.product.getValue());
            loadingProduct.postValue(false);
            return;
        }

        // Search state is reset before the request so that observers do not keep showing the
        // previous product while this one loads.
        searchQuery.postValue(query);
        errorMessage.postValue(null);
        product.postValue(null);

        productRepo.fetchProduct(query, nearestShop.getValue(), new ProductRepository.ProductCallback(){

            @Override
            public void onProduct(Article result) {
                messageRes.postValue(null);
                product.postValue(result);
                loadingProduct.postValue(false);
            }

            @Override
            public void onError(Exception e) {
                loadingProduct.postValue(false);

                // Volley reports 401 and 403 as AuthFailureError and other 4xx statuses as
                // ClientError. For 404 or 429, the body is read as JSON and its message field is
                // shown as text; a body that is not JSON or lacks that field falls back to
                // product_error. A parse failure from fetchProduct arrives as null and ends in
                // showProductError through the last branch.
                if (e instanceof ClientError) {
                    int statusCode = ((ClientError) e).networkResponse.statusCode;

                    if (statusCode == 404 || statusCode == 429) {
                        JSONObject response;
                        try {
                            response = new JSONObject(new String(((ClientError) e).networkResponse.data));
                            loadingProduct.postValue(false);
                            product.postValue(null);
                            errorMessage.postValue(new TextOrResource(response.getString("message")));
                        } catch (JSONException e1) {
                            showProductError();
                        }
                    } else {
                        showProductError();
                    }
                } else if (e instanceof AuthFailureError) {
                    int statusCode = ((AuthFailureError) e).networkResponse.statusCode;
                    if (statusCode == 403) {
                        // A 403 clears the cached settings and shops and sets messageRes, which
                        // also blocks further searches until updateNearest runs.
                        handleForbidden();
                    } else {
                        showProductError();
                    }
                } else {
                    if (!handleNetworkError(e)) {
                        showProductError();
                    }
                }
            }
        });
    }

    public LiveData<Integer> getMessageRes() { return messageRes; }

    public LiveData<Article> getProduct() { return product; }

    public LiveData<TextOrResource> getError() { return errorMessage; }

    public LiveData<Boolean> getLoadingProduct() { return loadingProduct; }

    public LiveData<Boolean> getLoadingNearest() { return loadingNearest; }

    public void setScanEnabled(boolean enabled) {
        scanEnabled.setValue(enabled);
    }

    /**
     * Unless forced, this is ignored while lastLookup is within getCacheTime, counted in minutes as
     * in updateLocation. lastLookup is set only once settings exists, so settings is non-null
     * whenever it is read here.
     */
    public void setLocating(boolean locating, boolean force) {
        Date now = new Date();
        boolean isCacheActive = lastLookup != null && (now.getTime() - lastLookup.getTime()) / 1000 / 60 < settings.getCacheTime();

        if (!(force || !isCacheActive)) {
            return;
        }

        // The stored value is the negation of the argument. setLocating(true, …) publishes false,
        // so the next updateLocation raises loadingNearest.
        this.locating.setValue(!locating);
        if (locating) {

            // Starting to locate drops the current shop and search so the next fix chooses again.
            clearNearestShop();
            searchQuery.setValue(null);
            product.setValue(null);
            errorMessage.setValue(null);

        }
    }

    public void setLoadingShops(boolean loading) {

        // Setting the flag to false clears the shown shop and stops its spinner.
        if (!loading) {
            clearNearestShop();
            loadingNearest.setValue(false);
        }

        loadingShops.setValue(loading);
    }

    public LiveData<Boolean> getScanEnabled() { return scanEnabled; }

    /**
     * setWrongPriceRegistered(true) and the re-emit happen before the report is sent. A failed report does not
     * undo them, and only errors known to handleNetworkError show a message.
     */
    public void reportWrongPrice() {
        Article oldProduct = product.getValue();
        if (oldProduct != null) {
            oldProduct.setWrongPriceRegistered(true);
            // Setting the same mutated object again notifies observers of the flag change.
            product.setValue(oldProduct);
            productRepo.reportWrongPrice(oldProduct, new ProductRepository.ErrorCallback() {
                @Override
                public void onError(Exception e) {
                    handleNetworkError(e);
                }
            });
        }
    }

    public LiveData<String> getSearchQuery() { return searchQuery; }

    public LiveData<Bookmark> getNearestShop() { return nearestShop; }

    public LiveData<String> getExtraMessage() { return extraMessage; }
}
