/*
 * Holds one shared android.hardware.Camera and its id in static fields, and drives the device from
 * runnables posted to WorkerHandler. openCamera opens and configures the device and then reports
 * through the single static CameraListener. startPreview attaches a SurfaceTexture and starts
 * frames, and closeCamera releases the device. closeCamera and the posted preview start both lock
 * CameraEngine.class, so one cannot run in the middle of the other. getCameraInfo gathers preview
 * size, orientation, facing and focus and metering support into a CropState, and switchCamera
 * closes the device and reopens the one facing the other way.
 */
package app.editor;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.util.List;

public class CameraEngine {
    
    /**
     * The one receiver of open results and errors. setCameraListener replaces it, and every
     * notification checks it for null first.
     */
    public static CameraListener listener;

    /**
     * Read as 4x4 column-major matrices with the translation in the last four values, this one
     * maps a coordinate (x, y) to (1 - x, 1 - y), flipping both axes. backMatrix maps it to (x, 1
     * - y), flipping only the vertical axis. Example: (0.25, 0) becomes (0.75, 1) here and (0.25,
     * 1) with backMatrix.
     */
    public static final float[] frontMatrix = {-1.f, 0.f, 0.f, 0.f,
            0.f, -1.f, 0.f, 0.f,
            0.f, 0.f, 1.f, 0.f,
            1.f, 1.f, 0.f, 1.f,};
    
    public static final float[] backMatrix = {1.f, 0.f, 0.f, 0.f,
            0.f, -1.f, 0.f, 0.f,
            0.f, 0.f, 1.f, 0.f,
            0.f, 1.f, 0.f, 1.f};
    
    /**
     * Null whenever no device is held. The open runnables act only while it is null, and
     * closeCamera sets it back to null after release.
     */
    public static Camera camera = null;
    /**
     * Written by both open paths and by switchCamera. isFrontCamera falls back to treating id 1 as
     * front-facing when no camera info can be read.
     */
    public static int cameraId = 0;
    /**
     * While this is true, openCamera() picks the id through findCameraId(true). The first
     * successful openCamera() clears it, so later calls reopen whatever cameraId holds.
     */
    public static boolean cameraReady = true;
    
    public static Camera getCamera() {
        return camera;
    }
    
    public static Camera setCamera(Camera newCamera) {
        camera = newCamera;
        return newCamera;
    }
    
    public static boolean isCameraReady() {
        return cameraReady;
    }
    
    public static boolean setCameraReady(boolean ready) {
        cameraReady = ready;
        return ready;
    }
    
    public static int getCameraId() {
        return cameraId;
    }
    
    public static int setCameraId(int id) {
        cameraId = id;
        return id;
    }
    
    public static void configure() {
        configureParameters();
    }
    
    public static CameraListener getListener() {
        return listener;
    }
    
    public static Camera getOpenCamera() {
        return camera;
    }
    
    /**
     * Needs an open camera: with camera null, getPreviewSize dereferences it and throws
     * NullPointerException, and isFrontCamera catches that to fall back. Orientation and facing
     * come from the static info for cameraId, sizes from the current parameters. If getParameters
     * returns null, the three support flags are left unset.
     */
    public static CropState getCameraInfo() throws NullPointerException {
        CropState customCropState = new CropState();
        Camera.Size size = getPreviewSize();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        customCropState.previewWidth = size.width;
        customCropState.previewHeight = size.height;
        customCropState.orientation = cameraInfo.orientation;
        customCropState.frontFacing = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        Camera.Size pictureSize = getPictureSize();
        int pictureWidth = pictureSize.width;
        int pictureHeight = pictureSize.height;
        Camera.Parameters parameters = getOpenCamera().getParameters();
        if (parameters != null) {
            customCropState.autoFocusSupported = supportsAutoFocus(parameters);
            customCropState.focusAreasSupported = supportsFocusAreas(parameters);
            customCropState.meteringAreasSupported = supportsMeteringAreas(parameters);
        }
        return customCropState;
    }
    
    public static Camera.Size getPictureSize() {
        return camera.getParameters().getPictureSize();
    }
    
    public static Camera.Size getPreviewSize() {
        return camera.getParameters().getPreviewSize();
    }
    
    /**
     * True only when the mode list contains "auto". A null list counts as unsupported.
     */
    public static boolean supportsAutoFocus(Camera.Parameters parameters) {
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        return supportedFocusModes != null && supportedFocusModes.contains("auto");
    }
    
    public static boolean isCameraOpened() {
        return camera != null;
    }
    
    /**
     * Also requires at least one focus area, and goes through containsString so that a null mode
     * list gives false instead of an exception.
     */
    public static boolean supportsFocusAreas(Camera.Parameters parameters) {
        return parameters != null && parameters.getMaxNumFocusAreas() > 0 && containsString("auto", parameters.getSupportedFocusModes());
    }
    
    /**
     * Prefers the facing that Camera.getCameraInfo reports for cameraId. When no camera is open,
     * getCameraInfo throws and the answer is guessed from cameraId == 1.
     */
    public static boolean isFrontCamera() {
        try {
            return getCameraInfo().frontFacing;
        } catch (NullPointerException unused) {
            return cameraId == 1;
        }
    }
    
    /**
     * Supported when the device allows at least one metering area.
     */
    public static boolean supportsMeteringAreas(Camera.Parameters parameters) {
        return parameters != null && parameters.getMaxNumMeteringAreas() > 0;
    }
    
    /**
     * A null list gives false; otherwise indexOf matches entries by equals.
     */
    public static boolean containsString(String str, List<String> list) {
        return list != null && list.indexOf(str) >= 0;
    }
    
    /**
     * Reports onCameraOpened(false), whereas openCamera(int) reports onCameraOpened(true). camera
     * is checked again on the worker because another open may have completed between posting and
     * running.
     */
    public static void openCamera() {
        if (camera == null) {
            WorkerHandler.getInstance().post(new Runnable() {
                public void run() {
                    if (CameraEngine.getCamera() == null) {
                        try {
                            // The id is looked up only on a first open, and only when
                            // CameraHelper.hasCamera(true) agrees. Otherwise the stored cameraId
                            // is opened as is.
                            if (CameraEngine.isCameraReady() && CameraHelper.hasCamera(true)) {
                                CameraEngine.setCameraId(CameraHelper.findCameraId(true));
                            }
                            CameraEngine.setCamera(Camera.open(CameraEngine.getCameraId()));
                            CameraEngine.configure();
                            // Reached only after open and configure succeed, so a failed first
                            // attempt repeats the lookup on the next call.
                            CameraEngine.setCameraReady(false);
                            if (CameraEngine.getListener() != null) {
                                CameraEngine.getListener().onCameraOpened(false);
                            }
                        } catch (RuntimeException e) {
                            if (DebugConfig.loggingEnabled) {
                                Logger.logError("CameraEngine", "open camera exception: ", e);
                            }
                            if (CameraEngine.getListener() != null) {
                                CameraEngine.getListener().onError(e);
                            }
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Opens exactly the given id, skipping the cameraReady lookup and leaving that flag untouched.
     * cameraId changes only after Camera.open succeeds.
     */
    public static void openCamera(final int id) {
        if (camera == null) {
            WorkerHandler.getInstance().post(new Runnable() {
                public void run() {
                    if (CameraEngine.getCamera() == null) {
                        try {
                            CameraEngine.setCamera(Camera.open(id));
                            CameraEngine.setCameraId(id);
                            CameraEngine.configure();
                            if (CameraEngine.getListener() != null) {
                                CameraEngine.getListener().onCameraOpened(true);
                            }
                        } catch (RuntimeException e) {
                            if (DebugConfig.loggingEnabled) {
                                Logger.logError("CameraEngine", "open camera exception: ", e);
                            }
                            if (CameraEngine.getListener() != null) {
                                CameraEngine.getListener().onError(e);
                            }
                        }
                    }
                }
            });
        }
    }
    
    /**
     * As a static synchronized method it takes the CameraEngine.class lock, the same one the
     * startPreview runnable holds. A release therefore cannot fall between setPreviewTexture and
     * startPreview. Does nothing when no camera is held.
     */
    public synchronized static void closeCamera() {
        if (camera != null) {
            try {
                // A failure here is only logged, so stopPreview and release still run.
                camera.setPreviewCallback((Camera.PreviewCallback) null);
            } catch (Exception e) {
                if (DebugConfig.loggingEnabled) {
                    Logger.logError("CameraEngine", "releaseCamera setPreviewCallback exception", e);
                }
            }
            camera.stopPreview();
            camera.release();
            // Nulled last, so isCameraOpened stays true until the release has completed.
            camera = null;
        }
    }
    
    /**
     * Needs an open camera. It sets "auto" focus when offered, the preview size, rotation 90 and
     * the highest listed frame rate on one Parameters object. Only the final setParameters call
     * sends them to the device.
     */
    public static void configureParameters() {
        Camera.Size bestPreviewSize;
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes().contains("auto")) {
            parameters.setFocusMode("auto");
        }
        // The stored size is reused only when both sides are nonzero and the device lists it.
        // Otherwise CameraHelper picks a size for 1280x720 on high-res devices or 640x480 on
        // others, and that pick is saved. Example: a stored 0x0 on a high-res device leads to the
        // 1280x720 pick, which later opens then reuse.
        int previewWidth = AppPrefs3.getInstance().getPreviewWidth();
        int previewHeight = AppPrefs3.getInstance().getPreviewHeight();
        if (previewHeight == 0 || previewWidth == 0 || !supportsPreviewSize(parameters, previewWidth, previewHeight)) {
            if (DeviceUtils.isHighResDevice(AppContext.getContext())) {
                bestPreviewSize = CameraHelper.getBestPreviewSize(camera, 1280, 720);
            } else {
                bestPreviewSize = CameraHelper.getBestPreviewSize(camera, 640, 480);
            }
            parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
            AppPrefs3.getInstance().setPreviewWidth(bestPreviewSize.width);
            AppPrefs3.getInstance().setPreviewHeight(bestPreviewSize.height);
        } else {
            parameters.setPreviewSize(previewWidth, previewHeight);
        }
        parameters.setRotation(90);
        List<Integer> supportedPreviewFrameRates = parameters.getSupportedPreviewFrameRates();
        // Starts at 0 and keeps the largest rate seen: for rates [15, 24, 30] it ends at 30, and
        // an empty list leaves 0.
        Integer maxFrameRate = 0;
        for (Integer frameRate : supportedPreviewFrameRates) {
            if (maxFrameRate.intValue() < frameRate.intValue()) {
                maxFrameRate = frameRate;
            }
        }
        parameters.setPreviewFrameRate(maxFrameRate.intValue());
        camera.setParameters(parameters);
    }
    
    /**
     * A device that reports no size list is treated as accepting any size. Otherwise width and
     * height must match one entry exactly.
     */
    private static boolean supportsPreviewSize(Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null) {
            return true;
        }
        for (Camera.Size s : sizes) {
            if (s.width == width && s.height == height) {
                return true;
            }
        }
        return false;
    }
    
    public static void setCameraListener(CameraListener newListener) {
        listener = newListener;
    }
    
    /**
     * The runnable does nothing if no camera is held when it runs. Failures from setPreviewTexture
     * or startPreview go to the listener's onError.
     */
    public static void startPreview(final SurfaceTexture tex) {
        WorkerHandler.getInstance().post(new Runnable() {
            public void run() {
                synchronized (CameraEngine.class) {
                if (CameraEngine.getCamera() != null) {
                    try {
                        CameraEngine.getCamera().setPreviewTexture(tex);
                        CameraEngine.getCamera().startPreview();
                    } catch (Exception e) {
                        if (DebugConfig.loggingEnabled) {
                            Logger.logError("CameraEngine", "startPreview error", e);
                        }
                        if (CameraEngine.getListener() != null) {
                            CameraEngine.getListener().onError(e);
                        }
                    }
                }
                }
            }
        });
    }
    
    /**
     * Returns without effect on a device with one camera or when no camera is open.
     */
    public static void switchCamera() {
        if (CameraHelper.hasMultipleCameras()) {
            if (!isCameraOpened()) {
                return;
            }
            // The facing has to be read before closeCamera. After the release, isFrontCamera
            // could only guess from cameraId == 1.
            boolean isFrontCamera = isFrontCamera();
            closeCamera();
            // Stored before the posted open runs, so isFrontCamera already falls back to this id
            // while the device is closed.
            cameraId = CameraHelper.findCameraId(!isFrontCamera);
            // The release is synchronous, but the reopen is posted and completes later through
            // onCameraOpened(true).
            openCamera(cameraId);
        }
    }
    
    public interface CameraListener {
        /**
         * Receives RuntimeExceptions from failed opens and any Exception from startPreview, each
         * time from inside a posted runnable.
         */
        void onError(Exception exc);

        /**
         * switched is true only for opens made through openCamera(int).
         */
        void onCameraOpened(boolean switched);
    }
    
}
