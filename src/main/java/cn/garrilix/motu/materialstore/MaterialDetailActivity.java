/*
 * Shows one downloadable material product: a cover image, title, description and a four-column
 * grid of preview thumbnails. One button starts the download and, once it is done, opens the image
 * picker or image adapter screen with the product's ID. The product comes from the "production"
 * intent extra; initViews fills the views, or shows a retry page when there is no network or no
 * product. Progress arrives through the DownloadListener callbacks of a ProductDownloadTask kept
 * in DownloadRegistry, so a download started earlier is picked up again in onResume and the
 * listener is detached in onDestroy.
 */
package cn.garrilix.motu.materialstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.ToastUtils;
import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.photowonder.BaseActivity;
import cn.garrilix.motu.photowonder.ImageAdapterActivity;
import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.view.StartPageScrollView;
import cn.garrilix.motu.view.TopBarLayout;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.DownloadRegistry;
import app.editor.ProductDownloadTask;
import app.editor.StatsReporter;
import app.editor.StickerPackAdapter;

import org.json.JSONException;
import org.json.JSONObject;
import app.editor.NetworkUtils;
import com.bumptech.glide.Glide;

public class MaterialDetailActivity extends BaseActivity implements ProductDownloadTask.DownloadListener {

    public ImageView topBigImage;
    public TextView titleView;
    public TextView desView;
    public RecyclerView thumbnailList;
    public TextView downloadButton;
    public View downloadLayout;
    public StartPageScrollView scrollView;
    public TopBarLayout topBar;
    public GridLayoutManager gridLayoutManager;
    public ImageView tryItImage;
    public ProductInformation productInfo;
    /**
     * Set from the registry's downloaded IDs in initViews and set true when progress reaches 100%;
     * it decides whether the button starts a download or opens the editor.
     */
    public boolean downloaded;
    public boolean isFromList;//是否来源于更多页面
    public boolean isFromMain;//是否来源于首页

    /**
     * Created in initViews before the network check, so onPause can call it even when the retry
     * page is shown.
     */
    public ScrollTracker scrollTracker;

    @Override
    public void onProgress(long downloaded, long total) {
        // A total of 0 would divide by zero below, so such calls change nothing.
        if(0 == total){
            return;
        }
        // Computed in long before the cast, e.g. 512 of 2048 bytes gives 25 and the label "25%";
        // at 100 or more the button shows the set-material label, downloaded becomes true and the
        // layout is enabled again.
        int percent = (int) (downloaded * 100 / total);
        if(percent >= 100){
            tryItImage.setVisibility(View.VISIBLE);
            tryItImage.setImageResource(R.drawable.material_try_it_img);
            downloadButton.setText(getString(R.string.collage_material_set));
            this.downloaded = true;
            if(null != productInfo){
                // Recorded in a static field of StickerPackCloudPreviewActivity, shared with that
                // screen.
                StickerPackCloudPreviewActivity.downloadedProductId = productInfo.getProductId();
            }
            downloadLayout.setEnabled(true);
        }else{
            downloadButton.setText(percent+"%");
        }

    }

    @Override
    public void onFailed() {
        // Unlike the changes in onProgress, the toast and re-enable are posted to the UI thread;
        // re-enabling lets the user tap to download again.
        MainApplication.postToUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToastRes(R.string.material_download_fail);
                downloadLayout.setEnabled(true);
            }
        });
    }

    public class ScrollTracker {
        public ScrollTracker(StartPageScrollView view) {
        }

        public void resume() {
        }

        public void pause() {
        }
    }

    /**
     * Runs from onCreate and again from the retry button, so each run re-reads the product,
     * rebuilds the scroll tracker and re-attaches the listeners. When it returns early at the
     * blank page, the views assigned after that point stay null, which onResume covers by looking
     * them up itself.
     */
    public final void initViews() {
        Intent intent = getIntent();
        // Null when the extra is absent; the check below then shows the retry page.
        productInfo = (ProductInformation) intent.getSerializableExtra("production");

        ViewGroup adarea = (ViewGroup) findViewById(R.id.ad_area);

        scrollView = (StartPageScrollView) findViewById(R.id.scroll_view);
        scrollTracker = new ScrollTracker(scrollView);
        scrollView.setOnScrollListener(new StartPageScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(int dx, int dy, int oldDx, int oldDy) {
                scrollTracker.resume();
            }
        });

        View blankPageLayout = findViewById(R.id.blank_page_layout);
        topBar = (TopBarLayout) findViewById(R.id.top_bar);
        // Same result as onBackPressed: after a completed download opened from the list or main
        // page, the product ID is returned under "downloaded" with result code 1 before finishing.
        topBar.setOnBackClickListener(new TopBarLayout.BackClickListener() {
            @Override
            public void onBackClick() {
                // 下载完后回退
                if (isDownloaded(MaterialDetailActivity.this) && (isFromListOf(MaterialDetailActivity.this) || isFromMainOf(MaterialDetailActivity.this))) {
                    Intent data = new Intent();
                    data.putExtra("downloaded", getProductInfo(MaterialDetailActivity.this).getProductId());
                    setResult(1, data);
                }
                finish();
            }
        });

        // Checked only here; the retry button calls initViews again, which repeats this check.
        boolean netWorkConnected = NetworkUtils.isNetworkAvailable(MaterialDetailActivity.this);
        //no network or no product data: show the retry page
        if(!netWorkConnected || null == productInfo) {
            ((TextView) findViewById(R.id.retry_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad(MaterialDetailActivity.this);
                }
            });
            blankPageLayout.setVisibility(View.VISIBLE);
            return;
        }
        blankPageLayout.setVisibility(View.GONE);

        // Read only after the early return, so both flags stay false while the retry page is
        // shown.
        isFromList = getIntent().getBooleanExtra("is_from_list", false);
        isFromMain = getIntent().getBooleanExtra("is_from_main", false);

        topBigImage = (ImageView) findViewById(R.id.top_big_img);
        titleView = (TextView) findViewById(R.id.title);
        desView = (TextView) findViewById(R.id.des);
        tryItImage = (ImageView) findViewById(R.id.material_try_it_img);
        downloadButton = (TextView) findViewById(R.id.download_button);
        downloadLayout = findViewById(R.id.download_layout);
        // A tap first reports the detail event; a downloaded product then opens
        // ImageAdapterActivity when opened from the list, or else the image picker in pick mode,
        // and this screen finishes. An undownloaded product instead shows 0%, disables the button
        // and registers a download task.
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != getProductInfo(MaterialDetailActivity.this)) {
                    // Reports mscv when already downloaded and mdcv otherwise, before acting on
                    // the tap.
                    updateDownloadState(MaterialDetailActivity.this, isDownloaded(MaterialDetailActivity.this));
                    if(isDownloaded(MaterialDetailActivity.this)) {
                        if (isFromListOf(MaterialDetailActivity.this)) {
                            Intent intent = new Intent(MaterialDetailActivity.this, ImageAdapterActivity.class);
                            intent.putExtra("resource_id", getProductInfo(MaterialDetailActivity.this).getProductId());
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(MaterialDetailActivity.this, ImagePickerActivity.class);
                            intent.putExtra("is_pick_mode", true);
                            intent.putExtra("is_from", "decoration");
                            intent.putExtra("resource_id", getProductInfo(MaterialDetailActivity.this).getProductId());
                            intent.putExtra(ImageAdapterActivity.TAB_ID_KEY, true);
                            startActivity(intent);
                        }
                        finish();
                    }else{
                        getTryItImage(MaterialDetailActivity.this).setVisibility(View.GONE);
                        getDownloadButton(MaterialDetailActivity.this).setText("0%");
                        // The layout stays disabled until onProgress reaches 100% or onFailed
                        // re-enables it, so further taps do not reach this listener meanwhile.
                        getDownloadLayout(MaterialDetailActivity.this).setEnabled(false);
                        // Tasks are keyed by the product ID as a string; when one already exists
                        // under this key it is left as is and no listener is added in this branch,
                        // otherwise the new task is stored before this activity listens to it.
                        ProductDownloadTask productDownloadTask = DownloadRegistry.getInstance().getTask(getProductInfo(MaterialDetailActivity.this).mProductId + "");
                        if(null == productDownloadTask) {
                            productDownloadTask = new ProductDownloadTask(getProductInfo(MaterialDetailActivity.this), MaterialDetailActivity.this);
                            DownloadRegistry.getInstance().putTask(getProductInfo(MaterialDetailActivity.this).mProductId + "", productDownloadTask);
                            productDownloadTask.addListener(MaterialDetailActivity.this);
                        }

                    }
                }
            }
        });
        thumbnailList = (RecyclerView) findViewById(R.id.thumbnail_grideview);
        gridLayoutManager = new GridLayoutManager(this, 4, OrientationHelper.VERTICAL, false);
        thumbnailList.setLayoutManager(gridLayoutManager);
        // Nested scrolling is off so the grid moves with the outer StartPageScrollView instead of
        // scrolling on its own.
        thumbnailList.setNestedScrollingEnabled(false);
        thumbnailList.setHasFixedSize(true);
        if(productInfo != null) {
            if(productInfo.mThumbUrls!= null && productInfo.mThumbUrls.length > 0)
                Glide.with(this).load(productInfo.mThumbUrls[0]).into(topBigImage);
            titleView.setText(productInfo.mProductName);
            desView.setText(productInfo.mDescription);
            // Any exception while building the grid or reading the downloaded IDs is swallowed,
            // leaving downloaded at its previous value.
            try{
                // The first thumbnail is the top image and the rest fill the grid, e.g. 5 URLs
                // give 4 grid items. With null or empty mThumbUrls the grid is left empty.
                String[] snap = new String[productInfo.mThumbUrls != null && productInfo.mThumbUrls.length > 0 ? productInfo.mThumbUrls.length - 1 : 0];
                for(int i = 0 ; i < snap.length ; i++) {
                    snap[i] = productInfo.mThumbUrls[i + 1];
                }
                StickerPackAdapter adpt = new StickerPackAdapter(this, snap ,false);

                thumbnailList.setAdapter(adpt);

                // a product whose ID the registry lists as downloaded is already downloaded
                downloaded = DownloadRegistry.getInstance().getDownloadedIds().contains(productInfo.getProductId());

                tryItImage.setImageResource(R.drawable.material_try_it_img);
            }catch (Exception e){}
        }

    }


    /**
     * These static accessors take the activity explicitly and return its fields; the listeners in
     * initViews call them with MaterialDetailActivity.this.
     */
    public static ScrollTracker getScrollTracker(MaterialDetailActivity context) {
        return context.scrollTracker;
    }

    public static boolean isDownloaded(MaterialDetailActivity context) {
        return context.downloaded;
    }

    public static boolean isFromListOf(MaterialDetailActivity context) {
        return context.isFromList;
    }

    public static boolean isFromMainOf(MaterialDetailActivity context) {
        return context.isFromMain;
    }

    public static ProductInformation getProductInfo(MaterialDetailActivity context) {
        return context.productInfo;
    }

    /**
     * Re-runs the whole initViews on the same activity, so listeners and the scroll tracker are
     * created again.
     */
    public static void retryLoad(MaterialDetailActivity context) {
        context.initViews();
    }

    /**
     * Only reports the detail event; the downloaded field is not changed here.
     */
    public static void updateDownloadState(MaterialDetailActivity context, boolean downloaded) {
        context.reportDetailEvent(downloaded);
    }

    public static ImageView getTryItImage(MaterialDetailActivity context) {
        return context.tryItImage;
    }

    public static TextView getDownloadButton(MaterialDetailActivity context) {
        return context.downloadButton;
    }

    public static View getDownloadLayout(MaterialDetailActivity context){
        return context.downloadLayout;
    }

    /**
     * Sends rassck with msv 1 when opened from the list and 2 otherwise, and mpv set to the
     * product ID; productInfo must be non-null, which onResume checks first. On JSONException
     * nothing is sent.
     */
    public final void reportResumeEvent() {
        JSONObject event = new JSONObject();
        try {
            event.put("mdk", "materialdetail");//material detail
            event.put("msv", isFromList?1:2);
            event.put("mpv", productInfo.mProductId);
            StatsReporter.getInstance(this).sendEvent("rassck", event);
        } catch (JSONException e) {

        }
    }

    /**
     * Same fields as the resume event, sent as mscv for a downloaded product or mdcv otherwise;
     * productInfo must be non-null, which the click listener checks first.
     */
    public final void reportDetailEvent(boolean downloaded) {
        JSONObject event = new JSONObject();
        try {
            event.put("mdk", "materialdetail");//material detail
            event.put("msv", isFromList?1:2);
            event.put("mpv", productInfo.mProductId);
            StatsReporter.getInstance(this).sendEvent(downloaded?"mscv":"mdcv", event);
        } catch (JSONException e) {

        }
    }

    /**
     * Does not call super; finish() ends the screen after setting the same result as the top bar
     * back button.
     */
    @Override
    public void onBackPressed() {
        // pass the downloaded product ID back to the calling activity
        if(downloaded && (isFromListOf(this) || isFromMainOf(this))) {
            Intent data = new Intent();
            data.putExtra("downloaded", productInfo.getProductId());
            setResult(1, data);
        }

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since initViews looks up every view by ID.
        setContentView(R.layout.material_detail_activity);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the registry task so a download that outlives the screen no
        // longer reports to it; skipped when there is no product.
        ProductDownloadTask task = null == productInfo ? null : DownloadRegistry.getInstance().getTask(productInfo.mProductId + "");
        if(task != null) {
            task.removeListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // scrollTracker is set whenever initViews has run, including on the retry page.
        scrollTracker.pause();
    }

    /**
     * Runs after onCreate and on each return to the screen, refreshing the button from the
     * downloaded flag or from a task still in the registry.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(null != productInfo) {
            reportResumeEvent();
        }
        if(NetworkUtils.isNetworkAvailable(MaterialDetailActivity.this) && null != productInfo) {
            // These views are null if initViews returned early at the blank page, e.g. when the
            // network was off at creation but is on now.
            if(null == tryItImage){
                tryItImage = (ImageView) findViewById(R.id.material_try_it_img);
            }
            if(null == downloadButton){
                downloadButton = (TextView) findViewById(R.id.download_button);
            }
            if(null == downloadLayout){
                downloadLayout = findViewById(R.id.download_layout);
            }

            if(downloaded) {
                tryItImage.setImageResource(R.drawable.material_try_it_img);
                downloadButton.setText(getResources().getString(R.string.collage_material_set));
            } else {
                ProductDownloadTask productDownloadTask = DownloadRegistry.getInstance().getTask(productInfo.mProductId + "");
                // A download still running from an earlier visit is shown as 0% and this activity
                // listens to it again, so the label catches up on the next progress callback.
                if(null != productDownloadTask) {
                    tryItImage.setVisibility(View.GONE);
                    downloadButton.setText("0%");
                    downloadLayout.setEnabled(false);
                    productDownloadTask.addListener(this);
                }else {
                    tryItImage.setImageResource(R.drawable.material_download_img);
                    downloadButton.setText(getResources().getString(R.string.collage_material_downlaod));
                }
            }
            scrollTracker.resume();
        }
    }

    @Override
    public String getPageName() {
        return "page_material_detail";
    }
}
