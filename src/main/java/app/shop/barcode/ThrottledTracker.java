/*
 * Filters a barcode tracker so that its delegate hears of a barcode only inside a given rectangle,
 * with at most one notice every two seconds across all trackers. The first in-bounds update that
 * passes this limit becomes the delegate's onNewItem, and the other in-bounds updates pass through
 * as onUpdate.
 */
package app.shop.barcode;

import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.Date;

class ThrottledTracker extends Tracker<Barcode> {

    private static volatile long lastNotifyMs;

    private int trackId;
    private final Rect bounds;
    private volatile boolean notified;
    private final Tracker<Barcode> delegate;
    private BoundsMapper mapper;

    interface BoundsMapper {
        public RectF mapBounds(Barcode barcode);
    }

    public ThrottledTracker(Rect bounds, BoundsMapper mapper, Tracker<Barcode> delegate) {
        this.bounds = bounds;
        this.delegate = delegate;
        this.mapper = mapper;
    }

    private boolean isInsideBounds(Barcode barcode) {
        RectF rect = mapper.mapBounds(barcode);
        // The comparisons are strict, so a box touching an edge, such as left 0 against bounds
        // left 0, counts as outside.
        return bounds.top < rect.top && bounds.right > rect.right
                && bounds.bottom > rect.bottom && bounds.left < rect.left;
    }

    // Returns if a notification for internal call can be performed
    private boolean isNotifyDue() {
        long now = new Date().getTime();
        // The static timestamp is shared by all trackers. A gap of exactly 2 s fails and 2.5 s
        // passes; since lastNotifyMs starts at 0, the first check passes.
        boolean due = (now - lastNotifyMs) / 1000.0f > 2;

        if (due) {
            lastNotifyMs = now;
        }
        return due;
    }

    @Override
    public void onDone() {
        notified = false;
        delegate.onDone();
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {
        onDone();
    }


    @Override
    public void onNewItem(int id, Barcode item) {
        // Only the id is stored here; the delegate's onNewItem waits for a qualifying update.
        this.trackId = id;
    }


    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
        if (isInsideBounds(item)) {
            if (!notified && isNotifyDue()) {
                delegate.onNewItem(trackId, item);
                notified = true;
            } else {
                delegate.onUpdate(detections, item);
            }
        } else {
            // Leaving the bounds after a notice resets notified and removes the graphic, so the
            // barcode can notify again once the window allows.
            if (notified) {
                onDone();
            }
        }
    }
}
