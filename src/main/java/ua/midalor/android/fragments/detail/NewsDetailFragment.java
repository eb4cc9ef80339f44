/*
 * Displays one news item passed as a Parcelable News: its title in a TextView, its HTML text in a
 * WebView, and its image loaded behind a progress spinner. newInstance stores the item in the
 * arguments bundle, onCreate restores it, and onCreateView binds title and body and keeps the
 * image view and spinner in fields. The image is loaded from onResume rather than onCreateView, so
 * it starts after the views exist and runs again on every resume.
 */
package ua.midalor.android.fragments.detail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.model.News;

import ua.midalor.android.R;

public class NewsDetailFragment extends Fragment {

    private News mNewsData;
    private ImageView mImgNews;
    private ProgressBar mPbLoading;

    /**
     * Public and argument-free so the fragment framework can recreate the fragment; the news item
     * travels through the arguments bundle.
     */
    public NewsDetailFragment() {}

    public static NewsDetailFragment newInstance(News news) {
        NewsDetailFragment newsDetailFragment = new NewsDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable("NewsDetailFragment.NEWS_DATA", news);
        
        newsDetailFragment.setArguments(args);
        
        return newsDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mNewsData = getArguments().getParcelable("NewsDetailFragment.NEWS_DATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);

        ScrollView svNewsDetail = view.findViewById(R.id.news_detail_sv);
        TextView tvTitle = view.findViewById(R.id.news_detail_tv_title);
        mImgNews = view.findViewById(R.id.news_detail_img);
        mImgNews.setAdjustViewBounds(true);
        WebView wvTextDescription = view.findViewById(R.id.news_detail_tv_text_description);
        wvTextDescription.setOverScrollMode(WebView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        mPbLoading = view.findViewById(R.id.news_detail_pb_loading);

        if (mNewsData != null) {
            tvTitle.setText(mNewsData.getTitle());

            String html = mNewsData.getText();
            // The HTML is loaded with a fixed site address as its base URL, so relative links and
            // image paths in the text resolve against that host. The last argument is the history
            // URL.
            wvTextDescription.loadDataWithBaseURL("https://www.shop.example", html, "text/html", "utf-8",
                    "https://www.shop.example");
            svNewsDetail.setScrollContainer(false);
        }

        return view;
    }

    /**
     * Hides the image with INVISIBLE, keeping its layout space, while the spinner shows, then
     * reveals it whether the load succeeds or fails. Returning false leaves Glide to set the
     * result on the view. A null or empty url leaves both views unchanged.
     */
    private void showImage(String url) {
        if (url != null && !url.isEmpty()) {
            mPbLoading.setVisibility(View.VISIBLE);
            mImgNews.setVisibility(View.INVISIBLE);
            RequestBuilder<Drawable> request = Glide.with(this)
                    .load(url);

            request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                    mPbLoading.setVisibility(View.GONE);
                    mImgNews.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                    mPbLoading.setVisibility(View.GONE);
                    mImgNews.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            request.into(mImgNews);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreate having set mNewsData and on onCreateView having set mImgNews and
        // mPbLoading, and the lifecycle runs both before onResume.
        showImage(mNewsData.getImageUrl());
    }
}
