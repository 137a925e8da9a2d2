/*
 * Shows a detail page for one recommended color-filter product passed in the launching Intent. The
 * product's first thumbnail is fetched with Glide as a Bitmap and handed to the swipeable filter
 * view. A fixed placeholder image stands in when no product arrives or the download fails. Page
 * changes move the dot indicator and log a one-time scroll event; resuming and pressing the use
 * button log their own events through logRecDetailEvent, and the use button also opens
 * PermissionLauncher. The static helpers at the end wrap field reads and instance calls, and the
 * Glide callbacks reach the views through two of them.
 */
package cn.garrilix.motu.filterdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.lib.utils.DisplayUtils;
import cn.garrilix.motu.filterdetail.view.ColorPhotoFilterView;
import cn.garrilix.motu.filterdetail.view.PhotoFilterViewIndicator;
import cn.garrilix.motu.materialstore.ProductInformation;
import cn.garrilix.motu.photowonder.BaseActivity;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.PermissionLauncher;
import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ColorFilterRecDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set on the first page change, so the scroll event is logged only once unless setScrolled
     * clears it.
     */
    public boolean scrolled = false;
    public TextView currentFilter, titleView, descView;
    public ColorPhotoFilterView photoFilterView;
    public ImageView backButton;
    public Button useButton;
    public PhotoFilterViewIndicator indicator;
    /**
     * Product read from the Intent; null when the extra is absent, in which case every logging
     * call is skipped.
     */
    public ProductInformation product;
    public ImageView defaultImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_filter_rec_detail);
        photoFilterView = (ColorPhotoFilterView) findViewById(R.id.photo_filter_view);
        currentFilter = (TextView) findViewById(R.id.current_filter);
        titleView = (TextView) findViewById(R.id.tv_detail_page_title);
        defaultImage = (ImageView) findViewById(R.id.default_image_view);
        descView = (TextView) findViewById(R.id.rec_detail_desc);
        backButton = (ImageView) findViewById(R.id.filter_detail_back);
        useButton = (Button) findViewById(R.id.btn_use);

        // Square image side is the screen width minus 25dp on both sides; e.g. on a 1080px-wide
        // screen where dpToPx(25) gives 75, the side is 1080 - 150 = 930px, and the use button
        // becomes 930 plus dpToPx(38) wide.
        int imgSize = DisplayUtils.sScreenWidth - 2 * DisplayUtils.dpToPx(25.0F);
        ViewGroup.LayoutParams buttonParams = useButton.getLayoutParams();
        buttonParams.width = DisplayUtils.dpToPx(38.0F) + imgSize;
        useButton.setLayoutParams(buttonParams);
        ViewGroup.LayoutParams imageParams = defaultImage.getLayoutParams();
        imageParams.width = imgSize;
        imageParams.height = imgSize;
        defaultImage.setScaleType(ImageView.ScaleType.FIT_XY);
        defaultImage.setLayoutParams(imageParams);
        titleView.setText(R.string.collage_material);

        backButton.setOnClickListener(this);
        useButton.setOnClickListener(this);
        indicator = (PhotoFilterViewIndicator) findViewById(R.id.indicator);
        // The filter list is set up here, before loadProductFromIntent supplies a bitmap through
        // updateBitmap.
        photoFilterView.initFilterList();
        photoFilterView.setOnPageChnageListener(new ColorPhotoFilterView.PageChangeListener() {
            @Override
            public void onPageChanged(int curPage) {
                indicator.setPage(curPage);
                // Only the first page change logs, and product may be null when the Intent carried
                // none, so the log call is guarded.
                if (!scrolled) {
                    scrolled = true;
                    if (product != null) {
                        logRecDetailEvent("rec_detail_page_image_scroll", product.mProductId + "");
                    }
                }
            }
        });
        // Runs last so that every view and the page listener it relies on are already bound.
        loadProductFromIntent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so coming back from the screen the use button opened counts as
        // another show.
        if (product != null) {
            logRecDetailEvent("rec_detail_page_show", product.mProductId + "");
        }
    }

    /**
     * Wraps the action and product id in a JSON object under fixed keys and sends it under one
     * event key. A JSONException while filling the object is printed and the partly filled object
     * is still sent. Any other exception from the reporter is swallowed, so logging cannot
     * interrupt the caller.
     */
    public final void logRecDetailEvent(String action, String productId) {
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("rec_detail_page_action", action);
                jsonObject.put("rec_detail_page_product_id", productId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatsReporter.getInstance(this).sendEvent("rec_detail_page_main_key", jsonObject);
        } catch (Exception e) {}
    }

    /**
     * show=true makes the placeholder visible with its fixed background and image and hides the
     * filter view while keeping its layout space (INVISIBLE); show=false removes the placeholder
     * from layout (GONE) and shows the filter view.
     */
    public final void updateDefaultImage(boolean show) {
        if (show) {
            defaultImage.setVisibility(View.VISIBLE);
            defaultImage.setBackgroundResource(R.drawable.main_rec_bg4);
            defaultImage.setImageResource(R.drawable.main_rec_default_img3);
            photoFilterView.setVisibility(View.INVISIBLE);
        } else {
            defaultImage.setVisibility(View.GONE);
            photoFilterView.setVisibility(View.VISIBLE);
        }
    }

    public final void loadProductFromIntent() {
        Intent intent = getIntent();
        product = (ProductInformation) intent.getSerializableExtra("rec_from_key");
        if (product == null) {
            updateDefaultImage(true);
            return;
        }
        // Only the first thumbnail URL is used; an empty URL returns early and leaves the title,
        // description and view visibility as the layout set them.
        String url = product.mThumbUrls[0];
        if (TextUtils.isEmpty(url)) {
            return;
        }
        currentFilter.setText(product.mProductName);
        descView.setText(product.mDescription);
        // The load is asynchronous: onCreate returns before the callbacks below run and update the
        // views.
        RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
        request.load(url);
        request.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failed download falls back to the same placeholder used for a missing product.
                setDefaultImageShown(ColorFilterRecDetailActivity.this, true);
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The bitmap goes into the filter view before the placeholder is hidden, so the
                // view that appears already has content.
                getPhotoFilterView(ColorFilterRecDetailActivity.this).updateBitmap(resource);
                setDefaultImageShown(ColorFilterRecDetailActivity.this, false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.filter_detail_back) {
            finish();
        } else if (v.getId() == R.id.btn_use) {
            // The Activity is taken from the clicked view's context, and the event is logged after
            // the launch call.
            PermissionLauncher.startNoExtras((Activity) v.getContext(), false);
            if (product != null) {
                logRecDetailEvent("rec_detail_page_btn_use", product.mProductId + "");
            }
        }
    }

    @Override
    public String getPageName() {
        return "page_main_rec_color_filter";
    }

    // Static accessors
    public static PhotoFilterViewIndicator getIndicator(ColorFilterRecDetailActivity activity) {
        return activity.indicator;
    }

    public static boolean isScrolled(ColorFilterRecDetailActivity activity) {
        return activity.scrolled;
    }

    /**
     * Returns the value it stored, so a caller can assign and test in one expression.
     */
    public static boolean setScrolled(ColorFilterRecDetailActivity activity, boolean value) {
        activity.scrolled = value;
        return value;
    }

    public static ProductInformation getProduct(ColorFilterRecDetailActivity activity) {
        return activity.product;
    }

    public static void invokeRecDetailEvent(ColorFilterRecDetailActivity activity, String action, String productId) {
        activity.logRecDetailEvent(action, productId);
    }

    public static ColorPhotoFilterView getPhotoFilterView(ColorFilterRecDetailActivity activity) {
        return activity.photoFilterView;
    }

    /**
     * Used by the Glide callbacks to reach updateDefaultImage.
     */
    public static void setDefaultImageShown(ColorFilterRecDetailActivity activity, boolean show) {
        activity.updateDefaultImage(show);
    }
}
