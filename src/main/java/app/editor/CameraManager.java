/*
 * Keeps one shared android.hardware.Camera in static state and opens, configures, previews and
 * releases it. open and openCamera post their work to the CameraHandler, store camera and
 * cameraId, apply focus, size and frame-rate settings through applyPreviewSettings, then report to
 * the static listener. startPreview3 is posted the same way and only acts if a camera is set by
 * then. The query methods read the live camera's parameters, so they need an open camera. release
 * and startPreview3 both lock on the class, so a release cannot interleave with a preview start.
 */
package app.editor;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.util.List;

public class CameraManager {

    /**
     * The single camera in use; null means closed, which isOpen, open and openCamera all test.
     */
    public static Camera camera = null;
    /**
     * Stays true until open() first succeeds; only while it is true does open() pick an id with
     * CameraUtil.findCameraId(true), and openCamera leaves it untouched.
     */
    public static boolean firstOpen = true;
    public static int cameraId = 0;

    public static CameraListener listener;
    /**
     * Sixteen floats laid out as a 4x4 matrix; read column-major with the last four as
     * translation, it maps (x, y) to (1 - x, 1 - y), e.g. (0.25, 0) to (0.75, 1).
     */
    public static final float cameraCoords[] = {
            -1f, 0, 0, 0,
            0, -1f, 0, 0,
            0, 0, 1f, 0,
            1f, 1f, 0, 1f,};
    /**
     * Same layout as cameraCoords, but x is kept and only y is flipped: (0.25, 0) maps to (0.25,
     * 1).
     */
    public static final float normalCoords[] = {
            1f, 0, 0, 0,
            0, -1f, 0, 0,
            0, 0, 1f, 0,
            0, 1f, 0, 1f,};

	/**
	 * Set by switchCamera as soon as it posts the reopen, before the new camera has actually
	 * opened.
	 */
	public static boolean usesBackCamera = true;


    /**
     * Stops the preview and resets the size chosen by CameraUtil.getPreviewSize; nothing here
     * restarts the preview, so a caller has to start it again, for example through startPreview3.
     */
    public static void setZoom(float value) {
        if (!isOpen()) return;
        camera.stopPreview();
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = CameraUtil.getPreviewSize(camera);
        parameters.setPreviewSize(size.width, size.height);
        camera.setParameters(parameters);
    }

    public static Camera getCameraInstance() {
        return camera;
    }

    /**
     * getPreviewSize2 dereferences camera first, so with no camera open this throws the declared
     * NullPointerException before anything is filled in, which isFrontCamera relies on. Facing and
     * orientation come from the static Camera.getCameraInfo for cameraId, the sizes and capability
     * flags from the live parameters.
     */
    public static EditSettings getCameraInfo() throws NullPointerException {
        EditSettings info = new EditSettings();
        Camera.Size preview = getPreviewSize2();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        info.previewWidth = preview.width;
        info.previewHeight = preview.height;
        info.orientation = cameraInfo.orientation;
        info.frontFacing = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

        Camera.Size picture = getPictureSize2();
        int pictureWidth = picture.width;
        int pictureHeight = picture.height;

        Camera.Parameters parameters = getCameraInstance()
                .getParameters();
        if (parameters != null) {
            info.autoFocusSupported = supportsAutoFocus(parameters);
            info.focusAreaSupported = supportsFocusArea(parameters);
            info.meteringSupported = supportsMetering(parameters);
        }

        return info;
    }

    public static Camera.Size getPictureSize2() {
        Camera.Parameters pb = camera.getParameters();
        return pb.getPictureSize();
    }

    public static Camera.Size getPreviewSize2() {
        Camera.Parameters pb = camera.getParameters();
        return pb.getPreviewSize();
    }

    public static boolean supportsAutoFocus(Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        return focusModes != null
				&& focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public static boolean isOpen() {
        return camera != null;
    }

    /**
     * True only when at least one focus area is allowed and auto focus is among the supported
     * modes; null parameters give false.
     */
    public static boolean supportsFocusArea(Camera.Parameters parameters) {
        return parameters != null
				&& parameters.getMaxNumFocusAreas() > 0
				&& containsValue(Camera.Parameters.FOCUS_MODE_AUTO,
				parameters.getSupportedFocusModes());
    }

    /**
     * With no camera open the NullPointerException is swallowed and cameraId is compared with
     * CAMERA_FACING_FRONT (1), so id 1 counts as front and any other id does not.
     */
    public static boolean isFrontCamera() {
        try {
            return getCameraInfo().frontFacing;
        } catch (NullPointerException ignored) {
        }

        return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public static boolean supportsMetering(Camera.Parameters parameters) {
        return parameters != null && parameters.getMaxNumMeteringAreas() > 0;
    }

    /**
     * A null list gives false instead of throwing.
     */
    public static boolean containsValue(String value, List<String> list) {
        return list != null && list.indexOf(value) >= 0;
    }

    /**
     * Open a specific camera asynchronously on the camera handler.
     */
    public static void openCamera(final int id) {
        if (camera != null)
            return;
        CameraHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the handler thread, because several posts can queue before the
                // first one sets camera.
                if (getCamera() == null) {
                    try {
                        // Camera.open throws a RuntimeException when the camera cannot be
                        // connected; cameraId and the parameters are then left alone and the
                        // listener gets onError.
                        CameraManager.setCamera(Camera.open(id));
                        CameraManager.setCameraId(id);
                        applyParameters();
                        if (getListener() != null) {
                            getListener().onOpened(true);
                        }
                    } catch (RuntimeException e) {
                        if (getListener() != null) {
                            getListener().onError(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Open a camera asynchronously on the camera handler.
     */
    public static void open() {
        if (camera != null)
            return;
        CameraHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (getCamera() == null) {
                    try {
                        // Later opens, including a plain open after switchCamera, reuse cameraId
                        // as stored.
                        if (isFirstOpen() && CameraUtil.hasCamera(true)) {
                            int i = CameraUtil.findCameraId(true);
                            setCameraId(i);
                        }
                        setCamera(Camera.open(getCameraId()));
                        applyParameters();

                        // Cleared only after the camera opened and took its parameters, so a
                        // failed first open searches for an id again next time.
                        setFirstOpen(false);

                        if (getListener() != null) {
                            getListener().onOpened(false);
                        }
                    } catch (RuntimeException e) {
                        if (getListener() != null) {
                            getListener().onError(e);
                        }
                    }
                }
            }
        });
    }

    public static void applyParameters() {
        applyPreviewSettings();
    }

    /**
     * Locked like the block in startPreview3. The callback is cleared and the preview stopped
     * before release, and camera is nulled last; a second call does nothing.
     */
    public static synchronized void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Needs an open camera. Picks auto focus when listed, sets the preview size and a rotation of
     * 90 for captured pictures, and writes everything back in one setParameters call.
     */
    public static void applyPreviewSettings() {
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFocusModes();
        if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        Camera.Size size = CameraUtil.getPreviewSize(camera);

        int targetWidth = PrefsManager.getInstance().getPreviewWidth();
        int targetHeight = PrefsManager.getInstance().getPreviewHeight();

        params.setPreviewSize(size.width, size.height);
        params.setRotation(90);

        // Use the highest supported preview frame rate
        int max = 0;
        // For supported rates [15, 24, 30] max ends at 30; an empty list leaves 0, which is then
        // set as is.
        for (Integer i : params.getSupportedPreviewFrameRates()) {
            if (max < i) {
                max = i;
            }
        }
        params.setPreviewFrameRate(max);
        camera.setParameters(params);
    }

    /**
     * Set camera instance
     */
    public static Camera setCamera(Camera camera) {
        CameraManager.camera = camera;
        return camera;
    }

    public static void setListener(CameraListener listener) {
        CameraManager.listener = listener;
    }

    public static Camera getCamera() {
        return camera;
    }

    public static boolean isFirstOpen() {
        return firstOpen;
    }

    public static boolean setFirstOpen(boolean firstOpen) {
        CameraManager.firstOpen = firstOpen;
        return firstOpen;
    }

    public static int getCameraId() {
        return cameraId;
    }

    public static CameraListener getListener() {
        return listener;
    }

    public static int setCameraId(int id) {
        cameraId = id;
        return id;
    }


    /**
     * Posted to the camera handler, so it runs after any open already queued there; if camera is
     * still null then, nothing happens and no error is reported.
     */
    public static void startPreview3(final SurfaceTexture surfaceTexture, final Camera.PreviewCallback callback) {
        CameraHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized (CameraManager.class) {
                if (getCamera() != null) {
                    try {
                        getCamera().setPreviewTexture(surfaceTexture);
                        getCamera().setPreviewCallback(callback);
                        getCamera().startPreview();
                    } catch (Exception e) {
                        if (getListener() != null) {
                            getListener().onError(e);
                        }
                    }
                }
                }
            }
        });
    }

	public static void switchCamera() {
		if (!CameraUtil.hasFrontAndBackCamera()) return;
		if (!isOpen()) return;
		// Must be read before release, because isFrontCamera asks the live camera and would
		// otherwise fall back on the id.
		boolean back = isFrontCamera();
		// Released synchronously so that the guard in openCamera, which needs camera to be null,
		// lets the reopen be posted.
		release();
		int i = CameraUtil.findCameraId(!back);
		setCameraId(i);
		openCamera(i);
		usesBackCamera = !back;
	}

    /**
     * onOpened receives true from openCamera and false from open; onError receives exceptions from
     * opening or from startPreview3.
     */
    public interface CameraListener {

        void onOpened(boolean back);

        void onError(Exception e);
    }

}
