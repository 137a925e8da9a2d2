/*
 * Runs tap-to-focus for a camera preview. onSingleTapUp maps a tap into focus and metering areas
 * and starts autofocus through the callback. onAutoFocus records success or failure, shows it on
 * the focus renderer and schedules a reset, and FocusHandler carries out resets and captures on
 * the given looper. focusState holds the phase: 0 idle, 1 focusing, 2 capture posted, 3 focused, 4
 * failed, 5 tap accepted before autofocus starts. When a capture is pending as focusing ends, a
 * fresh capture thread posts message 2 or 3, whose handling prepares the capture and resets the
 * state. setFocusRenderer must come before setPreviewSize, which reads the renderer, and taps are
 * ignored until setFocusModes sets the support flags and focusReady.
 */
package app.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cn.garrilix.camera.ui.FaceView;
import cn.garrilix.camera.ui.FocusRenderer;
import cn.garrilix.camera.util.CameraAttrs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FocusOverlayManager {
    private static final String TAG = "CAM_FocusManager";
    public boolean autoFocusSupported;
    public FocusCallback callback;
    /**
     * Checked in onAutoFocus to choose the continuous capture path, and cleared in
     * doContinuousCapture.
     */
    public volatile boolean continuousCapturePending;
    public CaptureThread continuousCaptureThread;
    public int displayOrientation;
    public boolean focusAreasSupported;
    public Handler focusHandler;
    /**
     * Inverse of the matrix from CameraUtil.mapFocusMatrix, applied to tap rectangles in
     * calculateTapArea.
     */
    public Matrix focusMatrix;
    public int focusSoundId;
    public int focusState;
    public int focusX;
    public int focusY;
    public boolean meteringAreasSupported;
    public FaceView faceView = null;
    /**
     * Gates taps, area clearing and UI updates; set by setFocusModes, setFocusRenderer or
     * updateMatrix, and cleared by reset.
     */
    public boolean focusReady = false;
    public List<Camera.Area> focusAreas = null;
    public List<Camera.Area> meteringAreas = null;
    public FocusRenderer focusRenderer = null;
    public int previewWidth = 0;
    public int previewHeight = 0;
    public boolean mirror = false;
    public volatile boolean shutterCapturePending;
    /**
     * False from startAutoFocus until onAutoFocus reports, and true again after setFocusModes.
     */
    public volatile boolean focusSettled;
    public CaptureThread shutterDownCaptureThread;
    public SoundPool soundPool;

    public final class ContinuousCaptureThread extends CaptureThread {
        public ContinuousCaptureThread() {
            super();
        }

        public void run() {
            Logger.verbose(FocusOverlayManager.TAG, "ContinuousCaptureRunnable--run");
            if (!isCancelled()) {
                Logger.verbose(FocusOverlayManager.TAG, "ContinuousCaptureRunnable--open");
                // Runs on the worker thread: it marks the capture phase and hands the capture to
                // FocusHandler as message 2 with false, so doContinuousCapture runs on the
                // handler's looper without stopping the preview.
                FocusOverlayManager.this.focusState = 2;
                FocusOverlayManager.this.focusHandler.obtainMessage(2, Boolean.valueOf(false)).sendToTarget();
            }
        }

        public void restart() {
            // A Thread can be started only once, so a new instance takes over the field.
            FocusOverlayManager.this.continuousCaptureThread = new ContinuousCaptureThread();
            FocusOverlayManager.this.continuousCaptureThread.start();
        }
    }

    public final class ShutterDownCaptureThread extends CaptureThread {
        public ShutterDownCaptureThread() {
            super();
        }

        public void run() {
            Logger.verbose(FocusOverlayManager.TAG, "ShutterDownCaptureRunnable--run");
            if (!isCancelled()) {
                Logger.verbose(FocusOverlayManager.TAG, "ShutterDownCaptureRunnable--open");
                FocusOverlayManager.this.focusState = 2;
                // Same as the continuous path but posts message 3, which reaches
                // doShutterDownCapture.
                FocusOverlayManager.this.focusHandler.obtainMessage(3, Boolean.valueOf(false)).sendToTarget();
            }
        }

        public void restart() {
            FocusOverlayManager.this.shutterDownCaptureThread = new ShutterDownCaptureThread();
            FocusOverlayManager.this.shutterDownCaptureThread.start();
        }
    }

    public abstract class CaptureThread extends Thread {
        public boolean cancelled;

        public CaptureThread() {
            // Reads as cancelled until start, so a thread that never ran counts as cancelled in
            // shouldSetDoSnapAfterShutterDown.
            this.cancelled = true;
        }

        public boolean isCancelled() {
            return this.cancelled;
        }

        public void cancel() {
            // Only sets the flag; run checks it once at its start, so a thread already past that
            // check still posts its message.
            this.cancelled = true;
            Logger.info(FocusOverlayManager.TAG, "CaptureRunnable--cancel");
        }

        public synchronized void start() {
            // Clears the flag before the thread starts, so run sees it uncancelled.
            this.cancelled = false;
            super.start();
        }

        // Replaces this thread with a fresh instance and starts it.
        public abstract void restart();
    }

    public class FocusHandler extends Handler {
        public FocusHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            boolean noAutoFocusNeeded = false;
            switch (msg.what) {
                case 0:
                    // Message 0 is the delayed touch-focus reset posted by onAutoFocus.
                    Logger.logError(FocusOverlayManager.TAG, "RESET_TOUCH_FOCUS--open");
                    FocusOverlayManager.this.cancelAutoFocus();
                    if (CameraAttrs.isCompatibleDevice()) {
                        FocusOverlayManager.this.callback.resetTouchArea();
                    }
                    FocusOverlayManager.this.pauseFaceDetection();
                    return;
                case 2:
                    Logger.info(FocusOverlayManager.TAG, "CAPTURE_CONTINUOUS");
                    // The capture threads send false, so the preview isn't stopped on this path.
                    if (((Boolean) msg.obj).booleanValue()) {
                        noAutoFocusNeeded = true;
                    }
                    FocusOverlayManager.this.doContinuousCapture(noAutoFocusNeeded);
                    return;
                case 3:
                    Logger.info(FocusOverlayManager.TAG, "CAPTURE_SHUTTER_DOWN");
                    if (((Boolean) msg.obj).booleanValue()) {
                        noAutoFocusNeeded = true;
                    }
                    FocusOverlayManager.this.doShutterDownCapture(noAutoFocusNeeded);
                    return;
                default:
                    return;
            }
        }
    }

    public interface FocusCallback {
        void focusCamera();

        void onAutoFocusDone();

        void prepareCapture();

        void resetFocusView();

        void resetTouchArea();

        void resumePreview();

        void startFocusAutoFocus();

        void stopPreview();
    }

    public FocusOverlayManager(FocusCallback callback, boolean mirror, Looper looper, Context context) {
        this.focusState = 0;
        // Both threads start out unstarted; onAutoFocus replaces them through restart.
        this.continuousCaptureThread = new ContinuousCaptureThread();
        this.shutterDownCaptureThread = new ShutterDownCaptureThread();
        this.focusHandler = new FocusHandler(looper);
        this.focusMatrix = new Matrix();
        this.callback = callback;
        // The preview size is still 0 here, so updateMatrix leaves focusMatrix unchanged until
        // setPreviewSize.
        setMirror(mirror);
        // One stream on STREAM_MUSIC for the focus sound; if the asset can't be opened, the
        // exception is dropped and focusSoundId stays 0.
        this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        try {
            AssetFileDescriptor descriptor = context.getResources().getAssets().openFd("raw/focus_success.ogg");
            this.focusSoundId = this.soundPool.load(descriptor, 1);
            descriptor.close();
        } catch (IOException e) {
        }
    }

    public void resetFocusState() {
        this.focusState = 0;
    }

    public void onPreviewStopped() {
        // With state 0 and the areas cleared, updateFocusUI clears the renderer.
        this.shutterCapturePending = false;
        this.focusState = 0;
        clearFocusAreas();
        updateFocusUI("onPreviewStopped");
    }

    public void onSingleTapUp(int x, int y, boolean hasFocusRect, boolean hasMeteringRect) {
        // Taps are ignored while autofocus is running (state 1), and unless autofocus is supported
        // and focus is ready.
        if (this.autoFocusSupported && this.focusReady && this.focusState != 1) {
            Logger.debug(TAG, "FocusOverlayManager--onSingleTapUp");
            if (this.focusAreas != null && this.focusState != 1) {
                // A finished focus (3 or 4) drops the old areas before new ones are built.
                if (this.focusState == 3 || this.focusState == 4) {
                    Logger.debug(TAG, "FocusOverlayManager--onSingleTapUp--resetTouchFocus");
                    clearFocusAreas();
                }
            }
            // State 5 marks the tap as accepted; startAutoFocus replaces it with 1 at the end of
            // this block.
            if (this.focusState != 5) {
                this.focusState = 5;
                this.focusX = x;
                this.focusY = y;
                // Area sizes come from the renderer's focus indicator, and the preview size comes
                // from setPreviewSize.
                int width = this.focusRenderer.getFocusWidth();
                int height = this.focusRenderer.getFocusHeight();
                int previewWidth = this.previewWidth;
                int previewHeight = this.previewHeight;
                if (this.focusAreasSupported) {
                    Logger.debug(TAG, "FocusOverlayManager--onSingleTapUp--initializeFocusAreas");
                    initializeFocusAreas(width, height, x, y, previewWidth, previewHeight, hasFocusRect);
                }
                if (this.meteringAreasSupported) {
                    Logger.debug(TAG, "FocusOverlayManager--onSingleTapUp--initializeMeteringAreas");
                    initializeMeteringAreas(width, height, x, y, previewWidth, previewHeight, hasMeteringRect);
                }
                // Without focus-area support, the indicator goes to the preview center instead of
                // the tap point.
                if (!this.focusAreasSupported) {
                    this.focusRenderer.centerFocus(previewWidth, previewHeight);
                } else {
                    this.focusRenderer.setFocusAt(this.focusX, this.focusY, previewWidth, previewHeight);
                }
                if (CameraAttrs.isCompatibleDevice()) {
                    this.callback.resetFocusView();
                }
                refreshFaceView();
                // Only calls that pass rectangles, such as doSnapAfterShutterClick with a saved
                // point, ask the callback to focus the camera first.
                if (hasFocusRect || hasMeteringRect) {
                    this.callback.focusCamera();
                }
                Logger.debug(TAG, "FocusOverlayManager--onSingleTapUp--autoFocus");
                startAutoFocus();
            }
        }
    }

    public final void refreshFaceView() {
        if (this.faceView != null && !this.faceView.isLocked()) {
            this.faceView.clear();
            this.faceView.lock();
        }
    }

    /**
     * Removes only reset messages (0); queued capture messages 2 and 3 stay.
     */
    public void removePendingMessages(String reason) {
        Logger.info(TAG, "removeMessages by " + reason);
        this.focusHandler.removeMessages(0);
        Logger.logError(TAG, "removeMessages--close");
    }

    public void clearFocusAreas() {
        // Does nothing before focus is ready, which is why reset clears the areas before clearing
        // focusReady.
        if (this.focusReady) {
            this.focusRenderer.clear();
            this.focusAreas = null;
            this.meteringAreas = null;
        }
    }

    public final void pauseFaceDetection() {
        if (this.faceView != null && !this.faceView.isLocked()) {
            this.faceView.unlock();
        }
    }

    public void setDisplayOrientation(int orientation) {
        this.displayOrientation = orientation;
        updateMatrix();
    }

    public void setShutterCapturePending(boolean shutterCapturePending) {
        this.shutterCapturePending = shutterCapturePending;
    }

    public void setFocusRenderer(FocusRenderer renderer) {
        this.focusRenderer = renderer;
        // focusMatrix is created in the constructor, so this marks focus ready once a renderer is
        // set.
        this.focusReady = this.focusMatrix != null;
    }

    public void computeFocusCenter() {
        this.focusX = this.previewWidth / 2;
        // Preview center shifted down by the renderer's start offset; requires a renderer.
        this.focusY = (this.previewHeight / 2) + this.focusRenderer.getStartTop();
    }

    public final void updateMatrix() {
        // Needs a nonzero preview size, and focusReady also needs a renderer, which
        // setFocusRenderer supplies.
        if (this.previewWidth != 0 && this.previewHeight != 0) {
            Matrix matrix = new Matrix();
            CameraUtil.mapFocusMatrix(matrix, this.mirror, this.displayOrientation, this.previewWidth, this.previewHeight);
            matrix.invert(this.focusMatrix);
            this.focusReady = this.focusRenderer != null;
        }
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        updateMatrix();
    }

    public void setPreviewSize(int width, int height) {
        Logger.info(TAG, "setPreviewSize[" + width + "," + height + "]");
        // The matrix is rebuilt only when the size changes, but the focus point is reset to the
        // center on every call; focusRenderer must already be set.
        if (this.previewWidth != width || this.previewHeight != height) {
            this.previewWidth = width;
            this.previewHeight = height;
            updateMatrix();
        }
        this.focusX = this.previewWidth / 2;
        this.focusY = (this.previewHeight / 2) + this.focusRenderer.getStartTop();
    }

    public boolean shouldSetDoSnapAfterShutterDown() {
        boolean shouldSetDoSnap = true;
        // Returns false when the indicator isn't visible, or when focus has settled and no shutter
        // thread has started; otherwise it returns true.
        if (this.focusRenderer.getVisibility() != View.VISIBLE || (this.focusSettled && this.shutterDownCaptureThread.isCancelled())) {
            shouldSetDoSnap = false;
        }
        Logger.info(TAG, "shouldSetDoSnapAfterShutterDown--" + shouldSetDoSnap);
        return shouldSetDoSnap;
    }

    /**
     * Called with false from message 3, and with true from doSnapAfterShutterClick on shutter
     * release.
     */
    public final void doShutterDownCapture(boolean needToWaitAutoFocusDone) {
        clearFocusAreas();
        if (needToWaitAutoFocusDone) {
            removePendingMessages("shutterDownCapture");
            this.callback.stopPreview();
        }
        this.callback.prepareCapture();
        this.focusState = 0;
        this.shutterCapturePending = false;
        this.shutterDownCaptureThread.cancel();
    }

    /**
     * Mirrors doShutterDownCapture but resumes the preview instead of preparing a capture; message
     * 2 calls it with false.
     */
    public final void doContinuousCapture(boolean needToWaitAutoFocusDone) {
        clearFocusAreas();
        if (needToWaitAutoFocusDone) {
            removePendingMessages("continuousCapture");
            this.callback.stopPreview();
        }
        this.callback.resumePreview();
        this.focusState = 0;
        this.continuousCapturePending = false;
        this.continuousCaptureThread.cancel();
    }

    public void updateFocusUI(String reason) {
        Logger.debug(TAG, "FocusOverlayManager--updateFocusUI-->" + reason);
        if (this.focusReady) {
            FocusRenderer focusRenderer = this.focusRenderer;
            Logger.logWarning(TAG, "updateFocusUI.mState=" + this.focusState);
            // States 2 and 5 leave the renderer as it is, and state 0 with areas still set keeps
            // the indicator shown.
            if (this.focusState == 0) {
                if (this.focusAreas == null) {
                    Logger.debug(TAG, "updateFocusUI--clear");
                    focusRenderer.clear();
                } else {
                    Logger.debug(TAG, "updateFocusUI--showStart");
                }
            } else if (this.focusState == 1) {
                Logger.debug(TAG, "updateFocusUI--showStart");
                focusRenderer.onFocusStart();
            } else if (this.focusState == 3) {
                Logger.debug(TAG, "updateFocusUI--STATE_SUCCESS");
                focusRenderer.onFocusSuccess(false);
            } else if (this.focusState == 4) {
                Logger.debug(TAG, "updateFocusUI--STATE_FAIL");
                focusRenderer.onFocusFail(false);
            }
        }
    }

    public final void startAutoFocus() {
        // Clears focusSettled and removes a queued reset, so an earlier timer can't cancel this
        // focus.
        this.focusSettled = false;
        this.focusState = 1;
        if (this.faceView != null) {
            this.faceView.lock();
        }
        removePendingMessages("autoFocus");
        updateFocusUI("autoFocus");
        Logger.logWarning(TAG, "Start autofocus.");
        this.callback.startFocusAutoFocus();
    }

    public final void calculateTapArea(int focusWidth, int focusHeight, float areaMultiple, int x, int y, int previewWidth, int previewHeight, Rect rect) {
        // E.g. a 200x200 focus size at 1.5 gives a 300x300 area; a tap at (100,500) on a 1080x1920
        // preview is clamped to left 0 and top 350, giving (0,350,300,650) before focusMatrix maps
        // it.
        int areaWidth = (int) (((float) focusWidth) * areaMultiple);
        int areaHeight = (int) (((float) focusHeight) * areaMultiple);
        int left = CameraUtil.clamp(x - (areaWidth / 2), 0, previewWidth - areaWidth);
        int top = CameraUtil.clamp(y - (areaHeight / 2), 0, previewHeight - areaHeight);
        RectF rectF = new RectF((float) left, (float) top, (float) (left + areaWidth), (float) (top + areaHeight));
        this.focusMatrix.mapRect(rectF);
        CameraUtil.rectFToRect(rectF, rect);
    }

    public final void cancelAutoFocus() {
        Logger.logWarning(TAG, "Cancel autofocus with updating ui.");
        clearFocusAreas();
        if (this.focusState == 1) {
            this.callback.stopPreview();
        }
        if (this.faceView != null) {
            this.faceView.unlock();
        }
        // Setting state 0 before updateFocusUI makes it clear the renderer, since the areas were
        // just cleared.
        this.focusState = 0;
        updateFocusUI("cancelAutoFocus");
        removePendingMessages("cancelAutoFocus");
    }

    public void doFocus() {
        Logger.debug(TAG, "FocusOverlayManager--doFocus");
        // Focuses at the preview center offset by the renderer, without rectangles, so focusCamera
        // isn't called.
        onSingleTapUp(this.previewWidth / 2, (this.previewHeight / 2) + this.focusRenderer.getStartTop(), false, false);
    }

    public void doFocusAfterCameraOpen() {
        Logger.debug(TAG, "FocusOverlayManager--doFocusAfterCameraOpen");
        // Same as doFocus but without the renderer's top offset.
        onSingleTapUp(this.previewWidth / 2, this.previewHeight / 2, false, false);
    }

    public void doSnapAfterShutterClick(boolean isShutterUp) {
        // Ignored while a shutter capture is pending. On press, it marks a capture pending and
        // focuses at the last tapped point, or at the center when the point is (0,0); onAutoFocus
        // then starts the shutter thread. On release, it captures at once and stops the preview.
        if (!this.shutterCapturePending) {
            if (!isShutterUp) {
                Logger.debug(TAG, "FocusOverlayManager--doSanpAfterShutterClick");
                this.shutterCapturePending = true;
                if (this.focusX == 0 && this.focusY == 0) {
                    doFocus();
                } else {
                    onSingleTapUp(this.focusX, this.focusY, true, true);
                }
            } else {
                doShutterDownCapture(true);
            }
        }
    }

    public List<Camera.Area> getFocusAreas() {
        return this.focusAreas;
    }

    public List<Camera.Area> getMeteringAreas() {
        return this.meteringAreas;
    }

    @TargetApi(14)
    public final void initializeFocusAreas(int focusWidth, int focusHeight, int x, int y, int previewWidth, int previewHeight, boolean hasHighlightArea) {
        // Builds a single area with weight 1 on first use and then rewrites its rect in place; the
        // rectangle matches the focus indicator size.
        if (this.focusAreas == null) {
            this.focusAreas = new ArrayList<>();
            this.focusAreas.add(new Camera.Area(new Rect(), 1));
        }
        calculateTapArea(focusWidth, focusHeight, 1.0f, x, y, previewWidth, previewHeight, this.focusAreas.get(0).rect);
    }

    @TargetApi(14)
    public final void initializeMeteringAreas(int focusWidth, int focusHeight, int x, int y, int previewWidth, int previewHeight, boolean hasHighlightArea) {
        if (this.meteringAreas == null) {
            this.meteringAreas = new ArrayList<>();
            this.meteringAreas.add(new Camera.Area(new Rect(), 1));
        }
        // Metering uses an area 1.5 times the size of the focus indicator.
        calculateTapArea(focusWidth, focusHeight, 1.5f, x, y, previewWidth, previewHeight, this.meteringAreas.get(0).rect);
    }

    public void setFocusModes(boolean isSmoothZoomSupported, boolean isFocusAreaSupported, boolean isMeteringAreaSupported) {
        this.focusAreasSupported = isSmoothZoomSupported;
        this.meteringAreasSupported = isFocusAreaSupported;
        this.autoFocusSupported = isMeteringAreaSupported;
        // Marks focus ready and settled regardless of the renderer or preview size.
        this.focusReady = true;
        this.focusSettled = true;
    }

    public void onAutoFocus(boolean focused, boolean hasCaptureData, boolean startCheck) {
        boolean continuousCaptureScheduled = false;
        Logger.debug(TAG, "onAutoFocus");
        // Only a result that arrives while focusing changes the state; a late result in state 0
        // just marks focus settled. onAutoFocusDone is called in every case.
        if (this.focusState == 1) {
            Logger.info(TAG, "onAutoFocus--" + this.continuousCapturePending + "--" + this.shutterCapturePending);
            // A pending continuous capture takes priority over a pending shutter capture; either
            // way, a fresh thread posts the capture to the handler.
            if (this.continuousCapturePending) {
                this.continuousCaptureThread.cancel();
                this.continuousCaptureThread.restart();
                continuousCaptureScheduled = true;
            } else if (this.shutterCapturePending) {
                this.shutterDownCaptureThread.cancel();
                this.shutterDownCaptureThread.restart();
                continuousCaptureScheduled = true;
            }
            this.focusSettled = true;
            if (focused) {
                this.focusState = 3;
            } else {
                this.focusState = 4;
            }
            updateFocusUI("onAutoFocus--STATE_FOCUSING");
            if (focused && startCheck) {
                // The success sound plays only when the caller asks for it with startCheck.
                this.soundPool.play(this.focusSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
            // Reset the touch focus sooner when a capture is pending.
            if (continuousCaptureScheduled) {
                this.focusHandler.removeMessages(0);
                this.focusHandler.sendEmptyMessageDelayed(0, 300);
            } else {
                this.focusHandler.removeMessages(0);
                this.focusHandler.sendEmptyMessageDelayed(0, 1500);
            }
        } else if (this.focusState == 0) {
            this.focusSettled = true;
        }
        this.callback.onAutoFocusDone();
    }

    public void reset() {
        // onPreviewStopped runs first because clearFocusAreas does nothing once focusReady is
        // false.
        onPreviewStopped();
        // Zeroing the point makes doSnapAfterShutterClick fall back to doFocus.
        this.focusY = 0;
        this.focusX = 0;
        this.focusReady = false;
    }

    public void releaseSoundPool() {
        if (this.soundPool != null) {
            this.soundPool.release();
        }
    }
}
