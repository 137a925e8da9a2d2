/*
 * A RecyclerView item for a video preview card. Each bind wires a new VideoPreview to the holder's
 * cover image and video view and shows one of two labels according to layoutType. A tap opens one
 * of two effect screens, passing the player's current URL as the media extra. Each bind overwrites
 * the view and player fields, so they refer to the last holder bound; releaseVideo stops playback
 * on that view.
 */
package app.editor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selfie.beautycam.camera.makeup.R;
import com.video.cache.playervideocache.SurfaceVideoView;

public class OlderVideoItem extends BaseClickAdapter {

    public String videoUrl;
    public String coverUrl;
    /**
     * Handed to VideoPreview. The adapter position i given to bindViewHolder is not used.
     */
    public int position;
    public SurfaceVideoView videoView;
    public ImageView coverImageView;
    public String layoutType;// "old" or another variant; selects the label and the screen opened on click
    public VideoPreview videoPlayer;

    public OlderVideoItem(String videoUrl, String coverUrl, String layoutType, int position) {
        this.videoUrl = videoUrl;
        this.coverUrl = coverUrl;
        this.layoutType = layoutType;
        this.position = position;
    }

    /**
     * The anonymous click listener uses these accessors, so it reads the item's fields at tap
     * time, not at bind time.
     */
    public static VideoPreview getPlayer(OlderVideoItem item) {
        return item.videoPlayer;
    }

    public static String getLayoutType(OlderVideoItem item) {
        return item.layoutType;
    }

    public static SurfaceVideoView getVideoView(OlderVideoItem item) {
        return item.videoView;

    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        setVideoViews(holder);
        View older = holder.getView(R.id.change_older_tv);
        View young = holder.getView(R.id.tv_trending);
        // layoutType must not be null. "old" shows change_older_tv and hides tv_trending; any
        // other value does the reverse.
        if (layoutType.equals("old")) {
            young.setVisibility(View.GONE);
            older.setVisibility(View.VISIBLE);
        } else {
            young.setVisibility(View.VISIBLE);
            older.setVisibility(View.GONE);
        }
    }

    public final void setVideoViews(ItemViewHolder holder) {
        coverImageView = (ImageView) holder.getView(R.id.change_older_iv);
        videoView = (SurfaceVideoView) holder.getView(com.selfie.beautycam.camera.makeup.R.id.older_video);
        videoPlayer = new VideoPreview(videoView, coverImageView, position,
                new String[]{coverUrl, videoUrl, "10", layoutType});

        videoPlayer.setClickListener(new VideoPreview.ClickListener() {
            @Override
            public void onAction() {
                Bundle bundle = new Bundle();
                bundle.putString("media", getPlayer(OlderVideoItem.this).getCurrentUrl());
                if (OlderVideoItem.getLayoutType(OlderVideoItem.this).equals("old")) {
                    AppContext.startOldEffect(getVideoView(OlderVideoItem.this).getContext(), bundle);
                } else
                    AppContext.startTrendingEffect(getVideoView(OlderVideoItem.this).getContext(), bundle);
            }
        });
    }

    /**
     * Only stops playback; the player and view fields stay set. Does nothing before the first
     * bind.
     */
    public void releaseVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
