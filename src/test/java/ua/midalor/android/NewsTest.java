/*
 * Robolectric tests of the news list, its detail pager and a push that opens one item. setUp boots
 * the stub server without a stub directory. It then writes news.json, built by news(), and an
 * image into the directory that boot returns. The tests open the list from drawer entry 3, rewrite
 * news.json or stop the server, and check which items appear and when the error panel is shown.
 */
package ua.midalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import ua.midalor.android.activities.detail.NewsDetailActivity;
import ua.midalor.android.fragments.ActionsFragment;
import ua.midalor.android.fragments.list.NewsListFragment;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * The directory from boot. Tests rewrite news.json here to change what the list receives next.
     */
    private File data;

    @Before
    public void setUp() throws Exception {
        data = TestDevice.boot(null);
        TestDevice.write(data, "news.json", news("1", "Открытие магазина", "Скидки"));
        TestDevice.image(data, "n.png");
    }

    @After
    public void tearDown() {
        TestDevice.server.stop();
    }

    /**
     * Builds the news response with the given lastId and two items: id 31 has a picture and id 32
     * has none. Only the lastId and the two titles vary between calls.
     */
    private static String news(String lastId, String first, String second) {
        return "{\"lastId\": \"" + lastId + "\", \"news\": ["
                + "{\"id\": 31, \"title\": \"" + first + "\", \"img\": {\"app_img\": \"https://www.store.example/n.png\"},"
                + " \"text\": \"<p>Магазин №12 открыт</p>\", \"time_creation\": \"2026-12-10 09:00:00\"},"
                + "{\"id\": 32, \"title\": \"" + second + "\", \"text\": \"<p>До 31 декабря</p>\","
                + " \"time_creation\": \"2026-12-05 12:30:00\"}]}";
    }

    @Test
    public void listShowsTheServedNewsAndThePagerOpensAtTheTappedOne() throws Exception {
        TestDevice.launch();
        TestDevice.drawer(3);
        ListView list = TestDevice.shown(R.id.list, 2);
        // Each row shows a title and a date, in that order. For example, a time_creation of
        // "2026-12-10 09:00:00" is shown as "10.12.2026".
        assertEquals(Arrays.asList("Открытие магазина", "10.12.2026", "Скидки", "05.12.2026"), TestDevice.texts(list));
        ImageView image = list.getChildAt(0).findViewById(R.id.item_news_img);
        TestDevice.waitFor(() -> image.getDrawable() != null && image.isShown());
        // The served picture, cropped to the row; the error picture would keep its own size.
        assertEquals(image.getWidth(), image.getDrawable().getIntrinsicWidth());

        // Tapping row 0 opens the detail activity. Its pager shows the tapped item first, and the
        // item's HTML goes into the WebView unchanged.
        list.performItemClick(list.getChildAt(0), 0, 0);
        NewsDetailActivity detail = TestDevice.open(TestDevice.menu.get(), NewsDetailActivity.class);
        ViewPager pager = detail.findViewById(R.id.vp_container);
        TestDevice.waitFor(() -> TestDevice.texts(pager).contains("Открытие магазина"));
        WebView text = pager.getChildAt(0).findViewById(R.id.news_detail_tv_text_description);
        assertEquals("<p>Магазин №12 открыт</p>", shadowOf(text).getLastLoadDataWithBaseURL().data);
        // Moving the pager to page 1 shows the second item, "Скидки".
        pager.setCurrentItem(1);
        TestDevice.waitFor(() -> TestDevice.texts(pager).contains("Скидки"));

        // Back returns to the list as it was: with the server gone, a reload would show the error.
        TestDevice.server.stop();
        detail.onBackPressed();
        TestDevice.backTo(detail);
        // The one-second wait gives any reload time to fail before the list and the hidden error
        // panel are checked.
        long settle = System.currentTimeMillis() + 1000;
        TestDevice.waitFor(() -> System.currentTimeMillis() > settle);
        assertTrue(list.isShown());
        assertEquals(View.GONE, TestDevice.menu.get().findViewById(R.id.list_ll_error).getVisibility());
    }

    @Test
    public void listComesFromTheCacheWhileTheLastIdHoldsAndTheErrorPanelOffersIt() throws Exception {
        TestDevice.launch();
        TestDevice.drawer(3);
        TestDevice.shown(R.id.list, 2);

        // The titles change but the lastId stays "1". Reopening the list still shows the cached
        // first title, so nothing is fetched again.
        TestDevice.write(data, "news.json", news("1", "Новая", "Другая"));
        TestDevice.drawer(0);
        TestDevice.drawer(3);
        assertEquals("Открытие магазина", TestDevice.texts(TestDevice.shown(R.id.list, 2)).get(0));

        // A new lastId, "2", makes the reopened list load the new items.
        TestDevice.write(data, "news.json", news("2", "Новая", "Другая"));
        TestDevice.drawer(0);
        TestDevice.drawer(3);
        TestDevice.waitFor(() -> TestDevice.texts(TestDevice.shown(R.id.list, 2)).contains("Новая"));

        // With the server stopped and a cache present, the error panel shows the category message.
        // Its close button then falls back to the cached list, which starts with "Новая".
        TestDevice.server.stop();
        TestDevice.drawer(0);
        TestDevice.drawer(3);
        View error = TestDevice.menu.get().findViewById(R.id.list_ll_error);
        TestDevice.waitFor(error::isShown);
        assertEquals(TestDevice.context().getString(R.string.message_lost_internet_category),
                TestDevice.texts(error).get(0));
        error.findViewById(R.id.list_btn_close).performClick();
        assertEquals("Новая", TestDevice.texts(TestDevice.shown(R.id.list, 2)).get(0));

        // Without a cache the button leaves for the hub.
        PreferenceManager.getDefaultSharedPreferences(TestDevice.context()).edit().clear().commit();
        TestDevice.drawer(0);
        // drawer() returns the fragment it opened, so the panel is read from that fragment's own
        // view.
        NewsListFragment screen = (NewsListFragment) TestDevice.drawer(3);
        View noCache = screen.getView().findViewById(R.id.list_ll_error);
        TestDevice.waitFor(noCache::isShown);
        // With no cache, the panel shows message_lost_internet, and its close button goes back to
        // ActionsFragment.
        assertEquals(TestDevice.context().getString(R.string.message_lost_internet), TestDevice.texts(noCache).get(0));
        noCache.findViewById(R.id.list_btn_close).performClick();
        TestDevice.waitFor(() -> TestDevice.screen() instanceof ActionsFragment);
    }

    @Test
    public void pushWithPageOneOpensThatNews() {
        // page_id "1" with item_id "32" opens the news list and then starts the detail at position
        // 1. That is the index of item 32 among the two items served.
        TestDevice.launch("page_id", "1", "item_id", "32");
        TestDevice.waitFor(() -> TestDevice.screen() instanceof NewsListFragment);
        TestDevice.waitFor(() -> shadowOf(TestDevice.menu.get()).peekNextStartedActivity() != null);
        assertEquals(1, TestDevice.next(TestDevice.menu.get(), NewsDetailActivity.class)
                .getIntExtra("NewsDetailActivity.NEWS_POS", -1));
    }
}
