/*
 * Hosts a BannerViewPager and a CirclePageIndicator inflated from a layout, and advances pages
 * automatically by posting a delayed scroll message through a weak handler. The page callbacks a,
 * b and c cancel the pending message while the pager moves and reschedule it once it settles. When
 * a drag ends on index 0, or on the index one below adapter.e(), the ScrollBoundsListener is
 * called instead of rescheduling. setAdapter must be called before any scrolling, because
 * scheduleAutoScroll, b and handleMessage all read adapter.
 */
package cn.garrilix.motu.galvarix.bannerview;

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

import app.editor.MessageHandler;
import app.editor.WeakHandlerDelegate;
import cn.garrilix.motu.galvarix.viewpagerindicator.CirclePageIndicator;

import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;

import app.editor.BannerPagerAdapter2;
import app.editor.ScreenSize;

public class BannerView extends RelativeLayout implements ViewPager.i_2,
		MessageHandler {
	
	/**
	 * The what-code of the single delayed message that drives auto-scrolling.
	 */
	public final static int MESSAGE_WHAT_SCROLL 	= 1;
	/**
	 * Delay in milliseconds between automatic advances.
	 */
	public final static int AUTO_SCROLL_INTVAL      = 5000;
			
	public Context context 			 = null;
	
	public boolean autoScrollEnabled;
	
	public BannerViewPager viewPager = null;
	public BannerPagerAdapter2  adapter    = null;
	
	public CirclePageIndicator indicator = null;
	
	public String title;
	public String titleFormat;
	public boolean statisticEnabled;

    public ScrollBoundsListener scrollBoundsListener;
    
    /**
     * Messages posted here arrive in handleMessage; the delegate is built around this view as its
     * MessageHandler.
     */
    public WeakHandlerDelegate.WeakMessageHandler handler = new WeakHandlerDelegate(this).getHandler();
    
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
	}
	
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		new ArrayList<>();
		autoScrollEnabled = true;
		initBanner(context);
	}
	
	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		new ArrayList<>();
		autoScrollEnabled = true;
		initBanner(context);
	}

	public int currentPosition;
	public int lastState;

	// Remembers the page currently being scrolled
	@Override
	public void a(int position, float positionOffset,
			int positionOffsetPixels) {
		currentPosition = position;
	}

	// Stops auto-scroll while the pager moves; when it settles after a drag on an
	// edge page, notifies the bounds listener instead of rescheduling
	@Override
	public void b(int state) {
	    // Any non-idle state, such as dragging or settling, cancels the pending advance so it
	    // cannot fire during a user swipe.
	    if (state != ViewPager.SCROLL_STATE_IDLE) {
	        stopAutoScroll();
        } else if(state == ViewPager.SCROLL_STATE_IDLE && lastState == ViewPager.SCROLL_STATE_DRAGGING && scrollBoundsListener != null){
	        // At index 0 the swipe direction decides: a release left of the touch-down point
	        // (isRightward true) reports next, and any other release reports back.
	        if(currentPosition == 0){
	            if(viewPager.getDirection()){
	                scrollBoundsListener.next();
	            } else {
	                scrollBoundsListener.back();
	            }
	        } else if(currentPosition == adapter.e() - 1) {
	            scrollBoundsListener.next();
	        } else {
                scheduleAutoScroll();
	        }
	    } else
            scheduleAutoScroll();
        // Stored after handling, so that the next idle state can tell whether it ends a drag.
        lastState = state;
	}

	// Restarts auto-scroll and refreshes the title for the newly shown page
	@Override
	public void c(int position) {
			scheduleAutoScroll();
		updateTitle();
	}

	public void initBanner(Context context){
		int width = getResources().getDimensionPixelSize(R.dimen.banner_width);
		int height = getResources().getDimensionPixelSize(R.dimen.banner_height);
		setupBanner(context,width, height);
	}
	
	public void setupBanner(Context context,int width,int height){
		this.context = context;
		
		ScreenSize.getActivityWidth((Activity)context);
		initViews(width,height);
	}
	
	public void initViews(int width,int height){
		// Passing true attaches the inflated layout to this view, so the returned group is this
		// view and the pager and indicator are looked up inside it.
		ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.banner_view_layout, this, true);
		
		viewPager = (BannerViewPager)view.findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(1);
		indicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
		// This view registers as a page-change listener only on the indicator, so its a, b and c
		// callbacks depend on the indicator relaying pager events.
		indicator.setOnPageChangeListener(this);
		indicator.setSnap(true);
	}
	
	public void scheduleAutoScroll() {
		if(autoScrollEnabled){
			// Removing first keeps at most one message queued, so repeated calls restart the 5 s
			// countdown instead of stacking advances.
			handler.removeMessages(MESSAGE_WHAT_SCROLL);
			// When adapter.e() is below 2, nothing is queued and auto-scroll stays stopped.
			if(adapter.e() >= 2){
				handler.sendEmptyMessageDelayed(MESSAGE_WHAT_SCROLL, AUTO_SCROLL_INTVAL);
			}
		}
	}
	
	public BannerViewPager getBannerViewPager() {
		return viewPager;
	}
	
	public final void updateTitle() {
		if (!statisticEnabled){
			return;
		}
		
		if (viewPager != null && adapter != null && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(titleFormat)) {
			int pos = adapter.getRealPosition(viewPager.getCurrentItem());
			String.format(titleFormat, Integer.valueOf(pos));
		}
	}

	//计时器回调
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MESSAGE_WHAT_SCROLL){
			// 队里的消息,先移除
			handler.removeMessages(MESSAGE_WHAT_SCROLL);

			// This check uses getRealCount, while scheduling checks adapter.e().
			int itemCount = adapter.getRealCount();

			if (itemCount >= 2) {
				// 根据页数和当前页面位置判断滑动哪页
				int next = viewPager.getCurrentItem() + 1;
                // Past 1200 the target folds back to 672 plus (next - 672) mod itemCount. With
                // itemCount 3 and current item 1200, next is 1201, then 529 % 3 = 1, giving 673.
                if(next > 1200){
                    next = next - 672;
                    next = next % itemCount + 672;
                }
				viewPager.S(next, true);
			}
		}
	}
	
	/**
	 * Cancels the queued advance; b calls this for every non-idle pager state.
	 */
	public void stopAutoScroll(){
		handler.removeMessages(MESSAGE_WHAT_SCROLL);
		viewPager.clearAnimation();
	}

	/**
	 * Reports whether the view is still attached, judged by a non-null parent.
	 */
	@Override
	public boolean isValid() {
		return getParent() != null;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		
		// An IllegalArgumentException from the superclass is swallowed and treated as not
		// intercepting; onTouchEvent below does the same.
		try {
			result = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException iae) {
			result = false;
		}
		
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		
		try {
			result = super.onTouchEvent(ev);
		} catch (IllegalArgumentException iae) {
			result = false;
		}
		
		return result;
	}

	/**
	 * Updates both the field read by the scroll logic and the pager itself.
	 */
	public void setAdapter(BannerPagerAdapter2 adapter) {
		this.adapter = adapter;
		viewPager.setAdapter(adapter);
	}
	
	public void setCurrentPage(int page){
		viewPager.setCurrentItem(page);
		adapter.l();
	}

	public void setScrollBoundsNotify(ScrollBoundsListener scrollBoundsListener) {
	    this.scrollBoundsListener = scrollBoundsListener;
	}
	
	public void setStatisticEnabled(boolean enabled) {
		statisticEnabled = enabled;
	}
	/**
	 * Receives next or back when a user drag settles on a boundary index, as decided in b.
	 */
	public static interface ScrollBoundsListener {
	    void next();
	    void back();
	}
	
}
