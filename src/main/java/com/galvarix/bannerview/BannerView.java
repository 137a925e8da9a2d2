/*
 * Runs an auto-advancing, looping image carousel. It inflates a BannerViewPager and a
 * CirclePageIndicator. Callers must supply a LoopPagerAdapter through setAdapter before start does
 * anything. Page selection and scroll-state events reach this view as the listener registered on
 * the indicator, and they drive scheduleNext, which posts message 1 to a weak handler.
 * handleMessage then moves the pager forward one item and folds the index back once it grows
 * large. Dragging cancels the pending advance, and a drag that settles on an edge item goes to the
 * ScrollBoundsListener instead of rescheduling.
 */
package com.galvarix.bannerview;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import cn.garrilix.motu.galvarix.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import app.editor.LoopPagerAdapter;
import app.editor.MessageHandler;
import app.editor.ScreenSize;
import app.editor.WeakHandlerDelegate;

/**
 * 轮播View
 *
 */
public class BannerView extends RelativeLayout implements ViewPager.OnPageChangeListener, MessageHandler {
    public Context context = null;
    public LoopPagerAdapter adapter = null;
    public BannerViewPager viewPager = null;
    public CirclePageIndicator indicator = null;
    public String label;
    public String pageTextFormat;
    public int currentPosition;
    public int scrollState;

    /**
     * The delegate is built with this view as its MessageHandler, so delayed messages come back to
     * handleMessage.
     */
    public WeakHandlerDelegate.WeakMessageHandler handler = new WeakHandlerDelegate(this).getHandler();

    /**
     * Checked by scheduleNext. Because start sets it false, automatic advancing stays off until
     * this public field is set true again.
     */
    public boolean autoScroll = true;
    public boolean statisticEnabled;
    /**
     * Optional: when it is null, a drag that ends on an edge item just reschedules the next
     * advance.
     */
    public ScrollBoundsListener scrollBoundsListener;

    public interface ScrollBoundsListener {
        void next();
        void back();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // allocated but never stored
        new ArrayList<>();
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // allocated but never stored
        new ArrayList<>();
        init(context);
    }

    /**
     * Reads the banner image size from dimension resources and passes it on. The context must be
     * an Activity, because setupBanner casts it.
     */
    public void init(Context context) {
        int imageWidth = getResources().getDimensionPixelSize(R.dimen.banner_image_width);
        int imageHeight = getResources().getDimensionPixelSize(R.dimen.banner_image_height);
        setupBanner(context, imageWidth, imageHeight);
    }

    //初始化
    public void setupBanner(Context context, int imageWidth, int imageHeight) {
        this.context = context;
        ScreenSize.getActivityWidth((Activity) context);
        inflateViews(imageWidth, imageHeight);
    }

    /**
     * Attaches banner_view to this layout. When called from a constructor, adapter is still null,
     * so the pager starts empty until setAdapter runs.
     */
    public void inflateViews(int imageWidth, int imageHeight) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.banner_view, this, true);
        viewPager = (BannerViewPager) viewGroup.findViewById(R.id.banner_view_pager);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);


        indicator = (CirclePageIndicator) viewGroup.findViewById(R.id.banner_indicator);
        indicator.setOnPageChangeListener(this);
        indicator.setSnap(true);
    }

    /**
     * Does nothing until setAdapter has run. Moves the pager smoothly to item 672 while the
     * indicator is reset to page 0.
     */
    public void start() {
        if (adapter == null) return;
        autoScroll = false;
        indicator.setViewPager(viewPager);
        indicator.setCurrentItem(0);
        viewPager.setCurrentItem(672, true);
        adapter.notifyDataSetChanged();
    }


    public BannerViewPager getBannerViewPager() {
        return viewPager;
    }

    /**
     * Counts pages with adapter.getCount(), while handleMessage uses getRealCount(). Any pending
     * advance is removed first, so at most one is queued, due five seconds later.
     */
    public void scheduleNext() {
        if (!autoScroll) return;
        // message 1 moves the banner to the next page
        handler.removeMessages(1);
        if (adapter.getCount() < 2) {
            return;
        }
        handler.sendEmptyMessageDelayed(1, 5000L);
    }

    /**
     * Example with 5 real pages while showing item 1200: pos becomes 1201, then 1201 - 672 = 529,
     * 529 % 5 = 4, giving item 676, which has the same remainder modulo 5 as 1201.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                handler.removeMessages(1);
                final int count = adapter.getRealCount();
                if (count < 2)
                    return;
                int pos = viewPager.getCurrentItem() + 1;
                // once far past the starting page, wrap back to the matching page near it
                if (pos > 1200) {
                    pos -= 672;
                    pos = pos % count + 672;

                }
                viewPager.setCurrentItem(pos, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Keeps the left-most visible item so onPageScrollStateChanged can tell when a drag ended
        // on the first or last item.
        currentPosition = position;
    }

    @Override
    public void onPageSelected(int position) {
        scheduleNext();
        updateIndicatorText();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // scrollState still holds the previous state here, so the edge check fires only when the
        // state goes straight from dragging to idle.
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            stopAutoScroll();
        } else {
            if(this.scrollState == ViewPager.SCROLL_STATE_DRAGGING && scrollBoundsListener != null) {
                if(currentPosition == 0) {
                    // getDirection is true when the finger was lifted to the left of where it went
                    // down.
                    if(viewPager.getDirection()) {
                        scrollBoundsListener.next();
                    } else {
                        scrollBoundsListener.back();
                    }
                } else if(currentPosition == adapter.getCount() - 1) {
                    scrollBoundsListener.next();
                } else {
                    scheduleNext();
                }
            } else {
                scheduleNext();
            }
        }

        this.scrollState = state;
    }


    /**
     * Runs only when statistics are enabled and both label and pageTextFormat are non-empty. The
     * format gets the real index from toRealPosition, not the looped pager item.
     */
    public final void updateIndicatorText() {
        if(! statisticEnabled) return;

        if (viewPager == null || adapter == null) {
            return;
        }
        if (TextUtils.isEmpty(label) || TextUtils.isEmpty(pageTextFormat)) {
            return;
        }
        int position = adapter.toRealPosition(viewPager.getCurrentItem());
        String.format(pageTextFormat, position);
    }

    @Override
    public boolean isValid() {
        // True only while this view is attached to a parent.
        return getParent() != null;
    }

    public void stopAutoScroll() {
        handler.removeMessages(1);
        viewPager.clearAnimation();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException from the base class is swallowed, and the event then counts
        // as not intercepted.
        boolean flag = false;
        try {
            flag = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
        }
        return flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // As in onInterceptTouchEvent, that exception makes the event count as not handled.
        boolean flag = false;
        try {
            flag = super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
        }
        return flag;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
    }

    /**
     * Uses the pager inflated by the constructor. start and setCurrentPage both need the adapter
     * set here.
     */
    public void setAdapter(LoopPagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
    }

    public void setCurrentPage(int position) {
        viewPager.setCurrentItem(position);
        adapter.notifyDataSetChanged();
    }

    public void setScrollBoundsNotify(ScrollBoundsListener scrollBoundsListener)
    {
        this.scrollBoundsListener = scrollBoundsListener;
    }

    public void setStatisticEnabled(boolean statisticEnabled) {
        this.statisticEnabled = statisticEnabled;
    }
}
