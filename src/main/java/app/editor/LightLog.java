/*
 * Wrappers over android.util.Log that write only when DEBUG, copied from LightConfig at class
 * load, is true; two of them use the fixed tag "Light".
 */
package app.editor;

import android.util.Log;

import com.light.body.LightConfig;

public class LightLog {
    public static final boolean DEBUG = LightConfig.DEBUG;

    public static void logInfo(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void logDebug(String msg) {
        if (DEBUG) {
            Log.d("Light", msg);
        }
    }

    public static void logError(String msg) {
        if (DEBUG) {
            Log.e("Light", msg);
        }
    }

    public static void logErrorTagged(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }
}
