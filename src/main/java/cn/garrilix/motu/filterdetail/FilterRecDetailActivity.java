/*
 * Shows a detail page for one recommended feature (hair dye, one-key makeup, beauty-camera filter
 * or graffiti), chosen from the product in the launching Intent. bindProduct decodes that kind's
 * bundled preview drawables into the bitmaps list and sets the texts. It also records a
 * productKind, which onClick later uses to pick the screen the use button opens. If enough
 * previews are ready in onCreate they are shown at once; otherwise a placeholder is shown and a
 * Timer runs ThumbWaitTask every 500 ms until the list is at least as long as the product's
 * thumbnail URL array. ThumbWaitTask then posts showBitmaps and cancels the Timer, and the
 * destroyed flag stops a late showBitmaps from touching views.
 */
package cn.garrilix.motu.filterdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.lib.utils.DisplayUtils;
import cn.garrilix.motu.filterdetail.view.ImageFilterView;
import cn.garrilix.motu.filterdetail.view.PhotoFilterViewIndicator;
import cn.garrilix.motu.materialstore.ProductInformation;
import cn.garrilix.motu.materialstore.ProductType;
import cn.garrilix.motu.permission.PermissionBaseActivity;
import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.editor.ImagePickerLauncher;
import app.editor.PermissionLauncher;
import app.editor.PromoItemAdapter;
import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterRecDetailActivity extends PermissionBaseActivity implements View.OnClickListener {

    /**
     * Each array holds one drawable; bindProduct decodes every entry and skips any that fail, so
     * the array length is the most previews a kind can show.
     */
    public static final int[] hairDrawables = new int[] { R.drawable.rec_hair };
    public static final int[] makeupDrawables = new int[] { R.drawable.rec_makeup };
    public static final int[] filterDrawables = new int[] { R.drawable.rec_filter };
    public static final int[] graffitiDrawables = new int[] { R.drawable.rec_graffiti };

    /**
     * Selects what the use button opens: bindProduct sets 1 for hair dye or one-key makeup, 2 for
     * filter and 4 for graffiti, and onClick also has a branch for 3. When no bindProduct branch
     * matches, the value stays 0 and onClick launches nothing but still logs.
     */
    public int productKind = 0;
    /**
     * Base of the onCreate threshold: previews are shown at once only when more than expectedCount
     * * 2 / 3 bitmaps (integer division) are loaded.
     */
    public int expectedCount = 0;
    public boolean scrolled = false;
    /**
     * Set in onDestroy and checked by showBitmaps, which can run from a posted task after the
     * activity is gone.
     */
    public boolean destroyed = false;
    public TextView currentFilter, titleView, descView;
    public Button useButton;
    public ImageFilterView photoFilterView;
    public ImageView backButton;
    public ImageView defaultImage;
    public PhotoFilterViewIndicator indicator;
    public List<Bitmap> bitmaps;
    public ProductInformation product;
    /**
     * Created only when onCreate falls back to polling and null otherwise, hence the null check in
     * onDestroy.
     */
    public Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_rec_detail);
        photoFilterView = (ImageFilterView) findViewById(R.id.photo_filter_view);
        currentFilter = (TextView) findViewById(R.id.current_filter);
        backButton = (ImageView) findViewById(R.id.filter_detail_back);
        titleView = (TextView) findViewById(R.id.tv_detail_page_title);
        descView = (TextView) findViewById(R.id.rec_detail_desc);
        defaultImage = (ImageView) findViewById(R.id.default_image_view);
        useButton = (Button) findViewById(R.id.btn_use);

        backButton.setOnClickListener(this);
        useButton.setOnClickListener(this);
        // Square side for the placeholder is the screen width minus 25dp on each side, e.g. 1080 -
        // 2 * 75 = 930px when dpToPx(25) is 75.
        int imgSize = DisplayUtils.sScreenWidth - 2 * DisplayUtils.dpToPx(25.0F);
        indicator = (PhotoFilterViewIndicator) findViewById(R.id.indicator);
        ViewGroup.LayoutParams imageParams = defaultImage.getLayoutParams();
        imageParams.width = imgSize;
        imageParams.height = imgSize;
        defaultImage.setScaleType(ImageView.ScaleType.FIT_XY);
        defaultImage.setLayoutParams(imageParams);

        // Fills bitmaps and product before the page listener and the threshold check below read
        // them.
        initProductView();
        photoFilterView.setOnPageChnageListener(new ImageFilterView.OnPageChangeListener() {
            @Override
            public void onPageChanged(int page) {
                indicator.setPage(page);
                // The scroll event is logged only on the first page change.
                if (!scrolled) {
                    scrolled = true;
                    if (product != null) {
                        logRecDetailEvent("rec_detail_page_image_scroll",
                                product.mProductId + "");
                    }
                }
            }
        });

        // With expectedCount at 0 the threshold is 0 * 2 / 3 = 0, so a single decoded bitmap
        // passes; with expectedCount 4 it is 8 / 3 = 2, and at least three bitmaps are needed.
        if (bitmaps != null && bitmaps.size() > expectedCount * 2 / 3) {
            updateDefaultImage(false);
            indicator.setIndicatorNum(bitmaps.size());
            photoFilterView.setbitmapArray(bitmaps);
            // The view takes a pair, so a lone bitmap is passed as both and the second slot is
            // never empty.
            if (bitmaps.size() == 1) {
                photoFilterView.setBitmaps(bitmaps.get(0), bitmaps.get(0));
            } else {
                photoFilterView.setBitmaps(bitmaps.get(0), bitmaps.get(1));
            }
            return;
        }
        updateDefaultImage(true);
        indicator.setIndicatorNum(1);
        timer = new Timer();
        // The first poll runs after 20 ms and then every 500 ms; the task cancels the Timer itself
        // once it has posted showBitmaps.
        timer.schedule(new ThumbWaitTask(), 20L, 500L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the flag makes a showBitmaps that the task already posted return without
        // touching views.
        destroyed = true;
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (product != null) {
            logRecDetailEvent("rec_detail_page_show", product.mProductId + "");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.filter_detail_back) {
            finish();
        } else if (v.getId() == R.id.btn_use) {
            if (productKind == 2) {
                PermissionLauncher.startNoExtras((Activity) v.getContext(), false);
            } else if (productKind == 1) {
                // fromType and fromPos are static fields on PromoItemAdapter, written here and
                // also copied into the extras. A product named meifa in any letter case uses
                // position 4, and any other name uses 0.
                PromoItemAdapter.fromType = 0;
                if (product.mProductName.equalsIgnoreCase("meifa")) {
                    PromoItemAdapter.fromPos = 4;
                } else {
                    PromoItemAdapter.fromPos = 0;
                }
                Bundle extras = new Bundle();
                extras.putString("RES", "4");
                extras.putInt("from_t", PromoItemAdapter.fromType);
                extras.putInt("from_p", PromoItemAdapter.fromPos);
                ImagePickerLauncher.launchPickerWithAd((Activity) v.getContext(),
                        "from_rec_detail", extras);
            } else if (productKind == 3) {
                Bundle extras = new Bundle();
                extras.putString("RES", "7");
                ImagePickerLauncher.launchPickerWithAd(this,
                        "from_main", extras);
            } else if (productKind == 4) {
                openGraffitiEditor();
            }
            // Logged after whichever launch ran, including when productKind matched no branch.
            if (product != null) {
                logRecDetailEvent("rec_detail_page_btn_use", product.mProductId + "");
            }
        }
    }

    @Override
    public String getPageName() {
        return "page_main_rec_filter";
    }

    public final void showBitmaps() {
        // Returns for a missing or empty list and for calls that arrive after onDestroy.
        if (bitmaps == null || bitmaps.size() <= 0 || destroyed) {
            return;
        }
        updateDefaultImage(false);
        indicator.setIndicatorNum(bitmaps.size());
        // The whole list goes to the view for paging, while setBitmaps gets the first two bitmaps
        // (or the single one twice), the same as the direct path in onCreate.
        photoFilterView.setbitmapArray(bitmaps);
        if (bitmaps.size() == 1) {
            photoFilterView.setBitmaps(bitmaps.get(0), bitmaps.get(0));
        } else {
            photoFilterView.setBitmaps(bitmaps.get(0), bitmaps.get(1));
        }
    }

    /**
     * Same event format as the color-filter page: a JSON object with action and product id sent
     * under one key. A JSONException is printed and the partial object is still sent, and all
     * other exceptions are swallowed.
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
     * show=true keeps the filter view's layout space by making it INVISIBLE behind the
     * placeholder; show=false removes the placeholder with GONE.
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

    public final void initProductView() {
        // The list is created before bindProduct appends to it, and ThumbWaitTask later compares
        // its size with the thumbnail URL count.
        bitmaps = new ArrayList<Bitmap>();
        Intent intent = getIntent();
        // The product comes from the same rec_from_key extra that the color-filter page reads.
        bindProduct((ProductInformation) intent.getSerializableExtra("rec_from_key"));
    }

    public final void openGraffitiEditor() {
        Bundle extras = new Bundle();
        extras.putString("RES", "1");
        // The graffiti launch passes resource code 1, a fixed ad source value, the picker's flag
        // extra set to true and the graffiti function name.
        extras.putInt("ad_from", 1001);
        extras.putBoolean(ImagePickerLauncher.EXTRA_FLAG_KEY, true);
        extras.putString("function", "graffiti");
        ImagePickerLauncher.launchPickerWithAd(this,
                "from_main", extras);
    }

    /**
     * The kind is chosen by product type first and, for makeup material, by an exact
     * case-sensitive name: meifa and onekey both map to kind 1 but get different previews and
     * texts. A makeup product with any other name, or any other type, matches no branch and leaves
     * productKind at 0 with bitmaps empty.
     */
    public final void bindProduct(ProductInformation product) {
        this.product = product;
        if (product.mProductType == ProductType.MAKEUP_MATERIAL
                && product.mProductName.equals("meifa")) {
            productKind = 1;
            for (int i = 0; i < hairDrawables.length; i++) {
                // decodeResource can return null, so only successful decodes are added and the
                // list may end up shorter than the array.
                Bitmap b = BitmapFactory.decodeResource(getResources(), hairDrawables[i]);
                if (b != null) {
                    bitmaps.add(b);
                }
            }
            currentFilter.setText(R.string.hair_dye_rec_title);
            titleView.setText(R.string.collage_material);
            descView.setText(R.string.hair_dye_rec_des);
        } else if (product.mProductType == ProductType.MAKEUP_MATERIAL
                && product.mProductName.equals("onekey")) {
            productKind = 1;
            for (int i = 0; i < makeupDrawables.length; i++) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), makeupDrawables[i]);
                if (b != null) {
                    bitmaps.add(b);
                }
            }
            currentFilter.setText(R.string.one_key_mackup_title);
            titleView.setText(R.string.collage_material);
            descView.setText(R.string.one_key_mackup_des);
        } else if (product.mProductType == ProductType.FILTER_MATERIAL) {
            productKind = 2;
            for (int i = 0; i < filterDrawables.length; i++) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), filterDrawables[i]);
                if (b != null) {
                    bitmaps.add(b);
                }
            }
            currentFilter.setText(R.string.beauty_camera_rec_title);
            titleView.setText(R.string.collage_material);
            descView.setText(R.string.beauty_camera_rec_des);
        } else if (product.mProductType == ProductType.GRAFFITI_MATERIAL) {
            productKind = 4;
            for (int i = 0; i < graffitiDrawables.length; i++) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), graffitiDrawables[i]);
                if (b != null) {
                    bitmaps.add(b);
                }
            }
            currentFilter.setText(R.string.graffiti_rec_title);
            titleView.setText(R.string.collage_material);
            descView.setText(R.string.graffiti_rec_des);
        }
    }

    // Static accessors
    public static PhotoFilterViewIndicator getIndicator(FilterRecDetailActivity activity) {
        return activity.indicator;
    }

    public static boolean isScrolled(FilterRecDetailActivity activity) {
        return activity.scrolled;
    }

    /**
     * Returns the stored value so a caller can set and test it in one expression.
     */
    public static boolean setScrolled(FilterRecDetailActivity activity, boolean value) {
        activity.scrolled = value;
        return value;
    }

    public static ProductInformation getProduct(FilterRecDetailActivity activity) {
        return activity.product;
    }

    public static void invokeRecDetailEvent(FilterRecDetailActivity activity, String action, String productId) {
        activity.logRecDetailEvent(action, productId);
    }

    /**
     * Returns the same List instance that the activity fills and shows, as a raw type.
     */
    public static List getBitmaps(FilterRecDetailActivity activity) {
        return activity.bitmaps;
    }

    public static void invokeShowBitmaps(FilterRecDetailActivity activity) {
        activity.showBitmaps();
    }

    public static Timer getTimer(FilterRecDetailActivity activity) {
        return activity.timer;
    }

    // Polls until enough bitmaps are available, then shows them on the main thread
    public class ThumbWaitTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread; while product or bitmaps is missing it returns without
            // cancelling, so polling continues.
            if (product == null || bitmaps == null) {
                return;
            }
            String[] thumbUrls = product.mThumbUrls;
            // Waits until there is at least one bitmap per thumbnail URL; e.g. with three URLs,
            // two bitmaps returns and three bitmaps proceeds. A null URL array keeps the task
            // polling.
            if (thumbUrls == null || bitmaps.size() < thumbUrls.length) {
                return;
            }
            // View changes are handed to MainApplication.postMain instead of running on this
            // thread, and showBitmaps checks destroyed again when it runs.
            MainApplication.postMain(new Runnable() {
                @Override
                public void run() {
                    invokeShowBitmaps(FilterRecDetailActivity.this);
                }
            });
            // Cancelling right after posting stops further polls, so showBitmaps is posted only
            // once.
            getTimer(FilterRecDetailActivity.this).cancel();
        }
    }
}
