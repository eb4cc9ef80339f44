/*
 * Shows shops as markers on a Google map, centers the camera on the user, and opens an info card
 * with a navigation button when a shop marker is tapped. On each resume it shows a progress layout
 * and sends a count request. The returned last id decides whether cached JSON is parsed or the
 * full list is fetched. ParseMapDataTask then parses off the main thread, builds markers and hands
 * the shops to ShopsManager. The map and the shop data can become ready in either order:
 * shopMarkers keeps the built MarkerOptions until onMapReady can place them, and markers maps each
 * placed Marker back to its shop. The last location fix is stored in Preferences as strings and
 * used when no fresh fix exists.
 */
package ua.midalor.android.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.SphericalUtil;

import ua.midalor.android.BuildConfig;
import app.data.remote.ResponseParser;
import app.data.remote.ShopsManager;
import app.data.remote.VolleyQueue;
import app.location.LocationException;
import app.location.LocationFormatter;
import app.location.LocationProvider;
import app.model.Bookmark;
import app.model2.ParseResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import ua.midalor.android.R;
import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.app.AnalyticsProvider;
import ua.midalor.android.app.Preferences;
import ua.midalor.android.app.WebUrls;
import ua.midalor.android.app.analytics.AnalyticsLogger;

/**
 * Registered with LocationProvider as a listener in onCreate, and with the map for marker, click,
 * long-click and my-location button events once onMapReady runs.
 */
public class MapFragment extends Fragment implements
        LocationProvider.LocationListener,
        OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMyLocationButtonClickListener {
    /**
     * Two minutes; getNearestShop rejects a my-location fix older than this.
     */
    private static final long OUTDATED_LOCATION_TIME = TimeUnit.MINUTES.toMillis(2);
    private static final String TAG = "GMapFragment.TAG";
    /**
     * A separate tag for the count request, so onStop can cancel the count request and the list
     * request (TAG) with two cancelAll calls.
     */
    private static final String TAG_COUNT = "GMapFragment.COUNT_TAG";
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results with any
     * other code go to super.
     */
    private static final int REQUEST_LOCATION_PERMISSIONS = 16;

    private MapView mMapView;
    private GoogleMap mMap;
    private View bottomSheet;
    private TextView titleView;
    /**
     * Marker whose card is open; null means no card, which onBackPressed and
     * onDirectionButtonClick test.
     */
    private Marker selectedMarker;
    private TextView addressView;
    private TextView scheduleView;
    private FloatingActionButton directionButton;
    /**
     * True until the first task with isUpdate finishes. It is passed to loadMapList and on into
     * the task, so later full-list loads pass false and their task skips showShops.
     */
    private boolean mUpdateMap = true;
    private RelativeLayout mRlProgressLayout;

    /**
     * Set by setPosition whenever it has coordinates, even if the map is not ready yet;
     * onLocationReceived animates only while this is still false.
     */
    private boolean mPositionSet = false;
    /**
     * Only the first LocationProvider fix moves the camera; nothing shown resets this, so later
     * fixes are ignored.
     */
    private boolean mMyLocationFound = false;
    /**
     * Taken from ShopsManager at resume and used to choose between the two lost-connection
     * messages. Because onStop clears ShopsManager, it is true only if shops were set since the
     * last stop.
     */
    private boolean isNotEmpty;
    /**
     * Limits the permission request to once per fragment instance.
     */
    private boolean mLocationPermissionsAsked = false;
    private AnalyticsLogger analyticsLogger;

    /**
     * Written in ParseMapDataTask.doInBackground and read back in onPostExecute.
     */
    private ArrayList<Bookmark> mShopList;
    /**
     * Shops paired with their built MarkerOptions, kept even while the map is null; getNearestShop
     * scans this list. Shops with a zero coordinate are absent.
     */
    private final ArrayList<Pair<Bookmark, MarkerOptions>> shopMarkers = new ArrayList<>();
    /**
     * Filled only by showMarkers when the map exists; onMarkerClick uses it to tell shop markers
     * from any other marker.
     */
    private final Map<Marker, Bookmark> markers = new HashMap<>();

    /**
     * MapView.onCreate must run before getMapAsync, and onMapReady arrives later. Any exception
     * here is only printed.
     */
    @Override
    public void onActivityCreated(Bundle bundle)  {
        super.onActivityCreated(bundle);
        try {
            MapsInitializer.initialize(getActivity());
            if (mMapView != null) {
                mMapView.onCreate(bundle);
                mMapView.getMapAsync(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The card and direction button start hidden; showBottomSheet reveals both together.
        View view = inflater.inflate(R.layout.fragment_google_map, container, false);
        mMapView = (MapView) view.findViewById(R.id.map);
        bottomSheet = view.findViewById(R.id.bottom_sheet);
        titleView = (TextView) view.findViewById(R.id.info_title);
        addressView = (TextView) view.findViewById(R.id.info_address);
        scheduleView = (TextView) view.findViewById(R.id.info_schedule);
        bottomSheet.setVisibility(View.GONE);
        directionButton = (FloatingActionButton) view.findViewById(R.id.btn_direction);
        directionButton.hide();
        directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDirectionButtonClick();
            }
        });
        // Shown in onResume; hidden when parsing finishes or an error dialog is raised.
        mRlProgressLayout = (RelativeLayout) view.findViewById(R.id.map_rl_progress);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The singletons are set up here, before onResume calls getInstance on them.
        super.onCreate(savedInstanceState);

        // init singleton managers
        VolleyQueue.getInstance(getActivity());
        ShopsManager.getInstance(getActivity());
        LocationProvider.init(getContext());
        LocationProvider.getInstance().addListener(this);
        analyticsLogger = AnalyticsProvider.getInstance().getLogger();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        MenuActivity menuActivity = (MenuActivity) getActivity();
        menuActivity.setTitleForPosition(6);

        // If requestLocationUpdates throws LocationException, permission is requested; the count
        // request has already been queued by then. Other exceptions are printed only in debug
        // builds.
        try {
            mMapView.onResume();
            showProgressLoading();

            isNotEmpty = !ShopsManager.getInstance(getActivity()).getShops().isEmpty();
            loadMapCountList();
            LocationProvider.getInstance().requestLocationUpdates(this);
        } catch (LocationException e) {
            requestLocationPermissions();
        } catch (Exception e) {
            if (BuildConfig.DEBUG) {
                e.printStackTrace();
            }
        }
        analyticsLogger.logFragmentScreen(this, "\u041a\u0430\u0440\u0442\u0430");
    }

    @Override
    public void onPause() {
        // The map view is paused before the fragment's own pause.
        Log.d(TAG, "onPause");
        try {
            mMapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Location updates stop here and restart in onResume. The shop cache is cleared and both
        // tagged requests are cancelled, so no response is handled after a stop.
        super.onStop();
        Log.d(TAG, "onStop");
        LocationProvider.getInstance().stopLocationUpdates();
        ShopsManager.getInstance(getActivity()).clear();
        VolleyQueue.getInstance(getActivity()).getRequestQueue().cancelAll(TAG);
        VolleyQueue.getInstance(getActivity()).getRequestQueue().cancelAll(TAG_COUNT);
    }

    @Override
    public void onDestroy() {
        try {
            // ShopsManager is cleared again on destroy; failures are printed only in debug builds.
            mMapView.onDestroy();
            ShopsManager.getInstance(getActivity()).clear();
        } catch (Exception e) {
            if (BuildConfig.DEBUG) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Forwarded to MapView before the fragment's handler.
        mMapView.onLowMemory();
        super.onLowMemory();
    }

    /**
     * The first fix is saved to Preferences and moves the camera. If onMapReady already positioned
     * it, for example from saved coordinates, the camera jumps with moveCamera; otherwise it
     * animates.
     */
    @Override
    public void onLocationReceived(Location location) {
        if (mMyLocationFound) {
            return;
        }

        LatLng coordinates = new LatLng(location.getLatitude(), location.getLongitude());
        saveLastLocation(coordinates);
        setPosition(coordinates, !mPositionSet);

        mMyLocationFound = true;
    }

    @Override
    public void onLocationError(String errorMessage) {
        // Provider errors are shown as a long toast.
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * The my-location layer is enabled only if fine location is granted now; a later grant turns
     * it on through enableMyLocation. The camera goes to the provider's last fix, or to the saved
     * coordinates if there is none, and markers built before the map was ready are placed now.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMapLongClickListener(this);
        mMap.setOnMyLocationButtonClickListener(this);

        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        mMap.setMyLocationEnabled(permissionCheck == PackageManager.PERMISSION_GRANTED);

        setPosition(getLastLocation(), true);

        if (!shopMarkers.isEmpty()) {
            showMarkers(shopMarkers);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        hideBottomSheet();
    }

    /**
     * Long presses do nothing.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
    }

    /**
     * Returning true consumes the tap, so the map does not run its own marker handling;
     * showShopInfo opens the info window itself. A marker that is not a shop returns false and
     * keeps the default behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Bookmark shop = markers.get(marker);
        if (shop == null) {
            hideBottomSheet();
            return false;

        } else {
            showShopInfo(shop);
            return true;
        }
    }

    /**
     * The camera moves even when the shop has no marker, for example a shop with a zero coordinate
     * or a map that is not ready; it then uses the shop's own coordinates. The card opens only
     * when a marker is found.
     */
    public void showShopInfo(Bookmark shop) {
        Marker foundMarker = markerOf(shop);

        LatLng shopCoordinates = null;
        if (foundMarker != null) {
            shopCoordinates = foundMarker.getPosition();
        }
        if (shopCoordinates == null) {
            shopCoordinates = new LatLng(shop.getLatitude(), shop.getLongitude());
        }
        setPosition(shopCoordinates, true);

        if (foundMarker != null) {
            selectedMarker = foundMarker;
            foundMarker.showInfoWindow();
            setBottomSheetData(shop);
            showBottomSheet();
        }
    }

    private Marker markerOf(Bookmark shop) {
        // The marker is matched by getId() value, not by object identity, and the first match
        // wins.
        for (Map.Entry<Marker, Bookmark> entry : markers.entrySet()) {
            if (entry.getValue().getId() == shop.getId()) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns false to leave the map's default centering when there is no map, no fix, or the zoom
     * is already 15 or more. Otherwise it centers through setPosition and consumes the click.
     * Example: at zoom 12 the camera moves with zoom raised to 15 and true is returned; at zoom 16
     * false is returned.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        if (mMap == null) {
            return false;
        }

        Location location = mMap.getMyLocation();
        Log.i(TAG, String.format("onMyLocationButtonClick() location = %s", LocationFormatter.describe(location)));

        if (location == null) {
            return false;
        }
        if (mMap.getCameraPosition().zoom >= 15) {
            return false;
        }

        LatLng coordinates = new LatLng(location.getLatitude(), location.getLongitude());
        setPosition(coordinates, true);
        return true;
    }

    /**
     * Hides the shop info if a marker is selected
     *
     * @return {@code true} if some action was made, {@code false} otherwise
     */
    public boolean onBackPressed() {
        // hideBottomSheet sets selectedMarker to null, so a second back press returns false.
        boolean result = selectedMarker != null;
        if (result) {
            hideBottomSheet();
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        if (requestCode == REQUEST_LOCATION_PERMISSIONS) {
            boolean granted = false;
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                    granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    break;
                }
            }
            if (granted) {
                enableMyLocation();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * If the map is null or reading its location throws, the catch turns that into
     * NoLocationException. A null fix, or one older than OUTDATED_LOCATION_TIME, also raises
     * NoLocationException. An empty shopMarkers raises NoShopsException.
     */
    @Nullable
    public Bookmark getNearestShop() throws NoShopsException, NoLocationException {
        Location location;
        try {
            location = mMap.getMyLocation();
        } catch (Exception noPermission) {
            throw new NoLocationException();
        }

        Log.i(TAG, String.format("getNearestShop() location = %s", LocationFormatter.describe(location)));

        if (isOutdated(location)) {
            throw new NoLocationException();
        }
        if (shopMarkers.isEmpty()) {
            throw new NoShopsException();
        }

        // A linear scan seeded with the first entry. The strict < keeps the earlier shop on ties:
        // distances 500, 300, 300 pick the second shop.
        LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        Bookmark nearestShop = shopMarkers.get(0).first;
        double nearestShopDistance = SphericalUtil.computeDistanceBetween(currentLocation,
                shopMarkers.get(0).second.getPosition());
        for (Pair<Bookmark, MarkerOptions> markerPair : shopMarkers) {
            double distance = SphericalUtil.computeDistanceBetween(currentLocation, markerPair.second.getPosition());
            if (distance < nearestShopDistance) {
                nearestShop = markerPair.first;
                nearestShopDistance = distance;
            }
        }
        return nearestShop;
    }

    /**
     * Null coordinates fall back to the saved Preferences pair; with neither, nothing happens.
     * mPositionSet becomes true even if the map is not ready, so the camera is not moved then.
     */
    private void setPosition(LatLng coordinates, boolean animate) {
        if (coordinates != null) {
            mPositionSet = true;

        } else if (hasSavedLocation() && getActivity() != null) {
            // Parses the strings that saveLastLocation wrote with String.valueOf.
            coordinates = new LatLng(Double.valueOf(Preferences.getString("key_latitude", getActivity())),
                    Double.valueOf(Preferences.getString("key_longitude", getActivity())));
            mPositionSet = true;
        }

        if (mMap != null && coordinates != null) {
            // Zoom is raised to at least 15 and never lowered: 10 becomes 15, while 17 stays 17.
            float zoom = mMap.getCameraPosition().zoom;
            if (zoom < 15) {
                zoom = 15;
            }
            CameraUpdate positionUpdate = CameraUpdateFactory.newLatLngZoom(coordinates, zoom);
            if (animate) {
                mMap.animateCamera(positionUpdate);
            } else {
                mMap.moveCamera(positionUpdate);
            }
        }
    }

    private boolean hasSavedLocation() {
        // Both saved keys must be non-empty for the fallback to be used.
        return (getActivity() != null)
                && !Preferences.getString("key_latitude", getActivity()).isEmpty()
                && !Preferences.getString("key_longitude", getActivity()).isEmpty();
    }

    private void saveLastLocation(LatLng coordinates) {
        // Guarded by getActivity but written through getContext.
        if (getActivity() != null) {
            Preferences.putString("key_latitude", String.valueOf(coordinates.latitude),
                    getContext());
            Preferences.putString("key_longitude", String.valueOf(coordinates.longitude),
                    getContext());
        }
    }

    /**
     * A LocationException triggers the permission request, which is made at most once, and returns
     * null. Null is also returned when the provider has no fix.
     */
    @Nullable
    private LatLng getLastLocation() {
        LatLng coordinates = null;
        Location location = null;
        try {
            location = LocationProvider.getInstance().getLastLocation();
        } catch (LocationException noPermission) {
            requestLocationPermissions();
        }
        if (location != null) {
            coordinates = new LatLng(location.getLatitude(), location.getLongitude());
        }
        return coordinates;
    }

    private void setBottomSheetData(Bookmark shop) {
        if (shop == null) {
            return;
        }

        // The city is shown as the card title.
        titleView.setText(shop.getCity());
        addressView.setText(shop.getAddress());
        scheduleView.setText(shop.getSchedule());
    }

    private void showBottomSheet() {
        // The visibility checks skip redundant show calls.
        if (bottomSheet.getVisibility() != View.VISIBLE) {
            bottomSheet.setVisibility(View.VISIBLE);
        }
        if (!directionButton.isShown()) {
            directionButton.show();
        }
    }

    private void hideBottomSheet() {
        // Clearing selectedMarker here is what makes onBackPressed and onDirectionButtonClick
        // treat the card as closed.
        if (selectedMarker != null) {
            selectedMarker.hideInfoWindow();
            selectedMarker = null;
        }

        if (directionButton.isShown()) {
            // The card is set GONE only in the button's onHidden callback, so it disappears after
            // the button animation, and only if the button was showing.
            directionButton.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    if (bottomSheet.getVisibility() != View.GONE) {
                        bottomSheet.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void enableMyLocation() {
        // Skipped when the fragment is leaving, the map is not ready, or the layer is already on;
        // a SecurityException is only logged.
        if (isDetached() || isRemoving() || mMap == null || mMap.isMyLocationEnabled()) {
            return;
        }
        try {
            mMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            Log.e(TAG, "enableMyLocation", e);
        }
    }

    private void requestLocationPermissions() {
        Log.d(TAG, "requestLocationPermissions");
        // Asked once per screen, and not again right after the user refused it; the answer goes
        // to onRequestPermissionsResult.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                && !mLocationPermissionsAsked) {
            mLocationPermissionsAsked = true;
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSIONS);
        }
    }

    private static boolean isOutdated(@Nullable Location location) {
        // A null fix counts as outdated. Example: an age of 150000 ms exceeds 120000 ms, so the
        // fix is outdated.
        return location == null || LocationFormatter.getAgeMillis(location) > OUTDATED_LOCATION_TIME;
    }

    private void showProgressLoading() {
        mRlProgressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgressLoading() {
        mRlProgressLayout.setVisibility(View.GONE);
    }

    /**
     * The count request returns a last id. If it matches the stored key_map_count and cached
     * key_maps JSON exists, the cache is parsed. On a new id, no id, or any error, the full list
     * is loaded, as it is when the id matches but there is no cache.
     */
    private void loadMapCountList() {
        Request<JSONObject> countRequest = new JsonObjectRequest(Request.Method.GET,
                WebUrls.getFragmentUrl(this, R.string.GET_MAP_COUNT_LIST), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String parsedLastId = ResponseParser.parseLastId(response);
                        if (parsedLastId != null) {
                            // The timestamp is stored whenever a last id is parsed, whether the
                            // cache or the network is then used.
                            Preferences.putLong("key_shop_date_ms", new Date().getTime(),
                                    getContext());
                            if (parsedLastId.equals(Preferences.getString("key_map_count", getActivity()))) {
                                if (!Preferences.getString("key_maps", getActivity()).isEmpty()) {
                                    // The no-argument task reads key_maps and forces isUpdate, so
                                    // cached shops redraw markers even after mUpdateMap became
                                    // false.
                                    new ParseMapDataTask().execute();
                                } else {
                                    loadMapList(mUpdateMap);
                                }
                            } else {
                                loadMapList(mUpdateMap);
                            }

                        } else {
                            loadMapList(mUpdateMap);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadMapList(mUpdateMap);
            }
        });

        // 20 s timeout, no retries, backoff multiplier 1.0; a timeout goes straight to the error
        // listener.
        countRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        countRequest.setTag(TAG_COUNT);
        VolleyQueue.getInstance(getActivity()).addToRequestQueue(countRequest);
    }

    /**
     * The parameter shadows the field, so the value is fixed when the request is built.
     */
    private void loadMapList(final boolean mUpdateMap) {
        Request<JSONObject> mapRequest = new JsonObjectRequest(Request.Method.GET,
                WebUrls.getFragmentUrl(this, R.string.GET_MAP_LIST), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Parsing is started before the raw JSON is handed to ShopsManager.saveMaps.
                new ParseMapDataTask(jsonObject, mUpdateMap).execute();
                ShopsManager.getInstance(getActivity()).saveMaps(jsonObject, getActivity());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Lost-connection and unrecognised errors pick their message by isNotEmpty; server
                // and timeout errors have fixed messages. Every branch ends in errorLoading, which
                // hides the progress layout.
                if (error instanceof NoConnectionError) {
                    if (isNotEmpty) {
                        errorLoading(getResources().getString(R.string.message_lost_internet_category), isNotEmpty);
                    } else {
                        errorLoading(getResources().getString(R.string.message_lost_internet), isNotEmpty);
                    }
                } else if (error instanceof ServerError) {
                    errorLoading(getResources().getString(R.string.message_server_error), isNotEmpty);
                } else if (error instanceof TimeoutError) {
                    errorLoading(getResources().getString(R.string.message_slow_internet), isNotEmpty);
                } else {
                    if (isNotEmpty) {
                        errorLoading(getResources().getString(R.string.message_lost_internet_category), isNotEmpty);
                    } else {
                        errorLoading(getResources().getString(R.string.message_lost_internet), isNotEmpty);
                    }
                }
            }
        });

        mapRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        mapRequest.setTag(TAG);
        VolleyQueue.getInstance(getActivity()).addToRequestQueue(mapRequest);
    }

    /**
     * Parses either a fresh response or the cached key_maps JSON, then applies the result on the
     * main thread.
     */
    private class ParseMapDataTask extends AsyncTask<Void, Void, Void> {
        JSONObject mapResponse;
        ParseResult response;
        String lastId;
        boolean isUpdate = false;

        public ParseMapDataTask(JSONObject jsonObject, boolean update) {
            this.mapResponse = jsonObject;
            this.isUpdate = update;
        }

        /**
         * If the cached string fails to parse, mapResponse stays null and isUpdate stays false;
         * the exception is only printed.
         */
        public ParseMapDataTask() {
            try {
                this.mapResponse = new JSONObject(Preferences.getString("key_maps", getContext()));
                this.isUpdate = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            response = ResponseParser.parseShopList(mapResponse);
            mShopList = response.getShops();
            lastId = response.getLastId();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // If the fragment has lost its activity, nothing is applied and the progress layout
            // stays as it is.
            if (getActivity() == null) {
                return;
            }

            // Only update tasks redraw markers, store the last id and clear mUpdateMap. Every task
            // pushes the shops to ShopsManager, hides progress and notifies ShopsManager.
            if (isUpdate) {
                showShops(mShopList);
                saveMapCountData(getContext(), lastId);
                mUpdateMap = false;
            }
            ShopsManager.getInstance(getActivity()).setShops(mShopList);
            hideProgressLoading();
            ShopsManager.getInstance(getActivity()).notifyShopsLoaded();
        }
    }

    private void saveMapCountData(final Context context, final String id) {
        // The Handler is bound to the calling thread's looper, which is the main thread when
        // called from onPostExecute. A null id leaves the stored count unchanged.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (id != null) {
                    Preferences.putString("key_map_count", id, context);
                }
            }
        });
    }

    private void showShops(ArrayList<Bookmark> shopList) {
        // Each resume loads the shops again, so the markers of the last load go first; the shop
        // of an open card stays selected on its new marker.
        Bookmark selected = selectedMarker == null ? null : markers.get(selectedMarker);
        shopMarkers.clear();
        markers.clear();
        if (mMap != null) {
            mMap.clear();
        }
        // addMarker skips zero-coordinate shops, so shopMarkers can be shorter than shopList.
        for (int i = 0; i < shopList.size(); i++) {
            addMarker(shopList.get(i));
        }
        // Places markers only if the map is ready; otherwise onMapReady places them from
        // shopMarkers.
        showMarkers(shopMarkers);
        // Reselection looks up the new marker by id through markerOf, which needs markers already
        // filled by showMarkers.
        Marker reselected = selected == null ? null : markerOf(selected);
        if (reselected != null) {
            selectedMarker = reselected;
            reselected.showInfoWindow();
        }
    }

    private int getMapMarker(int is247) {
        // A 24/7 shop (1) gets its own icon; every other value uses the default marker.
        switch (is247) {
            case 0:
                return R.drawable.marker_atb;
            case 1:
                return R.drawable.marker_atr_247;
            default:
                return R.drawable.marker_atb;
        }
    }

    private void addMarker(Bookmark shop) {
        // A zero value in either coordinate is treated as missing and the shop gets no marker.
        if (shop.getLatitude() == 0 || shop.getLongitude() == 0) {
            return;
        }

        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(shop.getLatitude(), shop.getLongitude()));
        options.draggable(false);
        options.title(shop.getCity());
        options.snippet(shop.getNumberLabel());
        // The icon is chosen from getIs247 by getMapMarker.
        options.icon(BitmapDescriptorFactory.fromResource(getMapMarker(shop.getIs247())));

        shopMarkers.add(new Pair<>(shop, options));
    }

    private void showMarkers(ArrayList<Pair<Bookmark, MarkerOptions>> points) {
        // With no map, nothing is added, and markers stays empty for these points.
        if (mMap == null) {
            return;
        }
        for (Pair<Bookmark, MarkerOptions> point : points) {
            Marker marker = mMap.addMarker(point.second);
            // The Marker returned by addMarker is the key that onMarkerClick looks up.
            markers.put(marker, point.first);
        }
    }

    private void errorLoading(String message, boolean isDialog) {
        // Progress is hidden before the activity check, so it goes away even when no dialog can be
        // shown.
        hideProgressLoading();
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialog);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.close), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Checked, so getNearestShop callers must handle a missing shop list apart from a missing
     * location.
     */
    public static class NoShopsException extends Exception {
    }

    /**
     * Raised by getNearestShop for a missing map, an unreadable fix, a null fix or a stale fix.
     */
    public static class NoLocationException extends Exception {
    }

    private void onDirectionButtonClick() {
        // With no open card there is no shop; the card is closed and nothing is launched.
        Bookmark shop = selectedMarker == null
                ? null
                : markers.get(selectedMarker);
        if (shop == null) {
            hideBottomSheet();
            return;
        }

        // Locale.ROOT keeps '.' as the decimal mark, and %f prints six decimals, so 50.45 and
        // 30.52 give google.navigation:q=50.450000,30.520000.
        Uri gmmIntentUri = Uri.parse(String.format(Locale.ROOT, "google.navigation:q=%f,%f",
                shop.getLatitude(), shop.getLongitude()));
        final Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

        // If no app handles the navigation URI, a dialog offers the store page. The same intent is
        // reused with its data replaced, and if that does not resolve either, an error dialog is
        // shown.
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialog);
            builder.setTitle(R.string.google_map_install_conf_title);
            builder.setMessage(R.string.google_map_install_conf_msg);
            builder.setPositiveButton(R.string.google_map_install_act_positive,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            intent.setData(Uri.parse(getString(R.string.play_market_google_map_url)));
                            if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                                errorLoading(getString(R.string.play_market_error_not_installed), isNotEmpty);
                            } else {
                                startActivity(intent);
                            }
                        }
                    });
            builder.setNegativeButton(R.string.google_map_install_act_negative, null);

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            startActivity(intent);
        }
    }
}
