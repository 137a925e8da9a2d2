package cn.garrilix.motu.view.recyclingpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The banner pager: a ViewPager whose swiping can be switched off (the banner does so while it
 * holds a single page), and which goes round from the last page to the first on a swipe past the
 * end, and back from the first to the last.
 */
public class LoopViewPager extends ViewPager {
    public boolean scrollEnabled = true;
    public float downX;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScroll(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && getAdapter() != null) {
            int count = getAdapter().getCount();
            float dx = event.getX() - downX;
            int slop = getWidth() / 4;
            if (count > 1 && getCurrentItem() == count - 1 && dx < -slop) {
                super.onTouchEvent(event);
                setCurrentItem(0, false);
                return true;
            }
            if (count > 1 && getCurrentItem() == 0 && dx > slop) {
                super.onTouchEvent(event);
                setCurrentItem(count - 1, false);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
