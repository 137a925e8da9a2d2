/*
 * Renders the live camera preview with OpenGL ES 2. On the GL thread it creates an external OES
 * texture wrapped in a SurfaceTexture; CameraEngine streams preview frames into it, and each drawn
 * frame latches the newest image and passes it through a GlFilterRenderer. onResume registers the
 * view as CameraEngine's listener and opens the camera, and the preview starts from onCameraOpened
 * or onSurfaceChanged, whichever finds both camera and texture ready; onPause releases the texture
 * and closes the camera. Work from other threads goes through glQueue, drained at the start of
 * each frame, and a capture request marks the next frame to be read back and handed to a callback
 * on a worker thread.
 */
package com.zalratec.funface.display;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.editor.CameraEngine;
import app.editor.CameraFocusManager;
import app.editor.CameraHelper;
import app.editor.CropState;
import app.editor.GlFilterFactory;
import app.editor.GlFilterRenderer;
import app.editor.GlUtils;
import app.editor.DebugConfig;
import app.editor.Logger;
import app.editor.WorkerHandler;

public class CameraGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener, CameraEngine.CameraListener {

    private static final String TAG = "CameraGLSurfaceView";
    /**
     * Protects camera opening/closing state variables.
     */
    public final Object lock = new Object();
    /**
     * Last value given to setResourcesInfo; refreshCameraInfo reapplies it on the GL thread after
     * the camera info changes.
     */
    public SeResourcesInfo resourcesInfo;
    public int surfaceWidth;
    public int surfaceHeight;
    public Handler mainHandler;
    public GlFilterRenderer filterRenderer;
    public float[] projectionMatrix = new float[16];
    public boolean previewStarted;
    public List<SeResourcesInfo> pipResourcesInfos;
    public boolean paused;
    /**
     * True from onPause until onResume; while it is set, onDrawFrame draws nothing and
     * startAutoFocus returns at once.
     */
    public boolean cameraStopped;
    public CameraFocusManager focusHelper;
    public Runnable autoFocusRunnable;
    /**
     * Set once the SurfaceTexture reports a frame and cleared on each surface change, so drawing
     * waits for fresh camera output.
     */
    public boolean frameAvailable;
    public SurfaceTexture surfaceTexture;
    public int textureId;
    public int drawTextureId;
    public float[] drawMatrix = new float[16];
    public float[] surfaceMatrix = new float[16];
    public float[] lastSurfaceMatrix;
    public CameraSwitchListener cameraSwitchListener;
    /**
     * Starts true, so the first frames go through the camera-change path in onDrawFrame, which
     * picks the draw matrix and focuses at the centre; it is cleared only after the transform
     * matrix changes.
     */
    public boolean cameraChanged = true;
    public boolean ratioChanged = false;
    public int ratioFrameCountdown = 10;
    public CropState cameraInfo;
    public PictureCallback captureCallback;
    public boolean captureNextFrame = false;
    /**
     * With face tracking on, a new camera frame is latched only after this flag is set; volatile
     * so a write from any thread is seen by the GL thread.
     */
    public volatile boolean needsTextureUpdate;
    /**
     * Tasks run on the GL thread before drawing; access is synchronized on the queue itself
     * because producers run on other threads.
     */
    public final Queue<Runnable> glQueue = new LinkedList<>();
    public final Queue<Runnable> postDrawQueue = new LinkedList<>();

    static {
        System.currentTimeMillis();
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public final void initialize() {
        // Requests a GLES 2 context with 8-bit RGBA, an 8-bit depth buffer and no stencil,
        // matching the RGBA_8888 surface format set next.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 8, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mainHandler = new Handler(Looper.getMainLooper());
        focusHelper = new CameraFocusManager();
    }

    public boolean isAutoFocusSupported() {
        return focusHelper != null && focusHelper.autoFocusSupported;
    }


    public boolean isPreviewReady() {
        return previewStarted && frameAvailable;
    }

    public boolean getCameraState() {
        return cameraStopped;
    }

    /**
     * True if either matrix is null or any of the 16 entries differ; the first call has no last
     * matrix and so reports a change.
     */
    public boolean isMatrixChanged() {
        if (null != lastSurfaceMatrix && null != surfaceMatrix) {
            for (int i = 0; i < surfaceMatrix.length; i++) {
                if (surfaceMatrix[i] != lastSurfaceMatrix[i]) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    public boolean faceTrackEnabled = false;


    public boolean getFaceTrackEnabled() {
        return faceTrackEnabled;
    }


    public List<SeResourcesInfo> getPipResourcesInfos() {
        return pipResourcesInfos;
    }

    public void markCameraStarted() {
        cameraStopped = false;
    }

    /**
     * Cancels any pending focus request and, unless the camera is stopped, posts a new one to the
     * UI thread that maps the view point into preview coordinates with the axes swapped and
     * focuses a square one fifth of the preview width on a side.
     */
    public void startAutoFocus(final float potionX, final float potionY) {
        if (autoFocusRunnable != null) {
            removeCallbacks(autoFocusRunnable);
        }
        if (cameraStopped) {
            return;
        }
        autoFocusRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    CropState cropState = CameraEngine.getCameraInfo();
                    int previewWidth = cropState.previewWidth;
                    int previewHeight = cropState.previewHeight;
                    // Example: a 1080x1920 view with a 1920x1080 preview and a touch at (540, 960)
                    // gives y = 960*1920/1920 = 960, x = 540*1080/1080 = 540 and side = 1920/5 =
                    // 384.
                    int y = (int) ((potionY * ((float) previewWidth)) / ((float) getHeight()));
                    int x = (int) ((potionX * ((float) previewHeight)) / ((float) getWidth()));
                    int side = previewWidth / 5;

                    focusHelper.focusOnCamera(
                        CameraEngine.getCamera(), side, side, y, x, previewWidth, previewHeight);

                } catch (Exception e) {
                    if (DebugConfig.loggingEnabled) {
                        Logger.logError(TAG, "start Auto focus exception : ", e);
                    }
                }
            }
        };
        post(this.autoFocusRunnable);
    }


    /**
     * Needs the SurfaceTexture from onSurfaceCreated and an open camera, and does nothing
     * otherwise; it refreshes the camera info and starts the preview into the texture, and if that
     * throws it finishes the host Activity, which the context must be.
     */
    public final void startPreview2() {
        if (surfaceTexture == null) return;
        if (CameraEngine.isCameraOpened()) {

            refreshCameraInfo();

            try {
                CameraEngine.startPreview(surfaceTexture);

            } catch (Exception e) {
                if (DebugConfig.loggingEnabled) {
                    Logger.logError(TAG, "startPreview failed. ", e);
                }
                ((Activity) getContext()).finish();
                return;
            }
            previewStarted = true;
        }


    }

    /**
     * Ignored unless the device has more than one camera, the preview is running and the previous
     * switch has finished; cameraChanged stays true until onDrawFrame sees the new transform
     * matrix and posts onAfterSwitch.
     */
    public void switchCamera() {
        if (!CameraHelper.hasMultipleCameras()) {
            Logger.debug(TAG, "Can not switch camera");
            return;
        }
        if (!previewStarted) return;
        if (cameraChanged) return;
        if (cameraSwitchListener != null) {
            cameraSwitchListener.onBeforeSwitch();
        }
        cameraChanged = true;
        CameraEngine.switchCamera();
    }

    /**
     * The flag and callback are set on the GL thread at the start of the next frame, so that frame
     * keeps its texture and is read back after drawing; if two requests land before a frame runs,
     * only the later callback is kept and the earlier one is never called.
     */
    public synchronized void requestCapture(final PictureCallback callback) {
        enqueueGlTask(new Runnable() {
            @Override
            public void run() {
                CameraGLSurfaceView.this.captureNextFrame = true;
                CameraGLSurfaceView.this.captureCallback = callback;
            }
        });
    }


    @Override
    public void onError(Exception cameraException) {
        if (DebugConfig.loggingEnabled) {
            Logger.logError(TAG, "Camera exception", cameraException);
        }

    }

    /**
     * Runs under lock; a switch restarts the preview unless the activity is finishing, while a
     * first open starts it only if the camera really opened and finishes the activity otherwise.
     */
    @Override
    public void onCameraOpened(boolean isSwitch) {
        synchronized (lock) {
            if (DebugConfig.loggingEnabled) {
                Logger.debug(TAG, "Camera opened: isSwitch=%b, t=%s", isSwitch, Thread.currentThread().getName());
            }
            if (isSwitch) {
                if (!((Activity) getContext()).isFinishing()) {
                    startPreview2();
                }
            } else if (CameraEngine.isCameraOpened()) {
                startPreview2();
            } else {
                ((Activity) getContext()).finish();
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!this.frameAvailable) {
            return;
        }
        if (!this.cameraStopped) {
            drainQueue(this.glQueue);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (this.ratioChanged) {
                // After a ratio change the cleared screen is shown for 10 frames: the countdown
                // goes from 10 to 0 over 10 early returns, and the 11th frame draws, resets it to
                // 10 and refocuses the back camera at the centre.
                int remaining = ratioFrameCountdown;
                if (remaining > 0) {
                    ratioFrameCountdown = remaining - 1;
                    return;
                }
                if (DebugConfig.loggingEnabled) {
                    Logger.debug(TAG, "Camera ratio has changed");
                }
                this.ratioChanged = false;
                ratioFrameCountdown = 10;
                if (this.cameraInfo != null) {
                    if (!this.cameraInfo.frontFacing) {
                        startAutoFocus((float) (getWidth() / 2), (float) (getHeight() / 2));
                    }
                }
            }
            if (!this.captureNextFrame) {
                // A capture frame keeps the previous image; otherwise a new image is latched every
                // frame when face tracking is off, or only once needsTextureUpdate is set when it
                // is on.
                if (this.needsTextureUpdate || !this.faceTrackEnabled) {
                    this.surfaceTexture.updateTexImage();
                    this.drawTextureId = this.textureId;
                    this.needsTextureUpdate = false;
                }
            }
            if (this.cameraChanged) {
                this.surfaceTexture.getTransformMatrix(this.surfaceMatrix);
                // After a camera change, frames are skipped until the transform matrix differs
                // from the one recorded at the last change.
                if (!isMatrixChanged()) {
                    return;
                }
                this.lastSurfaceMatrix = this.surfaceMatrix.clone();
                if (DebugConfig.loggingEnabled) {
                    Logger.debug(TAG, "Camera has changed");
                }
                this.cameraChanged = false;
                startAutoFocus((float) (getWidth() / 2), (float) (getHeight() / 2));
                if (this.cameraInfo != null) {
                    if (this.cameraInfo.frontFacing) {
                        this.drawMatrix = CameraEngine.frontMatrix;
                    } else {
                        this.drawMatrix = CameraEngine.backMatrix;
                    }
                }
                if (this.cameraSwitchListener != null) {
                    // onAfterSwitch is posted to the main thread, and the listener is checked
                    // again there in case it was cleared in the meantime.
                    this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cameraSwitchListener != null) {
                                cameraSwitchListener.onAfterSwitch();
                            }
                        }
                    });
                }
            }
            this.filterRenderer.draw(this.drawTextureId, this.drawMatrix, this.projectionMatrix, null);
            deliverCapturedFrame();
            drainQueue(this.postDrawQueue);
        }
    }

    public final void drainQueue(Queue<Runnable> queue) {
        // The queue lock is held while tasks run, so another thread calling enqueueGlTask waits
        // until the whole queue is drained.
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        this.frameAvailable = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!this.paused) {
            this.paused = true;
            if (DebugConfig.loggingEnabled) {
                Logger.debug(TAG, "CameraGLSurfaceView onPause");
            }
            CameraEngine.setCameraListener(null);
            // Texture release is queued to the GL thread, where onSurfaceCreated creates the
            // SurfaceTexture.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                        surfaceTexture = null;
                    }
                    onGlCleanup();
                }
            });
            this.previewStarted = false;
            // Stopping and closing happen under lock so they do not interleave with onCameraOpened
            // or onSurfaceChanged starting a preview.
            synchronized (this.lock) {
                this.cameraStopped = true;
                CameraEngine.closeCamera();
            }
            if (this.autoFocusRunnable != null) {
                removeCallbacks(this.autoFocusRunnable);
                this.autoFocusRunnable = null;
            }
        }
    }

    @Override
    public void onResume() {

        // Registers as the camera listener and opens the camera under lock before super.onResume
        // restarts rendering; a camera that is already open is left as it is.
        synchronized (this.lock) {

            markCameraStarted();
            paused = false;
            CameraEngine.setCameraListener(this);
            if (!CameraEngine.isCameraOpened()) {
                CameraEngine.openCamera();
            }
        }
        super.onResume();
        if (DebugConfig.loggingEnabled) {
            Logger.debug(TAG, "CameraGLSurfaceView onResume");
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int surfaceWidth, int surfaceHeight) {
        if (DebugConfig.loggingEnabled) {
            Logger.debug(TAG, "onSurfaceChanged mSurfaceWidth == %s, mSurfaceHeight == %s", surfaceWidth, surfaceHeight);
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        // Example: a 1080x1920 surface gives a ratio of 0.5625, so the frustum spans x from
        // -0.5625 to 0.5625, y from -1 to 1 and depth from 0.5 to 1.5.
        float ratio = (float) surfaceWidth / (float) surfaceHeight;

        Matrix.frustumM(this.projectionMatrix, 0, -ratio, ratio, -1.0f, 1.0f, 0.5f, 1.5f);
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        this.frameAvailable = false;
        if (this.filterRenderer != null) {
            this.filterRenderer.setOutputSize(surfaceWidth, surfaceHeight);
        }
        synchronized (this.lock) {
            // Covers a camera that opened before the surface existed; onCameraOpened covers the
            // reverse order.
            if (CameraEngine.isCameraOpened()) {
                startPreview2();
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (DebugConfig.loggingEnabled) {
            Logger.debug(TAG, "onSurfaceCreated");
        }
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        this.filterRenderer = GlFilterFactory.create(0);
        this.textureId = createOesTexture();
        this.surfaceTexture = new SurfaceTexture(this.textureId);
        this.surfaceTexture.setOnFrameAvailableListener(this);
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CameraGLSurfaceView.this.setBackgroundColor(0);
            }
        });
    }

    /**
     * On failure the host Activity is finished and no focus or renderer update is made; otherwise
     * focus settings follow the new info, and the renderer's frame size and the current resources
     * are updated on the GL thread.
     */
    public final void refreshCameraInfo() {
        try {
            this.cameraInfo = CameraEngine.getCameraInfo();
        } catch (Exception e) {
            if (DebugConfig.loggingEnabled) {
                Logger.logError(TAG, "get camera info error", e);
            }
            ((Activity) getContext()).finish();
            return;
        }
        focusHelper.applyConfig(this.cameraInfo);
        if (DebugConfig.loggingEnabled) {
            Logger.debug(TAG, "adjustCameraSize is call");
        }
        enqueueGlTask(new Runnable() {
            @Override
            public void run() {

                if (filterRenderer != null) {
                    filterRenderer.setFrameSize(surfaceWidth, surfaceHeight, cameraInfo);
                }
                setResourcesInfo(resourcesInfo);
            }
        });
    }


    public void setPreviewFrameListener(PreviewFrameListener previewFrameListener) {
    }

    /**
     * The face-tracking decision runs on the GL thread: tracking is on only when info has a
     * non-null sub-resource map, and in that case the renderer is given a null resource.
     */
    public void setResourcesInfo(final SeResourcesInfo info) {
        this.resourcesInfo = info;
        enqueueGlTask(new Runnable() {
            @Override
            public void run() {
                if (info == null || info.getSubResources() == null) {
                    setFaceTrackEnabled(false);
                } else {
                    setFaceTrackEnabled(true);
                    if (filterRenderer != null) {
                        filterRenderer.applyResource(null);
                    }
                }
            }
        });
        requestRender();
    }

    public void enqueueGlTask(Runnable rRunnable) {
        synchronized (this.glQueue) {
            this.glQueue.add(rRunnable);
        }
    }

    public final void clearGlQueue() {
        synchronized (this.glQueue) {
            this.glQueue.clear();
        }
    }

    public final void clearPostDrawQueue() {
        synchronized (this.postDrawQueue) {
            this.postDrawQueue.clear();
        }
    }

    public void setFaceTrackEnabled(boolean enabled) {
        this.faceTrackEnabled = enabled;
    }

    public void setOnCameraSwitchListener(CameraSwitchListener cameraSwitchListener) {
        this.cameraSwitchListener = cameraSwitchListener;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // Pending tasks from before the surface went away are dropped, including any queued
        // capture request, whose callback is then never called.
        clearGlQueue();
        clearPostDrawQueue();
    }

    public final int createOesTexture() {
        onGlCleanup();
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return tex[0];
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initialize();
    }

    public final void onGlCleanup() {
    }

    public final void deliverCapturedFrame() {
        // Pixels are read on the GL thread, where the context is current, and the callback runs on
        // the worker thread; the stored callback is cleared so it fires once.
        if (captureNextFrame) {
            final Bitmap bitmap = GlUtils.captureBitmap(surfaceWidth, surfaceHeight);
            final PictureCallback callback = this.captureCallback;
            this.captureCallback = null;
            WorkerHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onPictureTaken(bitmap);
                    }
                }
            });
            this.captureNextFrame = false;
        }
    }

    public interface PreviewFrameListener {
    }

    public interface CameraSwitchListener {

        public void onBeforeSwitch();

        public void onAfterSwitch();
    }

    public interface PictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }


}
