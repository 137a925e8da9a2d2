/*
 * Shows a paged, pull-to-refresh list of downloadable sticker packs, with a looping banner of
 * recommended packs as the list header. onCreate first fills the list from the product JSON saved
 * in preferences. It then requests page one of the material list and the recommendation list
 * through one Volley queue. The first list response replaces the cached items; later responses
 * append and advance the page number. Raw items from every response collect in allProductsJson and
 * are saved back to preferences in onDestroy. Download state is marked from DownloadRegistry ids
 * while parsing, and refreshed from downloadedProductId and from the detail screen's result.
 */
package cn.garrilix.motu.materialstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.editor.ToastUtils;
import cn.garrilix.motu.photowonder.BaseActivity;
import cn.garrilix.motu.photowonder.MainActivity;
import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.galvarix.viewpagerindicator.CirclePageIndicator;
import cn.garrilix.motu.view.PullListView;
import cn.garrilix.motu.view.PullToRefreshLayout;
import cn.garrilix.motu.view.TopBarLayout;
import cn.garrilix.motu.view.recyclingpager.LoopViewPager;

import com.android.volley.VolleyError;
import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor.Logger;
import app.editor.AppPrefs;
import app.editor.AppUtils;
import app.editor.DownloadRegistry;
import cn.garrilix.motu.view.recyclingpager.RecyclingPagerAdapter;
import app.editor.StatsReporter;
import app.editor.StickerAdapter2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.editor.ScreenSize;
import cn.garrilix.lib.utils.DisplayUtils;
import app.editor.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Response;

public class StickerPackCloudPreviewActivity extends BaseActivity {
    /**
     * Computed once, when the class is loaded. The banner width is screenWidth minus two dividers.
     */
    public static int screenWidth;
    public static int dividerSize;

    /**
     * Page sent as "pno". It only advances when a response adds at least one new product, so a
     * refresh requests the page after the last one that added items.
     */
    public int pageNumber = 1;

    /**
     * Set from the "is_from_main" extra, or forced true when the intent carries data. It decides
     * which flag openMaterialDetail passes on.
     */
    public boolean isFromMain;
    public View progressView;

    public RequestQueue requestQueue;
    /**
     * The same list instance is handed to listAdapter, so every clear, add or download-flag change
     * here must be followed by notifyDataSetChanged.
     */
    public List<ProductInformation> productList;

    //Puller-to-refresh listview
    public PullToRefreshLayout pullToRefreshLayout;
    public PullListView listView;
    public StickerAdapter2 listAdapter;
    /**
     * True while the list still shows items restored from preferences. The first successful list
     * response clears them before appending.
     */
    public boolean showingCache;

    public View blankPageLayout;

    public LoopViewPager bannerPager;
    public BannerAdapter bannerAdapter;
    public CirclePageIndicator bannerIndicator;
    /**
     * Backing data for BannerAdapter. It is filled either from Volley's cache or from the network
     * response.
     */
    public List<ProductInformation> bannerProducts = new ArrayList<ProductInformation>();
    /**
     * Sent as the "sbic" value of banner stats. setupBanner resets it to false after its first
     * report, and a network refresh of an existing banner sets it to true.
     */
    public boolean bannerReported;

    /**
     * Every raw item from every list page received this session, in arrival order. It includes
     * excluded ids and duplicates, because items are stored before filtering.
     */
    public JSONArray allProductsJson = new JSONArray();

    /**
     * Static, so it outlives this instance. Any positive value makes onResume mark matching list
     * items as downloaded, and nothing here resets it.
     */
    public static  int downloadedProductId;
    public boolean isFromDeeplink;
    public boolean isFromDeeplinkNotification;

    // 列表中不显示的素材包ID
    public int[] excludedProductIds = {
            1491038674,
            1491038810
    };

    static {
        // Depends on the application instance already existing when this class is first loaded.
        Context context = MainApplication.getAppInstance();
        screenWidth = ScreenSize.getScreenWidth();
        dividerSize = context.getResources().getDimensionPixelSize(R.dimen.sticker_item_divider);
    }

    @Override
    public String getPageName() {
        return "page_sticker_banner";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_cloud_preview);
        // Views must exist before the requests below, because their callbacks touch progressView,
        // the list and the banner.
        initViews();
        requestQueue = Volley.newRequestQueue(this);
        // Never null: a missing or unparsable cache yields an empty list.
        productList = readFromCache();
        if (productList.size() > 0) {
            showingCache = true;
        }
        else {
            // The spinner only shows when there is nothing cached to display meanwhile.
            progressView.setVisibility(View.VISIBLE);
        }
        // Read before reportEnterDeepLink, which checks this flag. isFromDeeplink was already set
        // in initViews.
        isFromDeeplinkNotification = getIntent().getBooleanExtra("from_deeplink_noti",false);
        reportEnterDeepLink();
        listAdapter = new StickerAdapter2(this, productList);
        listView.setAdapter(listAdapter);
        loadMaterialList();
        loadRecommendations();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves only the raw items fetched in this session. If no page arrived, the previously
        // stored cache is kept.
        if (allProductsJson.length() > 0) {
            // Overwrites the stored cache with only the pages fetched this session. For example,
            // if only page 1 arrived, the cache holds page 1 alone.
            cacheAllProductsJson();
        }
        // Stops the queue's dispatchers so no more requests run for this finished activity.
        requestQueue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        //刷新指定ID的单个包状态
        if(downloadedProductId > 0){
            // Marks every list entry with that id, not just the first.
            for(int i=0; i< productList.size(); i++){
                if(productList.get(i).getProductId() == downloadedProductId){
                    productList.get(i).setDownload(true);
                }
            }
        }
        listAdapter.notifyDataSetChanged();
        StatsReporter.getInstance(StickerPackCloudPreviewActivity.this)
            .reportEvent("spcp", "spcps");
    }

    public final void loadMaterialList() {
        // The request is sent even without network. Its error listener then shows the blank page
        // again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showBlankPage();
        } else{
            pullToRefreshLayout.setVisibility(View.VISIBLE);
            blankPageLayout.setVisibility(View.GONE);
        }

        Map<String, String> argsMap = new HashMap<String, String>();
        // With pageNumber 1 the URL carries pno=1; after page 1 appends items, the next call sends
        // pno=2.
        argsMap.put("pno", String.valueOf(pageNumber));
        String url = AppUtils.buildUrl("material-list", argsMap);

        JsonObjectRequest request = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressView.setVisibility(View.GONE);
                        // The first successful response replaces cached items instead of appending
                        // to them, and tells the user the store was updated.
                        if (showingCache) {
                            showingCache = false;
                            productList.clear();
                            ToastUtils.showShortToastRes(R.string.sticker_store_updated);
                        }
                        appendListFromResponse(response);
                        listAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressView.setVisibility(View.GONE);
                        showBlankPage();
                        Logger.logError("StickerPackCloudPreviewActivity", error.getMessage(), error);
                    }
                }
        );
        requestQueue.add(request);
    }

    public final void loadRecommendations() {
        Map<String, String> argsMap = new HashMap<String, String>();
        String url = AppUtils.buildUrl("list-page-material-recommend", argsMap);

        // Draws the banner from Volley's cached response for the same URL before the network
        // answers. If that succeeds, bannerAdapter is non-null and the network response takes the
        // update branch below.
        useCache(url);

        JsonObjectRequest request = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Copies the response through its string form before reading
                            // "data"/"list".
                            JSONObject responseJson = new JSONObject(String.valueOf(response));
                            JSONObject dataObj = responseJson.optJSONObject("data");
                            if (dataObj == null) return;
                            JSONArray materials = dataObj.optJSONArray("list");
                            if (materials == null || materials.length() == 0) {
                                return;
                            }
                            final List<ProductInformation> products = new ArrayList<ProductInformation>();
                            products.addAll(parseProductsFrom(materials));

                            // No banner was drawn from the cache, so it is built from this
                            // response.
                            if(bannerAdapter == null){
                                bannerProducts.addAll(products);
                                setupBanner();
                            }else{
                                // The swap and notify are queued on the pager's message queue
                                // rather than run inside this callback.
                                bannerPager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        bannerProducts.clear();
                                        bannerProducts.addAll(products);
                                        bannerAdapter.notifyDataSetChanged();
                                    }
                                });
                                bannerReported = true;
                                if(products.size() > 0){
                                    // Reports a show for the first new product, with the "sbic"
                                    // flag now true.
                                    reportBannerShow(bannerReported, products.get(0).getProductId());
                                }
                            }

                        } catch (JSONException e) {
                            //NO NOTHING
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logError("StickerPackCloudPreviewActivity", error.getMessage(), error);
                    }
                }
        );
        requestQueue.add(request);
    }

    public final void appendListFromResponse(JSONObject response) {
        try {
            JSONObject responseJson = new JSONObject(String.valueOf(response));
            JSONObject dataObj = responseJson.optJSONObject("data");
            if (dataObj == null) {
                // A missing "data" object or an empty "list" both count as the end of the
                // catalogue.
                noMoreSticker();
                return;
            }
            JSONArray materials = dataObj.optJSONArray("list");
            if (materials == null || materials.length() == 0) {
                noMoreSticker();
                return;
            }

            // 将最新数据存入缓存
            for (int i = 0; i < materials.length(); i++) {
                JSONObject item = materials.getJSONObject(i);
                allProductsJson.put(item);
            }

            boolean isAppended = false;
            List<Integer> decorationIdList = DownloadRegistry.getInstance().getDownloadedIds();
            Logger.debug("StickerPackCloudPreviewActivity","decorationIdList::"+decorationIdList.size());
            for (int i = 0; i < materials.length(); i++) {
                JSONObject item = materials.getJSONObject(i);
                ProductInformation product = new ProductInformation(item);
                // Skips excluded ids. contains() relies on ProductInformation's equals, so items
                // already on screen are not added twice.
                if(!filterProduct(product)){
                    if (!productList.contains(product)) {
                        //将已下载的产品找到并设置已下载
                        for(int j = 0; j<decorationIdList.size(); j++){
                            if(product.getProductId() == decorationIdList.get(j)){
                                Logger.debug("StickerPackCloudPreviewActivity","decorationId::"+decorationIdList.get(j));
                                product.setDownload(true);
                            }
                        }
                        productList.add(product);
                        isAppended = true;
                    }
                }
            }

            // Example: page 2 returns 10 items that are all already listed, so nothing is
            // appended. The toast shows and pageNumber stays 2, so the next refresh asks for page
            // 2 again.
            if (isAppended) {
                ++pageNumber;
            } else {
                noMoreSticker();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds products from a JSON array, dropping duplicates within that array and marking
     * downloaded ones. Unlike appendListFromResponse, it does not apply filterProduct.
     */
    public final List<ProductInformation> parseProductsFrom(JSONArray array) {
        List<ProductInformation> result = new ArrayList<ProductInformation>();

        List<Integer> decorationIdList = DownloadRegistry.getInstance().getDownloadedIds();
        for (int i = 0; i < array.length(); i++) {
            try {
                // A bad element only skips that element; the rest of the array is still parsed.
                JSONObject productJson = array.getJSONObject(i);
                ProductInformation product = new ProductInformation(productJson);
                if (!result.contains(product)) {
                    for(int j = 0; j<decorationIdList.size(); j++){
                        if(product.getProductId() == decorationIdList.get(j)){
                            Logger.debug("StickerPackCloudPreviewActivity","decorationId::"+decorationIdList.get(j));
                            product.setDownload(true);
                        }
                    }
                    result.add(product);
                }
            } catch (JSONException e) {
            }
        }
        return result;
    }
    /**
     * 使用缓存显示推荐banner
     */
    public final void useCache(String url) {
        // Looks up Volley's cache entry keyed by the request URL. The raw bytes are decoded with
        // the platform default charset.
        if (requestQueue.getCache().get(url) != null) {
            final List<ProductInformation> products = new ArrayList<ProductInformation>();
            try {
                String jsonString =
                        new String(requestQueue.getCache().get(url).data);
                JSONObject response = new JSONObject(jsonString);
                JSONObject dataObj = response.optJSONObject("data");
                if (dataObj == null) {
                    return;
                }
                JSONArray materials = dataObj.optJSONArray("list");
                if (materials == null || materials.length() == 0) {
                    return;
                }
                products.addAll(parseProductsFrom(materials));
                // Only builds the banner if none exists yet. Any parse failure leaves the banner
                // empty until the network response arrives.
                if(bannerAdapter == null){
                    bannerProducts.addAll(products);
                    setupBanner();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取缓存中的全部产品
     */
    public final List<ProductInformation> readFromCache() {
        // The cache is a JSON array of raw product objects, as written by cacheAllProductsJson.
        String cache = AppPrefs.getStickerStoreCache();
        if (TextUtils.isEmpty(cache)) {
            return new ArrayList<ProductInformation>();
        }
        try {
            JSONArray productsJson = new JSONArray(cache);
            return parseProductsFrom(productsJson);
        } catch (JSONException e) {
            return new ArrayList<ProductInformation>();
        }
    }

    public final void cacheAllProductsJson() {
        AppPrefs.setStickerStoreCache(allProductsJson.toString());
    }

    /**
     * Returns true for products that must not be listed. A null product is never filtered.
     */
    public final boolean filterProduct(ProductInformation product){
        if(product != null){
            for(int i = 0; i < excludedProductIds.length; i++){
                if(product.mProductId == excludedProductIds[i]){
                    return true;
                }
            }
        }
        return false;
    }

    public final void setupBanner() {
        // Swiping is only enabled when there is more than one banner product.
        bannerPager.setEnableScroll(bannerProducts.size()>1);
        bannerAdapter = new BannerAdapter();
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setPageMargin(DisplayUtils.dpToPx(15));
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Guards against a position beyond the current list, since bannerProducts can be
                // replaced after setup.
                if (bannerProducts != null && bannerProducts.size() > position) {
                    reportBannerShow(bannerReported, bannerProducts.get(position).getProductId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        bannerIndicator.setViewPager(bannerPager);
        if (bannerProducts != null && bannerProducts.size() > 0) {
            // Reports the initial page once on setup. The flag reset afterwards makes later
            // page-selection reports send false until a network refresh sets it again.
            reportBannerShow(bannerReported, bannerProducts.get(0).getProductId());
        }
        bannerReported = false;
    }

    public final void initViews() {
        progressView = findViewById(R.id.view_progress);

        TopBarLayout topBar = (TopBarLayout) findViewById(R.id.sticker_pack_cloud_top_bar);
        topBar.setOnBackClickListener(new TopBarLayout.BackClickListener() {
            @Override
            public void onBackClick() {
                // After a deep-link entry there may be no main screen beneath, so the main
                // activity is started in a fresh task before finishing.
                if(isFromDeeplinkNotification||isFromDeeplink){
                    Intent intent = new Intent(StickerPackCloudPreviewActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }else{
                    finish();
                }
            }
        });

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh_layout);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                // Requests the current pageNumber, which appends the next page rather than
                // reloading from page 1.
                loadMaterialList();
                // The spinner is closed at once, without waiting for the response.
                pullToRefreshLayout.finishRefresh(true);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {

            }
        });

        blankPageLayout = findViewById(R.id.blank_page_layout);

        //重试
        TextView retryBtn = (TextView) findViewById(R.id.retry_btn);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads both the list and the banner.
                progressView.setVisibility(View.VISIBLE);
                loadMaterialList();
                loadRecommendations();
            }
        });

        Intent intent = getIntent();
        isFromMain = intent.getBooleanExtra("is_from_main", false);
        // Any intent data means the screen was opened by a deep link.
        if(intent.getData() != null){
            isFromMain = true;
            isFromDeeplink = true;
        }
        listView = (PullListView) findViewById(R.id.grid_recycler);
        View bannerView = getLayoutInflater().inflate(R.layout.header_view_sticker_store, null);
        listView.addHeader(bannerView);

        bannerPager = (LoopViewPager) bannerView.findViewById(R.id.vp_banner);
        //计算最终的高度
        ViewGroup.LayoutParams lp = bannerPager.getLayoutParams();
        // Banner height tracks width. Example: screenWidth 1080 and divider 30 give (1080 − 60) ×
        // 0.5195618 ≈ 529.95, truncated to 529 px.
        lp.height = (int) ((screenWidth - (dividerSize * 2)) * 0.5195618f);
        bannerPager.setLayoutParams(lp);

        bannerIndicator = (CirclePageIndicator) bannerView.findViewById(R.id.indicator);


        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Negative positions are ignored; any other position indexes productList directly.
                if (position < 0) return;
                ProductInformation product = productList.get(position);
                // Opening a pack marked new records that its flag has been shown.
                if (product.mIsNew) {
                    AppPrefs.setFlagShown(product.getProductId());
                }
                openMaterialDetail(product);
            }
        };
        listView.setOnItemClickListener(listener);
    }

    public final void showBlankPage() {
        pullToRefreshLayout.setVisibility(View.GONE);
        blankPageLayout.setVisibility(View.VISIBLE);
    }

    public final void noMoreSticker() {
        Toast.makeText(StickerPackCloudPreviewActivity.this,
                R.string.no_more_sticker,
                Toast.LENGTH_SHORT).show();
    }

    public final void openMaterialDetail(ProductInformation product) {
        Intent intent = new Intent(this, MaterialDetailActivity.class);
        Bundle bundle = new Bundle();
        // The detail screen receives the whole product serialized under "production".
        bundle.putSerializable("production", product);
        // Exactly one of "is_from_list" or "is_from_main" is sent, depending on isFromMain.
        if(!isFromMain) {
            intent.putExtra("is_from_list", true);
        }else {
            intent.putExtra("is_from_main", true);
        }
        intent.putExtras(bundle);
        // Request code 1. onActivityResult branches on the result code, not this request code.
        startActivityForResult(intent,1);
        StatsReporter.getInstance(StickerPackCloudPreviewActivity.this)
                .reportEvent("spcpsc", String.valueOf(product.getProductId()));
    }

    //处理下载后返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("StickerPackCloudPreviewActivity","onActivityResult");
        switch (resultCode){
            case 1:
                // Result code 1 carries the downloaded product id under "downloaded", defaulting
                // to 0 when absent.
                int productionId = data.getIntExtra("downloaded",0);
                Logger.debug("StickerPackCloudPreviewActivity","productionId::"+productionId);
                for(int i = 0; i < productList.size(); i++){
                    // Notifies the adapter once per matching entry.
                    if(productList.get(i).getProductId() == productionId){
                        productList.get(i).setDownload(true);
                        listAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    public final void reportBannerClick(boolean isFromDeepLink, int sbcv) {
        JSONObject data = new JSONObject();
        try {
            data.put("sbcv", sbcv);
            // "sbic" records the flag passed in, which callers take from bannerReported.
            data.put("sbic", isFromDeepLink);
            StatsReporter.getInstance(this).sendEvent("sbck", data);
        } catch (JSONException e) {
        }
    }

    public final void reportEnterDeepLink(){
        // The notification case is checked first, so it wins when both flags are set. Each case
        // sends a different "deeplink_noti_jump_suc" value and the same active level.
        if (isFromDeeplinkNotification) {
            JSONObject data = new JSONObject();
            try {
                data.put("deeplink_noti_jump_suc", "sticker");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatsReporter.getInstance(MainApplication.getAppInstance()).sendEvent("deeplink_key", data);
            StatsReporter.getInstance(MainApplication.getAppInstance()).reportActiveLevel(2);
        } else if(isFromDeeplink){
            JSONObject data = new JSONObject();
            try {
                data.put("deeplink_noti_jump_suc", "dp_sticker");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatsReporter.getInstance(MainApplication.getAppInstance()).sendEvent("deeplink_key", data);
            StatsReporter.getInstance(MainApplication.getAppInstance()).reportActiveLevel(2);
        }

    }
    public final void reportBannerShow(boolean isFromDeepLink, int sbsv) {
        JSONObject data = new JSONObject();
        try {
            data.put("sbsv", sbsv);
            data.put("sbic", isFromDeepLink);
            StatsReporter.getInstance(this).sendEvent("sbsk", data);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onBackPressed() {
        // In the deep-link case it starts the main activity and finishes, and still falls through
        // to the default back handling.
        if(isFromDeeplinkNotification || isFromDeeplink) {
            Intent intent = new Intent(StickerPackCloudPreviewActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Pages the banner over bannerProducts, reusing each page view and keeping its holder under
     * the layout id tag.
     */
    public class BannerAdapter extends RecyclingPagerAdapter {
        @Override
        public int getCount() {
            // Zero until setupBanner has filled bannerProducts. The loop pager wraps this count.
            return bannerProducts.size();
        }

        @Override
        public View createView(int position, View contentView, ViewGroup viewGroup) {
            BannerViewHolder holder;
            if (contentView == null) {
                holder = new BannerViewHolder();
                // Only new views are inflated and sized; recycled views keep the size and click
                // listener set here.
                contentView = LayoutInflater.from(StickerPackCloudPreviewActivity.this).inflate(R.layout.item_sticker_store_banner, viewGroup, false);
                holder.posterView = (ImageView) contentView.findViewById(R.id.iv_poster);
                holder.clickStateView = contentView.findViewById(R.id.iv_poster_click_state);
                //计算最终的宽高
                ViewGroup.LayoutParams lp = holder.posterView.getLayoutParams();
                int width = screenWidth - dividerSize * 2;
                lp.width = width;
                // Same ratio as the pager height. Example: a 1020 px width gives a height of 529
                // px.
                lp.height = (int) (lp.width * 0.5195618f);
                holder.posterView.setLayoutParams(lp);
                ViewGroup.LayoutParams lp4StateView = holder.clickStateView.getLayoutParams();
                lp4StateView.width = screenWidth - dividerSize * 2;
                // The overlay uses the poster's computed width, so both views share the same
                // height.
                lp4StateView.height = (int) (lp.width * 0.5195618f);
                holder.clickStateView.setLayoutParams(lp4StateView);
                contentView.setTag(R.layout.item_sticker_store_banner, holder);
                // One listener per holder; the page index comes from the view tag, not the
                // listener.
                holder.clickStateView.setOnClickListener(itemClickListener);
            } else {
                holder = (BannerViewHolder) contentView.getTag(R.layout.item_sticker_store_banner);
            }
            if (bannerProducts.size() > 0) {
                ProductInformation information = bannerProducts.get(position);

                RequestManager imageRequest = Glide.with(StickerPackCloudPreviewActivity.this);
                // Banner images show a placeholder until Glide finishes loading.
                imageRequest.applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.sticker_banner_default));
                imageRequest.load(information.mRecommendBannerUrl)
                    .into(holder.posterView);

                // Stores the page position for the click listener. It is rewritten each time the
                // view is rebound.
                holder.clickStateView.setTag((Integer) position);
            }
            return contentView;
        }

        public View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tagObj = view.getTag();
                // A view that has never been bound has no position tag, so the click is ignored.
                if (tagObj == null) {
                    return;
                }
                int index = (Integer) tagObj;
                // Looks the product up in bannerProducts at click time, so it uses whatever list
                // is current.
                ProductInformation information = bannerProducts.get(index);
                openMaterialDetail(information);
                reportBannerClick(bannerReported, information.getProductId());
            }
        };
    }

    /**
     * Holds the poster image and the clickable overlay of one banner page.
     */
    public static final class BannerViewHolder {
        public ImageView posterView;
        public View clickStateView;
    }
}
