/*
 * Gives the app one main-thread handler and one background HandlerThread, shared by every caller,
 * so background tasks run one at a time in posting order. When DebugConfig.loggingEnabled is set,
 * each posted runnable is wrapped in RunnableWrapper first.
 */
package app.editor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadUtils
{
	public static Handler mainHandler = new Handler(Looper.getMainLooper());
	public static HandlerThread workerThread;
	/**
	 * Runs before the workerHandler initializer below, because static initializers run in textual
	 * order. The thread is therefore already started when its looper is requested.
	 */
	static
	{
		workerThread = new HandlerThread("thread");
		// Java priority 3 is below the normal priority of 5.
		workerThread.setPriority(3);
		workerThread.start();
	}
	public static Handler workerHandler = new Handler(workerThread.getLooper());

	public static void postToMain(Runnable runnable)
	{
		if (DebugConfig.loggingEnabled)
			mainHandler.post(new RunnableWrapper(runnable));
		else
			mainHandler.post(runnable);
	}

	public static void postToWorker(Runnable runnable)
	{
		if (DebugConfig.loggingEnabled)
			workerHandler.post(new RunnableWrapper(runnable));
		else
			workerHandler.post(runnable);
	}

	public static void postWorkerDelayed(Runnable runnable, int delayInMillis)
	{
		if (DebugConfig.loggingEnabled)
			workerHandler.postDelayed(new RunnableWrapper(runnable), delayInMillis);
		else
			workerHandler.postDelayed(runnable, delayInMillis);
	}

	/**
	 * Runs the task ahead of everything already queued on the worker thread.
	 */
	public static void postToWorkerFront(Runnable runnable)
	{
		if (DebugConfig.loggingEnabled)
			workerHandler.postAtFrontOfQueue(new RunnableWrapper(runnable));
		else
			workerHandler.postAtFrontOfQueue(runnable);
	}

	public static boolean isMainThread()
	{
		// A thread with no looper gets null here, and the comparison then returns false.
		Looper myLooper = Looper.myLooper();
		Looper mainLooper = Looper.getMainLooper();

		return mainLooper.equals(myLooper);
	}

	public static Looper getWorkerLooper()
	{
		return workerThread.getLooper();
	}

}
