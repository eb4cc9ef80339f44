/*
 * Robolectric tests of the launcher. Each test boots the stub server from the sample directory and
 * stops it in tearDown. The first test launches the menu activity and clicks every drawer entry,
 * checking the fragment and action-bar title that each one produces. The second test checks that
 * back closes an open drawer before it finishes the activity.
 */
package ua.midalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.fragments.ActionsFragment;
import ua.midalor.android.fragments.ContactsFragment;
import ua.midalor.android.fragments.MapFragment;
import ua.midalor.android.fragments.ScanFragment;
import ua.midalor.android.fragments.list.NewsListFragment;
import ua.midalor.android.fragments.list.RecipesListFragment;
import ua.midalor.android.fragments.list.ShoppingListFragment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.boot(new File("stubs/sample"));
    }

    @After
    public void tearDown() {
        TestDevice.server.stop();
    }

    @Test
    public void launcherShowsTheHubAndEachDrawerEntryOpensItsScreen() {
        // The location permission is granted before launch, so that the map entry at position 6
        // can reach MapFragment without the permission request that MapTest answers by hand.
        shadowOf(TestDevice.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MenuActivity menu = TestDevice.launch();
        TestDevice.waitFor(() -> TestDevice.screen() instanceof ActionsFragment);
        assertEquals("Акции", title(menu));

        // This table is indexed by drawer position. Positions 0 and 1 both expect ActionsFragment,
        // position 2 the scan screen, 6 the map and 7 the contacts.
        Class<?>[] screens = {ActionsFragment.class, ActionsFragment.class, ScanFragment.class, NewsListFragment.class,
                RecipesListFragment.class, ShoppingListFragment.class, MapFragment.class, ContactsFragment.class};
        String[] titles = menu.getResources().getStringArray(R.array.left_driver_items);
        ListView drawer = menu.findViewById(R.id.menu_lv_driver);
        // The loop runs from position 7 down to 0, so the walk ends back on the hub.
        for (int position = 7; position >= 0; position--) {
            // getChildAt(position) needs all eight rows to be laid out as children of the list.
            drawer.performItemClick(drawer.getChildAt(position), position, 0);
            Class<?> screen = screens[position];
            TestDevice.waitFor(() -> screen.isInstance(TestDevice.screen()));
            // Only position 2 takes its expected title from title_scan instead of the drawer
            // array. Every other screen must show its own drawer label.
            String expected = position == 2 ? menu.getString(R.string.title_scan) : titles[position];
            TestDevice.waitFor(() -> expected.equals(title(menu)));
        }
    }

    @Test
    public void backClosesTheDrawerFirstAndThenFinishesOnTheHub() {
        MenuActivity menu = TestDevice.launch();
        DrawerLayout drawer = menu.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);

        // When the drawer is open, the first back only closes it. drawFrames lets the close take
        // effect before the drawer state is checked.
        menu.onBackPressed();
        TestDevice.drawFrames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(menu.isFinishing());

        // With the drawer closed and the hub showing, the second back finishes the activity.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    /**
     * Reads the text of the title view in the menu's custom action bar.
     */
    private static String title(MenuActivity menu) {
        return ((TextView) menu.findViewById(R.id.action_bar_menu_tv_title)).getText().toString();
    }
}
