/*
 * Shows sticker thumbnails in a RecyclerView and keeps one cell selected. A click either hands an
 * unlocked sticker to the listener or starts its download with a progress ring. Each cell's view
 * carries its adapter position as a tag, which onClick reads back to find the item. Download
 * callbacks reach views through viewHoldersById, which maps an item id to a holder bound to it, so
 * progress goes to whichever view shows that item after recycling. selectedPosition drives the
 * drawn selection: onClick and scrollToItem set it, and onBindViewHolder redraws from it. Every
 * click also sends a tracking event.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.teldato.resstore.model.BaseItem;
import com.teldato.resstore.ui.common.RingProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class StickerAdapter3 extends RecyclerView.Adapter<StickerAdapter3.StickerViewHolder> implements View.OnClickListener {

    /**
     * The placeholder applies only to remote thumbnail loads; the history cell loads its drawable
     * without these options.
     */
    public RequestOptions requestOptions = new RequestOptions();
    /**
     * setItems can replace this list, and getItemCount treats null as empty.
     */
    public ArrayList<StickerItem2> items = new ArrayList<>();
    /**
     * The view drawn as selected, kept so the next click on another cell can unselect it.
     */
    public View selectedView;
    public OnStickerClickListener listener;
    /**
     * -1 means nothing is selected, because it matches no position.
     */
    public int selectedPosition = -1;
    /**
     * The application context is used for inflation, Glide loads and toasts, so the adapter holds
     * no reference to the caller's context.
     */
    public Context context;

    /**
     * Written in onBindViewHolder and read in download callbacks, both while locked on this map.
     * After recycling, a holder can stay under an older id while bound to another item, so
     * callbacks check holder.itemId before forwarding.
     */
    public final Map<String, StickerViewHolder> viewHoldersById = new HashMap<>();

    public StickerAdapter3(Context context) {
        this.context = context.getApplicationContext();
        this.requestOptions.placeholder(R.drawable.placeholder);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        v.setSelected(true);
        // Only a different previous view is unselected, so clicking the same cell keeps it
        // selected.
        if (selectedView != null && !selectedView.equals(v)) {
            selectedView.setSelected(false);
        }
        selectedView = v;

        // The position tag written in onBindViewHolder.
        int position = (int) v.getTag();
        selectedPosition = position;
        final StickerItem2 item = items.get(position);
        // Locked items start a download; only unlocked items reach the listener.
        if (!item.isUnlocked()) {
            // Without a progress view in the layout, a locked item is only selected and tracked.
            final RingProgressView progressView = v.findViewById(R.id.progress);

            if (progressView != null) {
                DownloadManager manager = DownloadManager.getInstance(this.context);

                // The callbacks capture the item, not a holder, and look up the holder on each
                // call.
                manager.fetchAndDownload(item.getItemId(), new DownloadTask2.ProgressListener() {
                    @Override
                    public void onProgress(long progress, long max) {
                        synchronized (viewHoldersById) {
                            StickerViewHolder holder = viewHoldersById.get(item.getItemId());
                            // Only forward to a holder that is still bound to this item
                            if (holder != null && holder.itemId != null &&
                                    holder.itemId.equals(item.getItemId())) {
                                holder.onProgress(progress, max);
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, Throwable e) {
                        synchronized (viewHoldersById) {
                            StickerViewHolder holder = viewHoldersById.get(item.getItemId());
                            // Only forward to a holder that is still bound to this item
                            if (holder != null && holder.itemId != null &&
                                    holder.itemId.equals(item.getItemId())) {
                                holder.onError(errCode, e);
                            }
                        }
                    }
                });

            }
        } else {
            // 下载完成
            if (listener != null) {
                // A null listener means the click only selects and tracks.
                listener.onItemClick(item);
            }
        }

        // Event tracker 数据埋点
        EventTracker.EventBuilder builder = EventTracker.builder();
        // Category and page tags are fixed; only the item id changes per click.
        builder.put("cltg", "rs_st_cvr");
        builder.put("pgtg", "rs_pkr");
        builder.put("miid", item.getItemId());
        builder.sendClick(v.getContext());
    }

    public ArrayList<StickerItem2> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        // Stored so onClick can map the clicked view back to its item.
        holder.itemView.setTag(position);
        StickerItem2 item = items.get(position);
        // Binding and registering under the lock keeps callbacks from seeing a holder halfway
        // through a rebind.
        synchronized (viewHoldersById) {
            holder.bind(item);
            // A later bind of the same item id replaces this entry with the newer holder.
            viewHoldersById.put(item.getItemId(), holder);
            {
                // Selection comes from selectedPosition, which scrollToItem and onClick set.
                holder.itemView.setSelected(selectedPosition == position);
                if (selectedPosition == position) {
                    // Keeps selectedView pointing at the view now showing the selected position,
                    // so the next click unselects the right cell.
                    selectedView = holder.itemView;
                }
            }
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.stickerItem, parent, false);
        // The adapter itself handles clicks for every cell.
        view.setOnClickListener(this);
        return new StickerViewHolder(view);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder implements DownloadTask2.ProgressListener {

        public ImageView thumbnail;
        public RingProgressView progressView;
        public String itemId;

        public StickerViewHolder(View itemView) {
            super(itemView);
            itemId = null;
            thumbnail = itemView.findViewById(R.id.thumbnail);
            progressView = itemView.findViewById(R.id.progress);
        }

        public void bind(StickerItem2 item) {
            // A history entry shows a fixed drawable with no ring, and a null itemId keeps
            // download callbacks from touching it.
            if (item.getType().equals(BaseItem.Type.STICKER_HISTORY)) {
                Glide.with(StickerAdapter3.this.context).load(R.drawable.stickerHistory).into(thumbnail);
                progressView.hide();
                itemId = null;
            } else {
                itemId = item.getItemId();
                String imageUrl = item.getMicPath();
                // A null or empty path skips the Glide load entirely.
                if (!TextUtils.isEmpty(imageUrl)) {
                    Glide.with(StickerAdapter3.this.context)
                            .load(imageUrl)
                            .apply(requestOptions)
                            .into(thumbnail);
                }

                // The ring shows only for locked items, which are the ones a click downloads.
                if (item.isUnlocked()) {
                    progressView.hide();
                } else {
                    progressView.show();
                }
            }
        }

        @Override
        public void onProgress(long progress, long max) {
            // Multiplying before dividing keeps the percentage exact to the unit: 512 of 2048
            // gives 51200 / 2048 = 25. max must be positive, because zero throws
            // ArithmeticException.
            int percent = (int) ((progress * 100) / max);
            progressView.setProgress(percent);
        }

        @Override
        public void onError(int errorCode, Throwable e) {
            // Shows a short failure toast using the text from resources.
            Toast.makeText(StickerAdapter3.this.context, StickerAdapter3.this.context
                    .getResources().getString(R.string.downloadFailed), Toast.LENGTH_SHORT).show();
        }
    }

    public void setItems(ArrayList<StickerItem2> items, OnStickerClickListener clickListener) {
        // Keeps the given list itself as the data and rebinds every cell.
        this.items = items;
        this.listener = clickListener;
        notifyDataSetChanged();
    }

    public void scrollToItem(RecyclerView recyclerView, StickerItem2 item) {
        // indexOf compares with equals. An absent item gives -1, which clears the selection while
        // still rebinding.
        selectedPosition = items.indexOf(item);
        if (selectedPosition >= 0) {
            recyclerView.smoothScrollToPosition(selectedPosition);
        }
        // The full rebind redraws the selected state of every visible cell.
        notifyDataSetChanged();
    }

    /**
     * Called only for unlocked items that are clicked.
     */
    public interface OnStickerClickListener {
        void onItemClick(StickerItem2 item);
    }

}
