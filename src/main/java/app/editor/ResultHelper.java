package app.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Saves a finished face-fun picture in the save folder, off the UI thread, and hands
 * its Uri to the callback on the UI thread (or null when the write fails).
 */
public class ResultHelper {
    private static final String TAG = "ResultHelper";

    private final Activity activity;
    private final Callback callback;
    private volatile boolean saving;

    public ResultHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Clears a save left unfinished, so the next save starts.
     */
    public void prepare() {
        saving = false;
    }

    public void save(Bitmap bitmap) {
        saveForShare(bitmap, callback);
    }

    public void saveForShare(final Bitmap bitmap, final Callback target) {
        if (saving || bitmap == null) {
            return;
        }
        saving = true;
        WorkerHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final Uri uri = write(bitmap);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saving = false;
                        if (target != null) {
                            target.onResult(uri);
                        }
                    }
                });
            }
        });
    }

    private Uri write(Bitmap bitmap) {
        try {
            return ImageLoadController.saveBitmap(activity, bitmap);
        } catch (Exception e) {
            Logger.logError(TAG, "save error", e);
            return null;
        }
    }

    public interface Callback {
        void onResult(Uri uri);
    }
}
