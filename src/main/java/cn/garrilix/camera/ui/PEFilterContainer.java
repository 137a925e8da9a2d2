/*
 * Shows a horizontally scrolling strip of filter items that can slide down out of view and back
 * up, hiding or showing its parent view as it goes. show() and hide() run two translationY
 * animators built in the constructor. initViews() must run after inflation: it finds the item row,
 * adds the listeners that clear `settled` during a slide and hide the parent when a slide-out
 * ends, and re-centers the current item whenever the row's bounds change. scrollToIndex() centers
 * a chosen item in the visible frame and remembers that index and the orientation for later
 * re-centering.
 */
package cn.garrilix.camera.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.garrilix.lib.utils.DisplayUtils;

import com.selfie.beautycam.camera.makeup.R;

public class PEFilterContainer extends HorizontalScrollView {

    public boolean portrait = true;
    /**
     * Index of the item kept centered after layout changes; -1 turns that re-centering off.
     */
    public int currentIndex = 1;
    public LinearLayout filterLayout;
    /**
     * Set by hide() before any animation starts, so isShown() turns false at once; only show()
     * clears it.
     */
    public boolean hiding = false;
    /**
     * False while either animator runs, once initViews() has added the listeners.
     */
    public boolean settled = true;
    public ObjectAnimator showAnimator;
    public ObjectAnimator hideAnimator;

    public PEFilterContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PEFilterContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimators();
    }

    private int getParentVisibility() {
        ViewParent parent = getParent();
        // A view with no View parent reports GONE, so isShown() is false for it.
        int visiblity = View.GONE;
        if (parent instanceof View) {
            visiblity = ((View) parent).getVisibility();
        }
        return visiblity;
    }

    private void setParentVisibility(int visibility) {
        ViewParent parent = getParent();
        if (parent instanceof View) {
            ((View) parent).setVisibility(visibility);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void hide(boolean animated) {
        hiding = true;
        if (animated) {
            hideAnimator.start();
        } else {
        	// Without animation only the parent is hidden; translationY keeps its current value.
        	setParentVisibility(GONE);
        }
    }

    public final void initAnimators() {
        // The slide distance is 110dp: show moves from that offset to 0, hide from 0 to it, both
        // over 300 ms.
        float move = DisplayUtils.dpToPx(110);
        showAnimator = ObjectAnimator.ofFloat(this, "translationY", move, 0.0f);
        hideAnimator = ObjectAnimator.ofFloat(this, "translationY", 0.0f, move);
        hideAnimator.setDuration(300);
        showAnimator.setDuration(300);
    }

    public LinearLayout getLinearLayout() {
        return filterLayout;
    }

    public boolean isSettled() {
        return settled;
    }

    public void initViews() {
        filterLayout = (LinearLayout) this.findViewById(R.id.llyt_livefilters);

        showAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                settled = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                settled = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        hideAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                settled = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                settled = true;
                // The parent is hidden only after the slide-out finishes, so the motion stays
                // visible.
                setParentVisibility(View.GONE);
                hiding = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        // Below Honeycomb the animators still get their listeners, but layout changes never
        // re-center the strip.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        filterLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // Layout passes that leave the row's bounds unchanged do not trigger a scroll.
                if (left == oldLeft && top == oldTop && right == oldRight
                        && bottom == oldBottom) {
                    return;
                }

                if (-1 == currentIndex) {
                    return;
                }

                // The stored orientation is passed in, so the landscape widening in
                // scrollToIndex() depends only on `portrait`.
                scrollToIndex(currentIndex, portrait);
            }
        });
    }

    @Override
    public boolean isShown() {
        // True only while no hide is in progress and the parent is VISIBLE.
        return !hiding && getParentVisibility() == View.VISIBLE;
    }

    public void show(boolean animated) {
        // Cancelling a running hide still delivers its end callback, which hides the parent and
        // sets hiding; the lines after it run later and undo that, so this order matters.
        hideAnimator.cancel();
        hiding = false;
        if (animated) {
            // The parent is made visible before the slide-in so the movement can be seen.
            setParentVisibility(View.VISIBLE);
            showAnimator.start();
        } else {
            // A slide-out left the strip at its hide offset, so it is put back in place.
            setTranslationY(0.0f);
            setParentVisibility(View.VISIBLE);
        }
    }

    public void scrollToIndex(int index, boolean port) {
        int childCount = filterLayout.getChildCount();
        // An out-of-range index is ignored and leaves currentIndex unchanged.
        if (index < 0 || index >= childCount) {
            return;
        }

        int itemWidth = filterLayout.getChildAt(index).getMeasuredWidth();
        // An unmeasured item returns early; the layout listener calls again once the row is laid
        // out.
        if (0 == itemWidth) {
            return;
        }
        int padding = DisplayUtils.dpToPx(8);
        // Each slot is the item plus 8dp padding on both sides, and landscape adds one more
        // spacing; with 8px padding and a 60px item that gives 76px, or 92px in landscape.
        int spacing = padding * 2;
        int width = itemWidth + spacing;

        if (!portrait || !port) {
            width += spacing;
        }

        int distance = 0;
        // Item center in content coordinates minus frame center in content coordinates; with
        // padding 8, slot 76, index 2, frame 360 and scrollX 0 this gives 8+152+38-180 = 18, a
        // scroll 18px to the right.
        distance = padding + index * width + width / 2
                - (DisplayUtils.sVisibleFrameWidth / 2 + getScrollX());

        smoothScrollBy(distance, 0);

        // Stored after the scroll, so the check above used the previous orientation.
        portrait = port;
        currentIndex = index;
    }

    public void setDefaultIndex(int index) {
        currentIndex = index;
    }

    public void setPortrait(boolean is) {
        portrait = is;
    }
}
