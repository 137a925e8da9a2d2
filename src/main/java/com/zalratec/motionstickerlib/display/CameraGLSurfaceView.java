package com.zalratec.motionstickerlib.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import app.editor.CameraFocusController;
import app.editor.CameraHandler;
import app.editor.CameraManager;
import app.editor.EditSettings;
import app.editor.FaceTrackManager;
import app.editor.FilterParam;
import app.editor.FilterPanel;
import app.editor.Logger;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * The motion-sticker camera's preview. It opens the camera through {@link CameraManager}, draws
 * the preview frames through GPUImage with the chosen filter, hands every frame to
 * {@link FaceTrackManager} while face tracking is on, focuses on taps, switches cameras and takes
 * pictures: the original and the filtered copy go to the capture listener on the main thread.
 */
public class CameraGLSurfaceView extends GLSurfaceView implements CameraManager.CameraListener,
        Camera.PreviewCallback {
    private static final String TAG = "CameraGLSurfaceView";

    /** Told about the preview frame rate; this view measures none. */
    public interface OnFpsListener {
    }

    /** Told about the face tracking frame rate; this view measures none. */
    public interface OnFaFpsListener {
    }

    public interface OnCameraSwitchListener {
        void onSwitchStart();

        void onSwitchEnd();
    }

    public interface OnCaptureListener {
        /** The picture as filtered for the preview. */
        void onPictureTaken(Bitmap bitmap);

        /** The picture as the camera took it. */
        void onOriginalTaken(Bitmap bitmap);
    }

    /** Gets a frame read back from the sticker pipeline (FilterPipeline.requestCapture). */
    public interface CaptureCallback {
        void onCaptured(Bitmap bitmap);
    }

    public GPUImage gpuImage;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final CameraFocusController focusController = new CameraFocusController();
    /** The camera's frames go here; what is shown is drawn from the frames handed to GPUImage. */
    public SurfaceTexture previewTexture;
    public EditSettings cameraInfo;
    public Camera.Size previewSize;
    public FilterParam filter;
    /** The filter strength from 0 to 1. */
    public float filterRatio = 0.8f;
    public MsResourcesInfo stickerResources;
    public volatile boolean faceTrackEnabled;
    /** In collage mode the preview goes on after each shot, for the next frame of the collage. */
    public boolean collageMode;
    /** While set, preview frames and pictures are dropped. */
    public volatile boolean finished;
    public volatile boolean previewReady;
    public volatile boolean cameraStopped = true;
    public boolean switching;
    public OnCameraSwitchListener switchListener;
    public OnFpsListener fpsListener;
    public OnFaFpsListener faFpsListener;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
        gpuImage.setGLSurfaceView(this);
    }

    public void setOnFpsListener(OnFpsListener listener) {
        fpsListener = listener;
    }

    public void setOnFAFpsListener(OnFaFpsListener listener) {
        faFpsListener = listener;
    }

    public void setOnCameraSwitchListener(OnCameraSwitchListener listener) {
        switchListener = listener;
    }

    public void setmIsFinished(boolean finished) {
        this.finished = finished;
    }

    public void setIsCollageMode(boolean collageMode) {
        this.collageMode = collageMode;
    }

    public void setFaceTrackEnabled(boolean enabled) {
        faceTrackEnabled = enabled;
    }

    public void setStickerResources(MsResourcesInfo resources) {
        stickerResources = resources;
    }

    public boolean isPreviewReady() {
        return previewReady;
    }

    /** True while the camera is closed. */
    public boolean getCameraState() {
        return cameraStopped;
    }

    public boolean isFocusSupported() {
        return focusController.focusEnabled;
    }

    /** Shows the filter at the current strength. */
    public void setFilter(FilterParam filter) {
        this.filter = filter;
        applyFilter();
    }

    public void setFilterRatio(float ratio) {
        filterRatio = ratio;
        applyFilter();
    }

    public final void applyFilter() {
        if (filter != null) {
            gpuImage.setFilter(FilterPanel.createFilter(getContext(), filter.key, filterRatio));
        }
    }

    /** Lays the preview out again after the preview ratio changed. */
    public void refreshPreviewSize() {
        requestLayout();
        requestRender();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraStopped = false;
        CameraManager.setListener(this);
        CameraManager.open();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraStopped = true;
        previewReady = false;
        CameraManager.setListener(null);
        CameraManager.release();
    }

    /**
     * On the camera thread, once a camera is open: sets up focus, face tracking and GPUImage for
     * it and starts the preview.
     */
    @Override
    public void onOpened(final boolean switched) {
        Camera camera = CameraManager.getCamera();
        if (camera == null) {
            return;
        }
        cameraInfo = CameraManager.getCameraInfo();
        previewSize = camera.getParameters().getPreviewSize();
        focusController.configure(cameraInfo);
        FaceTrackManager.getInstance().applyConfig(cameraInfo);
        gpuImage.setRotation(Rotation.fromInt(cameraInfo.orientation), cameraInfo.frontFacing, false);
        if (previewTexture == null) {
            previewTexture = new SurfaceTexture(0);
        }
        CameraManager.startPreview3(previewTexture, this);
        previewReady = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switching = false;
                if (switched && switchListener != null) {
                    switchListener.onSwitchEnd();
                }
            }
        });
    }

    @Override
    public void onError(Exception e) {
        Logger.logError(TAG, "camera error", e);
        previewReady = false;
    }

    /**
     * Each preview frame goes to face tracking (with the sticker to animate) and to GPUImage.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (finished || data == null) {
            return;
        }
        if (faceTrackEnabled) {
            FaceTrackManager.getInstance().onPreviewFrame(data, camera);
            if (stickerResources != null) {
                FaceTrackManager.getInstance().updateStickers(stickerResources);
            }
        }
        if (previewSize != null) {
            gpuImage.updatePreviewFrame(data, previewSize.width, previewSize.height);
        }
    }

    /**
     * Focuses on a tap at (x, y) in this view, with a square a fifth of the preview wide.
     */
    public void focusAt(final float x, final float y) {
        if (cameraInfo == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        final int previewWidth = cameraInfo.previewWidth;
        final int previewHeight = cameraInfo.previewHeight;
        CameraHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The preview is landscape, the view portrait: the axes cross.
                int side = previewWidth / 5;
                int px = (int) (y * previewWidth / getHeight());
                int py = (int) (x * previewHeight / getWidth());
                focusController.applyFocus(CameraManager.getCamera(), side, side, px, py,
                        previewWidth, previewHeight);
            }
        });
    }

    /** Opens the other camera; ignored while the preview isn't running or a switch is going on. */
    public void switchCamera() {
        if (!previewReady || switching) {
            return;
        }
        switching = true;
        if (switchListener != null) {
            switchListener.onSwitchStart();
        }
        CameraHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                CameraManager.switchCamera();
            }
        });
    }

    /**
     * Takes a picture. The listener gets the original first and then the filtered copy, on the
     * main thread; a picture that can't be decoded reaches it not at all.
     */
    public void takePicture(final OnCaptureListener listener) {
        final FilterParam shotFilter = filter;
        final float shotRatio = filterRatio;
        CameraHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Camera camera = CameraManager.getCamera();
                if (camera == null) {
                    return;
                }
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        if (collageMode && !finished) {
                            camera.startPreview();
                        }
                        deliverPicture(data, shotFilter, shotRatio, listener);
                    }
                });
            }
        });
    }

    public final void deliverPicture(byte[] data, FilterParam shotFilter, float shotRatio,
            final OnCaptureListener listener) {
        if (finished) {
            return;
        }
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (decoded == null) {
            Logger.logWarning(TAG, "the camera's picture can't be decoded");
            return;
        }
        final Bitmap original = cameraInfo != null && cameraInfo.frontFacing ? mirror(decoded) : decoded;
        GPUImage still = new GPUImage(getContext());
        if (shotFilter != null) {
            still.setFilter(FilterPanel.createFilter(getContext(), shotFilter.key, shotRatio));
        }
        final Bitmap filtered = still.getBitmapWithFilterApplied(original);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onOriginalTaken(original);
                listener.onPictureTaken(filtered);
            }
        });
    }

    /** Front camera pictures are shown mirrored, as in the preview. */
    public static Bitmap mirror(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, false);
        if (mirrored != bitmap) {
            bitmap.recycle();
        }
        return mirrored;
    }
}
