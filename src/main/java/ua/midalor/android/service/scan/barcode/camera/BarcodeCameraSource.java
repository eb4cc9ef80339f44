/*
 * Opens a camera and streams its preview frames to a detector. The Builder writes its options
 * straight into one instance. start opens the camera with the chosen size, frame rate, focus,
 * flash and rotation, and then starts a worker thread. The preview callback and the worker share
 * pendingFrame and active under frameLock: the callback overwrites the slot and wakes the worker,
 * and the worker empties the slot and builds a Frame. stop clears active, waits for the worker and
 * only then frees the camera. release also frees the detector.
 */
package ua.midalor.android.service.scan.barcode.camera;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import androidx.annotation.RequiresPermission;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Shows the preview of one camera and hands its frames to a detector on a worker thread. Only the
 * newest frame waits for the worker; frames that arrive while it is busy are skipped. Also switches
 * the torch.
 */
public class BarcodeCameraSource {

    private final Context context;
    private final Detector<?> detector;
    /**
     * Only used in start: a camera facing this way is looked for there, and start fails when there
     * is none.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Compared in thousandths, as the Camera fps ranges are given.
     */
    private float requestedFps = 30.0f;
    /**
     * Null keeps the camera's default, and so does a mode the camera doesn't list.
     */
    private String focusMode;
    private String flashMode;

    private Camera camera;
    private Camera.Size previewSize;
    // Frame.ROTATION_* of the frames against the screen.
    private int rotation;

    /**
     * Guards active and pendingFrame, which the camera's callback thread and the worker both
     * touch.
     */
    private final Object frameLock = new Object();
    private boolean active;
    /**
     * Holds at most one frame. A newer frame replaces one the worker hasn't taken yet.
     */
    private byte[] pendingFrame;
    private Thread processingThread;

    /**
     * Each setter changes the instance build returns, so settings apply only if made before start.
     */
    public static class Builder {
        private final BarcodeCameraSource source;

        public Builder(Context context, Detector<?> detector) {
            source = new BarcodeCameraSource(context, detector);
        }

        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            source.focusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            source.flashMode = mode;
            return this;
        }

        public BarcodeCameraSource build() {
            return source;
        }
    }

    private BarcodeCameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    /**
     * Opens the camera and starts its preview on the holder's surface. Does nothing when already
     * started.
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    public synchronized BarcodeCameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        camera = createCamera();
        camera.setPreviewDisplay(holder);
        // Overwriting rather than queueing keeps the worker on the newest frame. A frame that
        // arrives while the detector is busy is dropped when the next one comes.
        camera.setPreviewCallback((data, frameCamera) -> {
            synchronized (frameLock) {
                pendingFrame = data;
                frameLock.notifyAll();
            }
        });
        camera.startPreview();

        // This is set before the thread starts, so the worker's first check doesn't see false and
        // exit at once.
        active = true;
        processingThread = new Thread(this::processFrames, "BarcodeCameraSource");
        processingThread.start();
        return this;
    }

    /**
     * The order matters: the worker is woken and joined first, so no receiveFrame call is running
     * when the camera is freed.
     */
    public synchronized void stop() {
        synchronized (frameLock) {
            active = false;
            pendingFrame = null;
            frameLock.notifyAll();
        }
        if (processingThread != null) {
            try {
                // This waits out a detector call that is running; the worker then sees active
                // false and returns.
                processingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            processingThread = null;
        }
        if (camera != null) {
            camera.stopPreview();
            // The callback is cleared before release so that no late frame refills pendingFrame.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
        // This comes after stop, since by then the worker has ended and won't hand the detector
        // another frame.
        detector.release();
    }

    /**
     * The size of the frames as the detector sees them, upright on the screen; null before start.
     */
    public Size getPreviewSize() {
        // previewSize is set when createCamera opens the camera.
        if (previewSize == null) {
            return null;
        }
        // An odd rotation (90 or 270 degrees) swaps the sides. For example, 1024x768 with rotation
        // 1 gives 768x1024.
        return rotation % 2 == 0 ? new Size(previewSize.width, previewSize.height)
                : new Size(previewSize.height, previewSize.width);
    }

    public int getCameraFacing() {
        return facing;
    }

    public String getFlashMode() {
        return flashMode;
    }

    /**
     * Returns false when the camera can't use the mode.
     */
    public synchronized boolean setFlashMode(String mode) {
        // Without an open camera the mode is only kept, and createCamera applies it on the next
        // start if it is supported. A null mode is also just kept.
        if (camera != null && mode != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes == null || !modes.contains(mode)) {
                return false;
            }
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
        flashMode = mode;
        return true;
    }

    private Camera createCamera() throws IOException {
        // The first camera with the wanted facing is taken; -1 marks that none was found.
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        if (id == -1) {
            throw new IOException("No camera facing " + facing);
        }
        Camera newCamera = Camera.open(id);

        Camera.Parameters parameters = newCamera.getParameters();
        previewSize = choosePreviewSize(parameters);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
        if (fpsRanges != null) {
            for (int[] range : fpsRanges) {
                // Ranges are in thousandths of fps. For example, 30 fps gives 30000, which fits a
                // range of 15000 to 30000. The first range that fits is taken; if none fits, the
                // default stays.
                if (range[0] <= requestedFps * 1000 && requestedFps * 1000 <= range[1]) {
                    parameters.setPreviewFpsRange(range[0], range[1]);
                    break;
                }
            }
        }
        if (focusMode != null && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (flashMode != null && parameters.getSupportedFlashModes() != null
                && parameters.getSupportedFlashModes().contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        // Focus or flash modes the camera doesn't list are skipped silently.
        newCamera.setParameters(parameters);

        setRotation(newCamera, info);
        return newCamera;
    }

    /**
     * The supported size nearest to 1024x768, which is enough for a barcode.
     */
    private static Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        // With no list, the camera's current size is kept.
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return parameters.getPreviewSize();
        }
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            // Distance is the sum of the width and height gaps. For example, 1280x720 scores
            // 256+48=304 and 800x600 scores 224+168=392, so 1280x720 wins. Because of the strict
            // <, a tie keeps the earlier size.
            if (Math.abs(size.width - 1024) + Math.abs(size.height - 768)
                    < Math.abs(best.width - 1024) + Math.abs(best.height - 768)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * Turns the preview upright on the screen and remembers how the frames are turned.
     */
    private void setRotation(Camera camera, Camera.CameraInfo info) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        // Turns the screen's rotation into degrees; ROTATION_0 leaves 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int angle;
        int displayAngle;
        // The front camera is mirrored, so the screen rotation adds to the sensor angle. For
        // example, sensor 270 and screen 90 give angle 0 and display angle 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360;
        } else {
            // The back camera subtracts the screen rotation. For example, sensor 90 and screen 0
            // give angle 90, rotation 1 and display angle 90.
            angle = (info.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        rotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
    }

    private void processFrames() {
        while (true) {
            byte[] data;
            synchronized (frameLock) {
                // The loop guards against spurious wakeups. It ends when a frame arrives or when
                // stop clears active.
                while (active && pendingFrame == null) {
                    try {
                        frameLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // stop wins over a waiting frame.
                if (!active) {
                    return;
                }
                // The slot is taken and emptied under the lock, so the callback can store the next
                // frame at once.
                data = pendingFrame;
                pendingFrame = null;
            }
            // The Frame is built and detected outside the lock, so the camera's callback is never
            // blocked by detection.
            Frame frame = new Frame.Builder()
                    .setImageData(ByteBuffer.wrap(data), previewSize.width, previewSize.height, ImageFormat.NV21)
                    .setRotation(rotation)
                    .build();
            try {
                // A detector failure is logged so that the worker survives and keeps taking
                // frames.
                detector.receiveFrame(frame);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
