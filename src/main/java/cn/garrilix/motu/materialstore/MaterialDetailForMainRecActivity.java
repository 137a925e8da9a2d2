/*
 * Shows the detail page for one product passed in the launching intent under "production", and
 * lets the user either download it or go on to use it. onCreate reads the "islocal" flag and then
 * calls initViews, which binds the views, fills the header image, title, description and thumbnail
 * grid, and wires the download/use button. onResume then sets the button's icon and label from
 * mDownloaded, mIsLocal and any task already held in DownloadRegistry. Downloads are
 * ProductDownloadTask objects shared through the DownloadRegistry singleton under the product id
 * as a string; this activity registers as their listener, so onProgress and onFailed update the
 * button, and onDestroy removes it again. Leaving the page returns result code 1 with the product
 * id when a download finished and the page was opened from the list or the main screen.
 */
package cn.garrilix.motu.materialstore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.ToastUtils;
import cn.garrilix.lib.utils.DisplayUtils;
import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.photowonder.BaseActivity;
import cn.garrilix.motu.photowonder.ImageAdapterActivity;
import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.view.StartPageScrollView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selfie.beautycam.camera.makeup.R;

import app.editor.DownloadRegistry;
import app.editor.ProductDownloadTask;
import app.editor.StatsReporter;
import app.editor.StickerPackAdapter;

import org.json.JSONException;
import org.json.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class MaterialDetailForMainRecActivity extends BaseActivity implements ProductDownloadTask.DownloadListener {
    public TextView mPageTitle;
    public ImageView mBackButton;
    public ImageView mTryItImg;
    public TextView mDownloadButton;
    public View mDownloadLayout;
    public RecyclerView mThumbnailList;
    public TextView mTitleText;
    public TextView mDesText;
    public StartPageScrollView mScrollView;
    public MaterialDetailForMainRecActivity.ScrollHelper mScrollHelper;
    public GridLayoutManager mGridLayoutManager;
    /**
     * True when the registry's downloaded ids contain this product or onProgress reaches 100%; it
     * chooses between using and downloading in the button handler, and whether a result is set on
     * leaving.
     */
    public boolean mDownloaded;
    public ProductInformation mProductInfo;
    /**
     * Both flags come from intent extras in initViews; mIsFromList also picks ImageAdapterActivity
     * over the image picker and sends msv 1 instead of 2 in the stats events.
     */
    public boolean mIsFromList;
    public boolean mIsFromMain;
    /**
     * Read in onCreate before initViews, which depends on it; a local pack shows bundled text and
     * image, skips the network header image and counts as usable without a download.
     */
    public boolean mIsLocal;

    public ImageView mTopBigImg;

    public MaterialDetailForMainRecActivity() {
    }

    /**
     * Called from onCreate and again by the retry button; with no product extra it only shows the
     * blank page, so the product views stay unbound and onResume returns before touching them.
     */
    public final void initViews() {
        Intent intent = this.getIntent();
        this.mProductInfo = (ProductInformation) intent.getSerializableExtra("production");
        mBackButton = (ImageView) this.findViewById(R.id.detail_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: the product id is returned under "downloaded" only
                // when mDownloaded is set and the page came from the list or the main screen.
                if (MaterialDetailForMainRecActivity.this.mDownloaded && (MaterialDetailForMainRecActivity.this.mIsFromList || MaterialDetailForMainRecActivity.this.mIsFromMain)) {
                    Intent intent = new Intent();
                    intent.putExtra("downloaded", MaterialDetailForMainRecActivity.this.mProductInfo.getProductId());
                    MaterialDetailForMainRecActivity.this.setResult(1, intent);
                }

                MaterialDetailForMainRecActivity.this.finish();
            }
        });

        mPageTitle = (TextView)findViewById(R.id.tv_detail_page_title);
        mPageTitle.setText(R.string.collage_material);

        ViewGroup mAdArea = (ViewGroup)findViewById(R.id.ad_area);
        mScrollView = (StartPageScrollView)this.findViewById(R.id.scroll_view);
        // Created before the null-product check so onPause and onResume can call it even when only
        // the blank page is shown.
        mScrollHelper = new MaterialDetailForMainRecActivity.ScrollHelper(mScrollView);
        mScrollView.setOnScrollListener(new StartPageScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                MaterialDetailForMainRecActivity.this.mScrollHelper.resume();
            }
        });
        View blankPage = this.findViewById(R.id.blank_page_layout);
        if (this.mProductInfo == null) {
            TextView retryBtn = (TextView) this.findViewById(R.id.retry_btn);
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MaterialDetailForMainRecActivity.this.initViews();
                }
            });
            blankPage.setVisibility(View.VISIBLE);
        } else {
            blankPage.setVisibility(View.GONE);
            this.mIsFromList = this.getIntent().getBooleanExtra("is_from_list", false);
            this.mIsFromMain = this.getIntent().getBooleanExtra("is_from_main", false);
            this.mTopBigImg = (ImageView) this.findViewById(R.id.top_big_img);

            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(mTopBigImg.getLayoutParams());
            // Width is the screen width less a 25dp margin on each side, and height is 0.78 of
            // that; on a 1080px screen where dpToPx(25) is 75 this gives 930 by (int)(930 * 0.78)
            // = 725.
            lp1.width = DisplayUtils.sScreenWidth - DisplayUtils.dpToPx(25) * 2;
            lp1.height = (int) ((DisplayUtils.sScreenWidth - DisplayUtils.dpToPx(25) * 2) * 0.78);
            mTopBigImg.setLayoutParams(lp1);

            this.mTitleText = (TextView) this.findViewById(R.id.title);
            this.mDesText = (TextView) this.findViewById(R.id.des);
            this.mTryItImg = (ImageView) this.findViewById(R.id.material_try_it_img);
            this.mDownloadButton = (TextView) this.findViewById(R.id.download_button);
            this.mDownloadLayout = this.findViewById(R.id.download_layout);
            this.mDownloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MaterialDetailForMainRecActivity.this.mProductInfo != null) {
                        MaterialDetailForMainRecActivity.this.reportDetailView(MaterialDetailForMainRecActivity.this.mDownloaded);
                        // A downloaded or bundled pack is opened for use and this page finishes;
                        // otherwise the tap starts or joins a download.
                        if (MaterialDetailForMainRecActivity.this.mDownloaded || MaterialDetailForMainRecActivity.this.mIsLocal) {
                            Intent bottomLayout;
                            // From the list the pack opens in ImageAdapterActivity; from anywhere
                            // else the image picker opens in pick mode, tagged as coming from
                            // decoration and from the material page.
                            if (MaterialDetailForMainRecActivity.this.mIsFromList) {
                                bottomLayout = new Intent(MaterialDetailForMainRecActivity.this, ImageAdapterActivity.class);
                                bottomLayout.putExtra("resource_id", MaterialDetailForMainRecActivity.this.mProductInfo.getProductId());
                                MaterialDetailForMainRecActivity.this.startActivity(bottomLayout);
                            } else {
                                bottomLayout = new Intent(MaterialDetailForMainRecActivity.this, ImagePickerActivity.class);
                                bottomLayout.putExtra("is_pick_mode", true);
                                bottomLayout.putExtra("is_from", "decoration");
                                bottomLayout.putExtra("resource_id", MaterialDetailForMainRecActivity.this.mProductInfo.getProductId());
                                bottomLayout.putExtra(ImageAdapterActivity.EXTRA_FROM_MATERIAL, true);
                                MaterialDetailForMainRecActivity.this.startActivity(bottomLayout);
                            }

                            MaterialDetailForMainRecActivity.this.finish();
                        } else {
                            // The button shows 0% and is disabled until onProgress reaches 100 or
                            // onFailed re-enables it, so repeated taps cannot start a second task.
                            MaterialDetailForMainRecActivity.this.mTryItImg.setVisibility(View.GONE);
                            MaterialDetailForMainRecActivity.this.mDownloadButton.setText("0%");
                            MaterialDetailForMainRecActivity.this.mDownloadLayout.setEnabled(false);
                            // A task already registered for this id is reused instead of
                            // duplicated; only a newly created task is registered and given this
                            // listener in this branch.
                            ProductDownloadTask task = DownloadRegistry.getInstance().getTask(MaterialDetailForMainRecActivity.this.mProductInfo.mProductId + "");
                            if (task == null) {
                                task = new ProductDownloadTask(MaterialDetailForMainRecActivity.this.mProductInfo, MaterialDetailForMainRecActivity.this);
                                DownloadRegistry.getInstance().putTask(MaterialDetailForMainRecActivity.this.mProductInfo.mProductId + "", task);
                                task.addListener(MaterialDetailForMainRecActivity.this);
                            }
                        }
                    }

                }
            });
            this.mThumbnailList = (RecyclerView) this.findViewById(R.id.thumbnail_grideview);
            // Four columns; nested scrolling is off so the grid moves with the enclosing scroll
            // view rather than scrolling on its own.
            this.mGridLayoutManager = new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false);
            this.mThumbnailList.setLayoutManager(this.mGridLayoutManager);
            this.mThumbnailList.setNestedScrollingEnabled(false);
            this.mThumbnailList.setHasFixedSize(true);
            if (this.mProductInfo != null) {
                if (this.mProductInfo.mMainRecommendImageUrl != null) {
                    // Index 0 of mThumbUrls is the page image; when it ends in ".gif" in any
                    // letter case, it plays as an animation in gif_container, sized like the top
                    // image, and the top image is hidden.
                    if(!TextUtils.isEmpty(this.mProductInfo.mThumbUrls[0]) && this.mProductInfo.mThumbUrls[0].toLowerCase().endsWith(".gif")) {
                        FrameLayout container = (FrameLayout)findViewById(R.id.gif_container);
                        // The drawee view needs Fresco, which only this page uses.
                        if (!Fresco.hasBeenInitialized()) {
                            Fresco.initialize(getApplicationContext());
                        }
                        SimpleDraweeView gifImage = new SimpleDraweeView(this);
                        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        p.width = DisplayUtils.sScreenWidth - DisplayUtils.dpToPx(25) * 2;
                        p.height = (int) ((DisplayUtils.sScreenWidth - DisplayUtils.dpToPx(25) * 2) * 0.78);
                        container.addView(gifImage, p);
                        mTopBigImg.setVisibility(View.GONE);
                        gifImage.setVisibility(View.VISIBLE);
                        String url = this.mProductInfo.mThumbUrls[0];
                        if (!TextUtils.isEmpty(url)) {
                            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url));
                            // Passing the view's current controller lets Fresco reuse it instead
                            // of building state from scratch.
                            controller.setOldController(gifImage.getController());
                            controller.setAutoPlayAnimations(true);
                            gifImage.setController(controller.build());
                        }
                    } else if (!this.mIsLocal) {
                        // Otherwise, unless the pack is bundled, the main recommend image loads
                        // into the top image, with a placeholder shown until it arrives.
                        RequestManager request = Glide.with(this);
                        request.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.main_rec_bg5));
                        request.load(mProductInfo.mMainRecommendImageUrl).into(mTopBigImg);
                    }
                }

                // Runs after the header logic, so for a local pack the bundled drawable replaces
                // whatever the top image held.
                if (this.mIsLocal) {
                    this.mTitleText.setText(this.getResources().getString(R.string.cute_animal_faces_rec_title));
                    this.mDesText.setText(this.getResources().getString(R.string.cute_animal_faces_rec_des));
                    this.mTopBigImg.setImageResource(R.drawable.cute_animal_faces_default);
                } else {
                    this.mTitleText.setText(this.mProductInfo.mProductName);
                    this.mDesText.setText(this.mProductInfo.mDescription);
                }

                try {
                    // The first thumbnail is the page image; the grid shows the rest
                    int count = this.mProductInfo.mThumbUrls.length - 1;
                    String[] data = new String[count];

                    for (int i = 0; i < count; ++i) {
                        data[i] = this.mProductInfo.mThumbUrls[i + 1];
                    }

                    StickerPackAdapter adapter = new StickerPackAdapter(this, data, this.mIsLocal);
                    this.mThumbnailList.setAdapter(adapter);
                    this.mDownloaded = DownloadRegistry.getInstance().getDownloadedIds().contains(this.mProductInfo.getProductId());
                    this.mTryItImg.setImageResource(R.drawable.material_try_it_img);
                } catch (Exception err) {
                }
            }
        }

    }

    /**
     * Sends one stats event per button tap, named "mscv" when already downloaded and "mdcv"
     * otherwise, carrying msv 1 from the list or 2 otherwise and mpv as the product id.
     */
    public final void reportDetailView(boolean downloaded) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mdk", "materialdetail");
            jsonObject.put("msv", this.mIsFromList ? 1 : 2);
            jsonObject.put("mpv", this.mProductInfo.mProductId);
            StatsReporter.getInstance(this).sendEvent(downloaded ? "mscv" : "mdcv", jsonObject);
        } catch (JSONException e) {
        }
    }

    /**
     * Called on every onResume, including when only the blank page is shown, hence its own null
     * check.
     */
    public final void reportRecommendShow() {
        if (this.mProductInfo == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mdk", "materialdetail");
            jsonObject.put("msv", this.mIsFromList ? 1 : 2);
            jsonObject.put("mpv", this.mProductInfo.mProductId);
            StatsReporter.getInstance(this).sendEvent("rassck", jsonObject);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button in the header, so the system back key returns the same result.
        if (this.mDownloaded && (this.mIsFromList || this.mIsFromMain)) {
            Intent intent = new Intent();
            intent.putExtra("downloaded", this.mProductInfo.getProductId());
            this.setResult(1, intent);
        }

        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.material_detail_for_main_activity);
        this.mIsLocal = this.getIntent().getBooleanExtra("islocal", false);
        this.initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without a product, no task could have been looked up or listened to.
        if (this.mProductInfo == null) {
            return;
        }
        // The task stays in the registry singleton after this page is gone, so the listener must
        // be removed or progress would keep reaching a destroyed activity.
        ProductDownloadTask task = DownloadRegistry.getInstance().getTask(this.mProductInfo.mProductId + "");
        if (task != null) {
            task.removeListener(this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        this.mScrollHelper.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.reportRecommendShow();
        if (this.mProductInfo == null) {
            return;
        }

        // The views are looked up again if initViews did not bind them.
        if (this.mTryItImg == null) {
            this.mTryItImg = (ImageView) this.findViewById(R.id.material_try_it_img);
        }

        if (this.mDownloadButton == null) {
            this.mDownloadButton = (TextView) this.findViewById(R.id.download_button);
        }

        // A registered task for an undownloaded remote pack means a download is under way, so the
        // progress state is shown and this activity listens to it; with no task the button offers
        // a download.
        if (!this.mDownloaded && !this.mIsLocal) {
            ProductDownloadTask task = DownloadRegistry.getInstance().getTask(this.mProductInfo.mProductId + "");
            if (task != null) {
                this.mTryItImg.setVisibility(View.GONE);
                this.mDownloadButton.setText("0%");
                this.mDownloadLayout.setEnabled(false);
                task.addListener(this);
            } else {
                this.mTryItImg.setImageResource(R.drawable.material_download_img);
                this.mDownloadButton.setText(this.getResources().getString(R.string.collage_material_downlaod));
            }
        } else {
            // Downloaded and bundled packs both get the use icon and label.
            this.mTryItImg.setImageResource(R.drawable.material_try_it_img);
            this.mDownloadButton.setText(this.getResources().getString(R.string.collage_material_set));
        }

        this.mScrollHelper.resume();
    }

    @Override
    public String getPageName() {
        return "page_material_detail_rec";
    }

    @Override
    public void onProgress(long downloaded, long total) {
        // A zero total is skipped to avoid dividing by zero. Multiplying before dividing keeps the
        // percentage whole in long arithmetic: 512 of 2048 bytes gives 100 * 512 / 2048 = 25,
        // shown as "25%".
        if ((float) total != 0f) {
            int progress = (int) (100L * downloaded / total);
            // Completion flips the page into its use state, records the id in
            // StickerPackCloudPreviewActivity.downloadedProductId and re-enables the button.
            if (progress >= 100) {
                this.mTryItImg.setVisibility(View.VISIBLE);
                this.mTryItImg.setImageResource(R.drawable.material_try_it_img);
                this.mDownloadButton.setText(this.getString(R.string.collage_material_set));
                this.mDownloaded = true;
                if (this.mProductInfo != null) {
                    StickerPackCloudPreviewActivity.downloadedProductId = this.mProductInfo.getProductId();
                }

                this.mDownloadLayout.setEnabled(true);
            } else {
                this.mDownloadButton.setText(progress + "%");
            }
        }

    }

    @Override
    public void onFailed() {
        // The toast and the button change run through MainApplication.runOnMainThread because both
        // touch the UI.
        MainApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToastRes(R.string.material_download_fail);
                MaterialDetailForMainRecActivity.this.mDownloadLayout.setEnabled(true);
            }
        });
    }

    public class ScrollHelper {
        public ScrollHelper(StartPageScrollView scrollView) {
        }

        public void pause() {
        }

        public void resume() {
        }
    }
}
