/*
 * Robolectric tests of the map screen. setUp boots the stub server from the sample directory and
 * sets a last known GPS fix. map() opens the map from the drawer, grants the location permission
 * it asks for, and waits until the markers are drawn. The tests then get the GoogleMap through
 * googleMap(), find markers by the drawable they were created from, and read the open shop card
 * through card(). Together they cover loading shops across restarts, a map opened from a push,
 * showing and hiding the card, directions, and search with its nearest-shop button.
 */
package ua.midalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.app.Preferences;
import ua.midalor.android.fragments.MapFragment;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.boot(new File("stubs/sample"));
        // The phone's last fix, by shop №12.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The camera test checks its start latitude against this fix, and the nearest button in
        // the search test measures distance from it.
        here.setLatitude(48.4648);
        here.setLongitude(35.0464);
        // Both the wall-clock time and the elapsed realtime are set to now, so the fix has a
        // current age.
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locations = (LocationManager) TestDevice.context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        TestDevice.server.stop();
    }

    /**
     * Opens the map from the drawer, granting the location permission that it asks for.
     */
    private static MapView map() {
        MenuActivity menu = TestDevice.launch();
        // The hub entry is opened first, so the map entry below is clicked from the hub.
        TestDevice.drawer(0);
        ListView entries = menu.findViewById(R.id.menu_lv_driver);
        // Row 6 is built through the adapter's getView instead of being taken from the list's
        // children. The click therefore does not depend on which rows are laid out.
        entries.performItemClick(entries.getAdapter().getView(6, null, entries), 6, 0);
        // Since setUp grants nothing, opening the map must ask for ACCESS_FINE_LOCATION. The grant
        // is then passed to the activity with request code 16.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(TestDevice.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        menu.onRequestPermissionsResult(16, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        TestDevice.menu.pause().resume();
        TestDevice.waitFor(() -> TestDevice.screen() instanceof MapFragment);
        MapView map = menu.findViewById(R.id.map);
        // The map counts as ready when the MapView has exactly three children and the progress
        // panel is hidden. marker() relies on those children being image views.
        TestDevice.waitFor(() -> map.getChildCount() == 3 && !menu.findViewById(R.id.map_rl_progress).isShown());
        return map;
    }

    /**
     * getMapAsync hands the map to a callback, so a one-element array carries it out of the lambda
     * while waitFor polls until it is set.
     */
    private static GoogleMap googleMap(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(ready -> map[0] = ready);
        TestDevice.waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * Returns the child whose drawable was created from the given resource id. It throws
     * AssertionError when nothing matches, which fails the calling test. Every child is cast to
     * ImageView, so a child of any other type throws ClassCastException.
     */
    private static ImageView marker(MapView map, int icon) {
        for (int i = 0; i < map.getChildCount(); i++) {
            ImageView marker = (ImageView) map.getChildAt(i);
            if (shadowOf(marker.getDrawable()).getCreatedFromResId() == icon) {
                return marker;
            }
        }
        throw new AssertionError("no marker");
    }

    /**
     * Joins the texts of the bottom sheet with " | ". For example, three texts a, b and c become
     * "a | b | c".
     */
    private static String card() {
        return String.join(" | ", TestDevice.texts(TestDevice.menu.get().findViewById(R.id.bottom_sheet)));
    }

    @Test
    public void shopsBecomeMarkersOnceAndTheCameraStartsAtTheLastFix() {
        MapView map = map();
        // The camera starts at the fix from setUp, latitude 48.4648, checked to within 1e-6.
        assertEquals(48.4648, googleMap(map).getCameraPosition().target.latitude, 1e-6);
        // Both marker icons must be present, or marker() fails the test.
        marker(map, R.drawable.marker_atr_247);
        marker(map, R.drawable.marker_atb);

        // After a full stop and restart, the test waits for the progress panel to hide and then
        // another 500 ms. The MapView must still have 3 children, so a second load adds no
        // duplicate markers.
        TestDevice.menu.pause().stop().restart().resume();
        TestDevice.waitFor(() -> !TestDevice.menu.get().findViewById(R.id.map_rl_progress).isShown());
        long settle = System.currentTimeMillis() + 500;
        TestDevice.waitFor(() -> System.currentTimeMillis() > settle);
        assertEquals(3, map.getChildCount());

        // The same last id without the saved shops loads them again.
        Preferences.putString("key_maps", "", TestDevice.context());
        TestDevice.menu.pause().stop().restart().resume();
        TestDevice.waitFor(() -> !Preferences.getString("key_maps", TestDevice.context()).isEmpty()
                && !TestDevice.menu.get().findViewById(R.id.map_rl_progress).isShown());
    }

    @Test
    public void mapOpenedByAPushAsksForTheLocation() {
        // The launch extra page_id "3" opens the map directly, with no drawer click and no
        // permission granted beforehand.
        MenuActivity menu = TestDevice.launch("page_id", "3");
        TestDevice.waitFor(() -> TestDevice.screen() instanceof MapFragment && TestDevice.screen().isResumed());
        GoogleMap map = googleMap(menu.findViewById(R.id.map));
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        shadowOf(TestDevice.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The request code and permissions are taken from the recorded request instead of being
        // hard-coded. Once the grant arrives, the map turns on its my-location layer.
        menu.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        TestDevice.waitFor(map::isMyLocationEnabled);
    }

    @Test
    public void markerShowsItsShopUntilTheMapOrBackHidesIt() {
        MapView map = map();
        MenuActivity menu = TestDevice.menu.get();
        marker(map, R.drawable.marker_atr_247).performClick();
        // Clicking a marker fills the card with that shop's city, address and hours, and then
        // shows the direction button.
        assertEquals("Днепр | №15, пр. Яворницкого, 50 | круглосуточно", card());
        View direction = menu.findViewById(R.id.btn_direction);
        TestDevice.waitFor(direction::isShown);

        // A click on the map itself hides the card.
        map.performClick();
        TestDevice.waitFor(() -> !menu.findViewById(R.id.bottom_sheet).isShown());

        marker(map, R.drawable.marker_atb).performClick();
        TestDevice.waitFor(() -> menu.findViewById(R.id.bottom_sheet).isShown());
        // The first back hides an open card and leaves the activity running. Only the second back
        // finishes it.
        menu.onBackPressed();
        TestDevice.waitFor(() -> !menu.findViewById(R.id.bottom_sheet).isShown());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void directionsGoToTheNavigationAppOrOfferTheStore() {
        MapView map = map();
        MenuActivity menu = TestDevice.menu.get();
        marker(map, R.drawable.marker_atr_247).performClick();
        View direction = menu.findViewById(R.id.btn_direction);
        TestDevice.waitFor(direction::isShown);
        // While no app handles the navigation scheme, the click opens a dialog with the install
        // message instead of starting an activity.
        direction.performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.google_map_install_conf_msg),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());

        ComponentName navigation = new ComponentName("com.example.navigation", "Navigation");
        // Registers an activity with a VIEW/DEFAULT filter for the google.navigation scheme, so
        // the next click resolves to it.
        shadowOf(menu.getPackageManager()).addActivityIfNotPresent(navigation);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("google.navigation");
        shadowOf(menu.getPackageManager()).addIntentFilterForActivity(navigation, filter);
        direction.performClick();
        // The shop's coordinates appear in the URI with six decimals each.
        assertEquals("google.navigation:q=48.460000,35.030000", shadowOf(menu).getNextStartedActivity().getDataString());

        // Back from the navigation app, the map loads its shops again and the card is still open.
        TestDevice.menu.pause().stop().restart().resume();
        // The activity and the direction view from before the restart are reused here.
        TestDevice.waitFor(() -> !menu.findViewById(R.id.map_rl_progress).isShown());
        // The same URI after the restart shows that the selected shop and its card survived it.
        direction.performClick();
        assertEquals("google.navigation:q=48.460000,35.030000", shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void searchFiltersTheShopsAndFindsTheNearest() {
        map();
        MenuActivity menu = TestDevice.menu.get();
        View search = menu.findViewById(R.id.action_bar_menu_btn_search);
        assertTrue(search.isShown());
        search.performClick();
        // The search popup is read from Robolectric's most recent popup window.
        View popup = shadowOf(TestDevice.context()).getLatestPopupWindow().getContentView();
        ListView shops = popup.findViewById(R.id.popup_map_lv);
        ((EditText) popup.findViewById(R.id.popup_map_et_search)).setText("№ ЯВОР");
        TestDevice.waitFor(() -> shops.getChildCount() == 1);
        assertEquals(Arrays.asList("№15, пр. Яворницкого, 50"), TestDevice.texts(shops));
        // Choosing the filtered row opens that shop's card.
        shops.performItemClick(shops.getChildAt(0), 0, 0);
        assertEquals("Днепр | №15, пр. Яворницкого, 50 | круглосуточно", card());

        TestDevice.moment();
        search.performClick();
        shadowOf(TestDevice.context()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_nearest).performClick();
        // The nearest button picks the shop closest to the fix from setUp and opens its card.
        assertEquals("Днепр | №12, пл. Соборная, 1 | 08:00-22:00", card());

        LocationManager locations = (LocationManager) TestDevice.context().getSystemService(Context.LOCATION_SERVICE);
        // With the last known location set to null, the nearest button has nothing to measure from
        // and shows a toast instead of changing the card.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        TestDevice.moment();
        search.performClick();
        shadowOf(TestDevice.context()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_nearest).performClick();
        assertEquals("Местоположение неизвестно", ShadowToast.getTextOfLatestToast());
    }
}
