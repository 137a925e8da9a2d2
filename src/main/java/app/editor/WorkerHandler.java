/*
 * Lazy singleton Handler on a HandlerThread named "musdk". getInstance starts the thread on the
 * first call or after release. release quits the thread and clears the fields, so the next
 * getInstance builds a fresh one. Both static methods are synchronized on the class.
 */
package app.editor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class WorkerHandler extends Handler {

	public static HandlerThread thread = null;
	public static WorkerHandler instance;
	public static Handler mainHandler;

	public static synchronized void release() {
		if (instance != null) {
			thread.quit();
			thread = null;
			instance = null;
		}
	}

	public static synchronized WorkerHandler getInstance() {
		if(instance == null) {
			thread = new HandlerThread("musdk");
			thread.start();
			instance = new WorkerHandler(thread.getLooper());
		}
		return instance;
	}

	public WorkerHandler(final Looper looper) {
		super(looper);
		// mainHandler is static and rebuilt on each construction, always on the main looper.
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public void postToMain(Runnable r) {
	    mainHandler.post(r);
    }
}
