/*
 * Turns the calls ThrottledTracker forwards into overlay changes and a listener callback. An
 * update shows the barcode's graphic, done or missing removes it, and a new item reports the
 * barcode to the listener.
 */
package app.shop.barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import ua.midalor.android.service.scan.barcode.camera.GraphicOverlay;

public class BarcodeProcessor extends Tracker<Barcode> {

    private GraphicOverlay<BarcodeGraphic> overlay;
    private BarcodeGraphic graphic;
    private BarcodeListener listener;

    BarcodeProcessor(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic, BarcodeListener listener) {
        this.overlay = overlay;
        this.graphic = graphic;
        this.listener = listener;
    }

    @Override
    public void onDone() {
        overlay.remove(graphic);
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {
        overlay.remove(graphic);
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        graphic.setDetectionId(id);
        // When wrapped by ThrottledTracker, this runs each time a barcode newly qualifies inside
        // the bounds, not on every frame.
        listener.onBarcodeDetected(item);
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
        overlay.add(graphic);
        graphic.setBarcode(item);
    }

    public interface BarcodeListener {
        void onBarcodeDetected(Barcode barcode);
    }
}
