/*
 * For each barcode the MultiProcessor starts tracking, builds a fresh graphic and BarcodeProcessor
 * and wraps them in a ThrottledTracker limited to the view's area.
 */
package app.shop.barcode;

import android.graphics.Rect;
import android.view.View;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import ua.midalor.android.service.scan.barcode.camera.GraphicOverlay;

public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private GraphicOverlay<BarcodeGraphic> overlay;
    private BarcodeProcessor.BarcodeListener listener;
    private View view;

    public BarcodeTrackerFactory(View view, GraphicOverlay<BarcodeGraphic> overlay, BarcodeProcessor.BarcodeListener listener) {
        this.overlay = overlay;
        this.listener = listener;
        this.view = view;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        BarcodeGraphic graphic = new BarcodeGraphic(overlay);
        Rect bounds = new Rect();
        // getHitRect gives the view's rectangle in its parent's coordinates; it is captured once
        // here, so each tracker keeps the bounds from when its barcode appeared.
        view.getHitRect(bounds);
        return new ThrottledTracker(bounds, graphic, new BarcodeProcessor(overlay, graphic, listener));
    }
}
