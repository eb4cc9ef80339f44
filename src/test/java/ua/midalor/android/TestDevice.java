package ua.midalor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import app.data.remote.VolleyQueue;
import server.StoreServer;
import ua.midalor.android.activities.MenuActivity;

/**
 * The phone the app runs on under Robolectric: Play services installed, the stand-in server on
 * this machine, and a launch from the launcher as a user starts the app.
 */
public final class TestDevice {

    public static StoreServer server;
    public static ActivityController<MenuActivity> menu;

    private TestDevice() {
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the stand-in server on a copy of the folder, or on an empty one, points the app at it
     * and returns the server's folder.
     */
    private static File startServer(File folder) throws IOException {
        Path data = Files.createTempDirectory("store");
        try (Stream<Path> files = folder == null ? Stream.empty() : Files.walk(folder.toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(folder.toPath().relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = new StoreServer(0, data.toFile());
        System.setProperty("shop.server", "http://127.0.0.1:" + server.getPort());
        return data.toFile();
    }

    /**
     * An app on the phone with an activity for the action, and for the data scheme or type when
     * one is given.
     */
    public static void install(String packageName, String action, String scheme, String type) throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(context().getPackageManager()).installPackage(app);
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        if (type != null) {
            filter.addDataType(type);
        }
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /**
     * The Play services app in the version, which the availability check compares.
     */
    public static void installPlayServices(long version) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.setLongVersionCode(version);
        shadowOf(context().getPackageManager()).installPackage(gms);
    }

    /**
     * Starts the stand-in server on a copy of the folder, or on an empty one, installs Play
     * services and starts the app's process anew, pointed at the server. Returns the server's
     * folder.
     */
    public static File boot(File folder) throws Exception {
        File data = startServer(folder);
        installPlayServices(20000000);
        // The app keeps its state in singletons, and its menu ends the process when it closes.
        for (String name : new String[] {"app.data.remote.VolleyQueue", "app.data.remote.ActionIdsManager",
                "app.data.remote.ShopsManager", "app.data.remote.ShareOptionsLoader",
                "app.location.LocationProvider", "ua.midalor.android.app.AnalyticsProvider"}) {
            Field instance = Class.forName(name).getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) instanceof VolleyQueue) {
                ((VolleyQueue) instance.get(null)).getRequestQueue().stop();
            }
            instance.set(null, null);
        }
        Glide.tearDown();
        context().onCreate();
        return data;
    }

    public static void write(File folder, String name, String text) throws IOException {
        Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A picture under the name.
     */
    public static void image(File folder, String name) throws IOException {
        Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), new File(folder, name).toPath());
    }

    /**
     * Starts the app from the launcher's intent, with the extras that a notification adds, and
     * follows it to the menu.
     */
    public static MenuActivity launch(String... extras) {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            launcher.putExtra(extras[i], extras[i + 1]);
        }
        Activity splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        menu = Robolectric.buildActivity(MenuActivity.class, next(splash, MenuActivity.class)).setup();
        return menu.get();
    }

    /**
     * Taps the drawer's entry and waits for its screen.
     */
    public static Fragment drawer(int position) {
        ListView entries = menu.get().findViewById(R.id.menu_lv_driver);
        Fragment before = screen();
        entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, 0);
        waitFor(() -> screen() != before && screen().isResumed());
        return screen();
    }

    /**
     * The menu's list under the id, once it shows the number of rows.
     */
    public static ListView shown(int id, int rows) {
        ListView list = menu.get().findViewById(id);
        waitFor(() -> list.isShown() && list.getChildCount() == rows);
        return list;
    }

    /**
     * The fragment that the menu shows.
     */
    public static Fragment screen() {
        return menu.get().getSupportFragmentManager().findFragmentById(R.id.menu_fl_container);
    }

    /**
     * Opens the activity that the given one started last, as the screen in front of the menu.
     */
    public static <T extends Activity> T open(Activity from, Class<T> expected) {
        return opened(from, expected).get();
    }

    /**
     * As open, with the controller that takes the opened activity through its lifecycle.
     */
    public static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> expected) {
        menu.pause().stop();
        return Robolectric.buildActivity(expected, next(from, expected)).setup();
    }

    /**
     * The activity in front of the menu closes; the menu comes to the front again.
     */
    public static void close(Activity front) {
        front.finish();
        menu.restart().resume();
        moment();
    }

    /**
     * The finished activity's result goes to the menu, which comes to the front again.
     */
    public static void backTo(Activity finished) {
        if (!finished.isFinishing()) {
            throw new AssertionError("not finished");
        }
        shadowOf(menu.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        menu.restart().resume();
    }

    /**
     * What the activity started for the request code's result, once it has.
     */
    public static Intent startedForResult(Activity from, int requestCode) {
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
            if (next != null && next.requestCode != requestCode) {
                shadowOf(from).getNextStartedActivityForResult();
            }
            return next != null && next.requestCode == requestCode;
        });
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /**
     * The intent that the activity started last, checking its activity.
     */
    public static Intent next(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next);
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, its clock going with the real one, until the condition holds, for ten
     * seconds at most.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A user's moment between two taps: the screens let a second tap through only after half a
     * second.
     */
    public static void moment() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Draws the view's window for half a second of the looper's time, as the screen would, so that
     * its animations run.
     */
    public static void drawFrames(View view) {
        View root = view.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /**
     * The texts of the shown text views under the view, in order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
