/*
 * Robolectric tests of the promotion screens reached from the hub: the seven-days category grid,
 * the category and economy goods lists, image zoom, adding an item to a shopping list, and pushes.
 * setUp boots the stub server, then writes a picture and two one-item lists built by product() and
 * list(). economy() and category() click the hub tiles and return the activities they open.
 * shownGoods() waits for a loaded list, and touch() and tap() dispatch raw MotionEvents for the
 * zoom view's gestures. Later steps in a test depend on what earlier steps leave behind: a list
 * opened once stays cached under its lastId.
 */
package ua.midalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import app.data.remote.ActionIdsManager;
import app.data.remote.FileUtils;
import app.model.CartItem;
import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.app.Preferences;
import ua.midalor.android.app.WebUrls;
import ua.midalor.android.activities.detail.ActionDetailItemActivity;
import ua.midalor.android.activities.detail.ActionsDetailActivity;
import ua.midalor.android.activities.list.SevenDaysListActivity;
import ua.midalor.android.fragments.ActionsFragment;
import ua.midalor.android.fragments.list.GoodsListFragment;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {
    /**
     * The directory from boot. Tests rewrite the list files here to change what the screens
     * receive.
     */
    private File data;

    @Before
    public void setUp() throws Exception {
        data = TestDevice.boot(null);
        TestDevice.image(data, "p.png");
        TestDevice.write(data, "sevendays-4.json", list("1", product(7, "Губки", "19.90", "24.90")));
        TestDevice.write(data, "economy.json", list("1", product(8, "Свёкла", "12.90", "0.0")));
    }

    @After
    public void tearDown() {
        TestDevice.server.stop();
    }

    /**
     * Builds one product. Both image URLs point at p.png, which setUp writes. An old_price of
     * "0.0" yields no old price or discount in the row. For example, Хлеб with "0.0" shows only
     * five texts.
     */
    static String product(long id, String title, String price, String oldPrice) {
        return "{\"id\": " + id + ", \"title\": \"" + title + "\", \"tm_id\": \"3\", \"category_id\": \"12\","
                + " \"share_path\": \"p.png\", \"description\": \"Описание " + title + "\", \"price\": \"" + price + "\","
                + " \"old_price\": \"" + oldPrice + "\", \"img\": {\"medium_res\": \"https://www.store.example/p.png\","
                + " \"hires_preview\": \"https://www.store.example/p.png\"}}";
    }

    /**
     * Wraps the products, joined with commas, in the list envelope under the given lastId. Caching
     * depends on that lastId.
     */
    static String list(String lastId, String... products) {
        return "{\"lastId\": \"" + lastId + "\", \"products\": [" + String.join(",", products) + "]}";
    }

    private static ActionsDetailActivity economy(MenuActivity menu) {
        menu.findViewById(R.id.actions_rl_econimy).performClick();
        // Clicks the economy tile on the hub and returns the ActionsDetailActivity it starts.
        return TestDevice.open(menu, ActionsDetailActivity.class);
    }

    /**
     * The promotions of the seven-days category at the grid's position, and the grid's screen.
     */
    private static Activity[] category(MenuActivity menu, int position) {
        menu.findViewById(R.id.actions_rl_seven_days).performClick();
        SevenDaysListActivity categories = TestDevice.open(menu, SevenDaysListActivity.class);
        GridView grid = categories.findViewById(R.id.list);
        TestDevice.waitFor(() -> grid.getChildCount() == 6);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return new Activity[] {TestDevice.open(categories, ActionsDetailActivity.class), categories};
    }

    private static ListView shownGoods(Activity screen, int count) {
        ListView goods = screen.findViewById(R.id.listViewGoodsList);
        // Ready only when the list is shown with exactly count rows and its progress panel is
        // hidden.
        TestDevice.waitFor(() -> goods.isShown() && goods.getChildCount() == count
                && !screen.findViewById(R.id.vp_container_rl_progress).isShown());
        return goods;
    }

    @Test
    public void hubTilesOpenTheCategoriesAndTheEconomyList() {
        MenuActivity menu = TestDevice.launch();
        // Grid position 2 is the household category, whose title is checked below.
        Activity[] opened = category(menu, 2);
        Activity household = opened[0];
        Activity categories = opened[1];
        assertEquals("Акция 7 дней", ((TextView) categories.findViewById(R.id.action_bar_back_tv_title)).getText());
        assertEquals("Хоз. товары", ((TextView) household.findViewById(R.id.action_bar_back_tv_title)).getText());
        ListView goods = shownGoods(household, 1);
        // A price of "19.90" is split into "19", "90" and a currency label, while the old price
        // stays "24.90". The discount is (24.90 − 19.90) / 24.90 ≈ 20.1%, shown as "-20%".
        assertEquals(Arrays.asList("Губки", "Описание Губки", "19", "90", "грн", "24.90", "-20%"), TestDevice.texts(goods));
        ImageView image = goods.getChildAt(0).findViewById(R.id.actions_detail_img);
        TestDevice.waitFor(() -> image.isShown() && image.getDrawable() != null);
        // The back title of the grid finishes the grid activity.
        categories.findViewById(R.id.action_bar_back_tv_title).performClick();
        assertTrue(categories.isFinishing());

        // The goods activity is closed before the economy tile is clicked on the hub.
        TestDevice.close(household);
        assertEquals("Свёкла", TestDevice.texts(shownGoods(economy(menu), 1)).get(0));
    }

    @Test
    public void listComesFromTheCacheWhileTheLastIdHoldsAndTheErrorPanelOffersIt() throws Exception {
        MenuActivity menu = TestDevice.launch();
        ActionsDetailActivity economy = economy(menu);
        shownGoods(economy, 1);

        // A different product under the same lastId "1": the reopened list still shows the cached
        // Свёкла.
        TestDevice.write(data, "economy.json", list("1", product(9, "Морковь", "9.90", "0.0")));
        TestDevice.close(economy);
        economy = economy(menu);
        assertEquals("Свёкла", TestDevice.texts(shownGoods(economy, 1)).get(0));

        // Without the cached list the same last id loads it from the server.
        Preferences.putString(WebUrls.getUrl(economy, R.string.GET_ECONOMY_LIST), "", economy);
        TestDevice.close(economy);
        economy = economy(menu);
        assertEquals("Морковь", TestDevice.texts(shownGoods(economy, 1)).get(0));

        // Offline, the error panel shows the category message, and its close button falls back to
        // the cached Морковь.
        TestDevice.server.stop();
        TestDevice.close(economy);
        ActionsDetailActivity offline = economy(menu);
        View error = offline.findViewById(R.id.vp_container_ll_error);
        TestDevice.waitFor(error::isShown);
        assertEquals(menu.getString(R.string.message_lost_internet_category), TestDevice.texts(error).get(0));
        error.findViewById(R.id.vp_container_btn_close).performClick();
        assertEquals("Морковь", TestDevice.texts(shownGoods(offline, 1)).get(0));

        // Without a cache the button closes the list.
        TestDevice.close(offline);
        // Category 0 is never loaded in this test, so it has no cache, and its panel's close
        // button finishes the activity.
        Activity all = category(menu, 0)[0];
        View noCache = all.findViewById(R.id.vp_container_ll_error);
        TestDevice.waitFor(noCache::isShown);
        noCache.findViewById(R.id.vp_container_btn_close).performClick();
        assertTrue(all.isFinishing());
    }

    /**
     * A touch event of fingers at the x positions, halfway down the view, sent as the window sends it.
     */
    private static void touch(View view, int action, float... xs) {
        // Each finger gets id i, a finger tool type and the x value xs[i]. All fingers share half
        // the view's height as their y value.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = xs[i];
            places[i].y = view.getHeight() / 2f;
        }
        // Down time and event time are both now, and the pointer count equals the number of x
        // values. The event is marked as coming from the touchscreen.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, fingers, places, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /**
     * A one-finger tap on the view, as the window sends it.
     */
    private static void tap(View view) {
        // A down and an up at x 110, followed by moment(), so the effects of the tap take place
        // before the caller checks them.
        touch(view, MotionEvent.ACTION_DOWN, 110);
        touch(view, MotionEvent.ACTION_UP, 110);
        TestDevice.moment();
    }

    private static float scaleOf(ImageView image) {
        float[] values = new float[9];
        // The image matrix holds nine values. MSCALE_X is its horizontal scale, which is compared
        // before and after the pinch.
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void imageZoomsAndTheSelectedItemGoesToTheCategorysShoppingList() {
        ActionsDetailActivity economy = economy(TestDevice.launch());
        ListView goods = shownGoods(economy, 1);
        View addButton = economy.findViewById(R.id.action_bar_back_btn_add);
        // The add button stays hidden until an item is chosen.
        assertEquals(View.GONE, addButton.getVisibility());

        goods.getChildAt(0).findViewById(R.id.actions_detail_img).performClick();
        View zoom = economy.findViewById(R.id.actions_detail_rl_zoom);
        ImageView zoomed = economy.findViewById(R.id.actions_detail_img_zoom);
        TestDevice.waitFor(() -> zoom.isShown() && zoomed.isShown() && zoomed.getDrawable() != null);
        // The scale of the image as fitted, before any pinch, used as the baseline.
        float fitted = scaleOf(zoomed);
        // A pinch spreads two fingers and lifts them: the zoom stays open and enlarged.
        touch(zoomed, MotionEvent.ACTION_DOWN, 110);
        // The second finger goes down as pointer index 1, set by shifting the index by
        // ACTION_POINTER_INDEX_SHIFT. The gap between the fingers grows from 100 to 200 to 300 px.
        touch(zoomed, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 210);
        touch(zoomed, MotionEvent.ACTION_MOVE, 60, 260);
        touch(zoomed, MotionEvent.ACTION_MOVE, 10, 310);
        // Pointer 1 is lifted first, then the last finger with ACTION_UP.
        touch(zoomed, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 310);
        touch(zoomed, MotionEvent.ACTION_UP, 10);
        TestDevice.moment();
        assertTrue(zoom.isShown());
        assertTrue(scaleOf(zoomed) > fitted);
        // A tap closes it.
        tap(zoomed);
        assertEquals(View.GONE, zoom.getVisibility());

        // The tap on the image also chose the item.
        addButton.performClick();
        // The add writes the item into a products file under shoppings/<list name> in the app
        // storage. The list is named after the category, here Экономия.
        File products = new File(FileUtils.getStorageDir(economy), "shoppings/Экономия/products");
        assertTrue(FileUtils.readFile(products).contains("\"title\":\"Свёкла\""));
        assertEquals("Товар добавлен в список Экономия", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wholePriceShowsNoCentsAndAnItemWithoutImageOrPriceStillShows() throws Exception {
        // The new lastId, "2", bypasses the cache from earlier loads. Хлеб gets empty image URLs,
        // and Соль loses its price key.
        TestDevice.write(data, "economy.json", list("2",
                product(8, "Хлеб", "30", "0.0").replace("https://www.store.example/p.png", ""),
                product(9, "Соль", "", "9.90").replace("\"price\": \"\",", "")));
        ActionsDetailActivity economy = economy(TestDevice.launch());
        ListView goods = shownGoods(economy, 2);
        // A whole price, "30", is shown as "30" and "00". Соль has no price, so only its old price
        // "9.90" appears, with no discount.
        assertEquals(Arrays.asList("Хлеб", "Описание Хлеб", "30", "00", "грн"), TestDevice.texts(goods.getChildAt(0)));
        assertEquals(Arrays.asList("Соль", "Описание Соль", "9.90"), TestDevice.texts(goods.getChildAt(1)));

        // The zoom of the item without an image shows the error picture, and a tap closes it.
        goods.getChildAt(0).findViewById(R.id.actions_detail_img).performClick();
        ImageView zoomed = economy.findViewById(R.id.actions_detail_img_zoom);
        assertTrue(zoomed.isShown() && !economy.findViewById(R.id.actions_detail_preview_pb).isShown());
        tap(zoomed);
        assertEquals(View.GONE, economy.findViewById(R.id.actions_detail_rl_zoom).getVisibility());
    }

    @Test
    public void aRowPictureMissingOnTheServerOpensNoZoom() throws Exception {
        // The picture URL is pointed at missing.png, which was never written to the stub
        // directory.
        TestDevice.write(data, "economy.json", list("1",
                product(8, "Свёкла", "12.90", "0.0").replace("store.example/p.png", "store.example/missing.png")));
        ActionsDetailActivity economy = economy(TestDevice.launch());
        View row = shownGoods(economy, 1).getChildAt(0);
        ImageView image = row.findViewById(R.id.actions_detail_img);
        TestDevice.waitFor(() -> image.isShown() && !row.findViewById(R.id.actions_detail_pb).isShown());
        // After the load fails, the row's image is disabled, so a tap on it opens no zoom.
        assertFalse(image.isEnabled());
        tap(image);
        assertEquals(View.GONE, economy.findViewById(R.id.actions_detail_rl_zoom).getVisibility());
    }

    @Test
    public void detailZoomWhoseImageFailsClosesOnATap() {
        // The item is built here with an empty hi-res preview and handed over in the
        // "ActionDetailItemActivity.DATA" extra. The detail activity is built directly, without
        // the menu.
        CartItem item = new CartItem();
        item.getProduct().setTitle("Губки");
        item.getProduct().setHiresPreview("");
        ActionDetailItemActivity detail = Robolectric.buildActivity(ActionDetailItemActivity.class,
                new Intent(TestDevice.context(), ActionDetailItemActivity.class).putExtra("ActionDetailItemActivity.DATA", item)).setup().get();
        detail.findViewById(R.id.actions_detail_img).performClick();
        ImageView zoomed = detail.findViewById(R.id.actions_detail_img_zoom);
        TestDevice.waitFor(() -> zoomed.isShown() && !detail.findViewById(R.id.actions_zoom_progress).isShown());
        tap(zoomed);
        assertEquals(View.GONE, detail.findViewById(R.id.actions_detail_rl_zoom).getVisibility());
    }

    @Test
    public void promotionOfAShoppingListItemOpensItsDetail() throws Exception {
        // sevendays.json is written for category 0, and the test waits until ActionIdsManager
        // holds action ids before opening the category.
        TestDevice.write(data, "sevendays.json", list("1", product(7, "Губки", "19.90", "24.90")));
        MenuActivity menu = TestDevice.launch();
        TestDevice.waitFor(() -> ActionIdsManager.getInstance(menu).getActionIds() != null);
        Activity[] opened = category(menu, 0);
        ListView goods = shownGoods(opened[0], 1);
        // Choosing the row and pressing add puts Губки in that category's shopping list. Then the
        // grid and the goods activity are both closed.
        goods.performItemClick(goods.getChildAt(0), 0, 0);
        opened[0].findViewById(R.id.action_bar_back_btn_add).performClick();
        opened[1].finish();
        TestDevice.close(opened[0]);
        TestDevice.moment();

        // Drawer entry 5 shows the shopping lists. The one list that the add created opens in
        // GoodsListFragment.
        TestDevice.drawer(5);
        ListView lists = menu.findViewById(R.id.shopping_list);
        TestDevice.waitFor(() -> lists.getChildCount() == 1);
        lists.performItemClick(lists.getChildAt(0), 0, 0);
        TestDevice.waitFor(() -> TestDevice.screen() instanceof GoodsListFragment && TestDevice.screen().isResumed());
        ListView items = menu.findViewById(R.id.goods_list);
        TestDevice.waitFor(() -> items.getChildCount() == 1);
        // The item's actions button opens ActionDetailItemActivity, which shows the same texts as
        // the goods row.
        items.getChildAt(0).findViewById(R.id.item_goods_list_btn_actions).performClick();

        ActionDetailItemActivity detail = TestDevice.open(menu, ActionDetailItemActivity.class);
        View screen = detail.findViewById(R.id.container_fl);
        TestDevice.waitFor(() -> TestDevice.texts(screen).contains("Губки"));
        assertEquals(Arrays.asList("Губки", "Описание Губки", "19", "90", "грн", "24.90", "-20%"), TestDevice.texts(screen));
        ImageView image = detail.findViewById(R.id.actions_detail_img);
        TestDevice.waitFor(() -> image.isShown() && image.getDrawable() != null);
    }

    @Test
    public void pushesOpenTheHubTheEconomyListAndASevenDaysCategory() {
        // page_id "4" opens the hub.
        TestDevice.launch("page_id", "4");
        TestDevice.waitFor(() -> TestDevice.screen() instanceof ActionsFragment);

        // page_id "5" with item_id "0" starts the economy ActionsDetailActivity, whose
        // TYPE_ACTIONS extra is 99.
        MenuActivity menu = TestDevice.launch("page_id", "5", "item_id", "0");
        TestDevice.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(99, TestDevice.next(menu, ActionsDetailActivity.class).getIntExtra(ActionsDetailActivity.TYPE_ACTIONS, -1));

        // page_id "6" with item_id "3" opens the category grid. The grid then starts
        // ActionsDetailActivity with TYPE_ACTIONS 4.
        MenuActivity again = TestDevice.launch("page_id", "6", "item_id", "3");
        TestDevice.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        SevenDaysListActivity categories = TestDevice.open(again, SevenDaysListActivity.class);
        TestDevice.waitFor(() -> shadowOf(categories).peekNextStartedActivity() != null);
        assertEquals(4, TestDevice.next(categories, ActionsDetailActivity.class).getIntExtra(ActionsDetailActivity.TYPE_ACTIONS, -1));
    }
}
