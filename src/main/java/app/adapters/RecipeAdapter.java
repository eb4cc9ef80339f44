/*
 * Binds log entries to recipe rows showing a title and a Glide-loaded image, with a spinner while
 * the image loads. The list comes from the constructor and can be swapped with setItems. getView
 * reuses rows through a holder kept in the view tag and calls loadImage on every bind. That call
 * either starts a request into the row's image view or clears it, so recycled rows drop the
 * previous recipe's state.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import app.model.LogEntry;

import java.util.ArrayList;

import ua.midalor.android.R;

/**
 * Lists recipe previews, each with its title and image.
 */
public class RecipeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference; a null list gives zero rows.
     */
    private ArrayList<LogEntry> recipes;

    public RecipeAdapter(Context context, ArrayList<LogEntry> recipes) {
        this.context = context;
        this.recipes = recipes;
    }

    /**
     * While a load runs, the spinner shows and the image is invisible but keeps its layout space.
     * Either listener callback hides the spinner and shows the image again. Returning false leaves
     * Glide to put the loaded drawable into the view, or error_loading if the load fails. The
     * image keeps its layout size.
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
                            return false;
                        }
                    })
                    .into(image);
        } else {
            // A null or empty URL clears the image, so a recycled row drops the previous recipe's
            // picture; a load still pending for that recipe is cancelled, with its spinner.
            Glide.with(context).clear(image);
            progressBar.setVisibility(View.GONE);
            image.setImageResource(0);
        }
    }

    /**
     * Only swaps the reference and sends no change notification.
     */
    public void setItems(ArrayList<LogEntry> items) {
        this.recipes = items;
    }

    @Override
    public int getCount() {
        return recipes != null ? recipes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return recipes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final LogEntry recipe = recipes.get(position);

        RecipeViewHolder holder;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_recipes_list, parent, false);

            holder = new RecipeViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_recipes_img);
            holder.title = (TextView) convertView.findViewById(R.id.item_recipes_title);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_recipes_pr_loading);

            convertView.setTag(holder);
        } else {
            holder = (RecipeViewHolder) convertView.getTag();
        }

        if (recipes != null && !recipes.isEmpty()) {

            // Title and image are both rewritten on every bind, so a recycled row shows this
            // recipe only.
            holder.title.setText(recipe.getTitle());
            // An empty image URL shows no image.
            loadImage(recipe.getImageUrl(), holder.image, holder.progressBar);
        }

        return convertView;
    }

    private static class RecipeViewHolder {
        ImageView image;
        TextView title;
        ProgressBar progressBar;
    }
}
