/*
 * A horizontally scrolling strip of items that can center a chosen child, slide in and out
 * vertically, and report its scroll phase to a listener. Each touch move reports TOUCH_SCROLL.
 * When the finger lifts, scrollCheckTask polls the scroll position on the supplied Handler every
 * scrollCheckDelay ms, reporting FLING until two samples match and then IDLE. Visibility is
 * applied to the parent view, and hidden tracks the requested state, so isShown returns false as
 * soon as a hide starts. initViews must run after inflation, and setHandler must run before the
 * first touch ends, because the child row, the animator listeners and the polling all depend on
 * them.
 */
package com.zalratec.motionstickerlib.cameraui.filter;

import com.selfie.beautycam.camera.makeup.R;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.editor.ScreenUtils2;

public class PEFilterContainer extends HorizontalScrollView {
    public interface OnScrollStateChangedListener {
        void onScrollStateChanged(ScrollType scrollState);
    }

    public static enum ScrollType {
        IDLE,
        TOUCH_SCROLL,
        FLING,
    }

    public LinearLayout linearLayout;
    public ObjectAnimator slideInAnimator;
    public ObjectAnimator slideOutAnimator;
    public boolean animationEnded;
    /**
     * Orientation passed to the previous scrollToIndex; it decides whether extra spacing is added
     * to viewRange.
     */
    public boolean portrait = true;
    /**
     * Index of the child to keep centered. It is re-applied on every change to the row's bounds,
     * and -1 turns that off.
     */
    public int index = 1;
    public int viewRange;
    public boolean hidden = false;
    public ScrollType scrollState = ScrollType.IDLE;
    public OnScrollStateChangedListener scrollListener;
    /**
     * Scroll X sampled on the previous poll. It starts at an extreme value, so the very first poll
     * reports FLING and polls once more.
     */
    public int currX = Integer.MIN_VALUE + 2;
    public int scrollCheckDelay = 50;
    public Handler handler;
    // Polls the scroll position until it stops changing to detect the end of a fling.
    public Runnable scrollCheckTask = new Runnable() {
        @Override
        public void run() {
            // Compares the current position with the sample from the previous run. For example,
            // samples 240 then 240 give IDLE, while 240 then 310 give FLING and another run 50 ms
            // later.
            int scrollTarget = currX;
            int currScrollX = getScrollX();
            if (currScrollX == scrollTarget) {
                scrollState = ScrollType.IDLE;
            } else {
                scrollState = ScrollType.FLING;
            }

            if(scrollListener != null) {
                scrollListener.onScrollStateChanged(scrollState);
            }

            if(scrollState != ScrollType.IDLE) {
                currX = getScrollX();
                // Re-posting itself keeps the polling going until the position stops changing.
                handler.postDelayed(this, scrollCheckDelay);
            } else {
                handler.removeCallbacks(this);
            }
        }
    };
    public PEFilterContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PEFilterContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimators();
    }

    public final void initAnimators() {
        float y = ScreenUtils2.dp2px(110.0F);
        slideInAnimator = ObjectAnimator.ofFloat(this, "translationY", y, 0);
        slideOutAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, y);
        slideOutAnimator.setDuration(300);
        slideInAnimator.setDuration(300);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getCurrX() {
        return currX;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    public int getViewRange() {
        return viewRange;
    }

    private int getParentVisibility() {
        ViewParent parent = getParent();
        if(parent instanceof View) {
            return ((View) parent).getVisibility();
        }

        // Without a parent View the strip counts as not visible, so isShown returns false.
        return View.GONE;
    }

    private void setParentVisibility(int visibility) {
        ViewParent parent = getParent();
        if(parent instanceof View) {
            ((View) parent).setVisibility(visibility);
        }

    }

    @Override
    public boolean isShown() {
        if(hidden) {
            return false;
        } else {
            return getParentVisibility() == View.VISIBLE;
        }
    }

    /**
     * Returns the measured width of the child at position plus padding on both sides, or 0 when
     * the row is empty or the child is not yet measured. position must be a valid child index;
     * scrollToIndex checks the range before calling this.
     */
    public int getItemWidth(int padding, int position) {
        if (linearLayout.getChildCount() <= 0) {
            return 0;
        }

        int paddingH = padding * 2;
        View childView = linearLayout.getChildAt(position);
        int width = childView.getMeasuredWidth();
        if (width == 0) {
            return 0;
        }
        return width + paddingH;
    }

    public void hide(boolean animation) {
        // hidden is set before any slide-out finishes, so isShown turns false at once; with
        // animation, the parent becomes GONE only in the slide-out end callback.
        hidden = true;
        if(animation) {
            slideOutAnimator.start();
        } else {
            setParentVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Starts fling detection once the finger lifts.
                handler.post(scrollCheckTask);
                break;

            case MotionEvent.ACTION_MOVE:
                scrollState = ScrollType.TOUCH_SCROLL;
                if(scrollListener != null) {
                    scrollListener.onScrollStateChanged(scrollState);
                }

                // Removes pending polls so that a poll left from an earlier gesture cannot report
                // FLING or IDLE during a drag.
                handler.removeCallbacks(scrollCheckTask);
                break;
        }
        boolean ret = super.onTouchEvent(ev);

        return ret;

    }

    public void initViews() {
        linearLayout = (LinearLayout) findViewById(R.id.scroll_linearaout);

        // Each call adds another listener to each animator.
        slideInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationEnded = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationEnded = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        slideOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationEnded = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationEnded = true;
                setParentVisibility(View.GONE);
                hidden = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // Below Honeycomb the layout listener is never added, so the strip does not re-center
        // itself after layout changes.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        linearLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Ignoring unchanged bounds avoids restarting the smooth scroll on every layout
                // pass.
                if ((left == oldLeft) && (top == oldTop) && (right == oldRight) && (bottom == oldBottom)) {
                    return;
                }
                if (-1 == index) {
                    return;
                }

                scrollToIndex(index, portrait);
            }
        });
    }

    public void show(boolean animation) {
        // Cancelling a running slide-out still invokes its onAnimationEnd, which sets hidden and
        // makes the parent GONE; cancelling first lets the lines below override those effects.
        slideOutAnimator.cancel();
        hidden = false;
        if(animation) {
            setParentVisibility(View.VISIBLE);
            slideInAnimator.start();
        } else {
            setParentVisibility(View.VISIBLE);
        }
    }

    /**
     * Smoothly scrolls so the child at index sits at the middle of ScreenUtils2.visibleWidth, then
     * stores index and orientation for re-centering on later layout changes. An out-of-range index
     * or an unmeasured child does nothing and leaves the stored values unchanged.
     */
    public void scrollToIndex(int index, boolean isPortrait) {
        int count = linearLayout.getChildCount();
        if (((index < 0) || (index >= count))) {
            return;
        }

        int iconWidth = getItemWidth(0, index);
        if (iconWidth == 0) {
            return;
        }

        // Each item's span is its width plus 8 dp on both sides; another 8 dp per side is added
        // unless both the stored and the new orientation are portrait.
        viewRange = iconWidth + (ScreenUtils2.dp2px(8.0F) * 2);
        if ((portrait && !isPortrait) || (!portrait)) {
            viewRange += ScreenUtils2.dp2px(8.0F) * 2;
        }

        // Target center minus the current view center. Example with dp2px(8) = 16, width 100,
        // portrait: viewRange is 132; for index 5, visibleWidth 1080 and scrollX 0, shift = 660 +
        // 16 + 66 - 540 = 202.
        int shift = viewRange * index + ScreenUtils2.dp2px(8.0F) + viewRange / 2 - (ScreenUtils2.visibleWidth / 2 + getScrollX());
        smoothScrollBy(shift, 0);
        this.portrait = isPortrait;
        this.index = index;
    }

    /**
     * Only stores the index; the scroll happens on the next change to the row's bounds.
     */
    public void setDefaultIndex(int index) {
        this.index = index;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.scrollListener = listener;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }
}
