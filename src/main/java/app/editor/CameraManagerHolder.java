package app.editor;

import android.hardware.Camera;

/**
 * Keeps the one camera the filter camera has open, so that it can be released from anywhere.
 */
public class CameraManagerHolder {

    public static CameraManagerHolder instance;

    public CameraDevice.CameraProxy current;

    public static synchronized CameraManagerHolder getInstance() {
        if (instance == null) {
            instance = new CameraManagerHolder();
        }
        return instance;
    }

    /**
     * Opens the camera with the given id, releasing one still held. Camera.open throws a
     * RuntimeException when the camera is busy or missing.
     */
    public synchronized CameraDevice.CameraProxy open(int cameraId) {
        release();
        current = new CameraDevice.CameraProxy(Camera.open(cameraId));
        return current;
    }

    public synchronized void release() {
        if (current != null) {
            current.release();
            current = null;
        }
    }
}
