/*
 * Binds a grid of sticker covers from an array of item ids set through setPaths. For each id it
 * resolves a StickerItem2, preferring JSON from StickerCache when the cache is valid, otherwise
 * the ItemRepository, and falling back to StickerItem.create(). Each cover loads with Glide, may
 * show a tag image, and shows a download button when the item is neither unlocked nor stored.
 * ThumbHolder's progress listener drives that button while a download runs. Clicks open the
 * details screen and send tracking events.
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

import org.json.JSONException;
import org.json.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class StoreThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public Context context;
  /**
   * Item ids, one per cell; null means an empty list.
   */
  public String[] paths;
  public RequestOptions smallOptions;
  public RequestOptions largeOptions;
  public final LayoutInflater inflater;

  public StoreThumbAdapter(Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    // Large covers get rounded corners of coverCornerRadius and the cover placeholder for both
    // loading and error. Tag images use default options.
    int radius = context.getResources().getDimensionPixelOffset(R.dimen.coverCornerRadius);
    this.largeOptions = RequestOptions.bitmapTransform(new RoundedCorners(radius));
    this.largeOptions.placeholder(R.drawable.coverPlaceholder);
    this.largeOptions.error(R.drawable.coverPlaceholder);
    this.smallOptions = new RequestOptions();
  }

  @Override
  public int getItemCount() {
    return this.paths == null ? 0 : this.paths.length;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ThumbHolder(this.inflater.inflate(R.layout.storeCoverItem, parent, false));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    final ThumbHolder thumbHolder = (ThumbHolder) holder;
    ImageView imageView = thumbHolder.image;
    // Cached JSON is used only when the cache is valid and has an entry. Unparsable JSON falls
    // back to a default item, not to the repository.
    String stickerJson = StickerCache.readStickerJson(this.paths[position]);
    StickerItem2 item;
    if (StickerCache.isCacheValid() && stickerJson != null) {
      item = null;

      try {
        JSONObject json = new JSONObject(stickerJson);
        item = new StickerItem2(json);
      } catch (JSONException e) {
        item = StickerItem.create();
      }
    } else {
      // A repository hit is written back to the cache so the next bind can read it from there.
      item = ItemRepository.getInstance().getItem(this.paths[position]);
      if (item == null) {
        item = StickerItem.create();
      } else {
        StickerCache.saveStickerJson(item);
      }
    }

    if (imageView != null) {
      RequestManager request = Glide.with(this.context);
      request.load(item.getMicPath()).apply(this.largeOptions).into(imageView);
    }

    thumbHolder.root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String itemId = StoreThumbAdapter.this.paths[position];

        // The adapter's context must be an Activity, because it is cast here to open the details
        // screen.
        StoreCenterDetailsActivity.start((Activity) StoreThumbAdapter.this.context, itemId);
        EventTracker.EventBuilder event = EventTracker.builder();
        event.put("pgtg", "rs_ctr");
        event.put("cltg", "rs_st_cvr");
        event.put("miid", itemId);
        event.sendClick(StoreThumbAdapter.this.context);
      }
    });

    // Final copy so the download click handler can read the bound item.
    final StickerItem2 boundItem = item;
    if (!TextUtils.isEmpty(item.getTicCode())) {
      thumbHolder.tagImage.setVisibility(View.VISIBLE);
      RequestManager tagRequest = Glide.with(this.context);
      tagRequest.load(item.getTicCode()).apply(this.smallOptions).into(thumbHolder.tagImage);
    } else {
      thumbHolder.tagImage.setVisibility(View.GONE);
    }

    // A non-empty picture id hides the download button outright. Otherwise the button shows only
    // for items that are neither unlocked nor stored locally.
    if (!TextUtils.isEmpty(item.getPictureId())) {
      thumbHolder.downloadView.setVisibility(View.GONE);
    } else if (!item.isUnlocked() && !StickerCache.isStickerStored(item.getItemId())) {
      thumbHolder.downloadView.showBeforeDownload();
      thumbHolder.downloadView.setVisibility(View.VISIBLE);
      // Clears any listener left from the holder's previous item before deciding whether to add a
      // new one.
      thumbHolder.downloadView.setOnClickListener(null);
      // The holder's progress listener is attached to any download for this id. Only when
      // attachListener returns false does a click start a new download.
      boolean attached = DownloadManager.getInstance(this.context).attachListener(item.getItemId(), thumbHolder.progressListener);
      if (!attached) {
        thumbHolder.downloadView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            thumbHolder.downloadView.showDownloading();
            DownloadManager.getInstance(StoreThumbAdapter.this.context).downloadTask(boundItem.getItemId(), boundItem.getBzPath(), thumbHolder.progressListener);
            EventTracker.EventBuilder event = EventTracker.builder();
            event.put("pgtg", "rs_ctr");
            event.put("cltg", "rs_st_cvr_dl");
            event.put("miid", boundItem.getItemId());
            event.send(StoreThumbAdapter.this.context, "rs_dl_sta");
          }
        });
      }
    } else {
      thumbHolder.downloadView.setVisibility(View.GONE);
    }

  }

  public void setPaths(String[] stickerPaths) {
    this.paths = stickerPaths;
    this.notifyDataSetChanged();
  }

  public static class ThumbHolder extends RecyclerView.ViewHolder {
    public View root;
    public ImageView image;
    public ImageView tagImage;
    public CircleProgressView downloadView;
    public DownloadTask2.ProgressListener progressListener;

    public ThumbHolder(View itemView) {
      super(itemView);
      // Created once per holder and reused across binds, so it always updates this holder's
      // download view.
      this.progressListener = new DownloadTask2.ProgressListener() {
        @Override
        public void onProgress(long progress, long maxProgress) {
          if (progress < maxProgress) {
            ThumbHolder.this.downloadView.setVisibility(View.VISIBLE);
            // Computed in long so large sizes do not overflow; for example, progress 512 of 2048
            // gives 25.
            int percent = (int) (100L * progress / maxProgress);
            ThumbHolder.this.downloadView.setProgress(percent);
          } else {
            // Reaching the maximum resets the button and hides it.
            ThumbHolder.this.downloadView.showBeforeDownload();
            ThumbHolder.this.downloadView.setVisibility(View.GONE);
          }

        }

        @Override
        public void onError(int statusCode, Throwable throwable) {
          // An error returns the button to its pre-download look but leaves its visibility
          // unchanged.
          ThumbHolder.this.downloadView.showBeforeDownload();
        }
      };
      this.root = itemView.findViewById(R.id.coverRoot);
      this.image = (ImageView) itemView.findViewById(R.id.coverImage);
      this.tagImage = (ImageView) itemView.findViewById(R.id.coverTagImage);
      this.downloadView = (CircleProgressView) itemView.findViewById(R.id.coverProgress);
    }
  }
}
