package cn.garrilix.motu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.editor.FeatureSwitch;

/**
 * Holds one list and turns a pull on it into a refresh or a load-more request. A pull down, when
 * the list allows it (FeatureSwitch.isPullDownAvailable), asks for a refresh; a pull up at the
 * list's end (FeatureSwitch.isAvailable) asks for more. Until finishRefresh is called no other
 * request is made.
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout layout);

        void onLoadMore(PullToRefreshLayout layout);
    }

    public OnRefreshListener refreshListener;
    public boolean loading;
    public float downY;
    public final int pullDistance;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Ends the current refresh or load; succeeded is not shown.
     */
    public void finishRefresh(boolean succeeded) {
        loading = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                View content = getChildCount() > 0 ? getChildAt(0) : null;
                if (!loading && refreshListener != null && content instanceof FeatureSwitch) {
                    float dy = event.getY() - downY;
                    FeatureSwitch pullable = (FeatureSwitch) content;
                    if (dy > pullDistance && pullable.isPullDownAvailable()) {
                        loading = true;
                        refreshListener.onRefresh(this);
                    } else if (-dy > pullDistance && pullable.isAvailable()) {
                        loading = true;
                        refreshListener.onLoadMore(this);
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
