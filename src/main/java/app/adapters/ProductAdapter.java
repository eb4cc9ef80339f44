/*
 * Lists cart items as rows with a title, a trade mark line and a quantity. getView reuses rows
 * through a holder kept in the view tag. On every bind it writes each field or clears it, so
 * nothing carries over from a recycled row.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.CartItem;

import java.util.ArrayList;

import ua.midalor.android.R;

public class ProductAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CartItem> products;

    public ProductAdapter(Context context, ArrayList<CartItem> products) {
        this.context = context;
        this.products = products;
    }

    /**
     * Narrows the return type to CartItem, which the override allows, so callers get an item
     * without a cast.
     */
    @Override
    public CartItem getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return products != null ? products.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CartItem item = products.get(position);

        ProductViewHolder holder;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_recipes_detail_product_list, parent, false);

            holder = new ProductViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.recipes_detail_product_list_title);
            holder.tradeMark = (TextView) convertView.findViewById(R.id.recipes_detail_product_list_tm);
            holder.portion = (TextView) convertView.findViewById(R.id.recipes_detail_product_list_portion);

            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        if (item != null) {
            // Each text is cleared when its value is missing, because rows are recycled.
            if (item.getTitle() != null) {
                holder.title.setText(item.getTitle());
            } else {
                holder.title.setText("");
            }
            // A product id of 0 hides the trade mark row. Visibility is set in both branches
            // because rows are recycled.
            if (item.getProductId() == 0) {
                holder.tradeMark.setVisibility(View.GONE);
            } else {
                holder.tradeMark.setVisibility(View.VISIBLE);
                // The trade mark text needs both the nested product and its title; if either is
                // null, the line stays visible but empty.
                if (item.getProduct() != null && item.getProduct().getTmTitle() != null) {
                    holder.tradeMark.setText(item.getProduct().getTmTitle());
                } else {
                    holder.tradeMark.setText("");
                }
            }
            if (item.getQuantity() != null) {
                holder.portion.setText(item.getQuantity());
            } else {
                holder.portion.setText("");
            }
        }

        return convertView;
    }

    private static class ProductViewHolder {
        TextView title;
        TextView tradeMark;
        TextView portion;
    }
}
