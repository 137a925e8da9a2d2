package app.editor;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

/**
 * Picks the filter camera's picture and preview sizes from what the camera supports.
 */
public class CameraSizeChooser {

    /** Two aspect ratios closer than this count as the same. */
    public static final double RATIO_TOLERANCE = 0.05;

    public static boolean isValid(CameraSize size) {
        return size != null && size.width > 0 && size.height > 0;
    }

    /**
     * The 4:3 picture size whose long side is closest to maxSide (the larger one on a tie), or
     * the closest of all sizes when none is 4:3. Null for no sizes. The same rule serves both
     * cameras.
     */
    public static CameraSize choosePictureSize(Context context, List<Camera.Size> sizes,
            boolean front, int maxSide) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = pickClosest(sizes, maxSide, true);
        if (best == null) {
            best = pickClosest(sizes, maxSide, false);
        }
        return new CameraSize(best.width, best.height);
    }

    public static Camera.Size pickClosest(List<Camera.Size> sizes, int maxSide, boolean only43) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (only43 && Math.abs(ratio(size) - 4.0 / 3.0) > RATIO_TOLERANCE) {
                continue;
            }
            int diff = Math.abs(Math.max(size.width, size.height) - maxSide);
            if (diff < bestDiff || (diff == bestDiff && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Among the preview sizes with the given aspect ratio (long side over short side), the largest
     * one when preferLarge is set, else the smallest. Without such a size, the one whose ratio is
     * closest. Null for no sizes.
     */
    public static Camera.Size choosePreviewSize(Context context, List<Camera.Size> sizes,
            double targetRatio, boolean preferLarge) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (Math.abs(ratio(size) - targetRatio) > RATIO_TOLERANCE) {
                continue;
            }
            long area = (long) size.width * size.height;
            if (best == null || (preferLarge ? area > (long) best.width * best.height
                    : area < (long) best.width * best.height)) {
                best = size;
            }
        }
        if (best == null) {
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs(ratio(size) - targetRatio)
                        < Math.abs(ratio(best) - targetRatio)) {
                    best = size;
                }
            }
        }
        return best;
    }

    public static double ratio(Camera.Size size) {
        return (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
    }
}
