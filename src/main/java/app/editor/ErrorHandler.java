package app.editor;

import android.app.Activity;

import com.selfie.beautycam.camera.makeup.R;

import java.lang.ref.WeakReference;

/**
 * Handles the failures of the editors, out of memory above all: it asks the VM to reclaim what it
 * can and tells the user, on the editor activity that {@link #install} registered, to retry. The
 * object handed in is the editor part that failed; it is named in the log.
 */
public class ErrorHandler {
    private static final String TAG = "ErrorHandler";

    private static WeakReference<Activity> sActivity = new WeakReference<Activity>(null);

    /**
     * Registers the editor activity on which later failures are reported.
     */
    public static void install(Activity activity) {
        sActivity = new WeakReference<Activity>(activity);
    }

    public static void handleOutOfMemory(Object source) {
        Logger.logError(TAG, "out of memory in " + source);
        System.gc();
        final Activity activity = sActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showLongToastRes(R.string.oom_retry);
            }
        });
    }
}
