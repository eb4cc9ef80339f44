/*
 * Renders rows from maps keyed "size", "name" and "image". getView is overridden to fill
 * item_left_driver views itself instead of using the SimpleAdapter from/to binding. The size label
 * shows the number unless it is -1, and the image value is used as a drawable resource id.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import ua.midalor.android.R;

public class DriverListAdapter extends SimpleAdapter {

    private ArrayList<HashMap<String,Object>> items;
    private Context context;

    public DriverListAdapter(Context context, ArrayList<HashMap<String,Object>> items, int resource, String[] from, int[] to) {
        super(context, items, resource, from, to);
        this.items = items;
        this.context = context;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled rows skip inflation. Each view is set on every call, so no value from an
        // earlier row remains.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_left_driver, parent, false);
        }

        TextView sizeView = (TextView)convertView.findViewById(R.id.item_left_driver_tv_size);
        // The value is read through toString and parsed, so it may be stored as an Integer or as
        // numeric text. A missing key throws NullPointerException, and non-numeric text throws
        // NumberFormatException.
        int size = Integer.valueOf(items.get(position).get("size").toString());

        if (size != -1) {
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(""+size);
        } else {
            // INVISIBLE, unlike GONE, keeps the label's space in the row layout.
            sizeView.setVisibility(View.INVISIBLE);
        }
        ((TextView)convertView.findViewById(R.id.item_left_driver_tv_name)).setText(items.get(position)
                .get("name").toString());
        ((ImageView)convertView.findViewById(R.id.item_left_driver_iv_icon)).setImageResource(Integer.valueOf
                (items.get(position).get("image").toString()));
        return convertView;
    }
}
