/*
 * A horizontal scroller that holds a LinearLayout of filter items. After inflation, initViews must
 * be called before scrollToIndex, which otherwise fails on a null layout. scrollToIndex
 * smooth-scrolls so that the chosen item sits in the middle of the visible frame. It estimates
 * item positions from the target's measured width and an 8 dp margin, and widens that step
 * depending on the stored and new orientation. The stored portrait flag is updated after each
 * scroll.
 */
package cn.garrilix.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.garrilix.lib.utils.DisplayUtils;

import com.selfie.beautycam.camera.makeup.R;

public class PEColorFilterContainer extends HorizontalScrollView {

    public boolean portrait = true;

    public LinearLayout colorFilterLayout;

    public PEColorFilterContainer(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PEColorFilterContainer(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public void initViews() {
        colorFilterLayout = (LinearLayout) findViewById(R.id.llyt_colorfilters);
    }

    private int getParentVisibility() {
        ViewParent parent = getParent();
        if (parent instanceof View) {
            return ((View) parent).getVisibility();
        }
        else {
            return View.GONE;
        }
    }

    public void setPortrait(boolean flag) {
        portrait = flag;
    }

    public void setDefaultIndex(int index) {
    }

    private void setParentVisibility(int visibility) {
        ViewParent parent = getParent();
        if (parent instanceof View) {
            ((View) parent).setVisibility(visibility);
        }
    }

    /**
     * 把滚动条移到指定位置.
     * @param index
     */
    public void scrollToIndex(int index, boolean portrait) {
        final int count = colorFilterLayout.getChildCount();
        // An out-of-range index is ignored, which also covers an empty layout.
        if (index < 0 || index >= count) {
            return;
        }

        // The step assumes every item has the target item's width.
        int childWidth = colorFilterLayout.getChildAt(index).getMeasuredWidth();
        if (childWidth == 0) { // measuredWidth有可能出现是0的情况，原因未知
            return;
        }
        int margin = DisplayUtils.dpToPx(8f);
        int childAndMargin = 2 * margin + childWidth;
        // The wider step applies unless both the stored flag and the argument are portrait.
        if (this.portrait == true && portrait == false || this.portrait == false) {
            childAndMargin += 2 * margin;
        }
        // Example: a 24 px margin and a 200 px child give a step of 248. Index 2 with a 1080 px
        // frame and scrollX 0 gives -540 + 24 + 496 + 124 = 104 px to scroll.
        int toWidth = -(DisplayUtils.sVisibleFrameWidth / 2 + this.getScrollX())//当前条目在屏幕中间
                + margin + index * childAndMargin + childAndMargin / 2;// 滑动到指定位置
        this.smoothScrollBy(toWidth, 0);
        // Stored after the scroll, so the next call compares against this orientation.
        this.portrait = portrait;
    }

    public LinearLayout getLinearLayout() {
        return colorFilterLayout;
    }

}
