/*
 * Shrinks, fades and shifts each ViewPager page according to how far its center sits from the
 * pager's center.
 */
package app.editor;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 缩放转换器
 * 提供页面缩放变换效果
 */
public class ScaleTransformer implements ViewPager.PageTransformer {

    /** 缩放系数 */
    public float minScale = 0.3f;
    /** 像素偏移量 */
    public int offsetPx;
    /** 所属的ViewPager */
    public ViewPager pager;

    /**
     * 构造函数
     * @param mContext 上下文
     * @param minScale 缩放系数
     * @param offset 偏移量
     */
    public ScaleTransformer(Context mContext, float minScale, float offset) {
        // Zero or negative values keep the default of 0.3, and the offset stays at 180 dp unless a
        // positive one is given.
        if (minScale > 0) {
            this.minScale = minScale;
        }
        offsetPx = dpToPx(mContext, 180);
        if (offset > 0) {
            offsetPx = dpToPx(mContext, offset);
        } else if (offset == 0) {
        }
    }

    @Override
    public void transformPage(View item, float position) {
        scaleView(item, position);
    }

    /**
     * 将dp转换成pix
     */
    public final int dpToPx(Context mContext, float dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel.
        return (int) (dp * density + 0.5f);
    }

    /***
     * 按页面相对ViewPager中心的位置进行缩放、淡化和平移
     */
    public void scaleView(View item, float position) {
        if (pager == null) {
            // The pager is taken from the first page's parent and cached; the position argument is
            // not used.
            pager = (ViewPager) item.getParent();
        }

        // 当前位置占据页面的百分比
        float percent = (item.getLeft() - pager.getScrollX()
                + item.getMeasuredWidth()/ 2 - pager.getMeasuredWidth() / 2)
                * minScale / pager.getMeasuredWidth();
        // With a 1000 px pager, minScale 0.3 and a page centered 500 px right of the pager's
        // center, percent is 0.15. Scale and alpha are then 0.85, and the page moves left by 0.15
        // times offsetPx.
        float scale = 1 - Math.abs(percent);

        // Pages far enough out that the scale reaches zero or below keep the values they were
        // given last time.
        if (scale > 0) {
            item.setScaleX(scale);
            item.setScaleY(scale);
            item.setAlpha(scale);
            item.setTranslationX(-offsetPx * percent);
        }
    }
}
