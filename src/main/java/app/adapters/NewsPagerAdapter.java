package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.m;
import androidx.fragment.app.s;

import app.model.News;

import java.util.ArrayList;

import ua.midalor.android.fragments.detail.NewsDetailFragment;

/**
 * Pages through news items, one NewsDetailFragment per item.
 */
public class NewsPagerAdapter extends s {

    ArrayList<News> newsList;

    public NewsPagerAdapter(m fm, ArrayList<News> newsList) {
        super(fm);
        this.newsList = newsList;
    }

    @Override
    public int c() {
        // A null list gives zero pages.
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public Fragment m(int position) {
        return NewsDetailFragment.newInstance(newsList.get(position));
    }
}
