/*
 * Shows BrushItem entries as ViewPager pages of twelve icon slots each. setItems stores the list
 * and derives the page count. instantiateItem takes a page layout from the view pool or inflates
 * one, wraps its views in a PageHolder and calls bindPage, which maps each slot to an adapter
 * position, shows icon, badge and progress state, and sets a click handler. A click moves the
 * selection and notifies the OnItemSelectedListener at once for sticker-asset items or items whose
 * isAllSelected is true. Other items start a download that fills the slot's ring and, when done,
 * notifies the listener if that item is still selected. An optional header shifts every adapter
 * position by one.
 */
package app.editor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.garrilix.lib.utils.CounterDoubleClick;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.view.LockableView;

import com.teldato.resstore.model.BaseItem;
import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.Glide;

public class MaterialPagerAdapter extends LoopPagerAdapter {
    
    /**
     * Never null after setItems, which swaps a null list for an empty one. getItemAt needs that
     * call first, while getItemCount and findPositionByIndex also cope with null.
     */
    public List<BrushItem> items;
    /**
     * Adapter position, header included, of the highlighted slot. bindPage compares each slot's
     * position with it, and a click updates it.
     */
    public int selectedIndex = 0;
    /**
     * The slot view now shown as selected, kept so the next click can clear it without rebinding
     * the page.
     */
    public View	selectedView = null;
    /**
     * Item id of the last tapped slot. A finished download notifies the listener only while it
     * still matches.
     */
    public String selectedItemId;
    
    /**
     * When true, position 0 is the header and list item k sits at position k + 1 in getItemAt,
     * getItemCount and findPositionByIndex.
     */
    public boolean hasHeader = false;

    public MaterialPagerAdapter(Context context, ProductType productType, ScreenControl screenControl, LayoutController layoutController) {
        super(context);
    }

    /**
     * The badge in slot i is hidden when the item's picture id is null or empty, and shown
     * otherwise.
     */
    public final void setVipBadge(BrushItem item, ImageView[] imageViews, int i) {
        if (isTagEmpty(item)) {
            imageViews[i].setVisibility(View.GONE);
        } else {
            imageViews[i].setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Maps an adapter position to an item. Out-of-range positions, including the header at 0, fall
     * back to the first item, and the result is null only when the list is empty. setItems must
     * run first. Example: with a header, position 0 gives itemIndex -1 and returns items[0].
     */
    public BrushItem getItemAt(int position) {
        int itemIndex = position - (hasHeader ? 1 : 0);
        if (itemIndex < this.items.size() && itemIndex >= 0) {
            return this.items.get(itemIndex);
        }
        if (this.items.size() > 0) {
            return this.items.get(0);
        }
        return null;
    }
    
    /**
     * The header counts as one extra position, so 10 items with a header give 11.
     */
    public int getItemCount() {
        if (this.items != null) {
            if (hasHeader) {
                return this.items.size() + 1;
            }
            return this.items.size();
        }
        return 0;
    }
    
    /**
     * Searches by each item's own getIndex value, not its place in the list, and returns the
     * adapter position, one higher with a header. Gives -1 when nothing matches or items is null.
     * Example: a match at list place 2 with a header returns 3.
     */
    public int findPositionByIndex(int index) {
        if (this.items == null) {
            return -1;
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).getIndex() == index) {
                if (hasHeader) {
                    return i + 1;
                }
                return i;
            }
        }
        return -1;
    }
    
    public boolean isTagEmpty(BrushItem item) {
        return TextUtils.isEmpty(item.getPictureId());
    }
    
    public void setItems(List<BrushItem> list) {
        if (list == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = list;
        }
        // pageCount is the number of twelve-slot pages, rounded up, with the header counted as a
        // position: 24 positions make 2 pages, 25 make 3, and none make 0. refreshPages runs only
        // after pageCount is set.
        if (getItemCount() % 12 == 0) {
            this.pageCount = getItemCount() / 12;
        } else {
            this.pageCount = (getItemCount() / 12) + 1;
        }
        refreshPages();
    }

    public OnItemSelectedListener listener;

    public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.listener = itemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(BrushItem item);
    }
    
    public void setSelectedIndex(int i) {
        this.selectedIndex = i;
    }

    public final void bindPage(final int i, PageHolder holder) {
        // Page i covers positions i*12 to i*12+11, so slot 3 of page 2 is position 27.
        int pageStart = i * 12;
        
        LockableView[] iconViews = holder.getItemViews();
        ImageView[] icons = holder.getVipBadges();
        
        for(int slot = 0; slot < 12; slot++) {
            final int indexx = slot + pageStart;
            
            if(indexx >= getItemCount()) {
                // Pooled page views are reused, so a hidden slot also drops its click listener and
                // cannot react with an old item.
                iconViews[slot].setVisibility(View.INVISIBLE);
                icons[slot].setVisibility(View.INVISIBLE);
                iconViews[slot].setOnClickListener(null);
            } else {
                //hold the brush item in an array so the anonymous classes below can capture it
                final BrushItem[] ar = { getItemAt(indexx) };

                setVipBadge(ar[0], icons, slot);
                
                // Sticker-asset items carry their icon as a bitmap. Glide loads the others from
                // getMicPath into the slot.
                if (ar[0].getType().equals(BaseItem.Type.STICKER_ASSETS)) {
                    iconViews[slot].getIconImage().setImageBitmap(ar[0].getIcon());
                } else {
                    Glide.with(context)
                            .load(ar[0].getMicPath())
                            .into(iconViews[slot].getIconImage());
                }
    
                // The ring is stopped for items that need no download (sticker assets, or
                // isAllSelected true) and reset for the rest. These are the same two cases the
                // click handler splits on.
                if (ar[0].isAllSelected() || ar[0].getType().equals(BaseItem.Type.STICKER_ASSETS)) {
                    iconViews[slot].stopProgress();
                } else {
                    iconViews[slot].resetProgress();
                }
                
                iconViews[slot].setVisibility(View.VISIBLE);
                // Rebinding a page restores the highlight from selectedIndex and points
                // selectedView at the freshly bound view.
                if (indexx == this.selectedIndex) {
                    iconViews[slot].setSelected(true);
                    this.selectedView = iconViews[slot];
                } else {
                    iconViews[slot].setSelected(false);
                }
                final LockableView itemView = iconViews[slot];
                
                iconViews[slot].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // When CounterDoubleClick.handle() returns true, the tap is dropped before
                        // any selection changes.
                        if (CounterDoubleClick.handle()) {
                            return;
                        }
                        
                        if (MaterialPagerAdapter.this.selectedView != null) {
                            MaterialPagerAdapter.this.selectedView.setSelected(false);
                        }
                        
                        MaterialPagerAdapter.this.selectedView = view;
                        MaterialPagerAdapter.this.selectedIndex = indexx;
                        
                        view.setSelected(true);
                        MaterialPagerAdapter.this.selectedItemId = ar[0].getItemId();
                        
                        // This condition and the one below are exact opposites, so each tap either
                        // notifies the listener at once or starts a download, never both.
                        if (ar[0].getType().equals(BaseItem.Type.STICKER_ASSETS) || ar[0].isAllSelected()) {
                            if (MaterialPagerAdapter.this.listener != null) {
                                MaterialPagerAdapter.this.listener.onItemSelected(ar[0]);
                            }
                        }
                        
                        if (!ar[0].isAllSelected() && !ar[0].getType().equals(BaseItem.Type.STICKER_ASSETS)) {
                            //download item
                            DownloadManager.getInstance(context).startDownload(
                                    ar[0].getItemId(),
                                    ar[0].getBzPath(),
                                    new DownloadTask2.ProgressListener() {
                                        @Override
                                        public void onProgress(long now, long max) {
                                            synchronized (MaterialPagerAdapter.class) {
                                                // Percent by long integer division: 512 of 2048
                                                // gives 25, and the ring stops once it reaches 100.
                                                // A max of 0 would throw ArithmeticException. The
                                                // class lock puts progress updates from all adapters
                                                // in one sequence.
                                                long progress = now * 100 / max;
                                                itemView.getmRingProgressView().setProgress((int) progress);
                                                if (progress >= 100) {
                                                    itemView.stopProgress();
                                                }
                                            }
                                        }
    
                                        @Override
                                        public void onError(int errorCode, Throwable error) {
                                            // Every download error shows the same no-network
                                            // message, whatever errorCode holds.
                                            Toast.makeText(context, context.getResources().getString(R.string.material_no_network), Toast.LENGTH_SHORT).show();
                                        }
                                    },
                                    new ImageCache.Callback() {
                                        @Override
                                        public void onComplete() {
                                            // Notifies only if no other slot was tapped in the
                                            // meantime and the item now reports isAllSelected.
                                            if (MaterialPagerAdapter.this.listener != null && MaterialPagerAdapter.this.selectedItemId == ar[0].getItemId()) {
                                                if (ar[0].isAllSelected()) {
                                                    MaterialPagerAdapter.this.listener.onItemSelected(ar[0]);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
        }
    }

    /**
     * Detaches the page and returns it to the pool under its position, where instantiateItem can
     * take it back.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        FrameLayout gridLayout = (FrameLayout) object;
        viewPool.recycle(gridLayout, position);
    }

    @Override
    public int getCount() {
        return super.getRealCount();
    }

    @Override
    public Object instantiateItem(View view, int i) {
        toRealPosition(i);
        // Reuses a pooled layout for this position when there is one. Otherwise it inflates the
        // page and stores a new PageHolder as its tag. Either way bindPage refreshes all twelve
        // slots before the page is attached.
        FrameLayout gridLayout = viewPool.obtain(i);

        PageHolder holder;
        if (gridLayout == null) {
            gridLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.scrawl_brush_page, null, false);
            holder = new PageHolder(gridLayout);
            gridLayout.setTag(holder);
        } else {
            holder = (PageHolder) gridLayout.getTag();
        }
        
        bindPage(i, holder);
        ((ViewPager) view).addView(gridLayout);
        return gridLayout;
    }

    @Override
    public int toRealPosition(int position) {
        // Positions map one to one onto pages, so no looping offset is applied.
        return position;
    }

    /**
     * Slot k, counted from 0, binds the views with ids iv_ and vip_ followed by k + 1. bindPage
     * expects all twelve entries of both arrays to be filled.
     */
    public class PageHolder {
        public LockableView[] itemViews = new LockableView[12];
        public ImageView[] vipBadges = new ImageView[12];

        public PageHolder(View view) {
            this.itemViews[0] = (LockableView) view.findViewById(R.id.iv_1);
            this.itemViews[1] = (LockableView) view.findViewById(R.id.iv_2);
            this.itemViews[2] = (LockableView) view.findViewById(R.id.iv_3);
            this.itemViews[3] = (LockableView) view.findViewById(R.id.iv_4);
            this.itemViews[4] = (LockableView) view.findViewById(R.id.iv_5);
            this.itemViews[5] = (LockableView) view.findViewById(R.id.iv_6);
            this.itemViews[6] = (LockableView) view.findViewById(R.id.iv_7);
            this.itemViews[7] = (LockableView) view.findViewById(R.id.iv_8);
            this.itemViews[8] = (LockableView) view.findViewById(R.id.iv_9);
            this.itemViews[9] = (LockableView) view.findViewById(R.id.iv_10);
            this.itemViews[10] = (LockableView) view.findViewById(R.id.iv_11);
            this.itemViews[11] = (LockableView) view.findViewById(R.id.iv_12);
            
            this.vipBadges[0] = (ImageView) view.findViewById(R.id.vip_1);
            this.vipBadges[1] = (ImageView) view.findViewById(R.id.vip_2);
            this.vipBadges[2] = (ImageView) view.findViewById(R.id.vip_3);
            this.vipBadges[3] = (ImageView) view.findViewById(R.id.vip_4);
            this.vipBadges[4] = (ImageView) view.findViewById(R.id.vip_5);
            this.vipBadges[5] = (ImageView) view.findViewById(R.id.vip_6);
            this.vipBadges[6] = (ImageView) view.findViewById(R.id.vip_7);
            this.vipBadges[7] = (ImageView) view.findViewById(R.id.vip_8);
            this.vipBadges[8] = (ImageView) view.findViewById(R.id.vip_9);
            this.vipBadges[9] = (ImageView) view.findViewById(R.id.vip_10);
            this.vipBadges[10] = (ImageView) view.findViewById(R.id.vip_11);
            this.vipBadges[11] = (ImageView) view.findViewById(R.id.vip_12);
        }
        
        public LockableView[] getItemViews() {
            return this.itemViews;
        }
        
        public ImageView[] getVipBadges() {
            return this.vipBadges;
        }
    }
}
