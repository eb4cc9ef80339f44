/*
 * Sets an ImageView's image alpha from two fixed tables, one for the full state and one for the
 * dimmed state, both indexed by level.
 */
package view.alpha;

import android.os.Build;
import android.widget.ImageView;

public class ViewAlpha {
    private static final int[] ALPHA_FULL = {255, 138};
    private static final int[] ALPHA_DIM = {77, 66};

    @SuppressWarnings("deprecation")
    public static void applyAlpha(ImageView imageView, boolean isFull, int level) {
        // Level must be 0 or 1, since each table has two entries. For example, full at level 1
        // gives 138, and dimmed at level 0 gives 77.
        int alpha = isFull ? ALPHA_FULL[level] : ALPHA_DIM[level];

        // setImageAlpha exists from Jelly Bean on, and older versions fall back to the deprecated
        // setAlpha(int).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setImageAlpha(alpha);
        } else {
            imageView.setAlpha(alpha);
        }
    }
}
