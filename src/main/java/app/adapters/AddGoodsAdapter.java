/*
 * Feeds a ListView one row per CartItem, showing its title, and keeps each inflated row's TextView
 * in a holder so the lookup runs once per inflated view. The list is held by reference and can be
 * swapped with setItems. setItems does not notify the list view, so the caller must refresh it
 * after a swap.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.CartItem;
import ua.midalor.android.R;

/**
 * List adapter that shows each cart item's title as a single line.
 */
public class AddGoodsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CartItem> items;

    public AddGoodsAdapter(Context context, ArrayList<CartItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView draws no rows and does not call getView.
        return items != null ? items.size() : 0;
    }

    @Override
    public CartItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        CartItem item = items.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with attachToRoot false gives the row its layout params from the
            // ListView without adding it there.
            convertView = inflater.inflate(R.layout.item_add_goods_list, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView
                    .findViewById(R.id.add_goods_tv_title);
            // The holder travels in the view's tag, so a recycled convertView reuses the cached
            // TextView instead of searching again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (items != null && !items.isEmpty()) {
            holder.title.setText(item.getTitle());
        }
        return convertView;
    }

    public void setItems(ArrayList<CartItem> items) {
        this.items = items;
    }

    private static class ViewHolder {

        TextView title;
    }
}
