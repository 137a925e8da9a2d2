package app.editor;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Reads a camera's facing and sensor orientation and works out how far the preview has to turn
 * for the activity's display rotation.
 */
public class CameraOrientationHelper {

    /**
     * Facing (Camera.CameraInfo.CAMERA_FACING_*) and sensor orientation in degrees.
     */
    public static class CameraInfo {
        public int facing;
        public int orientation;
    }

    public CameraOrientationHelper(Activity activity) {
    }

    public void getCameraInfo(int cameraId, CameraInfo info) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        info.facing = cameraInfo.facing;
        info.orientation = cameraInfo.orientation;
    }

    /**
     * The clockwise turn of the preview, mirrored for a front camera.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        CameraInfo info = new CameraInfo();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
