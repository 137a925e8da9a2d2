/*
 * Pager that judges from the first pixels of each gesture whether the touch belongs to it or to a
 * vertically scrolling parent. onInterceptTouchEvent and onTouchEvent both feed handleTouch.
 * handleTouch stops the parent from intercepting when a gesture starts, and lets it intercept
 * again once the motion proves vertical or the gesture ends. onTouchEvent also records which way
 * the finger travelled, and BannerView reads that through getDirection.
 */
package com.galvarix.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.editor.LoopPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

/**
 * 图片轮播
 *
 */
public class BannerViewPager extends ViewPager {

    public ViewGroup parentContainer;//所在父容器

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views inside the pages cannot take focus.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    public void setContainer(ViewGroup container){
        this.parentContainer = container;
    }

    /**
     * -1 means no gesture is in progress, and the next event seen becomes the starting point.
     */
    public float initialX=-1, initialY=-1;
    private final int NONE = 0;
    private final int HORIZONTAL = 2;//水平方向
    private final int VERTICAL = 1;//竖直方向
    public int gestureDirection = NONE;

    /**
     * Scrolling is refused only for a LoopPagerAdapter with fewer than two real items. Any other
     * adapter, or none, allows it.
     */
    public final boolean canScroll(){
        final PagerAdapter adapter = getAdapter();
        if( adapter instanceof LoopPagerAdapter ) {
            if (((LoopPagerAdapter) adapter).getRealCount() < 2) {
                return false;
            }
        }

        return true;
    }

    public final void handleTouch(MotionEvent event) {
        if(! canScroll()) return;
        float x = event.getX();
        float y = event.getY();
        // Both touch callbacks call this, and the initialX check stops a second call for the same
        // event from moving the starting point. The parent must be a ViewGroup for the cast.
        if (gestureDirection == NONE && initialX == -1) {
            initialX = x;
            initialY = y;
            ((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(true);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (gestureDirection == NONE) {
                    float xDiff = Math.abs(x - initialX);
                    float yDiff = Math.abs(y - initialY);
                    // Example: moving from (100,100) to (108,103) gives xDiff 8 and yDiff 3, which
                    // locks the gesture horizontal. Motion of 5 px or less on both axes leaves it
                    // undecided.
                    if (xDiff > yDiff && xDiff > 5f) {//水平滑动列表
                        gestureDirection = HORIZONTAL;
                    } else if(xDiff < yDiff && yDiff > 5f) {
                        //默认滑动父容器控件
                        ((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(false);
                        gestureDirection = VERTICAL;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A vertical gesture already released the parent during the move.
                if (gestureDirection == HORIZONTAL ||gestureDirection == NONE) {//释放父容器控件
                    ((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(false);
                }
                gestureDirection = NONE;
                initialX = initialY = -1;
                break;
        }
    }

    public float downX;
    public boolean direction;

    public boolean getDirection()
    {
        return this.direction;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final boolean ret = super.onInterceptTouchEvent(event);
        int action = event.getAction();
        // parentContainer is a second ancestor, set through setContainer, that is also blocked
        // when the finger goes down.
        if(action == MotionEvent.ACTION_DOWN && canScroll()){
            if(parentContainer!=null){
                parentContainer.requestDisallowInterceptTouchEvent(true);
            }
        }
        handleTouch(event);
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        try {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                {
                    downX = event.getX();
                    break;
                }
                case MotionEvent.ACTION_UP:
                {
                    // Example: down at x 300 and up at x 120 gives 180, so direction becomes true.
                    // Equal positions give false.
                    float temp = downX - event.getX();
                    if(temp > 0) {
                        direction = true;
                    } else {
                        direction = false;
                    }
                    break;
                }
            }

            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
