/*
 * RecyclerView adapter for a sticker strip. Built-in stickers show a thumbnail, a download badge
 * and a progress ring; other entries bind their own layout into the container. Tapping a
 * downloaded built-in sticker goes to StickerClickListener. Tapping one not yet downloaded marks
 * it selected and starts a DownloadTask through NetworkTaskManager. Download callbacks always
 * update the StickerIcon but touch the views only if the recycled holder still shows that sticker.
 */
package app.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.selfie.beautycam.camera.makeup.R;

import com.zalratec.motionstickerlib.cameraui.common.CircleProgressBar;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerViewHolder> {

    /**
     * setStickers stores the caller's list itself and then inserts entries into it.
     */
    public ArrayList<StickerIcon> items = null;
    public Context context = null;
    public StickerClickListener listener = null;

    public interface StickerClickListener {
        void onStickerClick(StickerIcon sticker);
    }

    public StickerListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void setStickerClickListener(StickerClickListener listener) {
        this.listener = listener;
    }


    public class StickerViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumb = null;
        public ImageView badge = null;
        public CircleProgressBar progressBar = null;
        public StickerIcon sticker = null;
        public RelativeLayout container = null;

        public StickerViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.container);
            thumb = (ImageView) itemView.findViewById(R.id.thumb);
            badge = (ImageView) itemView.findViewById(R.id.badge);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.progress);

        }

        /**
         * Each bind clears the container first, so views added by bindLayout for an earlier
         * sticker do not survive recycling.
         */
        public void bind(final StickerIcon sticker) {
            this.sticker = sticker;
            container.removeAllViews();
            if (sticker.isBuiltIn()) {
                thumb.setVisibility(View.VISIBLE);
                sticker.loadIcon(thumb);
                if (sticker.isDownloaded()) {
                    badge.setVisibility(View.GONE);
                } else {
                    badge.setImageResource(R.drawable.ms_download_badge);
                    badge.setVisibility(View.VISIBLE);
                }
                // Selected stands for a download in progress: the ring is shown and the thumbnail
                // is dimmed to half.
                progressBar.setVisibility(sticker.isSelected() ? View.VISIBLE : View.INVISIBLE);
                thumb.setAlpha(sticker.isSelected() ? 0.5f : 1.0f);

                thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getSticker().isDownloaded()) {
                            if (listener != null) {
                                listener.onStickerClick(getSticker());
                            }
                        } else {
                            // The selected flag stops repeated taps from starting a second
                            // download for the same sticker.
                            if (!getSticker().isSelected()) {
                                getSticker().setSelected(true);
                                startDownload();
                            }
                        }
                    }
                });
            } else {
                //非内置贴纸
                thumb.setVisibility(View.GONE);
                badge.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                this.sticker.bindLayout(container);
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSticker().reset();
                    }
                });
            }
        }

        public void startDownload() {
            badge.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            thumb.setAlpha(0.5f);
            final long startTime = System.currentTimeMillis();
            // Captured so that callbacks can tell whether the holder has since been rebound to
            // another sticker.
            final StickerIcon target = sticker;
            NetworkTaskManager.getInstance().execute(sticker.getStickerId(), new DownloadTask(sticker, new DownloadTask.Listener() {
                @Override
                public void onProgress(long current, long total) {
                    boolean shown = getSticker() == target;
                    if (shown) {
                        // The fraction of bytes received: 512 of 2048 gives 0.25.
                        getProgressBar().setProgress((float) current / (float) total);
                    }
                    // Completion is taken as current reaching total; paths are refreshed and the
                    // time since startDownload is reported as ms_scdc.
                    if (current >= total) {
                        //下载成功
                        target.updatePaths(true);
                        target.setSelected(false);
                        if (shown) {
                            getProgressBar().setVisibility(View.INVISIBLE);
                            getThumb().setAlpha(1.0f);
                        }
                        try {
                            JSONObject params = new JSONObject();
                            params.put("id", target.getStickerId());
                            long duration = System.currentTimeMillis() - startTime;
                            params.put("t", duration);
                            StatsReporter.reportEvent(getContext(), "ms_scdc", params);
                        } catch (JSONException e) {}
                    }
                }

                @Override
                public void onFinished(final String errorMsg) {
                    // Posted through the thumbnail so the view changes run on the UI thread; a
                    // null message is reported as er_client.
                    thumb.post(new Runnable() {
                        @Override
                        public void run() {
                            //下载失败
                            target.updatePaths(false);
                            target.setSelected(false);
                            if (getSticker() == target) {
                                getThumb().setAlpha(1.0f);
                                getProgressBar().setVisibility(View.INVISIBLE);
                                getBadge().setImageResource(R.drawable.ms_download_failed);
                                getBadge().setVisibility(View.VISIBLE);
                            }
                            try {
                                JSONObject params = new JSONObject();
                                params.put("er", errorMsg == null ? "er_client" : errorMsg);
                                StatsReporter.reportEvent(getContext(), "ms_scdfc", params);
                            } catch (JSONException e) {}
                        }
                    });
                }
            }));
        }

        Context getContext() {
            return StickerListAdapter.this.context;
        }

        ImageView getThumb() {
            return thumb;
        }

        ImageView getBadge() {
            return badge;
        }

        CircleProgressBar getProgressBar() {
            return progressBar;
        }

        StickerIcon getSticker() {
            return sticker;
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ms_sticker_item, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Index 0 gets a blank StickerIcon, then each static sticker is inserted at its map key,
     * shifting later items right: [a, b] becomes [blank, a, b], and a sticker s at key 2 gives
     * [blank, a, s, b]. A key larger than the current size throws IndexOutOfBoundsException.
     */
    public void setStickers(ArrayList<StickerIcon> stickers) {
        this.items = stickers;
        items.add(0, new StickerIcon());
        // 将静态贴纸插入到各自对应的位置
        Map<Integer, StickerIcon> staticStickerIds = MotionSticker.getInstance().getStickers();
        Set<Integer> staticKeys = staticStickerIds.keySet();
        for (Integer key : staticKeys) {
            final int id = key;
            StickerIcon sticker = staticStickerIds.get(id);
            if (null != sticker) {
                items.add(key, sticker);
            }
        }
        notifyDataSetChanged();
    }
}
