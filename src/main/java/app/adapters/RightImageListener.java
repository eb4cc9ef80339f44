/*
 * Glide callback for the right image of an announcement row. It reaches the row's holder and
 * adapter through the LeftImageListener that started it. Both callbacks hide the right spinner. On
 * success, the right view is either hidden or resized to the image's aspect ratio.
 */
package app.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class RightImageListener implements RequestListener<Drawable> {
    final LeftImageListener leftListener;

    RightImageListener(LeftImageListener leftListener) {
        this.leftListener = leftListener;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        leftListener.holder.progressRight.setVisibility(View.GONE);

        // An intrinsic height of exactly 1 means this image is hidden rather than shown.
        // resizeImage also skips that height.
        if (resource.getIntrinsicHeight() == 1) {
            // hide imageView, but other part of viewHolder must show
            leftListener.holder.imageRight.setVisibility(View.GONE);
        } else {
            leftListener.adapter.resizeImage(leftListener.holder.imageRight, resource.getIntrinsicHeight(),
                    resource.getIntrinsicWidth());
        }

        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // On failure the right view stays visible, showing the error drawable that Glide sets.
        leftListener.holder.progressRight.setVisibility(View.GONE);
        return false;
    }
}
