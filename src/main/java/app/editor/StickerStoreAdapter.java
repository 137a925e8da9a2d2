/*
 * Shows store stickers in a RecyclerView, and the adapter itself handles clicks on every row,
 * reading the position back from the row's tag. A click on an unlocked item goes to the listener.
 * A click on a locked item starts a download whose progress and errors go to the holder last bound
 * to that item id. Each click also sends a tracking event.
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

public class StickerStoreAdapter extends RecyclerView.Adapter<StickerStoreAdapter.StickerViewHolder> implements View.OnClickListener {
    public interface OnItemClickListener {
        /**
         * Called only for unlocked items.
         */
        void onItemClick(StickerItem2 item);
    }

    public View selectedView;
    public Context context;
    public ArrayList<StickerItem2> items = new ArrayList<>();
    public int selectedPosition = -1;
    public OnItemClickListener listener;
    public RequestOptions options = new RequestOptions();

    /**
     * Item id to the holder last bound to it, used under its own lock by binding and download
     * callbacks. A holder can later be rebound to another item while its old key remains, so
     * callers compare the holder's itemId.
     */
    public final Map<String, StickerViewHolder> viewHolders = new HashMap<>();

    public StickerStoreAdapter(Context context) {
        // Inflation, Glide and toasts use the application context.
        this.context = context.getApplicationContext();
        // Glide shows this drawable until a sticker image loads.
        options.placeholder(R.drawable.rs_def_sticker);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        // Keeps at most one row selected by clearing the previous view.
        v.setSelected(true);
        if (selectedView != null && !selectedView.equals(v)) {
            selectedView.setSelected(false);
        }
        selectedView = v;
        // The tag holds the position set in onBindViewHolder.
        int position = (int) v.getTag();
        selectedPosition = position;
        final StickerItem2 item = items.get(position);
        if (item.isUnlocked()) {
            if (listener != null) {
                listener.onItemClick(item);
            }
        } else {
            RingProgressView view = v.findViewById(R.id.progress_view);
            if (view != null) {
                // Downloads start only for rows that have a progress ring.
                DownloadManager.getInstance(context).fetchAndDownload(item.getItemId(), new DownloadTask2.ProgressListener() {
                    @Override
                    public void onProgress(long loaded, long total) {
                        StickerViewHolder vh;
                        synchronized (viewHolders) {
                            vh = viewHolders.get(item.getItemId());
                            // Skips holders now showing a different item or the history entry,
                            // whose itemId is null.
                            if (vh != null && vh.itemId != null && vh.itemId.equals(item.getItemId())) {
                                vh.onProgress(loaded, total);
                            }
                        }
                    }
                    @Override
                    public void onError(int requiredVip, Throwable cause) {
                        StickerViewHolder vh;
                        synchronized (viewHolders) {
                            vh = viewHolders.get(item.getItemId());
                            if (vh != null && vh.itemId != null && vh.itemId.equals(item.getItemId())) {
                                vh.onError(requiredVip, cause);
                            }
                        }
                    }
                });
            }
        }

        // 埋点
        EventTracker.EventBuilder builder = EventTracker.builder();
        // Sent for every click, locked or unlocked.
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
        holder.itemView.setTag(position);

        StickerItem2 item = items.get(position);

        synchronized (viewHolders) {
            holder.bind(item);
            // Put after bind so that the holder's itemId already matches its key. A newer bind for
            // the same id replaces the older holder.
            viewHolders.put(item.getItemId(), holder);
            // Selection is restored on reused views, and selectedView follows the bound row.
            holder.itemView.setSelected(selectedPosition == position);
            if (selectedPosition == position) {
                selectedView = holder.itemView;
            }
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.rs_layout_sticker, parent, false);
        view.setOnClickListener(this);
        return new StickerViewHolder(view);
    }

    /**
     * Stores the given list itself, not a copy, and refreshes every row.
     */
    public void setItems(ArrayList<StickerItem2> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        notifyDataSetChanged();
    }

    public void scrollToItem(RecyclerView recyclerView, StickerItem2 item) {
        // Found through indexOf, so it relies on StickerItem2 equality.
        selectedPosition = items.indexOf(item);
        recyclerView.scrollToPosition(selectedPosition);
        notifyDataSetChanged();
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder implements DownloadTask2.ProgressListener {
        public ImageView imageView;
        public String itemId = null;
        public RingProgressView progressView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            progressView = itemView.findViewById(R.id.progress_view);
        }

        public void bind(StickerItem2 item) {
            // The clear-history entry has no id, so no download progress reaches it.
            if (item.getType().equals(BaseItem.Type.STICKER_HISTORY)) {
                Glide.with(context).load(R.drawable.rs_st_clear_history).into(imageView);
                progressView.hide();
                itemId = null;
            } else {
                itemId = item.getItemId();
                String path = item.getMicPath();
                // Loads only when the path is non-empty.
                if (!TextUtils.isEmpty(path)) {
                    Glide.with(context)
                            .load(path)
                            .apply(options)
                            .into(imageView);
                }
                // The ring stays visible on locked items until they are unlocked.
                if (item.isUnlocked()) {
                    progressView.hide();
                } else {
                    progressView.show();
                }
            }
        }

        @Override
        public void onProgress(long loaded, long total) {
            // Multiplies before dividing in long: 512 of 2048 gives 25.
            int progress = (int) ((loaded * 100) / total);
            progressView.setProgress(progress);
        }

        @Override
        public void onError(int requiredVip, Throwable cause) {
            // Shows the same message whatever requiredVip and cause are.
            Toast.makeText(context, context.getResources().getString(R.string.rs_download_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
