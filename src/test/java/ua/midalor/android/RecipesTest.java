/*
 * Tests the recipes list and recipe detail screens against a recipes.json that setUp writes into
 * the booted stub data. The file lists three recipes, and only the first one, the borscht, has an
 * image. Helpers open that first recipe from drawer item 4 and switch its tabs. The tests cover
 * searching the list and the three detail tabs. They also check that loading picks up again after
 * an activity was left mid-request and that the list and detail screens fall back to the cache
 * with the server down. The rest cover adding ingredients to a shopping list named after the
 * recipe and pushes that open a recipe.
 */
package ua.midalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;

import app.data.remote.FileUtils;
import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.activities.detail.RecipesDetailActivity;
import ua.midalor.android.fragments.list.GoodsListFragment;
import ua.midalor.android.fragments.list.RecipesListFragment;

@RunWith(RobolectricTestRunner.class)
public class RecipesTest {
    private File data;

    @Before
    public void setUp() throws Exception {
        data = TestDevice.boot(new File("stubs/sample"));
        // Each test replaces the stub recipes with three entries. Only id 7 has an image, which
        // the first test waits for, and row 0 is always the borscht that openBorsch taps.
        TestDevice.write(data, "recipes.json", "{\"lastId\": \"1\", \"list\": ["
                + "{\"id\": 7, \"title\": \"Борщ украинский\", \"img\": {\"hires\": \"https://www.store.example/img/r7.png\"}},"
                + "{\"id\": 8, \"title\": \"Салат овощной\"}, {\"id\": 9, \"title\": \"Суп грибной\"}]}");
    }

    @After
    public void tearDown() {
        TestDevice.server.stop();
    }

    private static RecipesDetailActivity openBorsch() {
        TestDevice.drawer(4);
        // The helper waits until the list shows all three recipes before it taps row 0, because
        // the rows load asynchronously.
        ListView list = TestDevice.shown(R.id.recipes_list, 3);
        list.performItemClick(list.getChildAt(0), 0, 0);
        RecipesDetailActivity recipe = TestDevice.open(TestDevice.menu.get(), RecipesDetailActivity.class);
        // The background layout becoming visible is the sign that the recipe's details have
        // loaded.
        TestDevice.waitFor(() -> recipe.findViewById(R.id.recipe_detail_ll_background).isShown());
        return recipe;
    }

    private static void tab(Activity recipe, int button) {
        recipe.findViewById(button).performClick();
        // Idling the main looper lets the tab switch finish, so the container holds the new tab's
        // views before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listIsSearchedAndARecipeShowsItsThreeTabs() {
        TestDevice.launch();
        TestDevice.drawer(4);
        ListView list = TestDevice.shown(R.id.recipes_list, 3);
        ImageView image = list.getChildAt(0).findViewById(R.id.item_recipes_img);
        TestDevice.waitFor(() -> image.isShown() && image.getDrawable() != null);
        EditText search = TestDevice.menu.get().findViewById(R.id.recipes_list_etv_search);
        // The query "су" matches only "Суп грибной" even though the title starts with a capital,
        // so matching ignores case.
        search.setText("су");
        assertEquals(Arrays.asList("Суп грибной"), TestDevice.texts(TestDevice.shown(R.id.recipes_list, 1)));
        // Words in the query match in any order: "ОВОЩ сал" finds "Салат овощной".
        search.setText("ОВОЩ сал");
        assertEquals(Arrays.asList("Салат овощной"), TestDevice.texts(TestDevice.shown(R.id.recipes_list, 1)));
        // "ощной" sits inside "овощной" but at no word start, and the list must drop to zero rows.
        // Matching is therefore by word prefix, not by any substring.
        search.setText("ощной");
        TestDevice.shown(R.id.recipes_list, 0);
        search.setText("");

        TestDevice.moment();
        RecipesDetailActivity recipe = openBorsch();
        View content = recipe.findViewById(R.id.recipes_detail_fl_container);
        // The description tab lists the title, time, country and four numbers from the served
        // recipe. Its own button is disabled because it is the tab being shown.
        assertEquals(Arrays.asList("Борщ украинский", "90 мин", "Украина", "55", "3", "2", "7"), TestDevice.texts(content));
        assertFalse(recipe.findViewById(R.id.recipes_detail_btn_description).isEnabled());
        ImageView star3 = recipe.findViewById(R.id.recipe_description_img_star_3);
        ImageView star2 = recipe.findViewById(R.id.recipe_description_img_star_2);
        // The second star is drawn enabled and the third is not, so the rating stops at two stars.
        assertEquals(shadowOf(star2.getDrawable()).getCreatedFromResId(), R.drawable.ic_recipe_star_enable);
        assertTrue(shadowOf(star3.getDrawable()).getCreatedFromResId() != R.drawable.ic_recipe_star_enable);

        tab(recipe, R.id.recipes_detail_btn_products);
        assertEquals(Arrays.asList("Соль", "1 ч. л.", "Свёкла", "Огород", "300 г"), TestDevice.texts(content));
        // The add-all button in the action bar appears only on the products tab.
        assertTrue(recipe.findViewById(R.id.action_bar_back_btn_add).isShown());
        tab(recipe, R.id.recipes_detail_btn_cooking);
        assertEquals(Arrays.asList("1", "Сварите бульон.", "2", "Добавьте свёклу и капусту.", "3", "Варите 20 минут."),
                TestDevice.texts(content));
        assertFalse(recipe.findViewById(R.id.recipes_detail_btn_cooking).isEnabled());
    }

    @Test
    public void recipeLeftWhileLoadingLoadsWhenShownAgain() throws Exception {
        MenuActivity menu = TestDevice.launch();
        TestDevice.drawer(4);
        ListView list = TestDevice.shown(R.id.recipes_list, 3);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The real server address is saved first, so it can be put back both before the restart
        // and in finally if the test fails.
        String server = System.getProperty("shop.server");
        // A server that takes the request and never answers.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("shop.server", "http://127.0.0.1:" + silent.getLocalPort());
            ActivityController<RecipesDetailActivity> recipe = Robolectric.buildActivity(RecipesDetailActivity.class,
                    TestDevice.next(menu, RecipesDetailActivity.class)).setup();
            // Leaving the screen while its request is still pending is the case under test; the
            // address is restored before the screen returns.
            recipe.pause().stop();
            System.setProperty("shop.server", server);
            recipe.restart().resume();
            // The content only appears if the activity starts its load again when it restarts.
            TestDevice.waitFor(() -> recipe.get().findViewById(R.id.recipe_detail_ll_background).isShown());
        } finally {
            System.setProperty("shop.server", server);
        }
    }

    @Test
    public void listAndRecipeComeFromTheCacheWithTheTabMarked() {
        TestDevice.launch();
        // Opening the recipe once while the server is up fills the cache for the list and for the
        // detail.
        RecipesDetailActivity served = openBorsch();
        served.onBackPressed();
        TestDevice.backTo(served);

        TestDevice.server.stop();
        TestDevice.drawer(0);
        // Switching to drawer item 0 and back makes the recipes list load again, this time with
        // the server down.
        TestDevice.drawer(4);
        View error = TestDevice.menu.get().findViewById(R.id.recipes_list_ll_error);
        TestDevice.waitFor(error::isShown);
        error.findViewById(R.id.recipes_list_btn_close).performClick();
        // After the error panel is closed, the three recipes are still shown from the cache.
        ListView list = TestDevice.shown(R.id.recipes_list, 3);
        TestDevice.moment();
        list.performItemClick(list.getChildAt(0), 0, 0);
        RecipesDetailActivity recipe = TestDevice.open(TestDevice.menu.get(), RecipesDetailActivity.class);
        TestDevice.waitFor(() -> recipe.findViewById(R.id.recipe_detail_ll_background).isShown());
        assertEquals("Борщ украинский", TestDevice.texts(recipe.findViewById(R.id.recipes_detail_fl_container)).get(0));
        // The cached recipe still marks the description tab as current: its button is disabled,
        // while the products button stays enabled.
        assertFalse(recipe.findViewById(R.id.recipes_detail_btn_description).isEnabled());
        assertTrue(recipe.findViewById(R.id.recipes_detail_btn_products).isEnabled());
    }

    @Test
    public void ingredientsGoToTheListNamedAfterTheRecipe() {
        MenuActivity menu = TestDevice.launch();
        RecipesDetailActivity recipe = openBorsch();
        tab(recipe, R.id.recipes_detail_btn_products);
        ListView products = recipe.findViewById(R.id.recipes_products_list_lv);
        // Row 1 of the products tab is "Свёкла", as the earlier test's texts show ("Соль" first,
        // then "Свёкла").
        products.performItemClick(products.getChildAt(1), 1, 0);
        shadowOf(TestDevice.context()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_add_product_imgbtn_add).performClick();
        assertEquals("Продукт добавлен в список покупок", ShadowToast.getTextOfLatestToast());
        // The shopping list is stored as a file under the app storage directory, at
        // shoppings/<recipe title>/products.
        File list = new File(FileUtils.getStorageDir(recipe), "shoppings/Борщ украинский/products");
        assertTrue(FileUtils.readFile(list).contains("Свёкла"));

        TestDevice.moment();
        // The action-bar add button adds every ingredient, so "Соль" lands in the same file, and a
        // confirm popup follows.
        recipe.findViewById(R.id.action_bar_back_btn_add).performClick();
        assertTrue(FileUtils.readFile(list).contains("Соль"));
        shadowOf(TestDevice.context()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_added_ingridient_btn_ok).performClick();
        TestDevice.backTo(recipe);
        TestDevice.waitFor(() -> TestDevice.screen() instanceof GoodsListFragment && TestDevice.screen().isResumed());
        ListView goods = menu.findViewById(R.id.goods_list);
        // Back on the menu, the goods list fragment must be resumed and must show two rows.
        TestDevice.waitFor(() -> goods.getChildCount() == 2);
    }

    @Test
    public void pushesWithPageTwoOrEightOpenTheRecipe() {
        // Both page values run in a single test; each pass launches the menu again with its own
        // push extras.
        for (String page : new String[] {"2", "8"}) {
            MenuActivity menu = TestDevice.launch("page_id", page, "item_id", "8");
            TestDevice.waitFor(() -> TestDevice.screen() instanceof RecipesListFragment);
            TestDevice.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
            // The recipe id travels as a long extra, so item "8" must arrive as 8.
            assertEquals(8, TestDevice.next(menu, RecipesDetailActivity.class).getLongExtra("RecipesDetailActivity.RECIPE_ID", -1));
        }
    }
}
