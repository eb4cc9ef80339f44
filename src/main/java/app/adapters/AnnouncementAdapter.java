/*
 * Shows each image URL as a RecyclerView row whose two ImageViews load the same URL, one with the
 * leftHalf transformation and one with rightHalf. Binding starts only the left request.
 * LeftImageListener starts the right one once the left has loaded, and RightImageListener finishes
 * the row, so both listeners use this adapter's items, rightHalf and resizeImage. Tapping either
 * view hands its current drawable to the OnItemClickListener. On API 18 and lower, each view is
 * sized to the screen width by the image's aspect ratio.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;
import java.util.List;

import ua.midalor.android.R;
import ua.midalor.android.app.transform.HalfImageTransformation;

public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.ViewHolder> {

    /**
     * Package-visible so LeftImageListener can read the URL and rightHalf.
     */
    List<String> items = new ArrayList<>();
    private OnItemClickListener listener;
    Transformation<Bitmap> rightHalf;
    private Transformation<Bitmap> leftHalf;

    private Context context;
    /**
     * Pixel size of the default display, filled only on API 18 (JELLY_BEAN_MR2) and lower. It
     * stays null on newer versions or when no WindowManager is returned, and resizeImage then
     * leaves the view alone.
     */
    private Point screenSize;

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageLeft;
        ImageView imageRight;
        ProgressBar progressLeft;
        ProgressBar progressRight;


        ViewHolder(View itemView) {
            super(itemView);
            imageLeft = itemView.findViewById(R.id.imageLeft);
            imageRight = itemView.findViewById(R.id.imageRight);
            progressLeft = itemView.findViewById(R.id.progressLeft);
            progressRight = itemView.findViewById(R.id.progressRight);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Drawable drawable);
    }

    public AnnouncementAdapter(Context context, final OnItemClickListener listener) {
        this.listener = listener;
        this.context = context;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                screenSize = new Point();
                wm.getDefaultDisplay().getSize(screenSize);
            }
        }
        leftHalf = new HalfImageTransformation(true);

        rightHalf = new HalfImageTransformation(false);
    }

    final void resizeImage(ImageView view, int height, int width) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (height != 1 && screenSize != null) {
                // The height is scaled so the view keeps the image's aspect ratio at full screen
                // width. For example, a 400x200 image on a 1080-pixel-wide screen gives (1080 *
                // 200) / 400 = 540, so the view becomes 1080x540. A height of exactly 1 skips the
                // resize.
                view.getLayoutParams().height = (screenSize.x * height) / width;
                view.getLayoutParams().width = screenSize.x;
                view.requestLayout();
            }
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Listeners are set again on every bind because holders are recycled. Each click reads the
        // drawable shown at tap time, which may still be the placeholder or the error image.
        holder.imageRight.setOnClickListener(v -> listener.onItemClick(holder.imageRight.getDrawable()));
        holder.imageLeft.setOnClickListener(v -> listener.onItemClick(holder.imageLeft.getDrawable()));
        // A previous row may have hidden the spinners or the right view, so all three are reset
        // here. The listeners hide them again as the loads finish.
        holder.progressLeft.setVisibility(View.VISIBLE);
        holder.progressRight.setVisibility(View.VISIBLE);
        holder.imageRight.setVisibility(View.VISIBLE);

        RequestBuilder<Drawable> thumbnail = Glide.with(context)
                .load(items.get(position))
                .placeholder(R.color.white);

        RequestBuilder<Drawable> full = thumbnail.error(R.drawable.error_loading)
                .transform(leftHalf);
        // Only the left request starts here. The listener keeps this bind's position and starts
        // the right request after the left succeeds.
        full.addListener(new LeftImageListener(this, holder, position));
        full.into(holder.imageLeft);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_anonncement, parent, false));
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
