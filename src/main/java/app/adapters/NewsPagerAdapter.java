/*
 * Serves one page per news entry, each a new detail fragment for that entry; as a state pager
 * adapter it keeps only the saved state of pages it destroys.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.model.News;

import java.util.ArrayList;

import ua.midalor.android.fragments.detail.NewsDetailFragment;

public class NewsPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<News> newsList;

    public NewsPagerAdapter(FragmentManager fm, ArrayList<News> newsList) {
        super(fm);
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return NewsDetailFragment.newInstance(newsList.get(position));
    }
}
