/*
 * Supplies six fixed category badges to a list view, each row showing a label and an icon. The
 * constructor builds the badges once, taking labels by position from a string array resource and
 * pairing each with a local drawable. getView then inflates a row or recycles one, keeps its image
 * and title views in a holder stored as the view tag, and fills them from the badge at that
 * position.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Badge;

import java.util.ArrayList;

import ua.midalor.android.R;

public class CategoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Built once in the constructor and never replaced, so getCount always returns six.
     */
    private ArrayList<Badge> categories;

    public CategoryAdapter(Context context) {
        this.context = context;
        this.categories = createCategories();
    }

    /**
     * Labels are read by position, so the string array must hold at least six entries or names[5]
     * throws ArrayIndexOutOfBoundsException. Each badge index equals its array position: index 2
     * pairs names[2] with img_sd_hoz, and index 5 pairs names[5] with img_sd_child.
     */
    private ArrayList<Badge> createCategories() {
        ArrayList<Badge> categories = new ArrayList<>();
        String[] names = context.getResources().getStringArray(R.array.seven_days_category);

        Badge all = new Badge();
        all.setIndex(0L);
        all.setLabel(names[0]);
        all.setImageRes(R.drawable.img_sd_all);
        categories.add(all);

        Badge kitchen = new Badge();
        kitchen.setIndex(1L);
        kitchen.setLabel(names[1]);
        kitchen.setImageRes(R.drawable.img_sd_kitchen);
        categories.add(kitchen);

        Badge hoz = new Badge();
        hoz.setIndex(2L);
        hoz.setLabel(names[2]);
        hoz.setImageRes(R.drawable.img_sd_hoz);
        categories.add(hoz);

        Badge season = new Badge();
        season.setIndex(3L);
        season.setLabel(names[3]);
        season.setImageRes(R.drawable.img_sd_season);
        categories.add(season);

        Badge clothing = new Badge();
        clothing.setIndex(4L);
        clothing.setLabel(names[4]);
        clothing.setImageRes(R.drawable.img_sd_clothing);
        categories.add(clothing);

        Badge child = new Badge();
        child.setIndex(5L);
        child.setLabel(names[5]);
        child.setImageRes(R.drawable.img_sd_child);
        categories.add(child);

        return categories;
    }

    @Override
    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids never tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Badge category = categories.get(position);

        CategoryViewHolder holder;

        // Child views are looked up only when a row is inflated; a recycled row reuses the holder
        // from its tag, which works because each row this adapter creates carries one.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_sevendays_category_list, parent, false);

            holder = new CategoryViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_seven_days_img);
            holder.title = (TextView) convertView.findViewById(R.id.item_seven_days_tv_title);

            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        if (categories != null && !categories.isEmpty()) {

            holder.title.setText(category.getLabel());
            holder.image.setImageResource(category.getImageRes());
        }

        return convertView;
    }

    private static class CategoryViewHolder {
        ImageView image;
        TextView title;
    }
}
