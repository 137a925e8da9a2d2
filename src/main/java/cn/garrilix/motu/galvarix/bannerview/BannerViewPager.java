/*
 * A ViewPager that decides with its parent which of them owns a touch gesture. On the first event
 * it asks the parent not to intercept. Once movement exceeds 5 px on one axis, horizontal movement
 * keeps the gesture and vertical movement hands it back. On release it records whether the finger
 * ended left of where it went down, which BannerView reads through getDirection. Adapters with
 * fewer than two real pages skip this arbitration.
 */
package cn.garrilix.motu.galvarix.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.editor.pd;
import app.editor.BannerPagerAdapter2;

public class BannerViewPager extends ViewPager {

    /**
     * A value of -1 means no gesture is being tracked; both are reset to -1 on up or cancel.
     */
    public float startX = -1;
    public float startY = -1;
    /**
     * Set at ACTION_DOWN in onTouchEvent and compared with the x at ACTION_UP.
     */
    public float downX;
    
    public boolean isRightward;
    // if take the parent's touchEvent,lockState = 1
    // if take the sub's,lockState = 2
    public int lockState = 0;
    /**
     * Optional outer group, set through setContainer, that is told not to intercept at touch-down.
     */
    public ViewGroup container;

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children never take focus
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Any other adapter type, or no adapter at all, counts as multi-page, so arbitration still
     * runs.
     */
    public final boolean hasMultiplePages() {
        pd adapter = getAdapter();
        if ((adapter instanceof BannerPagerAdapter2)) {
            BannerPagerAdapter2 bannerAdapter = (BannerPagerAdapter2) adapter;
            return bannerAdapter.getRealCount() >= 2;
        }else
        	
        return true;
    }

    public final void handleParentIntercept(MotionEvent e) {
        if (!hasMultiplePages())
            return;
        float x = e.getX(), y = e.getY();
        // Whatever event arrives first in a gesture fixes the start point and claims the gesture
        // from the parent.
        if (lockState == 0 && startX == -1) {
            startX = x;
            startY = y;
            ((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(true);
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (lockState == 0) {
                    float diffX = Math.abs(x - startX);
                    float diffY = Math.abs(y - startY);
                    // A move of 8 px across and 3 px down sets lockState to 2; 3 across and 8 down
                    // gives 1. If both are at most 5, or they are equal, the gesture stays
                    // undecided.
                    if (diffX > diffY && diffX > 5) {
                        lockState = 2;
                    }else if(diffX < diffY && diffY > 5){
                        ((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(false);
                        lockState = 1;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // In the vertical case the parent was already released, so only an undecided or
                // horizontal gesture needs releasing here.
                if (lockState == 2 || lockState == 0) {
                    ((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(false);
                }
                lockState = 0;
                startX = -1;
                startY = -1;
                break;
        }
    }
    
    public boolean getDirection(){
        return isRightward;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ret = super.onInterceptTouchEvent(event);
        // handleParentIntercept also runs from onTouchEvent; the startX and lockState guards make
        // repeated calls within one gesture reach the same decision.
        if (event.getAction() == MotionEvent.ACTION_DOWN && hasMultiplePages()
                && container != null) {
            container.requestDisallowInterceptTouchEvent(true);
        }
        handleParentIntercept(event);
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	handleParentIntercept(event);
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	downX = event.getX();
                	break;
                case MotionEvent.ACTION_UP:
                	float x = event.getX();
                	// Touch-down at x 300 and release at 200 gives 100 > 0, so isRightward is
                	// true; a release at the same x gives false.
                	if(downX - x > 0){
                	    isRightward = true;
                	}else
                	    isRightward = false;
                	break;
            }
        	
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception is printed; the event is then reported as handled.
        return true;
    }

	public void setContainer(ViewGroup container) {
		this.container = container;
	}
}
