/*
 * Plays one video at a time on this view's surface through a single MediaPlayer, taken from an app
 * asset, a local file under /data/, or any other URL through a caching proxy server. The surface
 * drives the lifecycle: surfaceCreated reopens the remembered source and surfaceDestroyed releases
 * the player. playState follows what the player is actually doing, while targetState records what
 * the caller asked for; the prepared callback reads targetState to decide whether to start or to
 * notify the caller. Internal player listeners update this state first, then forward to the
 * optional external listeners. A Handler offers delayed pause and periodic seek-back messages.
 */
package com.video.cache.playervideocache;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import app.editor.CacheListener;
import app.editor.CacheServer;
import app.editor.ImageLoaderHolder;

/**
 * 自定义SurfaceView 播放Asset中的视频
 */
public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Values for playState and targetState; seek, volume, looping and start act only while
     * playState is PREPARED, PLAYING, PAUSED or COMPLETED.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_ERROR = -1;
    /**
     * Handler message codes: MSG_PAUSE pauses, MSG_RESTART seeks to arg1 and re-posts itself every
     * arg2 milliseconds while playing.
     */
    private static final int MSG_PAUSE = 0;
    private static final int MSG_RESTART = 1;
    // mp
    public MediaPlayer mediaPlayer = null;
    /**
     * Set only on playUrl's proxy branch; release() shuts it down and clears it.
     */
    public CacheServer cacheServer;
    /**
     * Registered with cacheServer for the current URL; holds this view only weakly.
     */
    public WeakCacheListener cacheListener;
    // video width & height
    public int videoHeight;
    public int videoWidth;
    /**
     * Duration in milliseconds read in onPrepared; play methods reset it to 0 for each new source.
     */
    public int duration;
    public String videoUrl;
    // path
    public String path;
    public String assetPath;
    /**
     * holder is this view's own holder with this class registered as its callback, cleared by
     * stopPlayback; surfaceHolder is the live surface, null until surfaceCreated and again after
     * surfaceDestroyed.
     */
    public SurfaceHolder holder;
    public SurfaceHolder surfaceHolder = null;
    public int playState = STATE_IDLE; // 0:idle 1:prepareing 2:prepared 3:playing 4:paused 5:completed -1:error
    /**
     * What callers requested; onPrepared reads it to choose between starting playback and
     * notifying preparedListener.
     */
    public int targetState = STATE_IDLE;
    /**
     * Error callbacks since the last setVideoPath; once it reaches 5, further errors hide the view
     * instead of being forwarded.
     */
    public int errorCount;
    public PlayStateListener playStateListener;
    // MediaPlayer.OnCompletionListener listener
    public MediaPlayer.OnCompletionListener completionListener;
    public MediaPlayer.OnErrorListener errorListener;
    public MediaPlayer.OnPreparedListener preparedListener;
    public MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    public MediaPlayer.OnInfoListener infoListener;
    public MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    // CachedListener videoCacheListener
    public VideoCacheListener videoCacheListener;

    public SurfaceVideoView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // OnCompletionListener
    public MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Marks completion so getCurrentPosition reports the full duration and start() accepts
            // COMPLETED for a replay.
            playState = STATE_COMPLETED;
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }
    };
    // OnPreparedListener
    public MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Scaling mode needs Jelly Bean or later; crop-to-fill is applied to every prepared
            // source and any failure is ignored.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                } catch (Exception e) {
                }
            }
            // A prepare that finishes after release() or an error has changed playState is
            // ignored, so a released view does not start playing.
            if (playState == STATE_PREPARING) {

                playState = STATE_PREPARED;
                // Get the capabilities of the player for this stream
                try {
                    // Each read is guarded separately because the player throws
                    // IllegalStateException in wrong states; on failure the earlier value stays
                    // (duration remains 0 from the play method).
                    duration = mp.getDuration();
                } catch (IllegalStateException ise) {
                }
                try {
                    videoWidth = mp.getVideoWidth();
                    videoHeight = mp.getVideoHeight();
                } catch (IllegalStateException ise) {
                }

                // setVideoPath and reopen set PREPARED, so the external listener is told and
                // playback waits for the caller; if start() was called while preparing,
                // targetState is PLAYING and playback starts here; PAUSED does nothing.
                switch (targetState) {
                    case STATE_PLAYING:
                        start();
                        break;
                    case STATE_PREPARED:
                        if (preparedListener != null) {
                            preparedListener.onPrepared(mediaPlayer);
                        }
                        break;
                }
            }
        }
    };
    // OnVideoSizeChangedListener
    public MediaPlayer.OnVideoSizeChangedListener internalVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Cached before forwarding so getVideoWidth and getVideoHeight follow size changes
            // during playback.
            videoWidth = width;
            videoHeight = height;
            if (videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
        }
    };
    // OnInfoListener
    public MediaPlayer.OnInfoListener internalInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (infoListener != null) {
                infoListener.onInfo(mp, what, extra);
            }
            // Returning false leaves the info event marked as not handled by this view.
            return false;
        }
    };
    // OnSeekCompleteListener
    public MediaPlayer.OnSeekCompleteListener internalSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(mp);
            }
        }
    };
    // OnErrorListener
    public MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // error state
            playState = STATE_ERROR;
            // Example: errors with errorCount 0 through 4 are forwarded and raise it to 5; the
            // sixth error, and each one after, only hides the view.
            if (errorCount < 5) {
                // error increase
                errorCount++;
                if (errorListener != null) {
                    // Without a usable network the error code passed on is replaced with 2; extra
                    // is passed unchanged.
                    if (!isNetworkAvailable(getContext())) {
                        what = 2;
                    }
                    errorListener.onError(mp, what, extra);
                }
            } else {
                // error >= 5 stop not playing
                setVisibility(View.GONE);
            }
            // Returning true marks the error handled, so MediaPlayer does not follow it with
            // onCompletion.
            return true;
        }
    };

    /**
     * Created without a Looper argument, so messages run on the thread that built the view.
     */
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAUSE:
                    pause();
                    break;
                case MSG_RESTART:
                    // Example: arg1 0 and arg2 5000 jumps back to the start every 5 seconds; the
                    // loop ends by itself at the first message that finds playback stopped.
                    if (isPlaying()) {
                        seekTo(msg.arg1);
                        Message toMsg = handler.obtainMessage(MSG_RESTART, msg.arg1, msg.arg2);
                        sendMessageDelayed(toMsg, msg.arg2);
                    }
                    break;
            }
            // Passes the message on to the base Handler after handling it.
            super.handleMessage(msg);
        }

    };

    /**
     * True only when an active network exists and the background data setting allows use.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity.getActiveNetworkInfo() != null) {
            return connectivity.getBackgroundDataSetting();
        }
        return false;
    }

    /**
     * Both states become COMPLETED, so a pending onPrepared, which requires PREPARING, is ignored
     * after release.
     */
    public void release() {
        targetState = STATE_COMPLETED;
        playState = STATE_COMPLETED;
        if (mediaPlayer != null) {
            try {
                // Reset then release frees the player; nulling it makes the next play method build
                // a fresh one. Exceptions are swallowed.
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                if (cacheServer != null) {
                    cacheServer.shutdown();
                    cacheServer = null;
                }
            } catch (Exception ise) {
            }
        }
    }

    // seek to
    public void seekTo(int sec) {
        if (mediaPlayer != null
                && (playState == STATE_PREPARED || playState == STATE_PLAYING || playState == STATE_PAUSED
                || playState == STATE_COMPLETED)) {

            try {
                // Negative positions are clamped to 0; calls in IDLE, PREPARING or ERROR are
                // silently dropped.
                mediaPlayer.seekTo((sec < 0) ? 0 : sec);
            } catch (Exception ise) {
            }
        }
    }

    // start
    public void start() {
        // Set before the state check so a start() during preparation takes effect when onPrepared
        // fires.
        targetState = STATE_PLAYING;
        if (mediaPlayer != null && (playState == STATE_PREPARED || playState == STATE_PAUSED
                || playState == STATE_PLAYING || playState == STATE_COMPLETED)) {
            try {
                // Skips the player call when already playing but still reports PLAYING to the
                // listener.
                if (!isPlaying()) {
                    mediaPlayer.start();
                }
                playState = STATE_PLAYING;
                if (playStateListener != null) {
                    playStateListener.onPlayStateChanged(true);
                }
            } catch (IllegalStateException ise) {
                // Either failure falls back to preparing the current source again.
                onPlaybackError(ise);
            } catch (Exception e) {
                onPlaybackError(e);
            }
        }
    }

    // on a playback error, prepare the current source again
    public final void onPlaybackError(Exception e) {
        // targetState is left unchanged, so if it was PLAYING the re-prepared source starts by
        // itself in onPrepared.
        playState = STATE_ERROR;
        if (!TextUtils.isEmpty(assetPath)) {
            playAsset(assetPath);
        } else {
            playUrl(videoUrl);
        }
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            // Only PLAYING and PAUSED query the player; COMPLETED reports the stored duration and
            // every other case returns 0.
            if (playState == STATE_PLAYING || playState == STATE_PAUSED) {
                try {
                    return mediaPlayer.getCurrentPosition();
                } catch (Exception ise) {
                }
            } else if (playState == STATE_COMPLETED) {
                return getDuration();
            }
        }
        return 0;
    }

    public int getDuration() {
        return duration;
    }

    // path
    public String getPath() {
        return path;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // init
    public void init() {
        videoWidth = 0;
        videoHeight = 0;
        // The callback added here delivers surfaceCreated, surfaceChanged and surfaceDestroyed,
        // which open and release the player.
        getHolder().setFormat(PixelFormat.RGBA_8888);
        holder = getHolder();
        holder.addCallback(this);
        // Surfaces before Honeycomb need push buffers to receive MediaPlayer output.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        playState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    // setLooping
    public void setLooping(boolean looping) {
        // Ignored outside the prepared states; playUrl always enables looping before preparing, so
        // this mainly changes asset playback or turns looping off.
        if (mediaPlayer != null && (playState == STATE_PREPARED || playState == STATE_PLAYING
                || playState == STATE_PAUSED || playState == STATE_COMPLETED)) {
            try {
                mediaPlayer.setLooping(looping);
            } catch (Exception ise) {
            }
        }
    }

    // listener
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    public void setOnPlayStateListener(PlayStateListener listener) {
        this.playStateListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        this.videoSizeChangedListener = listener;
    }

    public void setVideCacheListener(VideoCacheListener listener) {
        this.videoCacheListener = listener;
    }

    // set video path
    public void setVideoPath(String path) {
        // A new source restarts the error budget; an empty path is stored but nothing is played.
        errorCount = 0;
        this.path = path;
        if (!TextUtils.isEmpty(path)) {
            targetState = STATE_PREPARED;
            if (path.startsWith("file://android_asset/")) {
                playAsset(path);
            } else {
                playUrl(path);
            }
        }
    }

    // set volume
    public void setVolume(float volume) {
        if (mediaPlayer != null && (playState == STATE_PREPARED || playState == STATE_PLAYING
                || playState == STATE_PAUSED || playState == STATE_COMPLETED)) {
            try {
                mediaPlayer.setVolume(volume, volume);
            } catch (Exception ise) {
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Keeps the latest holder; size changes trigger no other work.
        this.surfaceHolder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Reopens only when the view had no surface, which is the first creation and every
        // creation after surfaceDestroyed cleared it.
        final boolean isNullSurface = surfaceHolder == null;
        surfaceHolder = holder;
        if (isNullSurface) {
            reopen();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player draws to this surface, so it is released with it; the remembered source is
        // replayed when a new surface appears.
        this.surfaceHolder = null;
        release();
    }

    public boolean isVideoCached(String url) {
        // Asks the shared cache server whether this URL already has a cached copy.
        return ImageLoaderHolder.getInstance(getContext()).isCached(url);
    }

    public boolean isPlaying() {
        // Relies on playState first, so a player stuck in another state reports false without
        // being queried.
        if (mediaPlayer != null && playState == STATE_PLAYING) {
            try {
                return mediaPlayer.isPlaying();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    // play assets videos
    public void playAsset(String path) {
        // Needs a surface; without one the path is only remembered and surfaceCreated plays it
        // later through reopen.
        if (path != null && surfaceHolder != null && getContext() != null) {
            this.assetPath = path;
            duration = 0;
            Exception ex = null;
            try {
                // A new player gets every internal listener and the current surface; an existing
                // one is reset to idle so it accepts a new data source.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnPreparedListener(internalPreparedListener);
                    mediaPlayer.setOnCompletionListener(internalCompletionListener);
                    mediaPlayer.setOnErrorListener(internalErrorListener);
                    mediaPlayer.setOnVideoSizeChangedListener(internalVideoSizeChangedListener);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnSeekCompleteListener(internalSeekCompleteListener);
                    mediaPlayer.setOnInfoListener(internalInfoListener);
                    mediaPlayer.setDisplay(surfaceHolder);
                } else {
                    mediaPlayer.reset();
                }
                // The prefix is removed to get the asset-relative name openFd expects.
                String mTargetFileName = path.replace("file://android_asset/", "");
                AssetFileDescriptor assetFileDescriptor = getContext().getAssets().openFd(mTargetFileName);
                try {
                    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                } finally {
                    // The descriptor is closed once the player has been given the source, even if
                    // setDataSource throws.
                    assetFileDescriptor.close();
                }
                // prepareAsync returns at once; the flow continues in internalPreparedListener
                // once preparation completes.
                mediaPlayer.prepareAsync();
                playState = STATE_PREPARING;
            } catch (Exception e) {
                ex = e;
            }
            // Setup failures go through the internal error listener, so they count toward
            // errorCount like player errors.
            if (ex != null) {
                playState = STATE_ERROR;
                if (internalErrorListener != null) {
                    internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }

        } else {
            if (surfaceHolder == null && path != null) {
                assetPath = path;
            }
        }
    }

    // play url videos
    public void playUrl(String path) {
        // Same surface rule as playAsset: without a surface only videoUrl is stored for a later
        // reopen.
        if (path != null && surfaceHolder != null && getContext() != null) {
            this.videoUrl = path;
            duration = 0;
            Exception ex = null;
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnPreparedListener(internalPreparedListener);
                    mediaPlayer.setOnCompletionListener(internalCompletionListener);
                    mediaPlayer.setOnErrorListener(internalErrorListener);
                    mediaPlayer.setOnVideoSizeChangedListener(internalVideoSizeChangedListener);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnSeekCompleteListener(internalSeekCompleteListener);
                    mediaPlayer.setOnInfoListener(internalInfoListener);
                    mediaPlayer.setDisplay(surfaceHolder);
                } else {
                    mediaPlayer.reset();
                }
                // Paths under /data/ are read directly as local files; a missing file is created
                // empty first, so failure shows up during preparation instead of here.
                if (path.toString().startsWith("/data/")) {
                    File file = new File(path.toString());
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileInputStream is = new FileInputStream(file);
                    try {
                        mediaPlayer.setDataSource(is.getFD());
                    } finally {
                        is.close();
                    }
                } else {
                    // All other URLs are played through the cache server's proxy URL, with a weak
                    // listener registered for cache progress on the original URL.
                    cacheServer = ImageLoaderHolder.getInstance(getContext().getApplicationContext());
                    cacheListener = new WeakCacheListener(this);
                    cacheServer.registerListener(cacheListener, path);
                    String cachePath = cacheServer.getProxyUrl(path);
                    mediaPlayer.setDataSource(getContext(), Uri.parse(cachePath));
                }

                // URL sources always loop.
                mediaPlayer.setLooping(true);
                mediaPlayer.prepareAsync();
                playState = STATE_PREPARING;
            } catch (IOException ex1) {
                ex = ex1;
            } catch (IllegalArgumentException ex2) {
                ex = ex2;
            } catch (Exception e) {
                ex = e;
            }
            if (ex != null) {
                playState = STATE_ERROR;
                if (internalErrorListener != null) {
                    internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }

        } else {
            if (surfaceHolder == null && path != null) {
                videoUrl = path;
            }
        }
    }

    // pause
    public void pause() {
        // Set even when not playing, so a prepare still in progress does not start playback on
        // completion.
        targetState = STATE_PAUSED;
        if (mediaPlayer != null && playState == STATE_PLAYING) {
            try {
                mediaPlayer.pause();
                playState = STATE_PAUSED;
                if (playStateListener != null) {
                    playStateListener.onPlayStateChanged(false);
                }
            } catch (IllegalStateException ise) {
                // A failed pause re-prepares the current source, with assetPath taking priority
                // over videoUrl.
                playState = STATE_ERROR;
                if (!TextUtils.isEmpty(assetPath)) {
                    playAsset(assetPath);
                } else {
                    playUrl(videoUrl);
                }
            } catch (Exception e) {
                playState = STATE_ERROR;
                if (!TextUtils.isEmpty(assetPath)) {
                    playAsset(assetPath);
                } else {
                    playUrl(videoUrl);
                }
            }
        }
    }

    // reopen
    public void reopen() {
        // Reopened sources stop at PREPARED and notify preparedListener instead of starting by
        // themselves.
        targetState = STATE_PREPARED;
        if (!TextUtils.isEmpty(assetPath)) {
            playAsset(assetPath);
        } else {
            playUrl(videoUrl);
        }
    }

    public void stopPlayback() {
        // Unregistering the callback stops later surface events from reopening the source.
        if (holder != null) {
            holder.removeCallback(this);
            holder = null;
        }
        if (mediaPlayer != null) {
            try {
                // Stop failures in the wrong state are ignored; the display is detached before
                // release.
                mediaPlayer.stop();
            } catch (IllegalStateException ise) {
            }
            mediaPlayer.setDisplay(null);
        }
        release();
    }

    /**
     * Receives true after start() and false after pause().
     */
    public interface PlayStateListener {
        void onPlayStateChanged(boolean isPlaying);
    }

    /**
     * Interface for listeming to cache events
     */
    public interface VideoCacheListener {
        /**
         * Receives cache progress for the URL being played, forwarded from WeakCacheListener.
         */
        void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
    }

    /**
     * The weak reference keeps the cache server's registration from holding the view in memory;
     * events arriving after the view is gone are dropped.
     */
    public static class WeakCacheListener implements CacheListener {

        public final WeakReference<SurfaceVideoView> textureViewWeakReference;

        public WeakCacheListener(SurfaceVideoView textureViewWeakReference) {
            this.textureViewWeakReference = new WeakReference<SurfaceVideoView>(textureViewWeakReference);
        }

        @Override
        public void onCacheAvailable(File file, String url, int percentsAvailable) {
            // Null once the view has been collected; forwarding also requires a listener set
            // through setVideCacheListener.
            SurfaceVideoView surfaceVideoView = textureViewWeakReference.get();
            if (surfaceVideoView != null && surfaceVideoView.videoCacheListener != null) {
                surfaceVideoView.videoCacheListener.onCacheAvailable(file, url, percentsAvailable);
            }
        }
    }
}
