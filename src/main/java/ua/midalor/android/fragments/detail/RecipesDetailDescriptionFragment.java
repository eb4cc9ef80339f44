/*
 * Fills a recipe description screen from a Parcelable OrderSummary restored from the arguments
 * bundle. onCreateView looks up every view, then binds the title, cooking time, difficulty stars,
 * nutrition lines and two images. When no data was restored, it finishes the host activity
 * instead. showImage serves both images: the recipe photo gets a spinner and an error drawable,
 * and the country flag gets neither. The star and nutrition helpers write into view fields set at
 * the top of onCreateView, so they only work after those lookups.
 */
package ua.midalor.android.fragments.detail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import app.model.OrderSummary;

import ua.midalor.android.R;

/**
 * Recipe summary: title, cooking minutes, difficulty stars, photo, country flag and name, and
 * nutrition lines.
 */
public class RecipesDetailDescriptionFragment extends Fragment {

    /**
     * Restored in onCreate. It is null when the arguments lack it, and then onCreateView finishes
     * the activity.
     */
    private OrderSummary mDetailData;
    private ImageView mImgRecipe, mImgRecipeStar1, mImgRecipeStar2, mImgRecipeStar3;
    private TextView mTvRecipeCalories, mTvRecipeProteins, mTvRecipeFat, mTvRecipeCarbs;
    private ProgressBar mPbLoading;

    public RecipesDetailDescriptionFragment() {}

    public static RecipesDetailDescriptionFragment getInstance(OrderSummary detailData) {
        RecipesDetailDescriptionFragment fragment = new RecipesDetailDescriptionFragment();

        Bundle args = new Bundle();
        args.putParcelable("RecipesDetailDescriptionFragment.DATA", detailData);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when no bundle was set, so the call throws and the catch
        // closes the host activity.
        try {
            mDetailData = getArguments().getParcelable("RecipesDetailDescriptionFragment.DATA");
        } catch (Exception e) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipes_detail_description, container, false);

        mImgRecipe = view.findViewById(R.id.recipe_description_img);
        mPbLoading = view.findViewById(R.id.recipe_description_pb_loading);
        TextView tvTitle = view.findViewById(R.id.recipe_description_tv_title);
        TextView tvTimeCooking = view.findViewById(R.id.recipe_description_tv_time_cooking);
        ImageView imgCountry = view.findViewById(R.id.recipe_description_img_country);
        TextView tvCountryTitle = view.findViewById(R.id.recipe_description_tv_country_title);
        mImgRecipeStar1 = view.findViewById(R.id.recipe_description_img_star_1);
        mImgRecipeStar2 = view.findViewById(R.id.recipe_description_img_star_2);
        mImgRecipeStar3 = view.findViewById(R.id.recipe_description_img_star_3);

        mTvRecipeCalories = view.findViewById(R.id.recipe_description_tv_calories);
        mTvRecipeProteins = view.findViewById(R.id.recipe_description_tv_proteins);
        mTvRecipeFat = view.findViewById(R.id.recipe_description_tv_fat);
        mTvRecipeCarbs = view.findViewById(R.id.recipe_description_tv_carbs);

        if (mDetailData != null) {
            tvTitle.setText(mDetailData.getTitle());
            tvTimeCooking.setText(getTimeCooking(mDetailData.getTimeCooking()));
            setStarDifficult(mDetailData.getDifficulty());
            showImage(mDetailData.getImageUrl(), mImgRecipe, mPbLoading, true);
            // For the flag there is no spinner and no error drawable on failure.
            showImage(mDetailData.getFlagUrl(), imgCountry, null,false);
            tvCountryTitle.setText(mDetailData.getCountry());
            setNutritionalValueFilds(mDetailData.getEnergyValues());
        } else {
            getActivity().finish();
        }

        return view;
    }

    /**
     * progressBar may be null, in which case no spinner is shown or hidden. hasErrorImage chooses
     * who handles a failed load. A null or empty url does nothing.
     */
    private void showImage(String url, final ImageView imageView, final ProgressBar progressBar, final boolean hasErrorImage) {
        if (url != null && !url.isEmpty()) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            imageView.setVisibility(View.INVISIBLE);
            // Glide.with(imageView) ties the request to the lifecycle of whatever hosts the view.
            RequestBuilder<Drawable> request = Glide.with(imageView).load(url);

            request.listener(
                    new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            imageView.setVisibility(View.VISIBLE);
                            // With hasErrorImage the listener sets the error drawable itself and
                            // returns true, which tells Glide the failure is handled so it leaves
                            // the target alone. Returning false leaves the target to Glide's own
                            // failure handling, and no error drawable is configured on this
                            // request.
                            if (hasErrorImage) {
                                imageView.setImageResource(R.drawable.error_loading);
                                return true;
                            } else {
                                return false;
                            }

                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            imageView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    });
            request.into(imageView);
        }
    }

    /**
     * A value of "25" gives "25", a space, then the R.string.min text.
     */
    private String getTimeCooking(String minutes) {
        // A null minutes value is appended as the text "null", following StringBuilder's rules.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(minutes);
        stringBuilder.append(" ");
        stringBuilder.append(getResources().getString(R.string.min));
        return stringBuilder.toString();
    }

    /**
     * Stars fill cumulatively: "0" lights one, "1" two, "2" three. Any other value leaves the
     * stars as inflated. difficulty must not be null.
     */
    private void setStarDifficult(String difficulty) {
        if (difficulty.equals("0")) {
            mImgRecipeStar1.setImageResource(R.drawable.ic_recipe_star_enable);
        }

        if (difficulty.equals("1")) {
            mImgRecipeStar1.setImageResource(R.drawable.ic_recipe_star_enable);
            mImgRecipeStar2.setImageResource(R.drawable.ic_recipe_star_enable);
        }

        if (difficulty.equals("2")) {
            mImgRecipeStar1.setImageResource(R.drawable.ic_recipe_star_enable);
            mImgRecipeStar2.setImageResource(R.drawable.ic_recipe_star_enable);
            mImgRecipeStar3.setImageResource(R.drawable.ic_recipe_star_enable);
        }
    }

    /**
     * energyValues needs at least five entries. Entry 0 is not used, and entries 1 to 4 must each
     * contain " - ".
     */
    private void setNutritionalValueFilds(ArrayList<String> energyValues) {
        mTvRecipeCalories.setText(splitString(energyValues.get(1)));
        mTvRecipeProteins.setText(splitString(energyValues.get(2)));
        mTvRecipeFat.setText(splitString(energyValues.get(3)));
        mTvRecipeCarbs.setText(splitString(energyValues.get(4)));
    }

    /**
     * Returns only the piece after the first " - ": "Calories - 250" gives "250", and "a - b - c"
     * gives "b". Text without the separator splits into a one-element array, so index 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private String splitString(String string) {
        String[] parts = string.split(" - ");
        return parts[1];
    }
}
