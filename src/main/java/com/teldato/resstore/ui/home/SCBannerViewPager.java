/*
 * A banner carousel. The constructor reads the XML attributes, then init sizes the items from the
 * screen width, builds the Glide options and the adapter, and pads the pager so the current item
 * is centred with its neighbours showing. Every page selection restarts the auto-scroll timer.
 * With two or more entries the adapter reports Integer.MAX_VALUE pages and maps positions back by
 * modulo, recycling views through a queue. Entries are image addresses in infinite mode; otherwise
 * they are item ids resolved to mask paths through StickerCache or ItemRepository.
 */
package com.teldato.resstore.ui.home;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import com.teldato.resstore.ui.StoreCenterDetailsActivity;

import java.util.LinkedList;
import java.util.Queue;

import app.editor.EventTracker;
import app.editor.ItemRepository;
import app.editor.ScaleTransformer;
import app.editor.StickerCache;
import app.editor.StickerItem2;

import org.json.JSONException;
import org.json.JSONObject;
import app.editor.ScreenSize;

/**
 * 封装个新的viewpager，实现了无限滚动、图片自动切换功能
 */
public class SCBannerViewPager extends ViewPager {

    /**
     * When true, imageUrls entries are loaded directly. When false, they are item ids looked up as
     * stickers.
     */
    public boolean infinite;
    public boolean pageTransformEnabled; //允许使用缩放规则
    public float widthRatio; //item宽度占全屏宽度的比例
    /**
     * itemHeight = heightRatio * itemWidth.
     */
    public float heightRatio; //item高度占item宽度的比例
    public int pageSpacing;
    /**
     * Milliseconds between automatic advances, used by scheduleNextPage.
     */
    public int autoScrollDelay; //自动滚动间隔

    public Context context;

    //构造函数
    public SCBannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes must be read before init(), which uses the ratios, the spacing and the
        // transform offsets. recycle() releases the TypedArray.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SCBannerViewPager);
        infinite = typedArray.getBoolean(R.styleable.SCBannerViewPager_infinite, false);
        pageTransformEnabled = typedArray.getBoolean(R.styleable.SCBannerViewPager_pageTransformEnabled, true);
        widthRatio = typedArray.getFloat(R.styleable.SCBannerViewPager_widthRatio, 0.8611111f);
        heightRatio = typedArray.getFloat(R.styleable.SCBannerViewPager_heightRatio, 0.52666664f);
        // These offsets are passed to ScaleTransformer in init().
        transformX = typedArray.getFloat(R.styleable.SCBannerViewPager_transformX, 0f);
        transformY = typedArray.getFloat(R.styleable.SCBannerViewPager_transformY, 0f);
        pageSpacing = typedArray.getInteger(R.styleable.SCBannerViewPager_pageSpacing, 3);
        autoScrollDelay = typedArray.getInteger(R.styleable.SCBannerViewPager_autoScrollDelay, 3000);
        typedArray.recycle();

        init(context);
    }

    public float transformX;
    public float transformY;

    /**
     * Removes only the pending post. The next page selection schedules it again.
     */
    public void stopAutoScroll() {
        if (autoScrollRunnable != null) {
            removeCallbacks(autoScrollRunnable);
        }
    }

    public static float SCALE_RATIO = 0.45351848f;
    public int itemWidth;
    public int itemHeight;

    public void init(Context context) {
        //首先计算一下尺寸
        itemWidth = (int) (ScreenSize.getScreenWidth() * widthRatio);
        itemHeight = (int) (heightRatio * itemWidth);
        requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(context.getResources().
                getDimensionPixelOffset(R.dimen.banner_corner_radius)));
        requestOptions.placeholder(R.drawable.banner_placeholder);
        requestOptions.error(R.drawable.banner_placeholder);
        //根据case动态生成一个adapter
        createAdapter();
        setAdapter(adapter);
        //添加viewpager缩放功能
        if (pageTransformEnabled) {
            setPageTransformer(false, new ScaleTransformer(context, transformX, transformY));
        }

        //设置左右padding，使item居中
        setClipToPadding(false);
        // For a 1080 px screen with the default ratios, minGap is (1080-929)/2 = 75 and the margin
        // is 75/3 = 25. pageSpacing must be nonzero because this is integer division.
        int minGap = (ScreenSize.getScreenWidth() - itemWidth) / 2;
        setPadding(minGap, 0, minGap, 0);
        setPageMargin(minGap / this.pageSpacing);
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selection, manual or automatic, restarts the delay, so the timer counts
                // from the latest page change.
                scheduleNextPage();
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }

    public PagerAdapter adapter;
    public String[] imageUrls;
    public RequestOptions requestOptions;

    public void createAdapter() {
        if (adapter != null) {
            adapter = null;
        }
        adapter = new PagerAdapter() {
            public Queue<View> recycledViews = new LinkedList<>();

            @Override
            public int getCount() {
                // A null array gives 0 pages, and 0 or 1 entries give that count. Otherwise the
                // count is Integer.MAX_VALUE, so positions act as endless and are mapped back by
                // modulo.
                if (imageUrls == null) {
                    return 0;
                } else if (imageUrls != null && imageUrls.length <= 1) {
                    return imageUrls.length;
                } else {
                    return Integer.MAX_VALUE;
                }
            }

            @Override
            public float getPageWidth(int position) {
                return super.getPageWidth(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // With 3 entries, position 7 maps to index 1.
                final int index = position % imageUrls.length;
                View view;
                ImageView imageView;
                // Fresh views get their size set here once. Recycled views keep the size from when
                // they were first inflated.
                if (recycledViews.isEmpty()) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_banner, container, false);
                    imageView = (ImageView) view.findViewById(R.id.banner_image);
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.width = itemWidth;
                    layoutParams.height = itemHeight;
                } else {
                    // Reuses a view queued by destroyItem, making it visible again.
                    view = recycledViews.poll();
                    imageView = (ImageView) view.findViewById(R.id.banner_image);
                    view.setVisibility(VISIBLE);
                }

                if (infinite) {
                    RequestManager loader = Glide.with(context);
                    loader.setDefaultRequestOptions(requestOptions);
                    loader.load(imageUrls[index]).into(imageView);
                } else {
                    // Cached JSON is used only when the cache is valid. Otherwise the repository
                    // item is fetched and written to the cache. A null item gives Glide a null
                    // path, and it falls back to the configured error drawable.
                    String stickerJson = StickerCache.readStickerJson(imageUrls[index]);
                    StickerItem2 stickerItem = null;
                    if (StickerCache.isCacheValid() && stickerJson != null) {
                        try {
                            stickerItem = new StickerItem2(new JSONObject(stickerJson));
                        } catch (JSONException e) {
                        }
                    } else {
                        stickerItem = ItemRepository.getInstance().getItem(imageUrls[index]);
                        if (stickerItem != null) {
                            StickerCache.saveStickerJson(stickerItem);
                        }
                    }

                    RequestManager loader = Glide.with(context);
                    loader.setDefaultRequestOptions(requestOptions);
                    loader.load(stickerItem != null ? stickerItem.getMaskPath() : null).into(imageView);
                }

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is captured, so a tap opens the entry shown by this view. The
                        // context must be an Activity.
                        String itemId = imageUrls[index];
                        StoreCenterDetailsActivity.start((Activity) context, itemId);
                        EventTracker.EventBuilder builder = EventTracker.builder();
                        builder.put("pgtg", "rs_ctr");
                        builder.put("cltg", "rs_scb");
                        builder.put("miid", itemId);
                        builder.sendClick(context);
                    }
                });

                container.addView(view);

                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Queued for reuse by instantiateItem before it leaves the container.
                recycledViews.offer((View) object);
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // -2 is POSITION_NONE, so on notifyDataSetChanged every page is destroyed and
                // re-created.
                return -2;
            }
        };
    }

    /**
     * Only swaps the array without notifying the adapter. The new data is read when the pager next
     * populates.
     */
    public void setData(String[] urls) {
        imageUrls = urls;
    }

    public Runnable autoScrollRunnable;

    /**
     * Removing the callback before posting keeps one pending runnable, so calls from
     * onPageSelected and from the runnable itself do not stack.
     */
    public void scheduleNextPage() {
        if (autoScrollRunnable != null) {
            removeCallbacks(autoScrollRunnable);
        }

        if (autoScrollRunnable == null) {
            autoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // Advances one page with smooth scrolling. With Integer.MAX_VALUE pages this
                    // keeps moving forward.
                    setCurrentItem(getCurrentItem() + 1, true);
                    scheduleNextPage();
                }
            };
        }

        postDelayed(autoScrollRunnable, autoScrollDelay);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces the height to itemHeight after measuring. This takes effect on the parent's next
        // layout pass.
        getLayoutParams().height = itemHeight;
    }
}
