/*
 * Shows one promotional product passed in as a Parcelable CartItem: title, description, a price
 * split into two texts, an optional old price with discount, and a product image. getInstance
 * stores the item in the arguments bundle, onCreate reads it back into mProductData, and
 * onCreateView binds every field from it, so onCreate must run first. showImage loads the preview
 * with a spinner. Tapping the preview opens a zoomable overlay that loads the same URL, and
 * tapping the overlay closes it and resets the zoom. hasPrice decides whether the price block is
 * shown at all.
 */
package ua.midalor.android.fragments.detail;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ortiz.touchview.TouchImageView;

import ua.midalor.android.BuildConfig;
import app.model.CartItem;

import ua.midalor.android.R;

public class ActionsDetailFragment extends Fragment {
    private static final String TAG = ActionsDetailFragment.class.getSimpleName();
    /**
     * Set only in onCreate from the arguments. It stays null when no arguments were given, and
     * then onCreateView skips all binding.
     */
    private CartItem mProductData;
    private ImageView mImgActions;
    private TouchImageView mImgZoomActions;
    private ProgressBar mProgressLoading;
    private RelativeLayout mRlZoomActions;

    /**
     * Kept public and argument-free because the Android fragment framework recreates fragments
     * through this constructor; the data travels through the bundle that getInstance builds.
     */
    public ActionsDetailFragment(){}

    /**
     * The whole CartItem goes into the arguments bundle, which the framework keeps across fragment
     * recreation, so onCreate can restore it without this factory being called again.
     */
    public static ActionsDetailFragment getInstance(CartItem item){
        ActionsDetailFragment actionsDetailFragment = new ActionsDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable("ActionsDetailFragment.IMAGE_URL", item);
        actionsDetailFragment.setArguments(args);

        return actionsDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mProductData = getArguments().getParcelable("ActionsDetailFragment.IMAGE_URL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_actions_detail, container, false);

        mImgActions = view.findViewById(R.id.actions_detail_img);
        mImgZoomActions = view.findViewById(R.id.actions_detail_img_zoom);
        mRlZoomActions = view.findViewById(R.id.actions_detail_rl_zoom);

        final TextView tvTitle = view.findViewById(R.id.actions_detail_tv_title);
        final TextView tvDescription = view.findViewById(R.id.actions_detail_tv_description);
        final TextView tvDiscount = view.findViewById(R.id.actions_detail_discount);
        final TextView tvPriceCop = view.findViewById(R.id.actions_detail_tv_price_cop);
        final TextView tvPriceOld = view.findViewById(R.id.actions_detail_tv_price_old);
        final LinearLayout mLinearLayoutDiscount = view.findViewById(R.id.actions_detail_ll_discount);
        final TextView tvPriceGrn = view.findViewById(R.id.actions_detail_tv_price_grn);
        // ORs the strike-through flag into the existing paint flags so the other text rendering
        // flags are kept.
        tvPriceOld.setPaintFlags(tvPriceOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        mProgressLoading = view.findViewById(R.id.actions_detail_pb);
        final ProgressBar zoomProgressBar = view.findViewById(R.id.actions_zoom_progress);
        final LinearLayout actionLayout = view.findViewById(R.id.actions_detail_ll_action);

        // Each tap shows the overlay and starts a fresh Glide load of the product image into the
        // zoom view, with a white placeholder while it loads and the error drawable if it fails.
        // The request is bound to this fragment's lifecycle.
        mImgActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRlZoomActions.setVisibility(View.VISIBLE);
                RequestBuilder<Drawable> request = Glide.with(ActionsDetailFragment.this)
                        .load(mProductData.getProduct().getImageUrl())
                        .placeholder(R.color.white)
                        .error(R.drawable.error_loading);

                request.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                        zoomProgressBar.setVisibility(View.GONE);
                        // Left enabled, so a tap still closes the overlay.
                        mImgZoomActions.setEnabled(true);
                        mImgZoomActions.setVisibility(View.VISIBLE);
                        // Returning false lets Glide go on to put the error drawable into the zoom
                        // view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        zoomProgressBar.setVisibility(View.GONE);
                        mImgZoomActions.setVisibility(View.VISIBLE);
                        mImgZoomActions.setEnabled(true);
                        return false;
                    }
                });
                request.into(mImgZoomActions);
            }
        });

        // Resetting zoom to 1 on close makes the next opening start unzoomed rather than at the
        // previous scale.
        mImgZoomActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRlZoomActions.setVisibility(View.GONE);
                mImgZoomActions.setZoom(1);
            }
        });

        if (mProductData != null && mProductData.getProduct() != null) {
            if (mProductData.getProduct().getTitle() != null) {
                tvTitle.setText(mProductData.getProduct().getTitle());
            }

            if (mProductData.getProduct().getDescription() != null) {
                tvDescription.setText(mProductData.getProduct().getDescription());
            }

            // getPrice is checked for null first because hasPrice dereferences it. When either
            // test fails, the whole action layout is removed with GONE.
            if (mProductData.getProduct().getPrice() != null && hasPrice()) {
                tvPriceGrn.setText(mProductData.getProduct().getPriceGrn());
                tvPriceCop.setText(mProductData.getProduct().getPriceCop());
            } else {
                actionLayout.setVisibility(View.GONE);
            }

            if (mProductData.getProduct().getImageUrl() != null) {
                showImage(mProductData.getProduct().getImageUrl(), mImgActions, mProgressLoading);
            }

            // An old price such as "120.50" shows the struck-through old price and the discount,
            // while null or "0.0" in any letter case blanks both texts. INVISIBLE keeps the
            // discount block's space, so the surrounding layout does not shift.
            if (mProductData.getProduct().getOldPrice() != null && !mProductData.getProduct().getOldPrice().equalsIgnoreCase("0.0")) {
                tvPriceOld.setText(mProductData.getProduct().getOldPrice());
                tvDiscount.setText(mProductData.getProduct().getDiscount());
                mLinearLayoutDiscount.setVisibility(View.VISIBLE);
            } else {
                tvPriceOld.setText("");
                tvDiscount.setText("");
                mLinearLayoutDiscount.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    /**
     * Hides the target with INVISIBLE, keeping its space, while the spinner shows, and reveals it
     * on success or failure. A null or empty url does nothing and leaves the spinner and image as
     * they were.
     */
    private void showImage(String url, final ImageView imageView, final ProgressBar progressBar) {
        if (url != null && !url.isEmpty()) {
            // The URL is logged only in debug builds.
            if (BuildConfig.DEBUG) Log.d(TAG, url);

            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);

            RequestBuilder<Drawable> request = Glide.with(this)
                    .load(url)
                    .error(R.drawable.error_loading);

            request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                    progressBar.setVisibility(View.GONE);
                    // A failed preview is disabled, and a disabled view does not fire its click
                    // listener, so tapping the error image does not open the zoom overlay.
                    imageView.setEnabled(false);
                    imageView.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    // Enabled on success so that a tap on the preview opens the zoom overlay.
                    imageView.setEnabled(true);
                    return false;
                }
            });
            request.into(imageView);
        }
    }

    /**
     * Treats the price as valid unless it parses to zero. A comma is turned into a dot first, so
     * "12,50" parses to 12.5 and gives true, and "0,00" gives 0.0 and false. Text that cannot be
     * parsed, such as "abc", leaves price at 0.0 and also gives false.
     */
    private boolean hasPrice() {
        boolean priceIsValid = true;
        String strPrice = mProductData.getProduct().getPrice().replace(',', '.');
        double price = 0.0;

        try {
            price = Double.parseDouble(strPrice);
        } catch (NumberFormatException ignored) {
        }

        if (price == 0d) {
            priceIsValid = false;
        }

        return priceIsValid;
    }
}
