/*
 * Tracks faces in camera preview frames and loads animated sticker frames as bitmaps.
 * onPreviewFrame shrinks each frame into a reused YUV buffer, converts it to ARGB and hands it to
 * TrackWorker, which runs the static FaceTracker on its own thread while the caller waits at most
 * 60 ms. Results land in faces under lock and are read through getFaceCount followed by nextFace,
 * while tracking changes reach listeners on the main thread. updateStickers advances per-name
 * frame counters on a second thread and swaps bitmaps in stickerBitmaps, parking replaced ones in
 * overlayBitmaps until loadSticker or clearBitmaps recycles them. applyConfig must supply a
 * preview size before any frame is tracked, and release tears down both threads and the singleton.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.baidu.idl.facesdk.FaceTracker;
import com.zalratec.motionstickerlib.display.MsResourcesInfo;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import com.zalratec.motionstickerlib.utils.YUV420Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import cn.garrilix.lib.utils.DisplayUtils;

public class FaceTrackManager {

    /**
     * Created lazily by getInstance and set back to null by release, so the next getInstance
     * builds a fresh manager with new threads and a new tracker.
     */
    public static FaceTrackManager instance;

    /**
     * Only stored and returned here; the tracking path does not read it.
     */
    public float confidence = 0.0f;
    /**
     * Set by setDeviceOrientation; onPreviewFrame folds rotation.asInt() into each frame's
     * rotation.
     */
    public Rotation rotation = Rotation.NORMAL;
    public int rotationDegrees = 0;

    /**
     * Latest tracked faces, ordered by sortFaces. It becomes null after a miss past maxMissFrames
     * or after clearFaces, and readers go through lock.
     */
    public FaceInfo[] faces = null;
    /**
     * Index of the next face nextFace returns; getFaceCount resets it to 0, and it wraps at 5.
     */
    public int faceCursor = 0;
    /**
     * Rotated ARGB pixels handed to the tracker. It is replaced by a new array when the size
     * changes or the worker may still be reading it.
     */
    public int[] argbBuffer = null;
    /**
     * Describes yuvBuffer: downscaled size, per-frame rotation and mirror mode. It is rebuilt when
     * needsReinit is set.
     */
    public FrameData frame = null;
    /**
     * onPreviewFrame skips frames while this is positive. TrackRunnable decrements it, and
     * onPreviewFrame increments it after run() returns.
     */
    public int pendingFrames = 0;
    public long lastUpdateTime;
    /**
     * Incremented for each tracked frame and used as TrackWorker's token, so a queued track for an
     * older frame is skipped.
     */
    public long frameIndex = 0;
    public TrackWorker worker = new TrackWorker();
    /**
     * Guards faces and faceCursor between the tracking pass and readers.
     */
    public Object lock = new Object();

    /**
     * The sticker loader: trackHandler posts to the "track_bpd" thread, and pendingTrack holds the
     * last posted load so the next updateStickers or release can cancel it before it starts.
     */
    public Handler trackHandler;
    public Runnable pendingTrack;
    public HandlerThread trackThread;

    /**
     * Keys come from the resource map in updateStickers but from value.name in loadSticker, so the
     * two meet only where those keys match.
     */
    public Map<String, Bitmap> stickerBitmaps; // 存放底图的Map
    public Map<String, Bitmap> overlayBitmaps; // 存放需要清除的抠图

    /**
     * Wraps at value.frameCount and is emptied by clearBitmaps.
     */
    public Map<String, Integer> frameCounts; // 记录每个底图应该读取的帧数

    /**
     * Callers synchronize on the list itself. clearListeners sets it to null, after which
     * notifications are dropped.
     */
    public List<StateListener> listeners;

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Front-facing flag from applyConfig; it selects the mirrored rotation formula and mirror mode
     * 1.
     */
    public boolean mirrored;
    /**
     * Full preview size from applyConfig; while either is 0, onPreviewFrame returns without
     * tracking.
     */
    public int previewWidth;
    public int previewHeight;

    /**
     * Preview size divided by downsampleFactor. frameBufferSize is 1.5 times their product for
     * YUV420: a full Y plane plus quarter-size U and V. Example: 1280x720 with factor 4 gives
     * 320x180, and 57600 * 1.5 = 86400 bytes.
     */
    public int scaledWidth;
    public int scaledHeight;
    public int frameBufferSize;

    public byte[] yuvBuffer;
    /**
     * Set by applyConfig so the next frame recomputes sizes and rebuilds frame.
     */
    public boolean needsReinit;
    public EditSettings cameraConfig;

    /**
     * Counts consecutive misses and is reset to 0 on a frame with faces.
     */
    public volatile int failCount = 0;

    /**
     * Selects the downscaler in onPreviewFrame: 1 means packYuvSubsample and any other value
     * divideYUV420. Mode 0 also probes the result on each frame until one has data, then settles
     * on 1 or 2 and saves that through PrefsManager.
     */
    public int trackerMode;

    /**
     * 2 on high-density displays, otherwise 1, evaluated once when the class loads.
     */
    public static final int frontScale = DisplayUtils.isHighDensity(MotionSticker.getInstance().getContext()) ? 2 : 1;
    public static final int backScale = DisplayUtils.isHighDensity(MotionSticker.getInstance().getContext()) ? 2 : 1;

    public boolean landscape;

    public static int trackFps = 12; // 追踪帧率, 默认12帧/秒
    /**
     * Computed once at class load from the initial trackFps: 1000 / 12 = 83 ms with integer
     * division. Later changes to trackFps do not update it.
     */
    public static long frameIntervalMs = 1000 / trackFps;
    /**
     * Faces are dropped when failCount has already reached this value before a miss. With 9, the
     * tenth consecutive miss clears them (the seventh with 6), and each further miss clears and
     * notifies again.
     */
    public static long maxMissFrames = DisplayUtils.isHighDensity(MotionSticker.getInstance().getContext()) ? 6 : 9; // 最大丢失帧数
    /**
     * Static, so applyConfig on any instance changes it for all; 4 by default.
     */
    public static int downsampleFactor = 4;
    /**
     * Static and replaced by each initTracker, so a manager rebuilt after release gets a new
     * tracker.
     */
    public static FaceTracker tracker = null;
    /**
     * Raised by clearBitmaps while it recycles; the sticker loader checks it and stops its pass.
     */
    public volatile boolean clearing;

    public void setConfidence(float conf) {
        this.confidence = conf;
    }

    public float getConfidence() {
        return confidence;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    /**
     * Hands out faces in order. With 2 faces it returns f0, then f1, then null on every call until
     * getFaceCount resets the cursor. With 5 or more faces the cursor wraps from 4 to 0, so only
     * the first five are reachable.
     */
    public FaceInfo nextFace() {
        synchronized (lock) {
            FaceInfo info = null;
            if (faces != null && faces.length > faceCursor) {
                info = faces[faceCursor];
                faceCursor++;
                faceCursor %= 5;
            }
            return info;
        }
    }

    /**
     * Call before a loop of nextFace: under the same lock, it rewinds the cursor to the first
     * face.
     */
    public int getFaceCount() {
        synchronized (lock) {
            faceCursor = 0;
            return faces != null ? faces.length : 0;
        }
    }

    /**
     * Returns the int size as a float.
     */
    public float getScaledHeight() {
        return scaledHeight;
    }

    public float getScaledWidth() {
        return scaledWidth;
    }

    /**
     * Told on the main thread: true after every frame with faces, and false on each miss past the
     * maxMissFrames limit.
     */
    public interface StateListener {
        void onTrackingChanged(boolean tracked);
    }

    /**
     * The worker field initializer has already started the "track" thread before this body runs;
     * initTracker then builds the tracker and the loader thread.
     */
    public FaceTrackManager() {
        initTracker();
    }

    /**
     * Builds a new static tracker with fine alignment and liveness checks off, a minimum face size
     * of 30 on high-density displays and 25 otherwise, and a non-face threshold of 0.5. It also
     * starts the loader thread, creates the maps and the listener list, and reads the saved
     * tracker mode.
     */
    public void initTracker() {
        Context applicationContext = MotionSticker.getInstance().getContext().getApplicationContext();
        tracker = new FaceTracker(applicationContext.getAssets(), applicationContext,
                MotionSticker.getInstance().getAppKey(), null, FaceSDK.AlignMethodType.SDM,
                FaceSDK.ParsMethodType.NOT_USE);

        tracker.set_isFineAlign(false);
        tracker.set_isVerifyLive(false);
        if (DisplayUtils.isHighDensity(MotionSticker.getInstance().getContext())){
            tracker.set_min_face_size(30);
        }else {
            tracker.set_min_face_size(25);
        }
        tracker.set_notFace_thr(0.5f);

        trackThread = new HandlerThread("track_bpd");
        trackThread.start();
        trackHandler = new Handler(trackThread.getLooper());

        stickerBitmaps = new ConcurrentHashMap<>();
        overlayBitmaps = new ConcurrentHashMap<>();
        frameCounts = new ConcurrentHashMap<>();
        listeners = new ArrayList<>();
        trackerMode = PrefsManager.getInstance().getTrackerMode();
    }

    /**
     * Double-checked creation: the class lock is taken only while no instance exists.
     */
    public static FaceTrackManager getInstance() {
        if (instance == null) {
            synchronized (FaceTrackManager.class) {
                if (instance == null) {
                    instance = new FaceTrackManager();
                }
            }
        }
        return instance;
    }

    public boolean isLandscape() {
        return landscape;
    }

    /**
     * mirrorMode is 0 or 1 as set by onPreviewFrame; rotation is in degrees and is rewritten on
     * every frame.
     */
    public class FrameData {
        public int width;
        public int height;
        public byte[] yuvData;
        public int rotation = 0;
        public int mirrorMode = 0;

        public FrameData(byte[] data, int width, int height, int rotation, int mirror) {
            this.yuvData = data;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.mirrorMode = mirror;
        }
    }

    /**
     * Runs the tracker on its own "track" thread so the caller can give up after 60 ms. busy is
     * true only while tracker.track runs, and lastToken names the most recent request.
     */
    public class TrackWorker {
        public HandlerThread thread;
        public Handler handler;
        public Runnable pendingTrack;
        public volatile boolean busy;
        public long lastToken;

        public TrackWorker() {
            thread = new HandlerThread("track");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        /**
         * Cancels a track that has not yet started and quits the thread; a track already running
         * is not interrupted.
         */
        public void stop() {
            if (handler != null && pendingTrack != null) {
                handler.removeCallbacks(pendingTrack);
            }
            if (thread != null) {
                thread.quit();
            }
        }

        /**
         * Returns true only when the tracker finished this request within the wait. If busy is
         * set, it returns false at once. Otherwise it stores the token, posts the track, waits up
         * to 60 ms on a lock private to this call, removes the runnable if it never started, and
         * returns the flag the runnable set.
         */
        public boolean track2(long token, int width, int height, int[] imgData) {
            if (busy) return false;
            this.lastToken = token;
            try {
                // A new lock for each call, so the notify reaches only this call's wait.
                Object lock = new Object();
                // A one-element array lets the runnable write back a result that the enclosing
                // method can read.
                boolean done[] = new boolean[1];
                done[0] = false;
                pendingTrack = new Runnable() {
                    @Override
                    public void run() {
                        // A newer call has replaced lastToken, so this request is stale and
                        // skipped.
                        if (lastToken == token) {
                            busy = true;
                            tracker.track(imgData, width, height, FaceSDK.ImgType.ARGB.ordinal(), 5);
                            busy = false;
                            // After tracking, only a request that is still the latest marks itself
                            // done and wakes the waiter.
                            if (lastToken == token) {
                                done[0] = true;
                                synchronized (lock) {
                                    lock.notifyAll();
                                }
                            }
                        }
                    }
                };

                handler.post(pendingTrack);
                if (!done[0]) {
                    synchronized (lock) {
                        // Bounded wait: after 60 ms the method returns false even if the tracker
                        // is still running, leaving busy true so the next call returns false at
                        // once.
                        lock.wait(60);
                    }
                }
                // Drops the runnable if it had not started within the wait; once started, it runs
                // to completion.
                handler.removeCallbacks(pendingTrack);
                return done[0];
            } catch (InterruptedException e) {
                // An interrupted wait counts as a failed frame.
                return false;
            }
        }
    }

    /**
     * Runs one tracking pass over frame and updates faces, failCount and listeners. onPreviewFrame
     * calls run() directly, so this runs on the caller's thread.
     */
    public class TrackRunnable implements Runnable {
        @Override
        public void run() {
            // Because run() is called directly, this raises the priority of the thread that
            // delivers preview frames, not of a separate thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            
            if (frame != null) {
                // Rotations of 90 or 270 keep the downscaled size, while 0 or 180 swap it: a
                // 320x180 frame at rotation 90 stays 320x180, and at 0 it becomes 180x320.
                int width = (frame.rotation / 90 % 2 != 0 ? frame.width : frame.height);
                int height = (frame.rotation / 90 % 2 != 0 ? frame.height : frame.width);

                // width * height has the same product for every rotation, so the buffer is sized
                // again only when the frame size changes or an earlier track still reads it.
                if (argbBuffer == null || argbBuffer.length != width * height || worker.busy) {
                    argbBuffer = new int[width * height];
                }
                // Fills argbBuffer from the downscaled YUV, applying the frame's rotation and
                // mirror mode.
                FaceSDK.getARGBFromYUVimg(frame.yuvData, argbBuffer, frame.width,
                        frame.height, frame.rotation, frame.mirrorMode);

                // frameIndex++ gives this request a fresh token.
                boolean success = worker.track2(frameIndex++, width, height, argbBuffer);
                synchronized (lock) {
                    // A track that timed out, found the worker busy or was interrupted counts as a
                    // miss, the same as a finished track that found no face.
                    if (!success) {
                        if (failCount >= maxMissFrames) {
                            faces = null;
                            notifyListeners(false);
                        }
                        failCount++;
                    } else {    // 无脸判断
                        FaceInfo[] faceInfo = tracker.get_TrackedFaceInfo();
                        if (faceInfo == null) {
                            if (failCount >= maxMissFrames) {
                                faces = null;
                                notifyListeners(false);
                            }
                            failCount++;
                        } else {
                            // A hit resets the miss count and publishes the sorted faces,
                            // notifying true on every such frame.
                            failCount = 0;
                            faces = faceInfo;
                            sortFaces(faces);
                            notifyListeners(true);
                        }
                    }
                }
                // Balances the increment onPreviewFrame makes after this run returns.
                pendingFrames--;
            }
        }
    }

	/**
	 * Partial selection sort, in place, by the absolute difference between landmarks 117 and 35;
	 * only the first length/2 positions receive their smallest remaining face. With 2 faces the
	 * pair ends ordered. With 3, only faces[0] is sure to be the smallest, and the other two stay
	 * in whatever order the swaps left.
	 */
	public final void sortFaces(FaceInfo[] faces) {
        if (faces == null || faces.length <= 1) return;
        int mid = faces.length / 2;
        for (int i = 0; i < mid; i++) {
            for (int j = i + 1; j < faces.length; j++) {
                if (Math.abs(faces[i].landmarks[117] - faces[i].landmarks[35])
                        > Math.abs(faces[j].landmarks[117] - faces[j].landmarks[35])) {
                    FaceInfo tmp = faces[i];
                    faces[i] = faces[j];
                    faces[j] = tmp;
                }
            }
        }
    }

    /**
     * 打包 YUV420SP
     */
    public static void packYuvSubsample(byte[] data, byte[] yuv420, int width, int height, int stride) {

        // Samples the Y plane at every stride-th row and column, then the interleaved chroma pairs
        // at every stride-th chroma row and every 2*stride-th byte. Example: 1280x720 with stride
        // 4 writes 320*180 = 57600 Y bytes and 90 rows of 160 pairs = 28800 chroma bytes, 86400 in
        // all, matching frameBufferSize.
        int yPos = 0;
        // Y
        for (int y = 0; y < height; y += stride) {
            for (int x = 0; x < width; x += stride) {
                yuv420[yPos++] = data[y * width + x];
            }
        }
        try {
            // UV
            int stride2 = stride * 2;
            // Chroma starts right after the source's full Y plane, at width * height.
            int offsetUV = width * height;
            for (int y = 0; y < height / 2; y += stride) {
                for (int x = 0; x < width; x += stride2) {
                    // Stops once the output is full. An out-of-range read in the chroma loop ends
                    // packing through the empty catch and leaves the rest of the buffer unchanged.
                    if (yPos < yuv420.length) {
                        yuv420[yPos++] = data[offsetUV + y * width + x];
                        yuv420[yPos++] = data[offsetUV + y * width + x + 1];
                    } else {
                        return;
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    /**
     * Takes the preview size, facing and orientation, and sets needsReinit so the next frame
     * rebuilds buffers. On high-density displays a 1920x1080 preview uses factor 6, giving 320x180
     * rather than 480x270; every other case uses 4. landscape is true only for a front-facing
     * camera at orientation 90.
     */
    public void applyConfig(final EditSettings config) {
        this.previewWidth = config.previewWidth;
        this.previewHeight = config.previewHeight;
        this.needsReinit = true;
        this.mirrored = config.frontFacing;
        cameraConfig = config;
        if (DisplayUtils.isHighDensity(MotionSticker.getInstance().getContext())) {
            if (previewWidth == 1920 && previewHeight == 1080) {
                downsampleFactor = 6;
            } else {
                downsampleFactor = 4;
            }
        } else {
            downsampleFactor = 4;
        }
        landscape = cameraConfig.frontFacing && cameraConfig.orientation == 90;
    }

    /**
     * Returns false only when it skips because pendingFrames is positive; every other exit returns
     * true, whether or not a frame was tracked. Checks run in order: FaceSDK.isAuthoritySucceeded,
     * pending frame, empty data, unknown preview size.
     */
    public boolean onPreviewFrame(final byte[] data, final Camera camera) {
        if (!FaceSDK.isAuthoritySucceeded()) {
            return true;
        }
        
        if (pendingFrames > 0) { // 上一帧未处理完, 跳过此帧
            return false;
        }

        if (data == null || data.length == 0) {
            return true;
        }

        if (previewWidth == 0 || previewHeight == 0) {
            return true;
        }

        if (frame == null || needsReinit) {
            needsReinit = false;

            scaledWidth = previewWidth / downsampleFactor;
            scaledHeight = previewHeight / downsampleFactor;
            frameBufferSize = (int) (scaledWidth * scaledHeight * 1.5f);
            
            // Reuses the buffer when the size is unchanged, so a config change to the same size
            // allocates nothing.
            if (yuvBuffer == null || yuvBuffer.length != frameBufferSize) {
                yuvBuffer = new byte[frameBufferSize];
            }

            // The rotation given here is replaced just below; only the mirror mode (0 or 1) lasts.
            if (!mirrored) {
                frame = new FrameData(yuvBuffer, scaledWidth, scaledHeight, 90, 0);
            } else {
                frame = new FrameData(yuvBuffer, scaledWidth, scaledHeight, cameraConfig.orientation, 1);
            }
        }

        // Per-frame rotation from the device rotation r. Not front-facing: (90 + r) % 360, so r =
        // 90 gives 180. Front-facing at orientation 90: (90 - r + 360) % 360, so r = 180 gives
        // 270. Front-facing otherwise: 270 - r, so r = 90 gives 180, and each Rotation value keeps
        // the result within 0..270.
        if (!mirrored) {
            frame.rotation = (90 + rotation.asInt()) % 360;
        } else {
            if (cameraConfig.orientation == 90) {
                frame.rotation = (90 - rotation.asInt() + 360) % 360;
            } else {
                frame.rotation = 270 - rotation.asInt();
            }
        }

        if (trackerMode != 1) {
            YUV420Utils.divideYUV420(data, yuvBuffer, previewWidth, previewHeight, downsampleFactor);
            if (trackerMode == 0) {
                // Probes only when the camera frame has data. If divideYUV420 produced all zeros
                // from non-zero input, mode 1 is chosen, otherwise mode 2. The choice is saved, so
                // later frames, and managers built later, skip the probe.
                if (!YUV420Utils.checkDataAllZero(data)) {
                    if (YUV420Utils.checkDataAllZero(yuvBuffer)) {
                        trackerMode = 1;
                        PrefsManager.getInstance().setTrackerMode(trackerMode);
                    } else {
                        trackerMode = 2;
                        PrefsManager.getInstance().setTrackerMode(trackerMode);
                    }
                }
            }
        } else {
            packYuvSubsample(data, yuvBuffer, previewWidth, previewHeight, downsampleFactor);
        }

        // Tracking runs synchronously here, and the increment after it brings pendingFrames back
        // to its value before the call, since run() decremented it.
        TrackRunnable runnable = new TrackRunnable();
        runnable.run();
        pendingFrames++;
        return true;
    }

    /**
     * Buckets the orientation into four 90 degree sectors around 0, 90, 180 and 270.
     * rotationDegrees is the offset from the chosen centre. Examples: 100 gives ROTATION_90 and
     * 10, 30 gives 30, 350 gives -10, and 0 gives 0.
     */
    public void setDeviceOrientation(int orientation) {
        // Boundaries: 45 still gives NORMAL and 46 gives ROTATION_90; 315 falls to the last branch
        // as ROTATION_270 with 45; negative input such as -1 gives NORMAL and -1.
        if (orientation > 315 || orientation <= 45) {
            rotation = Rotation.NORMAL;
            if (orientation <= 45) {
                rotationDegrees = orientation;
            } else {
                rotationDegrees = orientation - 360;
            }
        } else if (orientation > 45 && orientation <= 135) {
            rotation = Rotation.ROTATION_90;
            rotationDegrees = orientation - 90;
        } else if (orientation > 135 && orientation <= 225) {
            rotation = Rotation.ROTATION_180;
            rotationDegrees = orientation - 180;
        } else {
            rotation = Rotation.ROTATION_270;
            rotationDegrees = orientation - 270;
        }
    }

    public void updateStickers(final MsResourcesInfo resources) {
        // 刷新间隔时间
        long ts = System.currentTimeMillis();
        if (ts - lastUpdateTime < frameIntervalMs) {
            return;
        }
        lastUpdateTime = ts;
        
        if (trackHandler == null) {
            return;
        }

        if (pendingTrack != null) {
            trackHandler.removeCallbacks(pendingTrack);
        }

        // Recreated here because releaseCaches sets these maps to null.
        if (stickerBitmaps == null) {
            stickerBitmaps = new ConcurrentHashMap<>();
        }
        if (overlayBitmaps == null) {
            overlayBitmaps = new ConcurrentHashMap<>();
        }
        if (frameCounts == null) {
            frameCounts = new ConcurrentHashMap<>();
        }
        
        pendingTrack = new Runnable() {

            @Override
            public void run() {
                // For each sub-resource, the pass advances its frame counter modulo frameCount (3
                // frames go 0, 1, 2, 0), loads that frame's png, stores it under the map key and
                // moves the bitmap it replaced into overlayBitmaps. A null entry, the clearing
                // flag or any exception ends the whole pass, so later entries wait for the next
                // call.
                try {
                    final Map<String, MsResourcesInfo.MsSubResourcesInfo> map = resources.getSubResources();
                    if (map == null)
                        return;
                    Iterator<Map.Entry<String, MsResourcesInfo.MsSubResourcesInfo>> it = map.entrySet().iterator();
                    while (it.hasNext()) {
                        if (clearing) {
                            return;
                        }
                        Map.Entry<String, MsResourcesInfo.MsSubResourcesInfo> entry = it.next();
                        final String key = entry.getKey();
                        final MsResourcesInfo.MsSubResourcesInfo value = entry.getValue();
                        final Context applicationContext = MotionSticker.getInstance().getContext().getApplicationContext();
                        if (value == null) {
                            return;
                        }
                        int frameCount = 0;
                        Object lastFrame = frameCounts.get(value.name);
                        if (lastFrame != null) {
                            frameCount = (((Integer) lastFrame) + 1) % value.frameCount;
                        }
                        frameCounts.put(value.name, frameCount);
                        Bitmap oldBitmap = stickerBitmaps.get(key);
                        
                        if (clearing) {
                            return;
                        }
                        Bitmap newBitmap = BitmapLoader2
                                .loadBitmap(applicationContext, BitmapLoader2.buildFramePath(value.folder, value.name, frameCount, ".png"), resources.loadOption);

                        if (newBitmap == null) {
                            stickerBitmaps.remove(key);
                        } else {
                            stickerBitmaps.put(key, newBitmap);
                        }
                        // The replaced bitmap is not recycled here; loadSticker or clearBitmaps
                        // recycles it later.
                        if (oldBitmap != null) {
                            overlayBitmaps.put(key, oldBitmap);
                        }
                    }
                } catch (Exception e) {
                }
            }
        };

        trackHandler.post(pendingTrack);
    }

    public void clearBitmaps() {
        // Makes a running loader pass stop at its next check; the flag is lowered at the end so
        // later passes run normally.
        clearing = true;
        if (frameCounts != null) {
            frameCounts.clear();
        }
        if (stickerBitmaps != null) {
            Iterator<Map.Entry<String, Bitmap>> it = stickerBitmaps.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Bitmap> entry = it.next();
                Bitmap bitmap = entry.getValue();
                if (bitmap != null) {
                    // Recycled bitmaps must not be drawn again; the map is cleared right after, so
                    // no lookup returns them.
                    bitmap.recycle();
                }
            }
            stickerBitmaps.clear();
        }

        if (overlayBitmaps != null) {
            Iterator<Map.Entry<String, Bitmap>> it = overlayBitmaps.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Bitmap> entry = it.next();
                Bitmap bitmap = entry.getValue();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            overlayBitmaps.clear();
        }
        clearing = false;
    }

    public final void releaseCaches() {
        // Nulls the maps after recycling; updateStickers and loadSticker recreate them on next
        // use.
        clearBitmaps();
        frameCounts = null;
        stickerBitmaps = null;
        overlayBitmaps = null;
    }

    public final void clearListeners() {
        if (listeners != null) {
            synchronized (listeners) {
                // Checked again inside the lock because another caller may have nulled the list
                // first.
                if (listeners != null) {
                    listeners.clear();
                    listeners = null;
                }
            }
        }
    }

    public void clearFaces() {
        synchronized (lock) {
            faces = null;
        }
    }

    public void release() {
        // Order: stop the track thread, cancel and quit the loader thread, drop listeners and
        // frame state, clear the singleton, then recycle bitmaps. The static tracker is kept, with
        // only fine alignment switched off.
        if (tracker != null) {
            tracker.set_isFineAlign(false);
        }
        
        if (worker != null) {
            worker.stop();
        }
        
        if (trackHandler != null) {
            if (pendingTrack != null) {
                trackHandler.removeCallbacks(pendingTrack);
            }
            trackHandler = null;
        }
        
        if (trackThread != null) {
            trackThread.quit();
            trackThread = null;
        }
        
        clearListeners();
        
        faces = null;
        argbBuffer = null;
        frame = null;
        
        instance = null;

        releaseCaches();
    }

    public final void notifyListeners(final boolean tracked) {
        if (mainHandler == null) {
            return;
        }
        // Posts rather than calls, so listeners run on the main thread and TrackRunnable, which
        // calls this while holding lock, does not wait on them.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (listeners != null) {
                    synchronized (listeners) {
                        if (listeners != null) {
                            for (StateListener listener : listeners) {
                                listener.onTrackingChanged(tracked);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the current bitmap for value.name. If none is cached, it advances that name's
     * counter, loads the frame and caches it; the first call for a new name loads frame 0. It then
     * recycles and drops any replaced bitmap parked under value.name, and returns null when
     * loading failed.
     */
    public Bitmap loadSticker(MsResourcesInfo.MsSubResourcesInfo value) {
        if (stickerBitmaps == null) {
            stickerBitmaps = new ConcurrentHashMap<>();
        }
        if (overlayBitmaps == null) {
            overlayBitmaps = new ConcurrentHashMap<>();
        }
        if (frameCounts == null) {
            frameCounts = new ConcurrentHashMap<>();
        }

        Bitmap mBitmap = stickerBitmaps.get(value.name);
        if (mBitmap == null) {
            try {
                int frameCount = 0;
                Object lastFrame = frameCounts.get(value.name);
                if (lastFrame != null) {
                    frameCount = (((Integer) lastFrame) + 1) % value.frameCount;
                }
                frameCounts.put(value.name, frameCount);
                mBitmap = BitmapLoader2.loadBitmap(MotionSticker.getInstance().getContext().getApplicationContext(),
                        BitmapLoader2.buildFramePath(value.folder, value.name, frameCount, ".png"), value.loadOption);

                if (mBitmap == null) {
                    stickerBitmaps.remove(value.name);
                } else {
                    stickerBitmaps.put(value.name, mBitmap);
                }
            } catch (Exception e) {
            }
        }

        Bitmap oldBitmap = overlayBitmaps.get(value.name);
        if (oldBitmap != null) {
            oldBitmap.recycle();
            overlayBitmaps.remove(value.name);
        }

        return stickerBitmaps.get(value.name);
    }

}
