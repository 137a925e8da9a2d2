package app.editor;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Device capability checks.
 */
public class DeviceUtils {

    /**
     * True for screens of at least 720 pixels on their short side, which get the 1280x720 preview.
     */
    public static boolean isHighResDevice(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels) >= 720;
    }
}
