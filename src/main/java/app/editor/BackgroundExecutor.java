/*
 * Gives the process shared places to run work: a cached thread pool for execute, a Handler on the
 * looper of whichever thread first calls ensureMainHandler for delayed posts, and one named
 * HandlerThread whose handler runs posted tasks in order. The handlers are created on first use
 * under a lock on the class, and the first ensureMainHandler call must come from a thread with a
 * Looper, or the Handler constructor throws. executor stays null until init runs, so execute and
 * getExecutor depend on init having been called.
 */
package app.editor;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 此类提供了后台执行器。
 * 
 *
 */
public class BackgroundExecutor {

	static {
		new ScheduledThreadPoolExecutor(1);
	}

	// 当前进程任务线程池
	public static ExecutorService executor;

	public static Handler mainHandler = null;

	// 工作handler和线程
	public static HandlerThread workerThread = null;
	public static Handler workerHandler = null;

	public static final AtomicBoolean initialized = new AtomicBoolean(false);

	public static Executor getExecutor() {
		return executor;
	}

	public static void ensureMainHandler() {
		if (mainHandler == null) {
			synchronized (BackgroundExecutor.class) {
				if (mainHandler == null)
					mainHandler = new Handler();
			}
		}
	}

	public static void ensureWorkerThread() {
		if (workerThread == null) {
			synchronized (BackgroundExecutor.class) {
				if (workerThread == null) {
					workerThread = new HandlerThread("internal");
					workerThread.setPriority(4);
					workerThread.start();
					workerHandler = new Handler(workerThread.getLooper());
				}
			}
		}
	}

	public static void postDelayed(Runnable r, int ms) {
		ensureMainHandler();
		mainHandler.postDelayed(r, ms);
	}

	public static void execute(final Runnable task) {
		executor.execute(task);
	}

	public static void postToWorker(Runnable r) {
		ensureWorkerThread();
		workerHandler.post(r);
	}

	/**
	 * 初始化。只需要进程中调用一次。
	 */
	public static void init() {
		// compareAndSet lets exactly one caller, across threads, run the setup.
		if (!initialized.compareAndSet(false, true)) {
			return;
		}

		executor = Executors.newCachedThreadPool();
		Executors.newCachedThreadPool();
		ensureMainHandler();
		ensureWorkerThread();
	}

}
