package app.editor;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;

/**
 * Opens a camera for an activity, unless a device policy has disabled the cameras.
 */
public class CameraOpener {

    /**
     * Returns null when the cameras are disabled; throws a RuntimeException when the camera can't
     * be opened.
     */
    public static CameraDevice.CameraProxy open(Activity activity, int cameraId) {
        DevicePolicyManager dpm = (DevicePolicyManager) activity
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null && dpm.getCameraDisabled(null)) {
            Logger.logWarning("CameraOpener", "camera disabled by device policy");
            return null;
        }
        return CameraManagerHolder.getInstance().open(cameraId);
    }
}
