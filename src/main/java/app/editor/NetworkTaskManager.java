/*
 * Runs background work for the sticker module on a shared thread pool and tracks running
 * DownloadTasks by name. fetchStickers starts a MaterialListTask, turns its JSON reply into
 * StickerIcons and hands them, or null on any failure, to a ListCallback. loadLocalStickers builds
 * icons from the files in the sticker directory instead. A task started with execute stays
 * registered under its name until removeTask, and until then the same name is ignored.
 */
package app.editor;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A network task manager for running asynchronous background tasks.
 */
public class NetworkTaskManager {
	/**
	 * Read at construction, so getInstance throws until MotionSticker.init has run.
	 */
	public Context context = MotionSticker.getInstance().getContext();
	/**
	 * A thread factory that emits threads with the lowest priority.
	 */
	public static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadCount = new AtomicInteger(1);

		public Thread newThread(final Runnable runnable) {
			Thread thread = new Thread(runnable, "AsyncTask #" + threadCount.getAndIncrement());
			thread.setPriority(Thread.MIN_PRIORITY);
			return thread;
		}
	};

	/** Number of seconds to hold on to idle threads. */
	private static final long KEEP_ALIVE_TIME = 1L;

	/**
	 * Holds at most 10 waiting tasks. With 5 core threads and a limit of 128, a burst of 20 tasks
	 * runs 5 on core threads, queues 10 and starts 5 extra threads; once 128 threads are busy and
	 * the queue is full, DiscardOldestPolicy drops the oldest queued task to admit the new one.
	 */
	public static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);

	/** The threads pool. */
	public static final Executor threadPool;

	static {
		final int corePoolSize = 5;
		final int maximumPoolSize = 128;
		final RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardOldestPolicy();
		final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
				corePoolSize, maximumPoolSize,
				KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                workQueue, threadFactory, handler);

		threadPool = threadPoolExecutor;
		Executors.newSingleThreadExecutor(threadFactory);
		Executors.newFixedThreadPool(2, threadFactory);
	}

	/** The executor used to run tasks. */
	public Executor executor = threadPool;

	/** The singleton instance. */
	public static NetworkTaskManager instance;

	public List<StickerIcon> listeners =  new LinkedList<StickerIcon>();

	/**
	 * Return singleton instance
	 * 
	 * @return Singleton
	 */
	public synchronized static NetworkTaskManager getInstance() {
		if (instance == null) {
			instance = new NetworkTaskManager();
		}
		return instance;
	}

	public ConcurrentHashMap<String, DownloadTask> stickerTasks = new ConcurrentHashMap<String, DownloadTask>();
	public void execute(String name, DownloadTask task) {
		if (stickerTasks.containsKey(name)) return;
		stickerTasks.put(name, task);
        // From Honeycomb on, tasks go to this class's pool; older levels use AsyncTask's own pool.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(executor);
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
	}

	public interface ListCallback {
		void onResult(ArrayList<StickerIcon> icons);
	}

	public void fetchStickers(final ListCallback listener) {
		MaterialListTask task = new MaterialListTask(new MaterialListTask.DownloadCallback() {
            @Override
            public void onProgress(long total, long current) {
            }

            @Override
            public void onSuccess(String result) {
                if (TextUtils.isEmpty(result)) {
                    listener.onResult(null);
                    return;
                }
                JSONObject data;
                try {
                    // The raw reply is stored before parsing, so it is kept even if parsing then
                    // fails.
                    PrefsManager.getInstance().setStickerClickCode(result);
                    // Expects {"data": {"list": [...]}}; a missing key or a bad entry throws
                    // JSONException, and the caller gets null rather than a partial list.
                    data = new JSONObject(result);
                    JSONObject payload = data.getJSONObject("data");
                    JSONArray list = payload.getJSONArray("list");
                    ArrayList<StickerIcon> icons = new ArrayList<StickerIcon>();
                    for (int i = 0; i < list.length(); i++) {
                        icons.add(StickerIcon.fromJson(list.getJSONObject(i)));
                    }
                    listener.onResult(icons);
                } catch (JSONException e) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onError(String error) {
                // An analytics event is logged, with a null error recorded as "er_client", and
                // the listener then receives null.
                try {
                    JSONObject event = new JSONObject();
                    if (error == null) {
                        error = "er_client";
                    }
                    event.put("er", error);
                    StatsReporter.reportEvent(context, "ms_scllf", event);
                } catch (JSONException e) {
                }
                listener.onResult(null);
            }
        });
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executor);
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}


	public ArrayList<StickerIcon> loadLocalStickers() {
		File dir = new File(AppPaths.getStickerDir());
		if (dir.exists()) {
			File[] files = dir.listFiles();
			// An empty or unlistable directory leaves listeners as it was, so the previous result
			// comes back again; a missing directory clears it.
			if (files != null && files.length > 0) {
				// Newest files first
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File first, File second) {
						// Negating the ascending comparison puts larger lastModified times first:
						// times 300, 100, 200 sort as 300, 200, 100.
						return -(Long.valueOf(first.lastModified()).compareTo(second.lastModified()));
					}
				});
				listeners = new ArrayList<>();
				for (File file : files) {
					listeners.add(new StickerIcon(file.getName(), file.getPath(), false));
				}
			}
		} else {
			listeners.clear();
		}
		// A copy is returned so callers cannot change listeners.
		return new ArrayList<>(listeners);
	}

	public void removeTask(String name) {
		stickerTasks.remove(name);
	}

}
