/*
 * RecyclerView that declines to intercept gestures whose movement since the down event is mostly
 * horizontal, leaving them to its children.
 */
package cn.garrilix.motu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollConflictRecycleView extends RecyclerView {
    public float lastDownX = 0, lastDownY = 0;

    public ScrollConflictRecycleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollConflictRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Coordinates are truncated to whole pixels before they are compared.
        float currentX = (int) e.getX();
        float currentY = (int) e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownX = currentX;
                lastDownY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Displacement is measured from the down point, not the previous move: down at
                // (100,200) and then a move to (130,210) gives 30 against 10, so false is
                // returned; equal distances fall through to the default check.
                float dX = currentX - lastDownX;
                float dY = currentY - lastDownY;
                float ax = Math.abs(dX);
                float ay = Math.abs(dY);
                // Let horizontal drags pass to the children instead of scrolling this list
                if (ax > ay){
                    return false;
                }
                break;

        }
        return super.onInterceptTouchEvent(e);
    }
}
