/*
 * A header grid that tells a pull gesture whether it may start. Pulling down is always refused.
 * Pulling up is allowed only while enabled and when the list is empty or scrolled fully to its
 * end.
 */
package cn.garrilix.motu.view;

import android.content.Context;
import android.util.AttributeSet;

import app.editor.FeatureSwitch;

public class PullListView extends HeaderGridView implements FeatureSwitch {
    public boolean pullUpEnabled;

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pullUpEnabled = true;
    }

    public PullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.pullUpEnabled = true;
    }

    @Override // app.editor.FeatureSwitch
    public boolean isPullDownAvailable() {
        return false;
    }

    // True when the list is empty or its last item is fully visible.
    @Override // app.editor.FeatureSwitch
    public boolean isAvailable() {
        // Disabling pull-up overrides the list position.
        if (!this.pullUpEnabled) {
            return false;
        }
        if (getCount() == 0) {
            return true;
        }
        // Child indexes count only the rows on screen, so the last visible row sits at last minus
        // first. For example, with first 10, last 19 and count 20, child 9's bottom must be within
        // the measured height.
        return getLastVisiblePosition() == getCount() - 1
                && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null
                && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight();
    }

    /**
     * Has no effect, because isPullDownAvailable always returns false.
     */
    public void setPullDownEnable(boolean enable) {
    }

    public void setPullUpEnable(boolean enable) {
        this.pullUpEnabled = enable;
    }
}
