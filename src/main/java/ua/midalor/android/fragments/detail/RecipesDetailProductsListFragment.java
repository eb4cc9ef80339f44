/*
 * Shows the product list of one recipe, held in an OrderSummary passed through the fragment
 * arguments, and lets the user save any product to that recipe's shopping list on disk.
 * getInstance stores the summary under a fixed key. onCreate reads it back and takes the analytics
 * logger. onCreateView binds the products to a ProductAdapter. Tapping a row passes that CartItem
 * to showAddGoods, which opens a full-screen popup filled by showImage. The popup's add button
 * logs an event and puts the item's JSON at the front of the array in the recipe's "products"
 * file.
 */
package ua.midalor.android.fragments.detail;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.adapters.ProductAdapter;
import app.model.CartItem;
import app.model.OrderSummary;
import app.data.remote.FileUtils;
import ua.midalor.android.R;
import ua.midalor.android.app.AnalyticsProvider;
import ua.midalor.android.app.analytics.AnalyticsLogger;

import java.io.File;
import java.io.IOException;

public class RecipesDetailProductsListFragment extends Fragment {

    private OrderSummary mDetailData;
    private ProductAdapter mAdapter;
    private AnalyticsLogger analyticsLogger;

    /**
     * Builds the fragment with the summary as a Parcelable argument; onCreate reads it with the
     * same key string, so both must stay in step.
     */
    public static RecipesDetailProductsListFragment getInstance(OrderSummary data) {
        Bundle args = new Bundle();
        args.putParcelable("RecipesDetailProductsListFragment.DATA", data);

        RecipesDetailProductsListFragment fragment = new RecipesDetailProductsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates and shows a focusable popup for one product; only the add button writes to storage,
     * while the close button just dismisses the popup.
     */
    private void showAddGoods(final CartItem data) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View view =
                layoutInflater.inflate(R.layout.popup_add_product, (ViewGroup) getActivity().findViewById(R.id.popup_add_product));

        final PopupWindow popupAddProduct = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        Button btnClose = (Button) view.findViewById(R.id.popup_add_product_btn_close);
        ImageButton imgBtnAdd = (ImageButton) view.findViewById(R.id.popup_add_product_imgbtn_add);
        ImageView imgProduct = (ImageView) view.findViewById(R.id.popup_add_product_img);
        TextView tvTitle = (TextView) view.findViewById(R.id.popup_add_product_tv_title);
        TextView tvTm = (TextView) view.findViewById(R.id.popup_add_product_tv_tm);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.popup_add_product_pb_loading);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAddProduct.dismiss();
            }
        });
        imgBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the logger set in onCreate, so this click depends on onCreate having run
                // first.
                analyticsLogger.logEvent("Просмотр рецепта", "Добавление товара в список покупок", data.getTitle());

                // The "shoppings" folder sits in FileUtils' storage directory for the activity,
                // and each add call creates it if it is missing.
                File root = new File(FileUtils.getStorageDir(getActivity()), "shoppings");
                if (!root.exists()) {
                    root.mkdir();
                }
                // Each recipe gets its own folder, named by its title, under "shoppings", holding
                // a single "products" file.
                File mListFile = new File(root, mDetailData.getTitle());
                if (!mListFile.exists()) {
                    mListFile.mkdir();
                }

                File mProductsFile = new File(mListFile, "products");
                if (!mProductsFile.exists()) {
                    try {
                        mProductsFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                // Reads the whole stored array as a string; the new item is joined to this text
                // without parsing it as JSON.
                String products = FileUtils.readFile(mProductsFile);

                // Prepend the new product to the stored JSON array, or start a new array
                if (products.length() < 10) {
                    products = "[" + data.getJson() + "]";
                } else {
                    // Drops the stored array's leading "[" so the new json goes first, e.g.
                    // "[{a}]" becomes "[{new},{a}]".
                    products = "[" + data.getJson() + "," + products.substring(1);
                }

                // Overwrites the file with the full rebuilt array.
                FileUtils.writeFile(mProductsFile, products);
                popupAddProduct.dismiss();
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.message_successfully_add_ingredient), Toast.LENGTH_SHORT).show();
            }
        });
        // Fills the popup from the item: the image loads only when a product is attached, and the
        // description line is hidden when it is null or empty.
        if (data != null) {
            if (data.getProduct() != null) {
                showImage(data.getProduct().getImageUrl(), imgProduct, progressBar);
            }
            tvTitle.setText(data.getTitle());
            if (data.getProduct() != null && data.getProduct().getDescription() != null && !data.getProduct().getDescription().isEmpty()) {
                tvTm.setText(data.getProduct().getDescription());
            } else {
                tvTm.setVisibility(View.GONE);
            }
        }
        popupAddProduct.setBackgroundDrawable(new BitmapDrawable());
        // The popup is anchored to the bottom of the window, with no offset.
        popupAddProduct.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Loads the image at url into imageView and shows progressBar while it loads; with a null or
     * empty url the image view is collapsed and no request starts.
     */
    private void showImage(String url, final ImageView imageView, final ProgressBar progressBar) {
        if (url == null || url.isEmpty()) {
            imageView.setVisibility(View.GONE);
            return;
        }
        // INVISIBLE keeps the image's space in the layout while the spinner shows, so the popup
        // does not change size when the image arrives.
        imageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        RequestBuilder<Drawable> request = Glide
                .with(this)
                .load(url);
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                imageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Both callbacks return false, so Glide still handles the result on the target
                // itself; the listener only swaps the spinner for the image view.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                imageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                return false;
            }
        });
        request.into(imageView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing argument closes the host activity, but the logger is still set below, and
        // mDetailData stays null.
        if (getArguments().getParcelable("RecipesDetailProductsListFragment.DATA") != null) {
            mDetailData = getArguments().getParcelable("RecipesDetailProductsListFragment.DATA");
        } else {
            getActivity().finish();
        }
        analyticsLogger = AnalyticsProvider.getInstance().getLogger();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recipes_detail_products_list, container, false);

        ListView lv = (ListView) rootView.findViewById(R.id.recipes_products_list_lv);
        // Without a summary or its product list the activity is closed. The click listener is
        // still attached, but mAdapter stays null.
        if (mDetailData != null && mDetailData.getProducts() != null) {
            mAdapter = new ProductAdapter(getActivity(), mDetailData.getProducts());
            lv.setAdapter(mAdapter);
        } else {
            getActivity().finish();
        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the recipe's products in the order they were passed to the
                // adapter.
                CartItem item = mAdapter.getItem(position);
                // Opens the add popup for the tapped product.
                showAddGoods(item);
            }
        });
        return rootView;
    }
}
