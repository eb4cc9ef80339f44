/*
 * Drawer layout that records the last disallow-intercept request made by a child. For touch events
 * with more than one pointer it lifts that request for the length of the dispatch, so the drawer
 * can still intercept, and then restores it.
 */
package ua.midalor.android.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class HackyDrawerLayout extends DrawerLayout {

    private boolean disallowIntercept = false;

    public HackyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if(ev.getPointerCount() > 1 && disallowIntercept) {
            // Going through the overridden method also clears the field. The true call after the
            // dispatch sets both the field and the parent request back.
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

     @Override
     public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
