/*
 * A ViewPager with one page per unlocked sticker item, each page showing that item's contents in a
 * three-column grid. loadItems and loadStickerItems refill pickerItems and then refresh every page
 * whose adapter is cached by position. Page views detached by destroyItem are kept and reused by
 * instantiateItem, so a reused grid keeps its StickerAdapter and only receives new data. Clicks
 * reported through onItemClick go to the owning picker and to the fragment listener, whichever are
 * set.
 */
package com.teldato.resstore.ui.picker;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.editor.StickerAdapter;
import app.editor.PickerFragment;
import app.editor.StickerItem2;

public class SPViewPager extends ViewPager implements StickerAdapter.ItemClickListener {

  /**
   * Holds only unlocked items once loaded, and index i here is page i of the pager.
   */
  public List<StickerItem2> pickerItems = new ArrayList<>();
  public StickerPicker stickerPicker;
  public PickerFragment pickListener;

  public PagerAdapter pagerAdapter;
  /**
   * Page views detached in destroyItem; instantiateItem takes from the front before inflating a
   * new layout.
   */
  public LinkedList<View> recycledViews;

  public Context context;
  /**
   * Maps page position to the adapter of a live page, so refreshPages can push new data without
   * rebuilding views.
   */
  public SparseArray<StickerAdapter> adapterCache;

  public StickerAdapter.SubscribeListener subsStoreCallback;

  public SPViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initPager();
  }

  @Override public void onItemClick(StickerItem2 item, int pos) {
    if (stickerPicker != null) stickerPicker.dispatchPick(item, pos);
    if (pickListener != null) pickListener.notifyPick(item, pos);
  }

  public StickerItem2 getPickerItem(int pos) {
    return pickerItems.get(pos);
  }

  public final void initPager() {
    initAdapter();
    setAdapter(pagerAdapter);
    recycledViews = new LinkedList<>();
  }

  public void initAdapter() {
    if (pagerAdapter != null) pagerAdapter = null;
    adapterCache = new SparseArray<>();

    pagerAdapter = new PagerAdapter() {

      @Override public boolean isViewFromObject(View v, Object o) {
        return v == o;
      }

      @Override public int getCount() {
        // A null list counts as zero pages.
        return pickerItems == null ? 0 : pickerItems.size();
      }

      @Override public float getPageWidth(int position) {
        return super.getPageWidth(position);
      }

      @Override public Object instantiateItem(ViewGroup container, final int position) {
        StickerItem2 item = pickerItems.get(position);
        StickerAdapter adapter;
        // A reused view already has its grid, layout manager and adapter, so the setup block below
        // runs only for freshly inflated views.
        View v = recycledViews.size() > 0 ? recycledViews.pop() : null;

        if (v == null) {
          v = LayoutInflater.from(context).inflate(R.layout.t, container, false);
          RecyclerView list = v.findViewById(R.id.S);

          GridLayoutManager gridLayoutManager = new GridLayoutManager(SPViewPager.this.getContext(), 3);
          list.setLayoutManager(gridLayoutManager);
          final StickerAdapter stickerAdapter = new StickerAdapter(context, stickerPicker, list);
          stickerAdapter.setSubscribeListener(subsStoreCallback);
          list.setAdapter(stickerAdapter);

          // Items of view type 1 take the whole row
          gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
              return stickerAdapter.getItemViewType(position) == 1 ? 3 : 1;
            }
          });
        }

        // The adapter is read back from the grid here so that fresh and reused views both get this
        // position's item.
        adapter = (StickerAdapter) ((RecyclerView) v.findViewById(R.id.S)).getAdapter();
        if (adapter != null) {
          adapter.setData(item, SPViewPager.this);
          adapterCache.put(position, adapter);
        }

        container.addView(v);
        return v;
      }

      @Override public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        container.removeView(v);
        recycledViews.add(v);

        // The object is the root view returned by instantiateItem; ripple clearing and cache
        // removal run only when that root is itself a RecyclerView.
        if (object instanceof RecyclerView) {
          StickerAdapter adapter = (StickerAdapter) ((RecyclerView) object).getAdapter();
          if (adapter != null) adapter.clearRipples();
          adapterCache.remove(position);
        }
      }
    };
  }

  /**
   * Cached adapters get the item at their position first; notifyDataSetChanged then lets the pager
   * pick up a changed page count.
   */
  public final void refreshPages() {
    for (int i = 0; i < pickerItems.size(); i++) {
      StickerAdapter adapter = adapterCache.get(i);
      if (adapter != null) adapter.setData(pickerItems.get(i), this);
    }
    pagerAdapter.notifyDataSetChanged();
  }

  /**
   * Matches with equals and jumps to the first hit; with no match the current page stays.
   */
  public void selectPicker(StickerItem2 si) {
    for (int i = 0; i < pickerItems.size(); i++) {
      if (si.equals(pickerItems.get(i))) {
        setCurrentItem(i);
        break;
      }
    }
  }

  public void loadItems(List<StickerItem2> stickerItems, PickerFragment fragment) {
    this.pickListener = fragment;
    pickerItems.clear();
    // Locked items are skipped, so page positions can differ from positions in the caller's list.
    for (StickerItem2 si : stickerItems) if (si.isUnlocked()) pickerItems.add(si);
    refreshPages();
  }

  public void loadStickerItems(List<StickerItem2> stickerItems, StickerPicker stickerPicker) {
    this.stickerPicker = stickerPicker;
    pickerItems.clear();
    for (StickerItem2 si : stickerItems) if (si.isUnlocked()) pickerItems.add(si);
    refreshPages();
  }

  public void setShowSubsStore(StickerAdapter.SubscribeListener subsStoreCallback) {
    this.subsStoreCallback = subsStoreCallback;
  }
}
