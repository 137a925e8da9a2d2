/*
 * Lazily creates one process-wide Handler bound to its own background HandlerThread, so work
 * posted to it runs off the main thread. release quits that thread and clears both statics, so the
 * next getInstance call starts a fresh thread and handler.
 */
package app.editor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class CameraHandler extends Handler {
    public static CameraHandler sCameraHandler;
    public static HandlerThread sCameraThread;

    public static synchronized void release() {
        if (sCameraHandler != null) {
            sCameraThread.quit();
            sCameraHandler = null;
            sCameraThread = null;
        }
    }

    public static synchronized CameraHandler getInstance() {
        if (sCameraHandler == null) {
            sCameraThread = new HandlerThread("CameraThreadHandler");
            sCameraThread.start();
            sCameraHandler = new CameraHandler(sCameraThread.getLooper());
        }
        return sCameraHandler;
    }

    public CameraHandler(Looper looper) {
        super(looper);
    }
}
