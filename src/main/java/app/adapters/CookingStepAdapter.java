/*
 * Shows cooking steps as a numbered list, one row per string in the list given to the constructor.
 * getView labels each row with its one-based position and reuses inflated rows through a holder
 * kept in the view tag.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ua.midalor.android.R;

public class CookingStepAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, not copied; a null list gives zero rows.
     */
    private ArrayList<String> steps;

    public CookingStepAdapter(Context context, ArrayList<String> steps) {
        this.context = context;
        this.steps = steps;
    }

    @Override
    public int getCount() {
        return steps != null ? steps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return steps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final String item = steps.get(position);
        // Numbering starts at one: position 0 shows "1", and position 4 shows "5".
        final String count = String.valueOf(position + 1);

        CookingStepViewHolder holder;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_recipes_detail_cooking, parent, false);

            holder = new CookingStepViewHolder();
            holder.count = (TextView) convertView.findViewById(R.id.recipes_detail_cooking_tv_count);
            holder.text = (TextView) convertView.findViewById(R.id.recipes_detail_cooking_tv_text);

            convertView.setTag(holder);
        } else {
            holder = (CookingStepViewHolder) convertView.getTag();
        }

        // Both texts are set on every bind, so a recycled row never keeps another step's number or
        // text.
        holder.count.setText(count);
        holder.text.setText(item);

        return convertView;
    }

    private static class CookingStepViewHolder {
        TextView  count;
        TextView  text;
    }
}
