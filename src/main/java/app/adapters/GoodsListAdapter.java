/*
 * Binds shopping-list CartItems to recycled ListView rows and restyles each row on every bind,
 * because views are reused. The list is null until setGoods is called, and the fragment is
 * consulted on each actions-button tap to gate and lock navigation. A row with a product shows a
 * trade-mark title and image when either is present. Its actions button appears only when the
 * product has an image and ActionAvailability reports its product id as available. Tapping the
 * button opens ActionDetailItemActivity with the item as a Parcelable extra.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.model.CartItem;
import ua.midalor.android.R;
import ua.midalor.android.activities.detail.ActionDetailItemActivity;
import ua.midalor.android.app.ActionAvailability;
import ua.midalor.android.fragments.list.GoodsListFragment;

/**
 * Shopping-list rows: item text, a label from getQuantity, done-item styling, a trade-mark block and
 * an optional button that opens the action detail screen.
 */
public class GoodsListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CartItem> goods;
    /**
     * Consulted on each actions-button tap: isClick decides whether the detail screen may start,
     * and lockClicks is called before it does.
     */
    private GoodsListFragment fragment;

    public GoodsListAdapter(Context context, GoodsListFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null list, before setGoods runs, counts as no rows.
        return goods != null ? goods.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        CartItem item = goods.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_goods_list, parent, false);
            holder = new ViewHolder();
            holder.countView = (TextView) convertView.findViewById(R.id.item_goods_list_tv_count);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.item_goods_list_layout);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_goods_list_tv_title);
            holder.actionsButton = (Button)convertView.findViewById(R.id.item_goods_list_btn_actions);
            holder.orLayout = (LinearLayout)convertView.findViewById(R.id.item_goods_list_ll_or_tm);
            holder.orView = (TextView)convertView.findViewById(R.id.item_goods_list_tv_or);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_goods_list_img_actions1);
            holder.tmTitleView = (TextView) convertView.findViewById(R.id.item_goods_list_tv_tm_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (goods != null && !goods.isEmpty()) {

            // A fresh listener is set on each bind, so the recycled button acts on the item now at
            // this position.
            holder.actionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen starts only while the fragment's isClick holds, and
                    // lockClicks is called first. context must be an Activity here and for
                    // isActionAvailable, or the casts throw ClassCastException.
                    if (fragment.isClick()) {
                        fragment.lockClicks();
                        Intent intent = new Intent(context, ActionDetailItemActivity.class);
                        // The CartItem is cast to Parcelable for the extra, so the item must
                        // implement it or the cast throws ClassCastException.
                        intent.putExtra("ActionDetailItemActivity.DATA", (Parcelable) goods.get(position));
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    }
                }
            });

            // When getQuantity is null, the label is cleared, since rows are recycled.
            if (item.getQuantity() != null) {
                holder.countView.setText(item.getQuantity());
            } else {
                holder.countView.setText("");
            }

            // A non-zero crossedOut marks the item as done: grey background, grey text, struck-through
            // title. Both branches set every style because rows are recycled. setPaintFlags(0)
            // clears every paint flag, not only strike-through.
            if (item.getCrossedOut() != 0) {
                holder.layout.setBackgroundResource(R.drawable.selector_button_gray_atb);
                holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                holder.countView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                holder.tmTitleView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                holder.orView.setTextColor(ContextCompat.getColor(context, R.color.gray));
            } else {
                holder.layout.setBackgroundResource(R.drawable.selector_button_white_atb);
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.titleView.setPaintFlags(0);
                holder.countView.setTextColor(ContextCompat.getColor(context, R.color.atb));
                holder.tmTitleView.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.orView.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            holder.titleView.setText(item.getTitle());

            if (item.getProduct() != null) {
                // The block, the "or" label and the button start visible and are hidden below as
                // the data requires. All three are reset because a recycled row may have hidden
                // them.
                holder.orLayout.setVisibility(View.VISIBLE);
                holder.orView.setVisibility(View.VISIBLE);
                holder.actionsButton.setVisibility(View.VISIBLE);

                String tmName = item.getProduct().getTmTitle();
                String imageURL = item.getProduct().getTmImage();

                // With neither a trade-mark name nor an image, the whole block, its image, its
                // title and the "or" label are hidden.
                if (TextUtils.isEmpty(tmName) && TextUtils.isEmpty(imageURL)) {
                    holder.orLayout.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.tmTitleView.setVisibility(View.GONE);
                    holder.orView.setVisibility(View.GONE);
                } else {

                    if (item.getProduct().getImage() != null && !item.getProduct().getImage().isEmpty()) {
                        holder.orLayout.setVisibility(View.VISIBLE);
                    }

                    if (!TextUtils.isEmpty(item.getProduct().getTmTitle())) {
                        holder.tmTitleView.setVisibility(View.VISIBLE);
                        holder.tmTitleView.setText(item.getProduct().getTmTitle());
                    } else {
                        holder.tmTitleView.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(item.getProduct().getTmImage())) {
                        holder.imageView.setVisibility(View.VISIBLE);
                        // The trade-mark image value is a path appended to a fixed base URL.
                        // Loading into the view replaces any earlier Glide request for this
                        // recycled ImageView.
                        Glide.with(context)
                                .load("https://www.shop.example/" + item.getProduct().getTmImage())
                                .into(holder.imageView);
                    } else {
                        holder.imageView.setVisibility(View.GONE);
                    }
                }

                // The button needs a product image and an action still available for the item's
                // product id. Otherwise the "or" label is hidden too.
                if (item.getProduct().getImage() != null && !item.getProduct().getImage().isEmpty()
                        && ActionAvailability.isActionAvailable(item.getProductId(), (Activity)context)) {
                    holder.actionsButton.setVisibility(View.VISIBLE);
                } else {
                    holder.actionsButton.setVisibility(View.GONE);
                    holder.orView.setVisibility(View.GONE);
                }

            } else {
                // Items without a product show only the count and the title, with no trade-mark
                // block and no actions button.
                holder.orLayout.setVisibility(View.GONE);
                holder.actionsButton.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Swaps the list reference without notifying, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setGoods(ArrayList<CartItem> goods) {
        this.goods = goods;
    }

    /**
     * Caches the row's views once per inflation. It is reached through the row view's tag.
     */
    private static class ViewHolder {
        TextView countView;
        TextView titleView;
        LinearLayout layout;
        Button actionsButton;
        LinearLayout orLayout;
        TextView orView;
        ImageView imageView;
        TextView tmTitleView;
    }
}
