/*
 * Glide callback for the left image of an announcement row. Once the left image loads, it hides
 * the left spinner, resizes the view and starts the rightHalf request for the same URL. It keeps
 * the adapter, the holder and the bind-time position, so the chained request targets the same row
 * and reads its URL from the adapter's items. It passes itself to RightImageListener, which
 * reaches the same holder and adapter through it.
 */
package app.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ua.midalor.android.R;

class LeftImageListener implements RequestListener<Drawable> {

    final AnnouncementAdapter adapter;
    final AnnouncementAdapter.ViewHolder holder;
    final int position;

    LeftImageListener(AnnouncementAdapter adapter, AnnouncementAdapter.ViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        holder.progressLeft.setVisibility(View.GONE);

        adapter.resizeImage(holder.imageLeft, resource.getIntrinsicHeight(),
                resource.getIntrinsicWidth());

        // The URL is read again from items at this position, so a list replaced between bind and
        // load yields the URL now at that index.
        RequestBuilder<Drawable> thumbnail = Glide.with(holder.imageRight)
                .load(adapter.items.get(position))
                .placeholder(R.color.white);

        RequestBuilder<Drawable> full = thumbnail.error(R.drawable.error_loading);
        full.addListener(new RightImageListener(this));
        full.transform(adapter.rightHalf).into(holder.imageRight);

        // Returning false lets Glide put the drawable into imageLeft itself.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // After a failure the right request is never started, so its spinner is hidden here as
        // well.
        holder.progressRight.setVisibility(View.GONE);
        holder.progressLeft.setVisibility(View.GONE);
        return false;
    }

}
