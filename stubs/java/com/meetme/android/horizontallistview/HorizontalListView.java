package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Small replacement for the MeetMe HorizontalListView library (not served by any registry): an
 * AdapterView that lays its adapter's items out left to right, separated by a divider gap, and
 * scrolls them sideways by drag and fling. Taps and long presses reach the item listeners. All
 * items are made at once, which suits the short menus it shows.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * Told when scrolling starts, turns into a fling or comes to rest.
     */
    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }

    private ListAdapter adapter;
    private int dividerWidth;
    /** How far the items are scrolled to the left, in pixels. */
    private int currentX;
    private boolean dataChanged = true;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private OnScrollStateChangedListener scrollStateListener;
    private OnScrollStateChangedListener.ScrollState scrollState =
            OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        currentX = 0;
        removeAllViewsInLayout();
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position starts at the left edge (as far as the content
     * allows).
     */
    @Override
    public void setSelection(int position) {
        View child = getChildAt(position);
        if (child != null) {
            scrollTo(child.getLeft() + currentX);
        }
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        scrollStateListener = listener;
    }

    /**
     * Scrolls the items to the offset x, clamped to the content.
     */
    public void scrollTo(int x) {
        scroller.forceFinished(true);
        currentX = clamp(x);
        requestLayout();
        invalidate();
    }

    @Override
    public int getFirstVisiblePosition() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getRight() > 0) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    @Override
    public int getLastVisiblePosition() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getLeft() < getWidth()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        rebuildChildren();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int childHeightSpec = heightMode == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec(child), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : heightMode == MeasureSpec.AT_MOST ? Math.min(maxHeight, heightSize) : maxHeight;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                height + getPaddingTop() + getPaddingBottom());
    }

    /** A child of fixed width keeps it; any other takes the width it asks for. */
    private static int childWidthSpec(View child) {
        LayoutParams lp = child.getLayoutParams();
        return lp != null && lp.width > 0
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rebuildChildren();
        currentX = clamp(currentX);
        int left = getPaddingLeft() - currentX;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.isLayoutRequested() || child.getMeasuredWidth() == 0) {
                child.measure(childWidthSpec(child),
                        MeasureSpec.makeMeasureSpec(b - t - top - getPaddingBottom(),
                                MeasureSpec.AT_MOST));
            }
            child.layout(left, top, left + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + dividerWidth;
        }
    }

    /**
     * Makes one child per adapter item after the data changed, handing each old child back to the
     * adapter for reuse.
     */
    private void rebuildChildren() {
        if (!dataChanged) {
            return;
        }
        dataChanged = false;
        int count = adapter == null ? 0 : adapter.getCount();
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < old.length ? old[i] : null, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(child, -1, lp, true);
        }
    }

    private int contentWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth() + (i > 0 ? dividerWidth : 0);
        }
        return width;
    }

    private int clamp(int x) {
        int max = contentWidth() - (getWidth() - getPaddingLeft() - getPaddingRight());
        return Math.max(0, Math.min(x, Math.max(0, max)));
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        if (state != scrollState) {
            scrollState = state;
            if (scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged(state);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            currentX = clamp(scroller.getCurrX());
            requestLayout();
            postInvalidateOnAnimation();
        } else if (scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Take the gesture over from the items once it turns into a drag.
        boolean handled = gestureDetector.onTouchEvent(ev);
        return handled && scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
        return true;
    }

    private int positionAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
                    && y < child.getBottom()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
            currentX = clamp(currentX + (int) distanceX);
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            scroller.fling(currentX, 0, (int) -velocityX, 0, 0, clamp(Integer.MAX_VALUE), 0, 0);
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int position = positionAt(e.getX(), e.getY());
            if (position != INVALID_POSITION && adapter != null) {
                performItemClick(getChildAt(position), position, adapter.getItemId(position));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int position = positionAt(e.getX(), e.getY());
            OnItemLongClickListener listener = getOnItemLongClickListener();
            if (position != INVALID_POSITION && listener != null && adapter != null) {
                listener.onItemLongClick(HorizontalListView.this, getChildAt(position), position,
                        adapter.getItemId(position));
            }
        }
    }
}
