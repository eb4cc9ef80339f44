/*
 * Robolectric tests of the share popup. Each test opens a shopping list, a promotion or a recipe,
 * taps share and then one of the popup's targets. It then checks the intent the screen started for
 * request code 12345, taken out of the chooser when there is one. setUp boots on a copy of the
 * sample folder and turns telephony on. It registers a chooser handler and a mail app that takes
 * any type, and each test adds the apps it needs. Results fed back through the shadow activity
 * drive the sent and cancelled toasts, and tearDown stops the server after each test.
 */
package ua.midalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.data.remote.FileUtils;
import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.activities.detail.ActionsDetailActivity;
import ua.midalor.android.activities.detail.RecipesDetailActivity;
import ua.midalor.android.fragments.list.GoodsListFragment;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    /**
     * Expected text for a list with one active item; the crossed-out Соль that the first test
     * writes must not appear in it.
     */
    private static final String LIST = "Купить:\nХлеб - 1 шт.\n";
    private MenuActivity menu;
    /**
     * The server's copy of the sample folder; a test rewrites files in it, such as economy.json,
     * for the next load to read.
     */
    private File data;

    @Before
    public void setUp() throws Exception {
        data = TestDevice.boot(new File("stubs/sample"));
        shadowOf(TestDevice.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // A chooser activity under the platform's package, so that chooser intents resolve.
        TestDevice.install("android", Intent.ACTION_CHOOSER, null, null);
        // A mail app for any type, so it serves both text lists and promotion images.
        TestDevice.install("com.google.android.gm", Intent.ACTION_SEND, null, "*/*");
    }

    @After
    public void tearDown() {
        TestDevice.server.stop();
    }

    /**
     * Writes the list Дача before launch so that the app reads it: active goods go in products and
     * crossed-out ones in delete_products, both as JSON arrays. It then opens the lists screen
     * from drawer entry 5, taps its only row and waits until the goods screen is resumed.
     */
    private void openList(String products, String crossedOut) {
        File list = new File(FileUtils.getStorageDir(TestDevice.context()), "shoppings/Дача");
        list.mkdirs();
        FileUtils.writeFile(new File(list, "products"), products);
        FileUtils.writeFile(new File(list, "delete_products"), crossedOut);
        menu = TestDevice.launch();
        TestDevice.drawer(5);
        ListView lists = menu.findViewById(R.id.shopping_list);
        TestDevice.waitFor(() -> lists.getChildCount() == 1);
        lists.performItemClick(lists.getChildAt(0), 0, 0);
        TestDevice.waitFor(() -> TestDevice.screen() instanceof GoodsListFragment && TestDevice.screen().isResumed());
    }

    /**
     * Taps the share button of the screen and then the target of its popup.
     */
    private static void share(Activity screen, int button, int target) {
        // Waits out the screens' half-second guard between taps, so that the share tap is not
        // dropped.
        TestDevice.moment();
        screen.findViewById(button).performClick();
        View popup = shadowOf(TestDevice.context()).getLatestPopupWindow().getContentView();
        // performClick would still fire on a hidden view, so the target's visibility is checked
        // first.
        assertTrue(popup.findViewById(target).isShown());
        // The same guard again, before the tap on the popup's target.
        TestDevice.moment();
        popup.findViewById(target).performClick();
    }

    /**
     * What the share started for its result, out of the chooser.
     */
    private static Intent shared(Activity screen) {
        Intent started = TestDevice.startedForResult(screen, 12345);
        // A chooser wraps the app's intent in EXTRA_INTENT, while a direct start is returned as it
        // is. Each call takes the intent off the shadow's queue, so the next share is read fresh.
        return Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    @Test
    public void shoppingListGoesToEachTargetAsText() throws Exception {
        // These messengers accept plain text only; the mail app comes from setUp.
        TestDevice.install("com.whatsapp", Intent.ACTION_SEND, null, "text/plain");
        TestDevice.install("com.viber.voip", Intent.ACTION_SEND, null, "text/plain");
        TestDevice.install("com.facebook.katana", Intent.ACTION_SEND, null, "text/plain");
        String note = "{\"product_id\":0,\"title\":\"Хлеб\",\"quantity\":\"1 шт.\"}";
        // One active Хлеб and one crossed-out Соль, so LIST holds only Хлеб.
        openList("[" + note + "]", "[{\"product_id\":0,\"title\":\"Соль\",\"quantity\":\"1 уп.\"}]");

        share(menu, R.id.action_bar_menu_btn_share, R.id.popup_share_whatsapp);
        Intent whatsApp = shared(menu);
        assertEquals(Arrays.asList("com.whatsapp", LIST), Arrays.asList(whatsApp.getPackage(), whatsApp.getStringExtra(Intent.EXTRA_TEXT)));
        share(menu, R.id.action_bar_menu_btn_share, R.id.popup_share_viber);
        assertEquals("com.viber.voip", shared(menu).getPackage());
        share(menu, R.id.action_bar_menu_btn_share, R.id.popup_share_mail);
        Intent mail = shared(menu);
        assertEquals(Arrays.asList("com.google.android.gm", LIST), Arrays.asList(mail.getPackage(), mail.getStringExtra(Intent.EXTRA_TEXT)));
        share(menu, R.id.action_bar_menu_btn_share, R.id.popup_share_sms_mms);
        Intent sms = shared(menu);
        // SMS goes to the sms: scheme, with the text in sms_body rather than EXTRA_TEXT.
        assertEquals(Arrays.asList(Uri.parse("sms:"), LIST), Arrays.asList(sms.getData(), sms.getStringExtra("sms_body")));

        share(menu, R.id.action_bar_menu_btn_share, R.id.popup_share_facebook);
        Intent facebook = shared(menu);
        assertEquals("com.facebook.katana", facebook.getPackage());
        // Facebook's text only has to begin with the list.
        assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).startsWith(LIST));
        // An OK result fed back to the menu gives the sent toast; a second share that is cancelled
        // gives the other toast.
        shadowOf(menu).receiveResult(facebook, Activity.RESULT_OK, null);
        assertEquals("Отправлено", ShadowToast.getTextOfLatestToast());
        share(menu, R.id.action_bar_menu_btn_share, R.id.popup_share_facebook);
        shadowOf(menu).receiveResult(shared(menu), Activity.RESULT_CANCELED, null);
        assertEquals("Отправка отменена", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listWithNothingActiveOrNothingAtAllSaysSo() {
        // The list holds only crossed-out goods, so the share tap gives a toast and no popup; that
        // is why share(), with its popup check, is not used here.
        openList("[]", "[{\"product_id\":0,\"title\":\"Соль\",\"quantity\":\"1 уп.\"}]");
        TestDevice.moment();
        menu.findViewById(R.id.action_bar_menu_btn_share).performClick();
        assertEquals("В списке нет невычеркнутых товаров", ShadowToast.getTextOfLatestToast());

        // Emptying delete_products leaves the list with no goods at all. The list is then reopened
        // through the drawer so that its files are read again.
        FileUtils.writeFile(new File(FileUtils.getStorageDir(menu), "shoppings/Дача/delete_products"), "[]");
        TestDevice.drawer(5);
        ListView lists = menu.findViewById(R.id.shopping_list);
        TestDevice.waitFor(() -> lists.getChildCount() == 1);
        TestDevice.moment();
        lists.performItemClick(lists.getChildAt(0), 0, 0);
        TestDevice.waitFor(() -> TestDevice.screen() instanceof GoodsListFragment && TestDevice.screen().isResumed());
        TestDevice.moment();
        menu.findViewById(R.id.action_bar_menu_btn_share).performClick();
        assertEquals("Список покупок пуст", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promotionImageIsDownloadedAndSharedWithItsSubject() throws Exception {
        // Facebook takes any type in this test, because a promotion is shared as an image.
        TestDevice.install("com.facebook.katana", Intent.ACTION_SEND, null, "*/*");
        menu = TestDevice.launch();
        menu.findViewById(R.id.actions_rl_econimy).performClick();
        // The controller is kept so that the screen can later be paused and resumed to load again.
        ActivityController<ActionsDetailActivity> screen = TestDevice.opened(menu, ActionsDetailActivity.class);
        ActionsDetailActivity economy = screen.get();
        ListView goods = economy.findViewById(R.id.listViewGoodsList);
        // Two rows and no progress overlay mean that the load has ended.
        TestDevice.waitFor(() -> goods.getChildCount() == 2 && !economy.findViewById(R.id.vp_container_rl_progress).isShown());
        goods.performItemClick(goods.getChildAt(0), 0, 0);

        share(economy, R.id.action_bar_back_btn_share, R.id.popup_share_mail);
        View popup = shadowOf(TestDevice.context()).getLatestPopupWindow().getContentView();
        // The WhatsApp entry is hidden when a promotion is shared.
        assertEquals(View.GONE, popup.findViewById(R.id.popup_share_whatsapp).getVisibility());
        // Read without shared() so that the chooser itself can be checked.
        Intent chooser = TestDevice.startedForResult(economy, 12345);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes as a content URI under the app's share authority, with the subject set.
        assertEquals(Arrays.asList("com.google.android.gm", "Акция в магазине", "ua.midalor.android.share"),
                Arrays.asList(mail.getPackage(), mail.getStringExtra(Intent.EXTRA_SUBJECT), image.getAuthority()));
        // The URI's path is relative to the storage folder. The file there must match the sample
        // image byte for byte, which shows the download wrote it whole.
        File downloaded = new File(FileUtils.getStorageDir(economy), image.getPath());
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/sample/img/p103.png").toPath()),
                Files.readAllBytes(downloaded.toPath())));

        share(economy, R.id.action_bar_back_btn_share, R.id.popup_share_facebook);
        Intent facebook = shared(economy);
        assertEquals("com.facebook.katana", facebook.getPackage());
        shadowOf(economy).receiveResult(facebook, Activity.RESULT_OK, null);
        assertEquals("Отправлено", ShadowToast.getTextOfLatestToast());

        // The list comes back shorter after the second item was chosen: that item has no image.
        goods.performItemClick(goods.getChildAt(1), 1, 0);
        // economy.json now lists a single product, built with the PromotionsTest helpers; the
        // pause and resume make the screen fetch it again.
        TestDevice.write(data, "economy.json", PromotionsTest.list("9", PromotionsTest.product(9, "Морковь", "9.90", "0.0")));
        screen.pause().resume();
        TestDevice.waitFor(() -> goods.getChildCount() == 1 && !economy.findViewById(R.id.vp_container_rl_progress).isShown());
        share(economy, R.id.action_bar_back_btn_share, R.id.popup_share_mail);
        // The error toast may come only after the download attempt, so the test waits for it
        // instead of asserting at once.
        TestDevice.waitFor(() -> economy.getString(R.string.share_image_link_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recipeGoesAsItsLinkAndText() throws Exception {
        TestDevice.install("com.viber.voip", Intent.ACTION_SEND, null, "text/plain");
        menu = TestDevice.launch();
        TestDevice.drawer(4);
        ListView recipes = menu.findViewById(R.id.recipes_list);
        // The sample data holds two recipes.
        TestDevice.waitFor(() -> recipes.isShown() && recipes.getChildCount() == 2);
        recipes.performItemClick(recipes.getChildAt(0), 0, 0);
        RecipesDetailActivity recipe = TestDevice.open(menu, RecipesDetailActivity.class);
        // Waits for both the enabled share button and the recipe's content, so that the share
        // reads a loaded recipe.
        TestDevice.waitFor(() -> recipe.findViewById(R.id.action_bar_back_btn_share).isEnabled()
                && recipe.findViewById(R.id.recipe_detail_ll_background).isShown());

        share(recipe, R.id.action_bar_back_btn_share, R.id.popup_share_viber);
        Intent viber = shared(recipe);
        assertEquals("com.viber.voip", viber.getPackage());
        // The text is the subject plus a third line that holds the recipe's link.
        assertEquals("Рецепт\nБорщ украинский\nhttps://www.store.example/recipes/7", viber.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Рецепт\nБорщ украинский", viber.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
