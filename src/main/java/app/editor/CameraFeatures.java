package app.editor;

import android.os.Build;

/**
 * What the filter camera may use on this system. View rotation (API 11) lets the camera turn its
 * filter items with the device; focus and metering areas need API 14.
 */
public class CameraFeatures {

    /** Filter items follow the device rotation. */
    public static final boolean SUPPORT_MULTI_ORIENTATION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /** Camera.Parameters focus and metering areas exist. */
    public static final boolean hasFocusAreas = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /** Whether the preview frame inflates its face view; face detection is not used. */
    public static final boolean faceViewEnabled = false;

    /** Whether FaceView draws faces below the detection score of 50 too. */
    public static final boolean skipFaceScoreCheck = false;

    /** RotateLayout turns its child through the view's rotation (API 11), not the canvas. */
    public static final boolean useViewRotation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /** TextIndicator turns its text with the device through view rotation (API 11). */
    public static final boolean rotateIndicator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
}
