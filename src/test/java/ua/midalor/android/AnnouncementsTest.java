package ua.midalor.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.activities.list.AnnouncementActivity;

/**
 * Drives the announcement screens end to end through the TestDevice helpers. setUp boots a device
 * from the sample stubs and writes a one-page economy announcement. Each test opens the menu,
 * picks drawer entry 1 and opens an announcement. tearDown stops the stub server so the next test
 * boots a fresh one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnouncementsTest {
    private File data;

    @Before
    public void setUp() throws Exception {
        data = TestDevice.boot(new File("stubs/sample"));
        // The page list holds one image, so the economy screen is expected to show one row.
        TestDevice.write(data, "announcement-economy.json", "{\"event\": {\"id\": 1, \"type_id\": 2}, \"pages\": [\"img/ann-e1.png\"]}");
    }

    @After
    public void tearDown() {
        TestDevice.server.stop();
    }

    /**
     * The colour at the middle of the picture's outer edge, away from where the halves meet.
     */
    private static int colorOf(ImageView image, boolean leftEdge) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The pixel is read halfway down the outer column of the bitmap.
        return bitmap.getPixel(leftEdge ? 0 : bitmap.getWidth() - 1, bitmap.getHeight() / 2);
    }

    @Test
    public void economyPageShowsAsItsHalvesAndAHalfZooms() {
        MenuActivity menu = TestDevice.launch();
        TestDevice.drawer(1);
        assertEquals("Анонсы", ((TextView) menu.findViewById(R.id.action_bar_menu_tv_title)).getText());
        menu.findViewById(R.id.actions_rl_econimy).performClick();
        AnnouncementActivity economy = TestDevice.open(menu, AnnouncementActivity.class);
        assertEquals("Анонс: Экономия", ((TextView) economy.findViewById(R.id.action_bar_back_tv_title)).getText());

        RecyclerView pages = economy.findViewById(R.id.data);
        // One row for the one page written in setUp.
        TestDevice.waitFor(() -> pages.isShown() && pages.getChildCount() == 1);
        ImageView left = pages.getChildAt(0).findViewById(R.id.imageLeft);
        ImageView right = pages.getChildAt(0).findViewById(R.id.imageRight);
        TestDevice.waitFor(() -> left.getDrawable() instanceof BitmapDrawable && right.getDrawable() instanceof BitmapDrawable);
        // The sample page is red on its left half and blue on its right.
        assertEquals(Color.rgb(0xEF, 0x53, 0x50), colorOf(left, true));
        assertEquals(Color.rgb(0x42, 0xA5, 0xF5), colorOf(right, false));

        // Tapping a half should open a popup with that half enlarged, and the list content is
        // expected to be hidden.
        right.performClick();
        PopupWindow zoom = shadowOf(TestDevice.context()).getLatestPopupWindow();
        ImageView zoomed = zoom.getContentView().findViewById(R.id.zoomImg);
        assertEquals(Color.rgb(0x42, 0xA5, 0xF5), colorOf(zoomed, false));
        assertEquals(View.GONE, economy.findViewById(R.id.list_content).getVisibility());
    }

    @Test
    public void announcementsStayAnnouncementsWhenTheMenuIsCreatedAgain() {
        TestDevice.launch();
        TestDevice.drawer(1);
        // The recreated activity must restore the announcements screen, not the default one,
        // before the click below can find actions_rl_econimy.
        TestDevice.menu.recreate();
        MenuActivity menu = TestDevice.menu.get();
        TestDevice.waitFor(() -> TestDevice.screen() != null && TestDevice.screen().isResumed());
        assertEquals("Анонсы", ((TextView) menu.findViewById(R.id.action_bar_menu_tv_title)).getText());
        menu.findViewById(R.id.actions_rl_econimy).performClick();
        TestDevice.next(menu, AnnouncementActivity.class);
    }

    @Test
    public void landscapePageInThePortraitPagesRowShowsItsRightHalf() throws Exception {
        // One portrait page first, then enough landscape pages that scrolling can take the first
        // row's view off the screen and bring it back bound to a later page.
        StringBuilder portraitFirst = new StringBuilder("\"img/ann-s2.png\"");
        for (int page = 0; page < 15; page++) {
            portraitFirst.append(", \"img/ann-e1.png\"");
        }
        TestDevice.write(data, "announcement-economy.json", "{\"event\": {\"id\": 1, \"type_id\": 2}, \"pages\": [" + portraitFirst + "]}");
        MenuActivity menu = TestDevice.launch();
        TestDevice.drawer(1);
        menu.findViewById(R.id.actions_rl_econimy).performClick();
        RecyclerView pages = TestDevice.open(menu, AnnouncementActivity.class).findViewById(R.id.data);
        TestDevice.waitFor(() -> pages.isShown() && pages.getChildCount() > 0);
        View row = pages.getChildAt(0);
        // The portrait page's row shows no right half.
        TestDevice.waitFor(() -> row.findViewById(R.id.imageRight).getVisibility() == View.GONE);

        // Scrolling down until the portrait page's row shows a landscape page.
        TestDevice.waitFor(() -> {
            pages.scrollBy(0, 100);
            // This is true once the same row view sits again in the list at a later position,
            // meaning it was reused for a landscape page.
            return row.getParent() == pages && pages.getChildAdapterPosition(row) > 0;
        });
        ImageView right = row.findViewById(R.id.imageRight);
        // The reused row must show its right half again with a loaded image.
        TestDevice.waitFor(() -> right.isShown() && right.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void withoutTheServerTheStatusPanelRetriesFromTheCache() {
        MenuActivity menu = TestDevice.launch();
        TestDevice.drawer(1);
        menu.findViewById(R.id.actions_rl_seven_days).performClick();
        AnnouncementActivity sevenDays = TestDevice.open(menu, AnnouncementActivity.class);
        RecyclerView pages = sevenDays.findViewById(R.id.data);
        // The first visit loads two pages from the server, which also fills the cache the offline
        // visit falls back on.
        TestDevice.waitFor(() -> pages.isShown() && pages.getChildCount() == 2);

        TestDevice.server.stop();
        TestDevice.close(sevenDays);
        menu.findViewById(R.id.actions_rl_seven_days).performClick();
        AnnouncementActivity offline = TestDevice.open(menu, AnnouncementActivity.class);
        View status = offline.findViewById(R.id.loading_status);
        TestDevice.waitFor(status::isShown);
        // With the server stopped, the status panel is expected to report a lost connection.
        assertEquals(menu.getString(R.string.message_lost_internet), TestDevice.texts(status).get(0));
        status.findViewById(R.id.error_btn_close).performClick();
        RecyclerView cached = offline.findViewById(R.id.data);
        // After the panel's close button, the same two pages are expected to appear from the
        // cache.
        TestDevice.waitFor(() -> cached.isShown() && cached.getChildCount() == 2);
    }
}
