/*
 * Drives a preview that shows a placeholder image, plays a video from a URL in a SurfaceVideoView,
 * and falls back to an animated GIF thumbnail when playback fails. The constructor registers this
 * object as the view's prepared, error, cache and play-state listener. onCacheAvailable and
 * onPrepared both start playback, and onPlayStateChanged hides the thumbnail shortly after the
 * video loads. The state field records which source is showing; it drives getCurrentUrl and is the
 * value reportPageStats sends after a click. Construction with a video URL and onPrepared send
 * stats events.
 */
package app.editor;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.splash.SplashActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.video.cache.playervideocache.SurfaceVideoView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public class VideoPreview implements
        View.OnClickListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        SurfaceVideoView.VideoCacheListener,
        SurfaceVideoView.PlayStateListener {

    /**
     * state starts at 0, so it reads as STA_ERROR until playback or the GIF load succeeds.
     */
    private static final int STA_ERROR = 0;
    private static final int STA_THUMBNAIL = 1;
    private static final int STA_PALYER = 2;

    public SurfaceVideoView videoView;
    public ImageView thumbnail;
    public String thumbUrl;
    public String videoUrl;
    public String statKey;
    public String errorTag;
    public int state;
    public RequestOptions requestOptions;
    public ClickListener clickListener;

    public long startTime;
    public File cacheFile;


    /**
     * Static accessor used from the delayed Runnable in onPlayStateChanged.
     */
    public static ImageView getThumbnail(VideoPreview instance) {
        return instance.thumbnail;
    }

    @Override
    public void onPlayStateChanged(boolean load) {
        // Any play-state change marks the player as the current source. Only a load event with a
        // visible thumbnail hides it, 300 ms later, through the video view's message queue.
        state = STA_PALYER;
        if (load) {
            if (thumbnail.getVisibility() == View.VISIBLE) {
                videoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getThumbnail(VideoPreview.this).setVisibility(View.INVISIBLE);
                    }
                }, 300);
            }
        }
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        // The cache file is kept for the onPrepared event, and playback starts as soon as cached
        // data is reported.
        this.cacheFile = cacheFile;
        videoView.start();
    }

    public String getCurrentUrl() {
        // Any other state, including the initial one, reports "local".
        if (state == STA_THUMBNAIL) return thumbUrl;
        if (state == STA_PALYER) return videoUrl;
        return "local";
    }

    public RequestListener<GifDrawable> glideListener = new RequestListener<GifDrawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
            // Returning false in both callbacks lets Glide continue as usual, putting the error
            // drawable or the GIF on the thumbnail.
            state = STA_ERROR;
            return false;
        }

        @Override
        public boolean onResourceReady(GifDrawable gifDrawable, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
            state = STA_THUMBNAIL;
            return false;
        }
    };

    public VideoPreview(SurfaceVideoView videoView, final ImageView thumbnail,
                        int resId, String[] urls) {
        // urls needs at least four entries, in order: thumbnail URL, video URL, stats key, error
        // tag. Otherwise nothing is set up and the views and URLs stay null.
        if (null != urls && urls.length >= 4) {
            this.videoView = videoView;
            this.thumbnail = thumbnail;
            thumbUrl = urls[0];
            videoUrl = urls[1];
            statKey = urls[2];
            errorTag = urls[3];
            // The same resource is shown at once and also serves as Glide's placeholder and error
            // image.
            requestOptions = new RequestOptions().placeholder(resId).error(resId);
            this.thumbnail.setImageResource(resId);
            this.thumbnail.setVisibility(View.VISIBLE);
            this.thumbnail.setOnClickListener(this);

            // Without a video URL the video view is hidden and only the static thumbnail remains.
            if (TextUtils.isEmpty(videoUrl)) {
                this.videoView.setVisibility(View.INVISIBLE);
            } else {
                this.videoView.setOnPreparedListener(this);
                this.videoView.setOnErrorListener(this);
                this.videoView.setVideCacheListener(this);
                this.videoView.setVideoPath(videoUrl);
                this.videoView.setOnPlayStateListener(this);
                this.videoView.setOnClickListener(this);

                // startTime feeds the sta_delay value sent from onPrepared.
                startTime = System.currentTimeMillis();
                StatsReporter.EventBuilder builder = StatsReporter.newEventBuilder(MainApplication.getAppInstance());
                builder.put("loca", videoUrl);
                builder.send("lc_mp4_crt");
            }
        }
    }

    public final void reportPageStats() {
        try {
            JSONObject event = new JSONObject();
            try {
                // The payload is a single entry mapping statKey to the numeric state.
                event.put(statKey, state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any failure while sending is swallowed, so reporting cannot break the click
            // handling.
            StatsReporter.getInstance(MainApplication.getAppInstance())
                    .sendEvent("page_main", event);
        } catch (Exception ignored) {}
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // A true result from ClickThrottle.tryAcquire drops the click.
        if (ClickThrottle.tryAcquire()) return;

        if (view == thumbnail || view == videoView) {
            // Stats are reported only when a listener exists, after its action has run.
            if (null != clickListener) {
                clickListener.onAction();
                reportPageStats();
            }
        }
    }


    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The player is paused and released before the fallback; the GIF from thumbUrl then loads
        // into the thumbnail, and glideListener updates state.
        videoView.pause();
        videoView.release();
        state = STA_ERROR;
        SplashActivity.reportVideoError(what, errorTag);
        try {
            // An IllegalArgumentException from starting the Glide request is ignored, leaving the
            // placeholder in place.
            RequestBuilder<GifDrawable> request = Glide.with(thumbnail.getContext()).asGif();
            request.load(thumbUrl);
            request.listener(glideListener);
            request.apply(requestOptions).into(thumbnail);
        } catch (IllegalArgumentException ignored) {}
        // Returning false lets MediaPlayer go on to its completion callback, as it does for
        // unhandled errors.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The event records the URL, the cache file path or "null", and the milliseconds since
        // construction.
        videoView.start();
        StatsReporter.EventBuilder builder = StatsReporter.newEventBuilder(MainApplication.getAppInstance());
        builder.put("loca", videoUrl);
        builder.put("cache", cacheFile == null ? "null" : cacheFile.getAbsolutePath());
        builder.put("sta_delay", System.currentTimeMillis() - startTime);
        builder.send("lc_mp4_sta");
    }

    /**
     * Callback run from onClick when the thumbnail or the video view is tapped.
     */
    public interface ClickListener {
        void onAction();
    }
}
