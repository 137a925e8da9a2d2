package app.editor;

import android.hardware.Camera;

import java.util.List;

/**
 * Camera lookups used when opening and switching cameras.
 */
public class CameraHelper {

    public static boolean hasCamera(boolean front) {
        return CameraUtil.hasCamera(front);
    }

    public static int findCameraId(boolean front) {
        return CameraUtil.findCameraId(front);
    }

    /**
     * True when both a front and a back camera exist, so the preview can switch between them.
     */
    public static boolean hasMultipleCameras() {
        return CameraUtil.hasFrontAndBackCamera();
    }

    /**
     * Returns the supported preview size nearest to width x height (landscape sizes, as the
     * camera reports them).
     */
    public static Camera.Size getBestPreviewSize(Camera camera, int width, int height) {
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - width) + Math.abs(size.height - height);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best != null ? best : camera.getParameters().getPreviewSize();
    }
}
