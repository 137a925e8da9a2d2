package cn.garrilix.motu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener about every scroll change.
 */
public class StartPageScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    public ScrollListener scrollListener;

    public StartPageScrollView(Context context) {
        super(context);
    }

    public StartPageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(x, y, oldX, oldY);
        }
    }
}
