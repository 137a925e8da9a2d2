/*
 * A scroll view whose interception of child touches can be switched off, so a child can keep a
 * gesture instead of the scroll view taking it over as a scroll.
 */
package cn.garrilix.motu.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class JointScrollView extends ScrollView {
    public boolean touchInterceptEnabled = true;

    public void enableTouchIntercept() {
        this.touchInterceptEnabled = true;
    }

    public void disableTouchIntercept() {
        this.touchInterceptEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While interception is disabled, returning false lets every touch event continue down to
        // the child under it.
        if(touchInterceptEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean arrowScroll(int direction) {

        return super.arrowScroll(direction);
    }

    public JointScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JointScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
