/*
 * Feeds a RecyclerView with an optional banner row at position 0, one row per resource category
 * and an optional footer row at the end. setData replaces the categories and banner URLs and
 * derives hasBanner; hasFooter is set from outside and cleared by removeFooter. Each category row
 * holds a horizontal thumbnail strip that snaps to item edges when scrolling stops. The banner row
 * binds a pager with dot indicators that track the selected page, and that pager is kept so
 * startBanner and stopBanner can control it later.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.viewpager.widget.ViewPager;

import com.teldato.resstore.ui.StoreCenterSecondActivity;
import com.teldato.resstore.ui.home.SCBannerViewPager;

import java.util.List;

public class StoreHomeAdapter extends RecyclerView.Adapter {

  public final LayoutInflater inflater;
  /**
   * Set on each banner bind; until then it is null, which makes startBanner and stopBanner no-ops.
   */
  public SCBannerViewPager bannerPager;
  public List<ResourceItem> items;
  public Context context;
  public String[] bannerUrls;
  /**
   * Derived by setData; true only for a non-empty URL array.
   */
  public boolean hasBanner;
  /**
   * Cleared only in removeFooter; setting it is left to callers.
   */
  public boolean hasFooter;

  public StoreHomeAdapter(Context context){
    this.context = context;
    inflater = LayoutInflater.from(context); 
  }

  @Override
  public int getItemCount() {
    // Example: a banner, 3 items and a footer count as 5 rows.
    int count = hasBanner ? 1 : 0;
    count += items == null ? 0 : items.size();
    return hasFooter ? count + 1 :count;
  }


  @Override
  public int getItemViewType(int pos) {//返回对应position的itemViewType
    // Type 1 is the banner and type 2 the footer. With a banner, 3 items and a footer, rows 0 to 4
    // have types 1, 0, 0, 0, 2.
    if (hasBanner && pos == 0) {
      return 1;
    }
    if (hasFooter && pos == getItemCount() - 1) {
      return 2;
    }
    return 0;
  }


  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 1) {
      View bannerView = inflater.inflate(R.layout.BANNER, parent, false);
      return new BannerViewHolder(context, bannerView);
    }else if (viewType == 2) {
      View footerView = inflater.inflate(R.layout.FOOTER, parent, false);
      return new FooterViewHolder(footerView);
    } else {
      View itemView = inflater.inflate(R.layout.ITEM, parent, false);
      return new ItemViewHolder(context, itemView);
    }
  }

  public void stopBanner() {
    if (bannerPager != null) {
      bannerPager.stopAutoScroll();
    }
  }

  public void startBanner() {
    if(bannerPager != null) {
      bannerPager.scheduleNextPage();
    }
  }


  /**
   * Needs items to be non-null. hasFooter is cleared before the count is read, so the position
   * passed is the count without the footer, which is the footer's former row. For example, a
   * banner and 3 items pass 4.
   */
  public void removeFooter() {
    if (!hasFooter) {
      return;
    }
    int endCount = items.size() + (hasBanner ? 1 : 0);
    if (getItemCount() <= endCount) {
      return;
    }
    // The flag is cleared before notifying, so the adapter already reports the smaller count when
    // the removal is processed.
    hasFooter = false;
    notifyItemRemoved(getItemCount());
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {

    if (holder instanceof ItemViewHolder) {
      if (items == null) {
        return;
      }
      // For example, with a banner, row 2 binds items[1].
      final int itemIndex = position - (hasBanner ? 1 : 0);//banner 作为item1加入到列表
      final ResourceItem item = items.get(itemIndex);
      final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

      ((StoreThumbAdapter) itemViewHolder.recyclerView.getAdapter()).setPaths(item.getIds());

      // Each holder keeps its own thumbnail adapter; the line above gave it this item's ids, and
      // this refreshes it fully.
      itemViewHolder.recyclerView.getAdapter().notifyDataSetChanged();
      // Drops the listener added on a previous bind, so a recycled row carries only the listener
      // tagged with its current item's key.
      if (itemViewHolder.taggedListener != null) {
        itemViewHolder.recyclerView.removeOnScrollListener(itemViewHolder.taggedListener);
      }
      itemViewHolder.taggedListener = new TaggedScrollListener("rs_sctg_st_ct_" + item.getKey());
      itemViewHolder.recyclerView.addOnScrollListener(itemViewHolder.taggedListener);

      itemViewHolder.titleView.setText(item.getName());
      itemViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // itemIndex is captured at bind time and is an index into items, not an adapter
          // position.
          StoreCenterSecondActivity.start((Activity) context, itemIndex);
          EventTracker.EventBuilder eventBuilder = EventTracker.builder();
          eventBuilder.put("pgtg","rs_ctr");
          eventBuilder.put("cltg","rs_mr");
          eventBuilder.put("ctid",item.getKey());
          eventBuilder.sendClick(context);
        }
      });
    } else if (holder instanceof BannerViewHolder) {
      if (bannerUrls == null) {
        return;
      }
      final BannerViewHolder bannerHolder = (BannerViewHolder) holder;
      // Kept for startBanner and stopBanner; a later banner bind replaces it.
      bannerPager = bannerHolder.bannerPager;
      bannerHolder.bannerPager.setData(bannerUrls);
      bannerHolder.bannerPager.getAdapter().notifyDataSetChanged();


      // Scrolling stops while the pager and dots are rebuilt, and it is rescheduled at the end of
      // the bind.
      bannerHolder.bannerPager.stopAutoScroll();
      final int count = bannerUrls.length;
      int margin = context.getResources().getDimensionPixelOffset(R.dimen.ITEM_MARGIN);
      int size = context.getResources().getDimensionPixelSize(R.dimen.ITEM_SIZE);

      int childCount = bannerHolder.indicatorContainer.getChildCount();
      // The dot views are matched to the URL count: 3 dots for 5 URLs adds 2 more, and 5 dots for
      // 3 URLs removes the last 2.
      if (childCount != count) {
        if (childCount < count) {
          for (int i = childCount; i < count; i++) {
            View dot = new View(context);
            dot.setBackgroundResource(R.drawable.DOT_BACKGROUND);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            bannerHolder.indicatorContainer.addView(dot, lp);
          }
        } else if (childCount > count) {
          bannerHolder.indicatorContainer.removeViews(count, childCount - count);
        }
      }

      // Every dot is disabled first, then only the current page's dot is enabled.
      for (int i = 0; i < count; i++) {
        bannerHolder.indicatorContainer.getChildAt(i).setEnabled(false);
      }

      // Pager positions wrap onto dot indices: page 7 with 3 URLs selects dot 1.
      final int currentIndex = bannerHolder.bannerPager.getCurrentItem() % bannerUrls.length;

      bannerHolder.indicatorContainer.getChildAt(currentIndex).setEnabled(true);
      bannerHolder.bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        // Starts at the dot enabled above, so the first page change disables the right one.
        int lastSelected;
        {
          lastSelected = currentIndex;
        }
        @Override
        public void onPageSelected(int i) {
          // bannerUrls is read when the callback fires, and the null check skips indices that have
          // no dot.
          int cur = i % bannerUrls.length;
          if (bannerHolder.indicatorContainer.getChildAt(cur) == null) {
            return;
          }
          bannerHolder.indicatorContainer.getChildAt(lastSelected).setEnabled(false);
          bannerHolder.indicatorContainer.getChildAt(cur).setEnabled(true);
          lastSelected = cur;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
          // A user drag stops the pending page change and schedules a fresh one.
          if (i == ViewPager.SCROLL_STATE_DRAGGING) {
            bannerHolder.bannerPager.stopAutoScroll();
            bannerHolder.bannerPager.scheduleNextPage();
          }
        }
      });

      bannerHolder.bannerPager.scheduleNextPage();
    }
  }




  public static class BannerViewHolder extends ViewHolder{
    public SCBannerViewPager bannerPager;
    public LinearLayout indicatorContainer;

    public BannerViewHolder(Context context, View view){
      super(view);
      bannerPager = (SCBannerViewPager) view.findViewById(R.id.BANNER_PAGER);
      ViewGroup.LayoutParams lp = bannerPager.getLayoutParams();
      // The pager height is the screen width times the pager's ratio, set once when the holder is
      // created.
      lp.height = (int) (ScreenSize.getScreenWidth() * SCBannerViewPager.SCALE_RATIO);
      indicatorContainer = (LinearLayout) view.findViewById(R.id.INDICATOR_CONTAINER);
    }
  }

  public static class FooterViewHolder extends ViewHolder{

    public FooterViewHolder(View view){
      super(view);
    }
  }

  public class ItemViewHolder extends ViewHolder {
    public RecyclerView recyclerView;
    public TextView titleView;
    public View moreButton;
    /**
     * The scroll listener added on the latest bind, kept so the next bind can remove it.
     */
    private RecyclerView.OnScrollListener taggedListener;

    public ItemViewHolder(Context context, View view){
      super(view);
      recyclerView = (RecyclerView) view.findViewById(R.id.RECYCLER_VIEW);
      final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(new StoreThumbAdapter(context));
      // Snaps the thumbnail strip when scrolling settles, acting only on the change into the idle
      // state.
      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        private int lastState;

        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
          super.onScrollStateChanged(rv, newState);
          if (newState == RecyclerView.SCROLL_STATE_IDLE && lastState != RecyclerView.SCROLL_STATE_IDLE) {
            //如果最后一个完整展示
            if(layoutManager.findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() -1){
              // When the last thumbnail is fully visible, the strip is scrolled by that view's
              // right edge.
              View child = layoutManager.findViewByPosition(recyclerView.getAdapter().getItemCount()-1);
              recyclerView.smoothScrollBy(child.getRight(), 0);

            }else {
              int firstPosition = layoutManager.findFirstVisibleItemPosition();

              View first = layoutManager.findViewByPosition(firstPosition);
              View second = layoutManager.findViewByPosition(firstPosition + 1);
              // If more than half of the first view is off the left edge and a next view exists,
              // the strip scrolls by the first view's right edge, bringing the next view to the
              // start; otherwise it scrolls back by the first view's offset. With a width of 100,
              // an x of -60 scrolls 40 and an x of -30 scrolls -30.
              if (Math.abs(first.getX()) > first.getWidth() / 2 && second != null) {

                recyclerView.smoothScrollBy(first.getRight(), 0);
              } else {
                recyclerView.smoothScrollBy((int) first.getX(), 0);
              }
            }
          }
          // Recording the state keeps consecutive idle reports from snapping twice.
          lastState = newState;
        }
      });
      titleView = (TextView) view.findViewById(R.id.TITLE_VIEW);
      moreButton = view.findViewById(R.id.MORE_BUTTON);
    }
  }

  /**
   * Replaces both data sources and refreshes every row; hasFooter is left unchanged.
   */
  public void setData(List<ResourceItem> items, String[] bannerUrls) {
    this.items = items;
    this.bannerUrls = bannerUrls;
    this.hasBanner = bannerUrls != null && bannerUrls.length > 0;
    notifyDataSetChanged();
  }

}
