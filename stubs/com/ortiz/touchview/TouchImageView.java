// Stand-in for TouchImageView, a library not served by any registry here: an ImageView that a
// pinch zooms around the centre.
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * This view has no dragging, double tap or fling, so a zoomed image stays centred, unlike the
 * library's view.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4;

    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1;
    private boolean pinched;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
    }

    /**
     * From 1, the image fitted to the view, up to 4 times that.
     */
    public void setZoom(float scale) {
        // The range is fixed here, with no setter for the maximum as the library offers.
        zoom = Math.max(1, Math.min(MAX_ZOOM, scale));
        if (getDrawable() == null || getWidth() == 0 || getDrawable().getIntrinsicWidth() <= 0) {
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        float fit = Math.min((float) getWidth() / getDrawable().getIntrinsicWidth(),
                (float) getHeight() / getDrawable().getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(fit * zoom, fit * zoom);
        matrix.postTranslate((getWidth() - getDrawable().getIntrinsicWidth() * fit * zoom) / 2,
                (getHeight() - getDrawable().getIntrinsicHeight() * fit * zoom) / 2);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pinched = false;
        }
        if (pinched) {
            return true;
        }
        if (event.getPointerCount() > 1) {
            // A gesture with a second finger is no tap: the view forgets its press.
            pinched = true;
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
