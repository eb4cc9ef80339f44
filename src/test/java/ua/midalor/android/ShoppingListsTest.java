/*
 * Robolectric tests of shopping lists. The lists are stored as folders under shoppings/ in the
 * app's storage, each with products and delete_products files of JSON notes. Each test boots on an
 * empty server folder and writes any files or catalogue data it needs. It then drives the menu's
 * lists and goods screens through taps, popups and dialogs. It checks both what is shown and what
 * is on disk. The popup and dialog helpers act on the latest one opened, so each must follow the
 * tap that opened it.
 */
package ua.midalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.remote.FileUtils;
import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.activities.list.AddGoodsListActivity;
import ua.midalor.android.fragments.ActionsFragment;
import ua.midalor.android.fragments.list.GoodsListFragment;
import ua.midalor.android.fragments.list.ShoppingListFragment;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListsTest {
    /**
     * The server's folder; the catalogue test writes products.json into it.
     */
    private File data;

    @Before
    public void setUp() throws Exception {
        // With no data folder, the server starts on an empty one.
        data = TestDevice.boot(null);
    }

    @After
    public void tearDown() {
        TestDevice.server.stop();
    }

    /**
     * The named list's folder; it exists only once the app creates it or a test calls mkdirs.
     */
    static File list(String name) {
        return new File(FileUtils.getStorageDir(TestDevice.context()), "shoppings/" + name);
    }

    /**
     * One entry in the form the list files hold it, with the title and quantity put between quotes
     * as given. For example, note(0, "Хлеб", "1 шт.") gives
     * {"product_id":0,"title":"Хлеб","quantity":"1 шт."}.
     */
    static String note(long id, String title, String quantity) {
        return "{\"product_id\":" + id + ",\"title\":\"" + title + "\",\"quantity\":\"" + quantity + "\"}";
    }

    /**
     * The latest popup in the app, that is, whichever the last tap opened.
     */
    private static PopupWindow popup() {
        return shadowOf(TestDevice.context()).getLatestPopupWindow();
    }

    /**
     * Types the name into the list popup and saves it. When the app refuses the name the popup
     * stays open, so the next save reuses it.
     */
    private static void save(String name) {
        View popup = popup().getContentView();
        ((EditText) popup.findViewById(R.id.popup_shopping_list_et_title)).setText(name);
        popup.findViewById(R.id.popup_shopping_list_btn_save).performClick();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted to the main looper before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String drawerCount() {
        ListView drawer = TestDevice.menu.get().findViewById(R.id.menu_lv_driver);
        // Builds entry 5 afresh from the adapter, with no recycled view, so the count shown is the
        // adapter's current one.
        View row = drawer.getAdapter().getView(5, null, drawer);
        return ((TextView) row.findViewById(R.id.item_left_driver_tv_size)).getText().toString();
    }

    @Test
    public void listsAreCreatedRenamedAndDeleted() {
        MenuActivity menu = TestDevice.launch();
        TestDevice.drawer(5);
        menu.findViewById(R.id.shopping_list_tv_create).performClick();
        // An empty name and a blank one give the same toast and create nothing.
        save("");
        assertEquals("Введите название списка", ShadowToast.getTextOfLatestToast());
        save("   ");
        assertEquals("Введите название списка", ShadowToast.getTextOfLatestToast());
        save("Дача");
        assertEquals("Список создан", ShadowToast.getTextOfLatestToast());
        // The guard between taps, before the create popup is opened again.
        TestDevice.moment();
        menu.findViewById(R.id.shopping_list_tv_create).performClick();
        save("Дача");
        // The duplicate is refused and the popup stays open, so Базар is saved through it.
        assertEquals("Список с таким названием уже есть", ShadowToast.getTextOfLatestToast());
        save("Базар");
        // Rows are numbered from 1, and Базар, made second, is row 1, ahead of Дача.
        assertEquals(Arrays.asList("1", "Базар", "2", "Дача"), texts(TestDevice.shown(R.id.shopping_list, 2)));
        // The drawer's lists entry counts the lists.
        assertEquals("2", drawerCount());

        TestDevice.moment();
        TestDevice.shown(R.id.shopping_list, 2).getChildAt(0).findViewById(R.id.shopping_imgbtn_rename).performClick();
        // The rename popup starts out with the current name.
        assertEquals("Базар", ((EditText) popup().getContentView().findViewById(R.id.popup_shopping_list_et_title)).getText().toString());
        save("Аптека");
        // Renaming gives the list a folder under its new name.
        assertTrue(list("Аптека").isDirectory());
        assertEquals(Arrays.asList("1", "Аптека", "2", "Дача"), texts(TestDevice.shown(R.id.shopping_list, 2)));

        TestDevice.moment();
        TestDevice.shown(R.id.shopping_list, 2).getChildAt(1).findViewById(R.id.shopping_imgbtn_delete).performClick();
        // Deletion waits for the dialog to be confirmed.
        confirm();
        assertFalse(list("Дача").exists());
        assertEquals(Arrays.asList("1", "Аптека"), texts(TestDevice.shown(R.id.shopping_list, 1)));
        assertEquals("1", drawerCount());
    }

    /**
     * Each row's number and name.
     */
    private static List<String> texts(ListView list) {
        // Two strings per row, number then title, so two rows give four entries.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.shopping_tv_number)).getText().toString());
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.shopping_tv_title)).getText().toString());
        }
        return texts;
    }

    @Test
    public void goodsAreCrossedOutBroughtBackAndDeleted() {
        File dacha = list("Дача");
        dacha.mkdirs();
        // Both notes have id 0; the rows are told apart by title.
        FileUtils.writeFile(new File(dacha, "products"), "[" + note(0, "Хлеб", "1 шт.") + "," + note(0, "Соль", "1 уп.") + "]");
        MenuActivity menu = TestDevice.launch();
        TestDevice.drawer(5);
        TestDevice.shown(R.id.shopping_list, 1).performItemClick(TestDevice.shown(R.id.shopping_list, 1).getChildAt(0), 0, 0);
        TestDevice.waitFor(() -> TestDevice.screen() instanceof GoodsListFragment && TestDevice.screen().isResumed());
        assertEquals("Дача", ((TextView) menu.findViewById(R.id.action_bar_menu_tv_title)).getText());
        View share = menu.findViewById(R.id.action_bar_menu_btn_share);
        // Share is offered for a list that has goods.
        assertTrue(share.isShown() && share.isEnabled());

        ListView goods = TestDevice.shown(R.id.goods_list, 2);
        // Tapping an active row crosses it out, which moves it from products to delete_products.
        goods.performItemClick(goods.getChildAt(0), 0, 0);
        assertEquals("[" + note(0, "Соль", "1 уп.") + "]", FileUtils.readFile(new File(dacha, "products")));
        assertTrue(FileUtils.readFile(new File(dacha, "delete_products")).contains("Хлеб"));
        // Crossed-out goods show after the active ones, so Хлеб moves to row 1 and is struck
        // through.
        TestDevice.waitFor(() -> "Хлеб".equals(title(goods, 1).getText().toString()));
        assertTrue((title(goods, 1).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // Tapping the crossed-out row brings it back into products.
        goods.performItemClick(goods.getChildAt(1), 1, 0);
        assertEquals("[]", FileUtils.readFile(new File(dacha, "delete_products")));
        assertTrue(FileUtils.readFile(new File(dacha, "products")).contains("Хлеб"));

        // Row 0 is now Соль, so deleting it leaves only Хлеб in the file.
        goods.getOnItemLongClickListener().onItemLongClick(goods, goods.getChildAt(0), 0, 0);
        confirm();
        assertEquals("[" + note(0, "Хлеб", "1 шт.") + "]", FileUtils.readFile(new File(dacha, "products")));

        // Back steps from goods to lists and then to the promotions screen, without finishing the
        // menu.
        menu.onBackPressed();
        TestDevice.waitFor(() -> TestDevice.screen() instanceof ShoppingListFragment);
        menu.onBackPressed();
        TestDevice.waitFor(() -> TestDevice.screen() instanceof ActionsFragment);
        assertFalse(menu.isFinishing());
    }

    private static TextView title(ListView goods, int row) {
        return goods.getChildAt(row).findViewById(R.id.item_goods_list_tv_title);
    }

    @Test
    public void goodsAreAddedFromTheCatalogueWithTheirQuantity() throws Exception {
        // A catalogue of three products with lastId 1; the later write keeps that lastId.
        TestDevice.write(data, "products.json", "{\"lastId\": \"1\", \"products\": [{\"id\": 1, \"title\": \"Молоко 2,5%\"},"
                + " {\"id\": 2, \"title\": \"Кефир\"}, {\"id\": 3, \"title\": \"Сгущённое молоко\"}]}");
        // An empty list to add goods to.
        list("Дача").mkdirs();
        MenuActivity menu = TestDevice.launch();
        TestDevice.drawer(5);
        TestDevice.shown(R.id.shopping_list, 1).performItemClick(TestDevice.shown(R.id.shopping_list, 1).getChildAt(0), 0, 0);
        TestDevice.waitFor(() -> TestDevice.screen() instanceof GoodsListFragment && TestDevice.screen().isResumed());
        menu.findViewById(R.id.goods_list_tv_add).performClick();
        AddGoodsListActivity add = TestDevice.open(menu, AddGoodsListActivity.class);
        ListView catalogue = add.findViewById(R.id.add_goods_list);
        TestDevice.waitFor(() -> catalogue.isShown() && catalogue.getChildCount() == 3);

        // Every word must start a word of the name.
        ((EditText) add.findViewById(R.id.add_goods_list_etv_search)).setText("мол");
        // мол starts a word in two products: Молоко 2,5% and Сгущённое молоко.
        TestDevice.waitFor(() -> catalogue.getChildCount() == 2);
        ((EditText) add.findViewById(R.id.add_goods_list_etv_search)).setText("мол 2");
        // Adding 2 keeps only Молоко 2,5%, where 2 starts 2,5%.
        TestDevice.waitFor(() -> catalogue.getChildCount() == 1);
        ((EditText) add.findViewById(R.id.add_goods_list_etv_search)).setText("олоко");
        // олоко starts no word, so nothing matches.
        TestDevice.waitFor(() -> catalogue.getChildCount() == 0);
        ((EditText) add.findViewById(R.id.add_goods_list_etv_search)).setText("");
        TestDevice.waitFor(() -> catalogue.getChildCount() == 3);

        // Row 1 is Кефир; tapping its count opens the string picker.
        catalogue.performItemClick(catalogue.getChildAt(1), 1, 0);
        popup().getContentView().findViewById(R.id.popup_add_product_count_tv_count).performClick();
        View picker = popup().getContentView();
        NumberPicker units = picker.findViewById(R.id.popup_string_picker_np_values);
        units.setValue(3);
        // setValue does not call the change listener, so the test calls it to let the picker react
        // to the new unit.
        shadowOf(units).getOnValueChangeListener().onValueChange(units, 0, 3);
        ((NumberPicker) picker.findViewById(R.id.popup_string_picker_np_count)).setValue(1);
        picker.findViewById(R.id.popup_string_picker_btn_save).performClick();
        View count = popup().getContentView();
        // Unit 3 with a count of 1 shows as 100 г.
        assertEquals("100 г", ((TextView) count.findViewById(R.id.popup_add_product_count_tv_count)).getText().toString());
        count.findViewById(R.id.popup_add_product_count_btn_add).performClick();
        assertEquals("Товар добавлен в список.", ShadowToast.getTextOfLatestToast());

        add.onBackPressed();
        // add has finished on back; its result goes to the menu, which resumes and shows the one
        // added item.
        TestDevice.backTo(add);
        ListView goods = TestDevice.shown(R.id.goods_list, 1);
        // The row's first two texts are the title and the chosen quantity.
        assertEquals(Arrays.asList("Кефир", "100 г"), TestDevice.texts(goods).subList(0, 2));

        // While the catalogue's lastId holds, it comes from the cache.
        TestDevice.write(data, "products.json", "{\"lastId\": \"1\", \"products\": [{\"id\": 4, \"title\": \"Чай\"}]}");
        // The guard between taps, before the catalogue is opened again.
        TestDevice.moment();
        menu.findViewById(R.id.goods_list_tv_add).performClick();
        AddGoodsListActivity again = TestDevice.open(menu, AddGoodsListActivity.class);
        ListView cached = again.findViewById(R.id.add_goods_list);
        // Three rows mean the earlier catalogue was kept instead of the one-product file just
        // written.
        TestDevice.waitFor(() -> cached.isShown() && cached.getChildCount() == 3);
    }
}
