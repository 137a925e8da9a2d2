/*
 * A ViewPager whose pages each show one ResourceItem's ids as a two-column thumbnail grid. Pages
 * that are swiped away are detached into a pool of views and reused by later pages, so each grid
 * is inflated only once. The PagerAdapter reads the shared items list, recycledViews and
 * gridAdapters fields. setData swaps the list and rebuilds every live page. Both setCurrentItem
 * overloads send a page-view event after switching, so items must be set first.
 */
package com.teldato.resstore.ui.second;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.editor.EventTracker;
import app.editor.LayerThumbnailAdapter;
import app.editor.ResourceItem;
import app.editor.TaggedScrollListener;
import app.editor.ScreenSize;

public class SCSViewPager extends ViewPager {

    public PagerAdapter pagerAdapter;
    public Context context;
    public List<ResourceItem> items;
    /**
     * Holds page views detached by destroyItem. add puts them at the tail and pop takes from the
     * head, so the view that has been idle longest is reused first.
     */
    public LinkedList<View> recycledViews;
    public int gridGap;
    public int edgePadding;
    public int itemWidth;
    /**
     * Holds the adapters of pages currently attached to the pager. instantiateItem adds to it,
     * destroyItem removes from it, and releaseAdapters walks it.
     */
    public List<LayerThumbnailAdapter> gridAdapters;
    public SCSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);

    }

    @Override
    public void setCurrentItem(int position, boolean smoothScroll) {
        super.setCurrentItem(position, smoothScroll);
        // Only calls through this overload and the one-argument one are reported, and items must
        // already hold an entry at position.
        reportPageView(position);
    }

    public final void init(Context context) {
        createAdapter();
        setAdapter(pagerAdapter);
        recycledViews = new LinkedList<>();
        gridGap = context.getResources().getDimensionPixelOffset(R.dimen.grid_gap);
        context.getResources().getDimensionPixelOffset(R.dimen.grid_vertical_gap);
        // Padding counts on both edges and the gap once between the two columns. For example, a
        // 1080 px screen with padding 24 and gap 12 gives (1080 - 48 - 12) / 2 = 510 px per cell.
        edgePadding = context.getResources().getDimensionPixelOffset(R.dimen.grid_edge_padding);
        // Width of one cell in the two-column grid
        itemWidth = (ScreenSize.getScreenWidth() - 2 * edgePadding - 1 * gridGap) / 2;
    }

    public void createAdapter() {
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        gridAdapters = new LinkedList<>();
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // A null list yields an empty pager, so setData can be called after construction.
                return items == null ? 0 : items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (object instanceof RecyclerView) {
                    // Removing the grid's own adapter keeps gridAdapters limited to attached
                    // pages.
                    gridAdapters.remove(((RecyclerView) object).getAdapter());
                }
                container.removeView((View) object);
                recycledViews.add((View) object);
            }

            @Override
            public float getPageWidth(int position) {
                return super.getPageWidth(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // Every notifyDataSetChanged therefore discards all live pages and instantiates
                // them again. This is how setData and releaseAdapters pick up new content, and the
                // discarded views go into recycledViews.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ResourceItem resourceItem = items.get(position);
                View recycledView = null;
                if (recycledViews.size() > 0) {
                    recycledView = recycledViews.pop();
                }
                RecyclerView grid;
                LayerThumbnailAdapter adapter;
                // A reused view keeps the layout manager and adapter from its first inflation.
                // Only the item ids and the scroll listener are reset below.
                if (recycledView == null) {
                    recycledView = LayoutInflater.from(context).inflate(R.layout.store_category_page, container, false);
                    grid = (RecyclerView) recycledView.findViewById(R.id.category_grid);
                    grid.setLayoutManager(new GridLayoutManager(context, 2));
                    adapter = new LayerThumbnailAdapter(context, itemWidth);
                    grid.setAdapter(adapter);
                } else {
                    grid = (RecyclerView) recycledView.findViewById(R.id.category_grid);
                }
                adapter = (LayerThumbnailAdapter) grid.getAdapter();
                adapter.setItems(resourceItem.getIds());
                // The listeners are cleared first so a reused grid drops the previous category's
                // listener. The new tag carries this item's key.
                grid.clearOnScrollListeners();
                grid.addOnScrollListener(new TaggedScrollListener("rs_sctg_ct_" + resourceItem.getKey()));
                // Tracked until destroyItem detaches the page.
                gridAdapters.add(adapter);
                container.addView(recycledView);
                return recycledView;
            }
        };
    }

    /**
     * Refreshes every adapter still tracked, skipping null entries.
     */
    public final void releaseAdapters() {
        // The pager is refreshed first, then each tracked grid adapter redraws its own list.
        pagerAdapter.notifyDataSetChanged();
        if (gridAdapters != null) {
            Iterator<LayerThumbnailAdapter> iterator = SCSViewPager.this.gridAdapters.iterator();
            while (iterator.hasNext()) {
                LayerThumbnailAdapter adapter = iterator.next();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public final void reportPageView(int position) {
        EventTracker.EventBuilder builder = EventTracker.builder();
        builder.put("pgtg", "rs_sec");
        builder.put("cltg", "rs_mr");
        // The item's key is sent as ctid. A null list or an out-of-range position throws here.
        builder.put("ctid", items.get(position).getKey());
        builder.sendClick(context);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
        reportPageView(item);
    }

    public void setData(List<ResourceItem> data) {
        this.items = data;
        // The list is kept by reference, not copied. The notify rebuilds visible pages through the
        // POSITION_NONE path.
        pagerAdapter.notifyDataSetChanged();
    }
}
