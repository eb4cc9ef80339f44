/*
 * Lists products with their prices. Each row shows title, description, an optional struck-through
 * old price with a discount badge, a price split into two parts and a product image loaded by
 * Glide behind a spinner. Tapping a row's image uses loadImage to fill the zoom overlay passed to
 * the constructor, then reports the tap as an item click on the parent ListView. The zoom image,
 * its layout and its spinner come from the caller and are shared by all rows, so the overlay shows
 * the most recently tapped image.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ortiz.touchview.TouchImageView;

import java.util.ArrayList;

import app.model.CartItem;
import ua.midalor.android.R;

public class GoodsActionsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CartItem> items;
    /**
     * Zoom overlay views from the host screen. Each image tap makes the layout and the spinner
     * visible and loads the tapped product's image into zoomImage.
     */
    private TouchImageView zoomImage;
    private RelativeLayout zoomLayout;
    private ProgressBar zoomProgress;

    public GoodsActionsAdapter(Context context, ArrayList<CartItem> items, TouchImageView zoomImage, RelativeLayout zoomLayout, ProgressBar zoomProgress) {
        this.context = context;
        this.items = items;
        this.zoomLayout = zoomLayout;
        this.zoomImage = zoomImage;
        this.zoomProgress = zoomProgress;
        context.getResources().getColor(R.color.red_background);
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ActionViewHolder holder;
        CartItem item = items.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_goods_actions_list, parent, false);
            holder = new ActionViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.actions_detail_img);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.actions_detail_pb);
            holder.title = (TextView) convertView
                    .findViewById(R.id.actions_detail_tv_title);
            holder.description = (TextView) convertView
                    .findViewById(R.id.actions_detail_tv_description);

            holder.priceGrn = (TextView) convertView
                    .findViewById(R.id.actions_detail_tv_price_grn);
            holder.discount = convertView.findViewById(R.id.actions_detail_discount);
            holder.priceCop = (TextView) convertView.findViewById(R.id.actions_detail_tv_price_cop);
            holder.priceOld = (TextView) convertView.findViewById(R.id.actions_detail_tv_price_old);
            // Strike-through is added once, at inflation, because this TextView only ever shows
            // the old price.
            holder.priceOld.setPaintFlags(holder.priceOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            holder.discountLayout = (LinearLayout) convertView.findViewById(R.id.actions_detail_ll_discount);
            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.rl_main);
            holder.actionLayout = (LinearLayout) convertView.findViewById(R.id.actions_detail_ll_action);
            convertView.setTag(holder);
        } else {
            holder = (ActionViewHolder) convertView.getTag();
        }

        // A null item leaves the recycled row's previous content and click listener as they were.
        if (item != null) {

            holder.title.setText(item.getProduct().getTitle());
            holder.description.setText(item.getProduct().getDescription());

            // A null old price, or "0.0" in any letter case, counts as no old price, and the old
            // price and discount are cleared. GONE collapses the old price view, while INVISIBLE
            // keeps the discount layout's space.
            if (item.getProduct().getOldPrice() == null || item.getProduct().getOldPrice().equalsIgnoreCase("0.0")) {
                holder.priceOld.setText("");
                holder.priceOld.setVisibility(View.GONE);
                holder.discount.setText("");
                holder.discountLayout.setVisibility(View.INVISIBLE);

            } else {
                holder.priceOld.setVisibility(View.VISIBLE);
                holder.priceOld.setText(item.getProduct().getOldPrice());
                holder.discount.setText(item.getProduct().getDiscount());
                holder.discountLayout.setVisibility(View.VISIBLE);
            }

            // Rows without a non-zero price hide the price block but keep its space, and the price
            // texts keep whatever the recycled row last showed.
            if (hasPrice(item)) {
                holder.actionLayout.setVisibility(View.VISIBLE);
                holder.priceGrn.setText(item.getProduct().getPriceGrn());
                holder.priceCop.setText(item.getProduct().getPriceCop());
            } else {
                holder.actionLayout.setVisibility(View.INVISIBLE);
            }

            // Drops the drawable left by the previous item bound to this recycled view before the
            // new load or error image.
            holder.image.setImageResource(0);

            loadImage(item.getProduct().getImage(), holder.image, holder.progress);

            // Copied to a local so the click listener can pass this row's layout to
            // performItemClick.
            RelativeLayout mainLayout = holder.mainLayout;
            // parent is cast to ListView, so the adapter must be attached to a ListView.
            // performItemClick passes the tap to its item click listener, with position used as
            // both position and id.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zoomImage.setImageResource(0);
                    zoomImage.setVisibility(View.INVISIBLE);
                    zoomLayout.setVisibility(View.VISIBLE);
                    zoomProgress.setVisibility(View.VISIBLE);
                    // The item is read again at tap time by position, so the list must still hold
                    // that index when the image is tapped.
                    loadImage(items.get(position).getProduct().getImage(), zoomImage, zoomProgress);
                    ((ListView) parent).performItemClick(mainLayout, position, position);
                }
            });
        }
        return convertView;
    }

    /**
     * Accepts a comma or a dot as the decimal separator, e.g. "12,50" becomes 12.5. Unparseable
     * text or no price at all counts as 0, so the row is treated as having no price.
     */
    private boolean hasPrice(CartItem item) {

        // For example, "0,00" becomes "0.00", which parses to 0.0, so the method returns false.
        String price = String.valueOf(item.getProduct().getPrice()).replace(',', '.');
        double hrn = 0;
        try {
            hrn = Double.parseDouble(price);
        } catch (NumberFormatException ignore) {
        }
        return hrn != 0;
    }

    /**
     * A null or empty URL shows error_loading directly, without the spinner, and makes no request.
     * Otherwise the image stays hidden behind the spinner until the listener fires.
     */
    private void loadImage(String url, final ImageView image, final ProgressBar progress) {

        if (url != null && !url.isEmpty()) {
            progress.setVisibility(View.VISIBLE);
            image.setVisibility(View.INVISIBLE);

            RequestBuilder<Drawable> thumbnail = Glide.with(context)
                    .load(url)
                    .placeholder(R.color.white);

            RequestBuilder<Drawable> request = thumbnail.error(R.drawable.error_loading);
            // Both callbacks return false, so Glide still places the loaded image or the error
            // drawable into the view itself.
            request.listener(new RequestListener<Drawable>() {

                @Override
                public boolean onResourceReady(Drawable resource,
                                               Object model,
                                               Target<Drawable> target,
                                               DataSource dataSource,
                                               boolean isFirstResource) {
                    progress.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    // Re-enabled on success because a recycled view may have been disabled by an
                    // earlier failed load.
                    image.setEnabled(true);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model,
                                            Target<Drawable> target,
                                            boolean isFirstResource) {
                    progress.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    // A disabled view gets no clicks, so a failed image cannot open the zoom
                    // overlay. The zoom view itself stays enabled, so a tap still closes it.
                    image.setEnabled(image == zoomImage);
                    return false;
                }
            });
            request.into(image);
        } else {
            // A load still pending for the view's previous image is cancelled, so it cannot
            // replace this one later.
            Glide.with(context).clear(image);
            progress.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.error_loading);
        }

    }

    /**
     * Swaps the list reference without notifying, so the caller must refresh the ListView.
     */
    public void setItems(ArrayList<CartItem> items) {
        this.items = items;
    }

    /**
     * Caches the row's views once per inflation. It is reached through the row view's tag.
     */
    private static class ActionViewHolder {
        ImageView image;
        ProgressBar progress;
        TextView title;
        TextView description;
        TextView priceGrn; //price
        TextView priceCop;
        TextView discount;
        TextView priceOld;
        LinearLayout discountLayout;
        RelativeLayout mainLayout;
        LinearLayout actionLayout;
    }
}
