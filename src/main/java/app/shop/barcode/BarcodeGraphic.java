/*
 * Overlay graphic for one tracked barcode. It draws the barcode's box and raw value, and the same
 * box mapping lets ThrottledTracker test whether the barcode lies inside the view. setBarcode
 * stores the latest detection and asks for a redraw, which draw then paints.
 */
package app.shop.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import com.google.android.gms.vision.barcode.Barcode;

import ua.midalor.android.service.scan.barcode.camera.GraphicOverlay;

public class BarcodeGraphic extends GraphicOverlay.Graphic implements ThrottledTracker.BoundsMapper {

    private static final int[] colors = new int[] {Color.BLUE};
    private static int colorIndex = 0;

    private volatile Barcode barcode;

    private Paint boxPaint;
    private Paint textPaint;

    // barcode detectionId, not used
    public void setDetectionId(int id) {
    }

    public BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);

        // colorIndex is shared by all instances and advances once per construction; because the
        // array holds one color, the index is always 0 and every box is blue.
        int color = colors[colorIndex = ++colorIndex % colors.length];
        boxPaint = new Paint();
        boxPaint.setColor(color);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(4.0f);

        textPaint = new Paint();
        textPaint.setColor(color);
        int textSize = 16;
        // Converts 16 sp to pixels for the current display; if that lookup throws, a fixed 44 px
        // is used instead.
        try {
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, overlay.getContext().getResources().getDisplayMetrics()));
        } catch (Exception e) {
            textPaint.setTextSize(44.0f);
        }
    }

    @Override
    public RectF mapBounds(Barcode barcode) {
        return scaleBox(barcode);
    }

    // Draw bounding box and barcode text
    @Override
    public void draw(Canvas canvas) {
        // The volatile field is read once into a local, so the null check and the drawing use the
        // same detection.
        Barcode barcode = this.barcode;
        if (barcode == null) {
            return;
        }

        RectF rect = scaleBox(barcode);
        canvas.drawRect(rect, boxPaint);

        // Draw barcode text at the bottom-left corner of the box
        canvas.drawText(barcode.rawValue, rect.left, rect.bottom, textPaint);
    }

    /**
     * Passes each edge of the detector's box through translateX/translateY; both draw and the
     * bounds check use the result.
     */
    public RectF scaleBox(Barcode barcode) {
        RectF box = new RectF(barcode.getBoundingBox());
        box.left = translateX(box.left);
        box.top = translateY(box.top);
        box.right = translateX(box.right);
        box.bottom = translateY(box.bottom);
        return box;
    }

    void setBarcode(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }
}
