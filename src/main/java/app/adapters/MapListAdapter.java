/*
 * Turns a list of bookmarks into rows whose only text is the bookmark's address. getView inflates
 * a row once, keeps its address view in a holder stored as the tag, and rewrites the text on each
 * bind so recycled rows show the current bookmark.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.Bookmark;

import java.util.ArrayList;

import ua.midalor.android.R;

/**
 * Shows each shop's address in a single-line row. The list stays empty until setItems is called.
 */
public class MapListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Bookmark> items;

    public MapListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the reference and sends no change notification, so a visible list redraws only
     * after one is sent elsewhere.
     */
    public void setItems(ArrayList<Bookmark> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list, as before setItems is called, counts as zero rows.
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

        final Bookmark item = items.get(position);

        MapViewHolder holder;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_map_list, parent, false);

            holder = new MapViewHolder();
            holder.address = (TextView) convertView.findViewById(R.id.map_tv_address);

            convertView.setTag(holder);
        } else {
            holder = (MapViewHolder) convertView.getTag();
        }

        if (items != null && !items.isEmpty()) {
            holder.address.setText(item.getAddress());
        }

        return convertView;
    }

    private static class MapViewHolder {
        TextView address;
    }
}
