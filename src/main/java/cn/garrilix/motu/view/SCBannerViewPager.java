/*
 * Banner pager that sizes itself from the screen width and layout attributes, leaves room for the
 * next page beside the current one, and advances one page per interval. The constructor fills the
 * fields from attributes, then init derives the size, padding and image options from them. One
 * lazily created runnable drives auto-scroll, and every page selection restarts its timer.
 */
package cn.garrilix.motu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.ScaleTransformer;
import app.editor.ScreenSize;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class SCBannerViewPager extends ViewPager {

    public Context context;
    public int bannerHeight;
    public int bannerWidth;
    public int pagePadding;
    public boolean loopEnabled;
    /**
     * 每一项宽度占屏幕的比例
     */
    public float itemWidthRatio;
    /**
     * 高宽比
     */
    public float heightRatio;
    public float minScale;
    public float minAlpha;
    public int intervalMillis;
    public RequestOptions bannerRequest;

    /**
     * 自动轮播任务
     */
    public Runnable autoScrollRunnable;

    public SCBannerViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Attributes are read by index, each with a fallback value; the array is recycled before
        // init, which reads only the fields set here.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerViewPager);
        loopEnabled = typedArray.getBoolean(2, true);
        itemWidthRatio = typedArray.getFloat(5, 1550f / 1800f);
        heightRatio = typedArray.getFloat(9, 0.52666664F);
        minScale = typedArray.getFloat(7, 0f);
        minAlpha = typedArray.getFloat(6, 0f);
        intervalMillis = typedArray.getInteger(1, 3000);
        typedArray.recycle();

        pagePadding = getResources().getDimensionPixelSize(R.dimen.rs_scvp_padding_left);

        init(context);
    }

    public void init(Context context) {
        // With an 1800 px wide screen and the default ratios, bannerWidth is 1550 and bannerHeight
        // is (int)(1550 * 0.52666664) = 816.
        bannerWidth = (int) (ScreenSize.getScreenWidth() * itemWidthRatio);
        bannerHeight = (int) ((float) bannerWidth * heightRatio);
        if (loopEnabled) {
            ScaleTransformer scaleTransformer = new ScaleTransformer(context, minScale, minAlpha);
            setPageTransformer(false, scaleTransformer);
        }

        bannerRequest = RequestOptions.bitmapTransform(new RoundedCorners(context.getResources().getDimensionPixelOffset(R.dimen.rs_store_center_banner_conner)));
        bannerRequest.placeholder(R.drawable.rs_store_banner_default);
        bannerRequest.error(R.drawable.rs_store_banner_default);

        setClipToPadding(false);
        int marginLeftAndRight = (ScreenSize.getScreenWidth() - bannerWidth) / 2;
        // Left and right padding add up to screen width minus bannerWidth, so a pager spanning the
        // screen shows pages bannerWidth wide. The current page sits pagePadding from the left,
        // and the rest of the gap (250 - pagePadding in the example above) shows the next page;
        // clipping is off so that area still draws.
        setPadding(pagePadding, 0, marginLeftAndRight * 2 - pagePadding, 0);
        setPageMargin(pagePadding);

        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any selection, including one made by the auto-scroll runnable, restarts the
                // countdown, so a manual swipe delays the next automatic move.
                startAutoScroll();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void startAutoScroll() {
        // Removing the pending post first keeps at most one queued; otherwise the runnable's own
        // restart plus the one from onPageSelected would queue two.
        if (autoScrollRunnable != null) {
            removeCallbacks(autoScrollRunnable);
        }
        if (autoScrollRunnable == null) {
            autoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    SCBannerViewPager.this.setCurrentItem(getCurrentItem() + 1, true);
                    startAutoScroll();
                }
            };
        }
        postDelayed(autoScrollRunnable, intervalMillis);
    }

    public void stopAutoScroll() {
        if (autoScrollRunnable != null) {
            removeCallbacks(autoScrollRunnable);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the params object changes here; the size that super just measured stays for this
        // pass.
        getLayoutParams().height = bannerHeight;
    }
}
