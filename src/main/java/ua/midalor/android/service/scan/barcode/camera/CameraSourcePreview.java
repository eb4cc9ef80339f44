/*
 * Starts a BarcodeCameraSource on this view's surface only when both start has been called and the
 * surface exists. Whichever of the two comes second calls startIfReady. That call starts the
 * camera, tells the overlay the upright frame size and the camera's facing, and clears the
 * request. The surface fills the whole view.
 */
package ua.midalor.android.service.scan.barcode.camera;

import android.Manifest;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.RequiresPermission;

import java.io.IOException;

/**
 * Holds the surface that shows the camera preview. The camera starts once both start has been
 * asked for and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {

    private final SurfaceView surfaceView;
    /**
     * Cleared after a successful start. A later surfaceCreated starts the camera again only if
     * start was called again.
     */
    private boolean startRequested;
    private boolean surfaceAvailable;
    private BarcodeCameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // If start was requested earlier, creating the surface starts the camera here. The
                // callback can't throw, so failures are only logged.
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException | SecurityException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the flag changes; the camera keeps running until stop or release.
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    @RequiresPermission(Manifest.permission.CAMERA)
    public void start(BarcodeCameraSource cameraSource, GraphicOverlay overlay) throws IOException, SecurityException {
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        startRequested = true;
        startIfReady();
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * Dropping the source means a later start needs a new one.
     */
    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException, SecurityException {
        if (startRequested && surfaceAvailable && cameraSource != null) {
            // BarcodeCameraSource.start returns early when the camera is already open, so a second
            // call does no harm.
            cameraSource.start(surfaceView.getHolder());
            Size size = cameraSource.getPreviewSize();
            if (overlay != null && size != null) {
                // The size is already swapped for rotation, so the overlay scales by the frame as
                // it appears on the screen.
                overlay.setCameraInfo(size.getWidth(), size.getHeight(), cameraSource.getCameraFacing());
            }
            // If start threw, the flag stays set, and the next surfaceCreated tries again.
            startRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        surfaceView.layout(0, 0, right - left, bottom - top);
    }
}
