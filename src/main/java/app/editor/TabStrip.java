/*
 * Builds a horizontal row of text tabs from ResourceItem names inside a scroll view and tracks a
 * single selected index. Selection changes restyle only the old and new tabs, swapping colour,
 * text size and indicator visibility. They then scroll the new tab to the screen centre after
 * layout. Clicking a tab updates the selection before notifying the listener. setItems and
 * selectIndex change the selection without notifying.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabStrip {
    public ViewGroup container;
    public List<TabHolder> tabs;
    public Context context;
    public OnTabSelectListener listener;
    public List<ResourceItem> items;
    public final LayoutInflater inflater;
    public int selectedIndex = 0;
    public int normalColor, selectedColor;
    public int normalSize, selectedSize;
    public HorizontalScrollView scrollView;
    /**
     * Half the screen width, used to centre the selected tab on screen.
     */
    public int halfScreenWidth;

    public TabStrip(Context context,
                    ViewGroup container,
                    HorizontalScrollView scrollView) {
        this.context = context;
        this.container = container;
        this.inflater = LayoutInflater.from(context);
        this.tabs = new ArrayList<>();
        this.scrollView = scrollView;
        this.halfScreenWidth = ScreenSize.getScreenWidth() / 2;

        Resources r = this.context.getResources();
        normalColor = r.getColor(ResourceIds.normalColor);
        selectedColor = r.getColor(ResourceIds.selectedColor);
        normalSize = r.getDimensionPixelSize(R.dimen.tabTextNormal);
        selectedSize = r.getDimensionPixelSize(R.dimen.tabTextSelected);
    }

    /**
     * Child centre minus half the screen gives the scroll X that centres the tab. For example,
     * left 900 and right 1100 give a centre of 1000, which with half-width 540 targets 460; from a
     * scroll of 100 it scrolls by 360.
     */
    public final void scrollTabIntoView(int index) {
        View child = container.getChildAt(index);
        int scrollTo = (child.getLeft() + child.getRight()) / 2 - halfScreenWidth;
        scrollView.smoothScrollBy(scrollTo - scrollView.getScrollX(), 0);
    }

    /**
     * Both indexes must be valid positions in tabs, otherwise List.get throws. The scroll is
     * posted so it runs after the label's new text size has been laid out.
     */
    public final void updateSelection(final int oldIndex, final int index) {
        if (oldIndex == index) {
            return;
        }

        final TabHolder oldTab = tabs.get(oldIndex);
        final TabHolder newTab = tabs.get(index);

        newTab.label.setTextColor(selectedColor);
        newTab.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedSize);
        newTab.indicator.setVisibility(View.VISIBLE);

        oldTab.label.setTextColor(normalColor);
        oldTab.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
        oldTab.indicator.setVisibility(View.GONE);

        newTab.label.post(new Runnable() {
            @Override
            public void run() {
                scrollTabIntoView(index);
            }
        });
    }

    /**
     * Rebuilds every tab from scratch. An index outside the list highlights no tab but still
     * becomes selectedIndex. An empty list leaves selectedIndex unchanged.
     */
    public void setItems(List<ResourceItem> items, int index) {
        this.items = items;

        tabs.clear();
        container.removeAllViews();
        final int N = items.size();
        for (int i = 0; i < N; i ++) {
            final int idx = i;
            // Inflated with attachToRoot false so the container's layout params apply, then added
            // explicitly below.
            View v = inflater.inflate(R.layout.tabItem, container,false);
            TabHolder tab = new TabHolder(v);
            tabs.add(tab);

            tab.label.setTextColor(normalColor);
            tab.label.setText(items.get(i).getName());
            tab.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
            tab.indicator.setVisibility(View.GONE);
            tab.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // idx is captured per tab, so each click handler selects its own position.
                    final int index_old = selectedIndex;
                    selectedIndex = idx;
                    updateSelection(index_old, selectedIndex);
                    if (listener != null) {
                        listener.onTabSelected(idx);
                    }
                }
            });

            selectedIndex = index;
            if (i == index) { // selected one
                tab.label.setTextColor(selectedColor);
                tab.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedSize);
                tab.indicator.setVisibility(View.VISIBLE);
            }

            container.addView(v);

            if (i == index) {
                final int position = i;
                // Posted so the child has been laid out and getLeft and getRight are valid when
                // scrolling.
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollTabIntoView(position);
                    }
                });
            }
        }
    }

    public void selectIndex(int index) {
        final int oldIndex = this.selectedIndex;
        selectedIndex = index;
        updateSelection(oldIndex, selectedIndex);
    }

    public static class TabHolder {
        public TextView label;
        public View indicator;

        public TabHolder(View layout) {
            label = (TextView) layout.findViewById(R.id.tabLabel);
            indicator = layout.findViewById(R.id.tabIndicator);
        }
    }

    public interface OnTabSelectListener {
        public void onTabSelected(int index);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
