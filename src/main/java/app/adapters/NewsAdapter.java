/*
 * Binds news entries to rows that show a title, a reformatted date and a remotely loaded image
 * with a loading spinner. Entries come from the second constructor or from setItems. getView fills
 * a new or recycled row and hands the image URL to loadImage. Its Glide listener hides the spinner
 * when the request ends and, on API 18 and below, resizes the image to the screen width, using the
 * display size that initScreenSize captured at construction.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.model.News;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ua.midalor.android.R;

public class NewsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<News> items;
    /**
     * Display size in pixels, set only on API 18 and below when a window manager is available;
     * otherwise it stays null, and resizeImage returns without change.
     */
    private Point screenSize;

    public NewsAdapter(Context context) {
        this.context = context;
        initScreenSize(context);
    }

    public NewsAdapter(Context context, ArrayList<News> items) {
        this.context = context;
        this.items = items;
        initScreenSize(context);
    }

    // On old devices the image is scaled to the screen width, keeping its aspect ratio
    private void resizeImage(ImageView image, int height, int width) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if(screenSize == null) {
                return;
            }
            // Example: a 1080 px wide screen and an image 400 px wide and 300 px high give height
            // 1080 * 300 / 400 = 810 and width 1080. Multiplying before dividing keeps int
            // division from flattening the ratio.
            image.getLayoutParams().height = screenSize.x * height / width;
            image.getLayoutParams().width = screenSize.x;
            image.requestLayout();
        }
    }

    /**
     * Turns text of the form yyyy-MM-dd HH:mm:ss into dd.MM.yyyy, dropping the time and putting
     * the day first. Text that does not parse is returned as it came, after its stack trace is
     * printed.
     */
    private String formatDate(String date) {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date parsed = sourceFormat.parse(date);

            SimpleDateFormat destFormat = new SimpleDateFormat("dd.MM.yyyy");
            return destFormat.format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    private void initScreenSize(Context context) {
        // The size is read only on the same old versions that resizeImage acts on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            if (manager != null) {
                screenSize = new Point();
                manager.getDefaultDisplay().getSize(screenSize);
            }
        }
    }

    /**
     * While loading, the spinner shows and the image is invisible, so the image keeps its layout
     * space. Both listener callbacks undo this, and returning false from each lets Glide place the
     * loaded or the error drawable into the view itself.
     */
    private void loadImage(String url, final ImageView image, final ProgressBar progressBar) {
        if (url != null && !url.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            image.setVisibility(View.INVISIBLE);

            RequestBuilder<Drawable> requestBuilder =
                    Glide.with(context)
                            .load(url)
                            .error(R.drawable.error_loading);

            requestBuilder
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            image.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            image.setVisibility(View.VISIBLE);
                            // The drawable's intrinsic height and width give the aspect ratio for
                            // the old-device resize.
                            resizeImage(image, resource.getIntrinsicHeight(), resource.getIntrinsicWidth());
                            return false;
                        }
                    })
                    .into(image);
        } else {
            // Resource id 0 clears the image, so a recycled row does not keep the previous item's
            // picture; a load still pending for that item is cancelled, with its spinner.
            Glide.with(context).clear(image);
            progressBar.setVisibility(View.GONE);
            image.setImageResource(0);
        }
    }

    /**
     * Only swaps the reference and sends no change notification; a null list gives zero rows.
     */
    public void setItems(ArrayList<News> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final News item = items.get(position);

        NewsViewHolder holder;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_news_list, parent, false);

            holder = new NewsViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_news_img);
            holder.title = (TextView) convertView.findViewById(R.id.item_news_tv_title);
            holder.time = (TextView) convertView.findViewById(R.id.item_news_tv_time);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_news_pr_loading);

            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }

        if (items != null && !items.isEmpty()) {

            holder.title.setText(item.getTitle());
            holder.time.setText(formatDate(item.getDate()));
            // Runs on every bind, so a recycled row's image view either gets a new request, which
            // in Glide replaces any earlier one for that view, or is cleared.
            loadImage(item.getImageUrl(), holder.image, holder.progressBar);
        }

        return convertView;
    }

    private static class NewsViewHolder {
        ImageView image;
        TextView title;
        TextView time;
        ProgressBar progressBar;
    }
}
