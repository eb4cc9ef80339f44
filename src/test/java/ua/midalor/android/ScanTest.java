/*
 * Tests the barcode scanner on drawer item 2, using a fake back camera, a simulated GPS fix and
 * NV21 preview frames drawn with the ZXing EAN-13 writer. scannerAtShop12 launches the app, places
 * the device near shop №12 and starts the preview by hand. It then takes the Camera object through
 * reflection so that frames can be fed to its preview callback. see feeds frames until a view
 * condition holds, and lookAway clears the barcode so the same code can count as a new scan. The
 * tests cover price lookups, price complaints, the torch, the panels shown for missing permission
 * or location, the error dialog on network failure, and how long a found shop is kept once
 * location goes off.
 */
package ua.midalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import ua.midalor.android.fragments.ActionsFragment;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * The frame size that frame() builds its buffers for and uses to centre the barcode.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private File data;

    @Before
    public void setUp() throws Exception {
        data = TestDevice.boot(new File("stubs/sample"));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers one back-facing camera at index 0 for the scanner to open; tearDown clears it
        // so no other test sees it.
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        TestDevice.server.stop();
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Grants camera and both location permissions; without this call the scanner shows its
     * permission panel, as the last-but-one test checks.
     */
    private static void grant() {
        shadowOf(TestDevice.context()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static LocationManager locations() {
        return (LocationManager) TestDevice.context().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A fix 20 m from shop №12.
     */
    private static void standAtShop12() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.4648);
        here.setLongitude(35.0464);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations()).simulateLocation(here);
    }

    private static View view(int id) {
        return TestDevice.screen().getView().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Opens the scanner at shop №12 with its camera running, and returns the camera.
     */
    private static Camera scannerAtShop12() throws Exception {
        TestDevice.launch();
        TestDevice.drawer(2);
        standAtShop12();
        // The current-shop view appears once the fix has been matched to a shop.
        TestDevice.waitFor(() -> view(R.id.current_shop).isShown());
        SurfaceView surface = (SurfaceView) ((ViewGroup) view(R.id.preview)).getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric's fake surface holder does not call its callbacks by itself, so each one
        // gets surfaceCreated here to let the preview start.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The Camera object is private inside the fragment's cameraSource, so it is reached
        // through two reflective field reads.
        return (Camera) field(field(TestDevice.screen(), "cameraSource"), "camera");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * An NV21 frame with the EAN-13 barcode in its middle.
     */
    private static byte[] frame(String barcode) {
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter of the
        // samples: 640×480 = 307200 luma bytes plus 153600 chroma bytes, or 460800 in all.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        // Luma 255 makes the whole picture white, and chroma 128 is neutral, so the frame has no
        // colour.
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        if (barcode != null) {
            // A null barcode leaves a blank white frame, which lookAway uses.
            BitMatrix bars = new EAN13Writer().encode(barcode, BarcodeFormat.EAN_13, 300, 120);
            for (int y = 0; y < bars.getHeight(); y++) {
                for (int x = 0; x < bars.getWidth(); x++) {
                    if (bars.get(x, y)) {
                        // For a 300×120 matrix, the offset is (480−120)/2 = 180 rows down and
                        // (640−300)/2 = 170 columns in. Each dark module becomes luma 0 at 180·640
                        // + y·640 + 170 + x.
                        frame[(HEIGHT - bars.getHeight()) / 2 * WIDTH + y * WIDTH + (WIDTH - bars.getWidth()) / 2 + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    /**
     * The camera sees the barcode until the condition holds.
     */
    private static void see(Camera camera, String barcode, BooleanSupplier shown) {
        TestDevice.waitFor(() -> {
            // One frame is fed on every poll, so the scanner keeps seeing the code until the
            // condition holds or waitFor gives up.
            shadowOf(camera).invokePreviewCallback(frame(barcode));
            return shown.getAsBoolean();
        });
    }

    /**
     * The barcode leaves the camera, so that seeing it again is a new scan.
     */
    private static void lookAway(Camera camera) throws InterruptedException {
        // Four blank frames 100 ms apart, then a 2 s pause before the next code is shown.
        for (int i = 0; i < 4; i++) {
            shadowOf(camera).invokePreviewCallback(frame(null));
            Thread.sleep(100);
        }
        Thread.sleep(2000);
    }

    @Test
    public void scannedBarcodeShowsItsPriceInTheNearestShop() throws Exception {
        grant();
        Camera camera = scannerAtShop12();
        assertEquals("№12, пл. Соборная, 1", text(R.id.shop_name));
        assertEquals("Цены указаны для этого магазина", text(R.id.extra_message));

        // This barcode must show the product panel with its name, price split into whole units and
        // cents, and date.
        see(camera, "4820024700016", () -> view(R.id.product_panel).isShown());
        assertEquals(Arrays.asList("Молоко 2,5% 900 г", "29", "90", "15.12.2026"),
                Arrays.asList(text(R.id.product_name), text(R.id.price), text(R.id.cop), text(R.id.date)));
        assertTrue(view(R.id.complain).isShown());

        // A UPC-A code is looked up with the zero that makes it 13 digits.
        lookAway(camera);
        see(camera, "0012345678905", () -> text(R.id.product_name).equals("Чай чёрный 100 г"));
        assertEquals("0012345678905", text(R.id.barcode));

        lookAway(camera);
        see(camera, "4820000123457", () -> view(R.id.error_product).isShown());
        // A code the shop does not have shows the error text instead of the product panel.
        assertEquals("Этого товара нет в магазине", text(R.id.error_product));
    }

    @Test
    public void complainIsReportedAndTheNextLookupSaysSo() throws Exception {
        grant();
        Camera camera = scannerAtShop12();
        see(camera, "4820024700016", () -> view(R.id.complain).isShown());
        view(R.id.complain).performClick();
        shadowOf(TestDevice.context()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_popup).performClick();
        // The complaint is written to wrong-prices.json in the booted data directory; the complain
        // button hides once it is sent.
        TestDevice.waitFor(() -> new File(data, "wrong-prices.json").exists());
        assertEquals(View.GONE, view(R.id.complain).getVisibility());

        lookAway(camera);
        see(camera, "0012345678905", () -> text(R.id.product_name).equals("Чай чёрный 100 г"));
        lookAway(camera);
        // Scanning the milk again after another product still keeps the complain button hidden,
        // since that product was already reported.
        see(camera, "4820024700016", () -> text(R.id.product_name).equals("Молоко 2,5% 900 г"));
        assertEquals(View.GONE, view(R.id.complain).getVisibility());
    }

    @Test
    public void lightTurnsTheTorchOnAndOff() throws Exception {
        grant();
        Camera camera = scannerAtShop12();
        // Flash modes are set after the camera is open, on the same parameters object that the
        // light button reads.
        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH);
        ImageView light = (ImageView) view(R.id.light);
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_on_24dp, shadowOf(light.getDrawable()).getCreatedFromResId());
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_off_24dp, shadowOf(light.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void panelsShowWithoutPermissionOrLocationAndANetworkErrorLeavesForTheHub() throws Exception {
        TestDevice.launch();
        TestDevice.drawer(2);
        TestDevice.waitFor(() -> view(R.id.err_permission).isShown());
        assertEquals("Разрешите доступ к камере и геолокации", text(R.id.message_permission_view));
        view(R.id.btn_permission).performClick();
        // The permission button asks for fine location and the camera, in that order.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(TestDevice.menu.get()).getLastRequestedPermission().requestedPermissions));

        grant();
        // Location is turned off at the system level. Reopening drawer item 2 after item 0 makes
        // the scanner check its state again and show the GPS panel.
        shadowOf(locations()).setLocationEnabled(false);
        TestDevice.drawer(0);
        TestDevice.drawer(2);
        TestDevice.waitFor(() -> view(R.id.err_gps).isShown());

        shadowOf(locations()).setLocationEnabled(true);
        TestDevice.server.stop();
        TestDevice.drawer(0);
        TestDevice.drawer(2);
        // With the server down, the scanner shows the app's androidx error dialog, and closing it
        // returns to ActionsFragment.
        TestDevice.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Нет подключения к интернету", ((TextView) error.findViewById(R.id.error_message)).getText().toString());
        error.findViewById(R.id.error_btn_close).performClick();
        TestDevice.waitFor(() -> TestDevice.screen() instanceof ActionsFragment);
    }

    @Test
    public void theFoundShopStaysForTheSettingsMinutesWhenLocationGoesOff() throws Exception {
        // maxMinutes 0.05 is 3 seconds. The test waits about 1 s before turning off both providers
        // and about 1 s after, roughly 2 s in all, so the found shop must still be shown and the
        // GPS panel hidden.
        TestDevice.write(data, "settings.json", "{\"maxDistance\": 500, \"maxMinutes\": 0.05, \"message\": \"\", \"notFound\": \"\"}");
        grant();
        scannerAtShop12();
        Thread.sleep(1000);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        long settle = System.currentTimeMillis() + 1000;
        TestDevice.waitFor(() -> System.currentTimeMillis() > settle);
        assertTrue(view(R.id.current_shop).isShown());
        assertEquals(View.GONE, view(R.id.err_gps).getVisibility());
    }
}
