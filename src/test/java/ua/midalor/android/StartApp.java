package ua.midalor.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ua.midalor.android.activities.MenuActivity;

/**
 * Starts the app as a phone does, against the stand-in server on a data folder (-Ddata, by default
 * the sample in stubs/), prints the texts on the screen and writes it to target/screenshot.png,
 * then does the same with the drawer open (target/screenshot-drawer.png). The README's start
 * command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestDevice.boot(new File(System.getProperty("data", "stubs/sample")));
        MenuActivity menu = TestDevice.launch();
        View screen = menu.getWindow().getDecorView();
        show(screen, screen, "target/screenshot.png");
        ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        show(menu.findViewById(R.id.menu_lv_driver), screen, "target/screenshot-drawer.png");
        TestDevice.server.stop();
    }

    /**
     * Once the screen has settled, prints the texts of one view and writes a picture of another.
     */
    private static void show(View texts, View picture, String png) throws Exception {
        long settle = System.currentTimeMillis() + 2000;
        TestDevice.waitFor(() -> System.currentTimeMillis() > settle);
        for (String text : TestDevice.texts(texts)) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        picture.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + new File(png).getAbsolutePath());
    }
}
