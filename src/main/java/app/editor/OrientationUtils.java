package app.editor;

import android.view.OrientationEventListener;

/**
 * Turns raw device orientation readings into the steps the camera screens use.
 */
public class OrientationUtils {

    /** Degrees past the 45-degree boundary before a new quarter turn is taken. */
    public static final int ORIENTATION_HYSTERESIS = 5;

    /**
     * Rounds an orientation reading to 0, 90, 180 or 270. The previous value is kept until the
     * reading is more than 50 degrees away from it, so the result doesn't flicker at a boundary.
     * Pass OrientationEventListener.ORIENTATION_UNKNOWN (-1) when there is no previous value.
     */
    public static int roundOrientation(int orientation, int previous) {
        orientation = ((orientation % 360) + 360) % 360;
        boolean change = true;
        if (previous != OrientationEventListener.ORIENTATION_UNKNOWN) {
            int dist = Math.abs(orientation - previous);
            dist = Math.min(dist, 360 - dist);
            change = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (change) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return previous;
    }

    /**
     * The rotate direction code of the camera overlays for an orientation reading: 4 for upright
     * (0), 3 for 90, 2 for 180 and 1 for 270 degrees.
     */
    public static int toRotateDirection(int orientation, int previous) {
        return 4 - roundOrientation(orientation, previous) / 90;
    }
}
