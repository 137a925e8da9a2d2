/*
 * Shows items, looked up by id in ItemRepository, as thumbnails with a cover, an optional badge
 * and a download progress control. Each bind loads images with Glide, opens
 * StoreCenterDetailsActivity on tap, and wires the holder's single progress listener to
 * DownloadManager for that item. Because holders are recycled, each remembers the id it last
 * showed so the earlier registration can be updated before it is rebound. Taps on the cover and on
 * the download control are reported through EventTracker.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.teldato.resstore.ui.StoreCenterDetailsActivity;
import com.teldato.resstore.ui.common.CircleProgressView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class LayerThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public final LayoutInflater inflater;
    /**
     * Ids shown by position; null is treated as an empty list.
     */
    public String[] itemIds;

    /**
     * Rounded-corner options with a placeholder and error drawable for covers; placeholderOptions
     * is a blank set used for badges.
     */
    public RequestOptions imageOptions;
    public RequestOptions placeholderOptions;

    public int itemHeight;

    /**
     * context must be an Activity, because cover taps cast it to one before starting the details
     * screen.
     */
    public LayerThumbnailAdapter(Context context, int itemHeight) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        imageOptions = RequestOptions
                .bitmapTransform(new RoundedCorners(context.getResources().getDimensionPixelOffset(R.dimen.f)));
        imageOptions.placeholder(R.drawable.e);
        imageOptions.error(R.drawable.e);
        this.itemHeight = itemHeight;
        placeholderOptions = new RequestOptions();
    }

    public void setItems(String[] itemIds) {
        this.itemIds = itemIds;
        // The array is stored as given and every row is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemIds == null ? 0 : itemIds.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailViewHolder(inflater.inflate(R.layout.s, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
        final ImageView cover = thumbnailViewHolder.cover;
        // Each row gets the fixed itemHeight regardless of its layout's own height.
        thumbnailViewHolder.container.getLayoutParams().height = itemHeight;

        final StickerItem2 item = ItemRepository.getInstance().getItem(itemIds[position]);
        // A recycled row stops listening to the download of the item it showed before.
        if (thumbnailViewHolder.itemId != null) {
            DownloadManager.getInstance(context).updateListener(thumbnailViewHolder.itemId,
                    thumbnailViewHolder.progressListener);
        }
        // Recorded after the old registration is handled, so the next rebind of this holder refers
        // to this item.
        thumbnailViewHolder.itemId = item.getItemId();
        if (cover != null) {
            RequestManager imageRequest = Glide.with(context);
            imageRequest.load(item.getMicPath()).apply(imageOptions).into(cover);
        }

        // The handler reads itemIds when clicked, so it uses whatever array is current then, at
        // the position captured at bind time.
        thumbnailViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreCenterDetailsActivity.start((Activity) context, itemIds[position]);

                EventTracker.EventBuilder eventBuilder = EventTracker.builder();
                eventBuilder.put("pgtg", "rs_sec");
                eventBuilder.put("cltg", "rs_st_cvr");
                eventBuilder.put("miid", itemIds[position]);
                eventBuilder.sendClick(context);
            }
        });

        // A non-empty tic code is loaded as the badge image; otherwise the badge is hidden so a
        // recycled row drops the previous item's badge.
        if (!TextUtils.isEmpty(item.getTicCode())) {
            thumbnailViewHolder.badge.setVisibility(View.VISIBLE);
            RequestManager imageRequest = Glide.with(context);
            imageRequest.load(item.getTicCode()).apply(placeholderOptions).into(thumbnailViewHolder.badge);
        } else {
            thumbnailViewHolder.badge.setVisibility(View.GONE);
        }
        // Progress is hidden for an item with a product id or an unlocked one; otherwise the
        // pre-download state is shown.
        if (!TextUtils.isEmpty(item.getPictureId())) {
            thumbnailViewHolder.progressView.setVisibility(View.GONE);
        } else if (item.isUnlocked()) {
            thumbnailViewHolder.progressView.setVisibility(View.GONE);
        } else {
            thumbnailViewHolder.progressView.showBeforeDownload();
            thumbnailViewHolder.progressView.setVisibility(View.VISIBLE);
            // A click-to-download handler is set only when attachListener returns false; when it
            // returns true, any earlier handler is cleared.
            if (!DownloadManager.getInstance(context).attachListener(item.getItemId(), thumbnailViewHolder.progressListener)) {
                thumbnailViewHolder.progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the downloading look at once, before any progress callback, then
                        // starts the task with the holder's listener.
                        thumbnailViewHolder.progressView.showDownloading();
                        DownloadManager.getInstance(context).downloadTask(item.getItemId(),
                                item.getBzPath(), thumbnailViewHolder.progressListener);

                        EventTracker.EventBuilder eventBuilder = EventTracker.builder();
                        eventBuilder.put("pgtg", "rs_sec");
                        eventBuilder.put("cltg", "rs_st_cvr_dl");
                        eventBuilder.put("miid", itemIds[position]);
                        eventBuilder.send(context, "rs_dl_sta");
                    }
                });
            } else {
                thumbnailViewHolder.progressView.setOnClickListener(null);
            }
        }
    }

    /**
     * Finds the row's views once and creates one progress listener per holder, bound to that
     * holder's progressView.
     */
    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public ImageView cover;
        public ImageView badge;
        public CircleProgressView progressView;

        public DownloadTask2.ProgressListener progressListener;
        /** The item whose download progressListener may be attached to. */
        public String itemId;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.N);
            cover = (ImageView) itemView.findViewById(R.id.O);
            badge = (ImageView) itemView.findViewById(R.id.P);
            progressView = (CircleProgressView) itemView.findViewById(R.id.Q);

            progressListener = new DownloadTask2.ProgressListener() {
                @Override
                public void onProgress(long progress, long total) {
                    // Below total shows a whole percentage, e.g. 300 of 1200 gives 25; reaching
                    // total resets and hides the view. Progress 0 with total 0 also takes the else
                    // branch, so no division by zero happens.
                    if (progress < total) {
                        progressView.setVisibility(View.VISIBLE);
                        progressView.setProgress((int) (progress * 100 / total));
                    } else {
                        progressView.showBeforeDownload();
                        progressView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(int responseCode, Throwable e) {
                    // Errors only reset the control to its pre-download look; its visibility is
                    // left as it was.
                    progressView.showBeforeDownload();
                }
            };
        }
    }
}
