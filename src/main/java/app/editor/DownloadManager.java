/*
 * Runs material and sticker downloads and JSON requests on one shared low-priority thread pool,
 * tracking downloads by item id in a tasks map that is guarded by its own lock. A download starts
 * only when the network is available and no task for that id is already in the map; if a task
 * exists, the caller's listener is attached to it instead. Each new task gets an internal listener
 * that removes the map entry on completion or error, registers the finished item with its cache,
 * notifies the item repository and sends a tracking event; after that, the caller's listener is
 * added. fetchAndDownload first requests item data from the server when the repository lacks a
 * download path, then continues into downloadTask.
 */
package app.editor;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {

    /**
     * Names threads with a counter starting at 1 and gives them minimum priority, so they compete
     * less with higher-priority threads.
     */
    public static final ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AsyncTask #" + counter.getAndIncrement());
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    };

    public static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(10);

    /**
     * With 5 core threads and a queue bounded at 10, the pool runs up to 5 tasks, queues the next
     * 10, and then adds threads up to 128. Extra threads stop after 1 second idle. When both the
     * threads and the queue are full, the oldest queued task is dropped and the new one is queued.
     */
    public static final Executor threadPool = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS,
            taskQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Weakly held application context, read on each network check, URL build and repository
     * notification.
     */
    public WeakReference<Context> contextRef;
    public Executor executor = threadPool;

    /**
     * Download tasks keyed by item id. Every access synchronizes on the map itself. An entry lives
     * from task creation until its internal listener sees completion or an error.
     */
    public final Map<String, DownloadTask2> tasks = new HashMap<>();
    public static volatile DownloadManager instance;

    /**
     * Double-checked locking on the volatile field. The context from the first call fixes the
     * application context for all later calls.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    public DownloadManager(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * When there is no network, reports code -1 to the handler if one is given and returns false,
     * so callers only need to stop.
     */
    public final boolean hasNetwork(HttpRequester.ResponseHandler handler) {
        if (!NetworkUtils.isNetworkAvailable(contextRef.get())) {
            if (handler != null) handler.onFailure(-1, new RuntimeException("Not net"));
            return false;
        }
        return true;
    }

    public final boolean hasNetworkForDownload(DownloadTask2.ProgressListener listener) {
        if (!NetworkUtils.isNetworkAvailable(contextRef.get())) {
            if (listener != null) listener.onError(-1, new RuntimeException("Not net"));
            return false;
        }
        return true;
    }

    /**
     * Saves into ImageCache paths. callback.onComplete runs only through the internal listener of
     * a task this call created, so a caller that is merely attached to a running task never gets
     * the callback.
     */
    public void startDownload(final String id, final String downloadUrl,
                              final DownloadTask2.ProgressListener listener, final ImageCache.Callback callback) {
        if (!hasNetworkForDownload(listener)) return;

        // If a task for this id is already in the map, attaching the listener to it is all that
        // happens.
        if (!attachListener(id, listener)) {
            final DownloadTask2 task = new DownloadTask2(downloadUrl,
                    ImageCache.getImagePath(id), ImageCache.getCacheFile(downloadUrl));
            synchronized (tasks) {
                tasks.put(id, task);
            }
            // Start time used for the dur field of the error event.
            final long startTime = System.currentTimeMillis();
            task.setListener(new DownloadTask2.ProgressListener() {
                @Override
                public void onProgress(long percent, long total) {
                    // Completion is detected when progress reaches or passes the total; for
                    // example, 100 of 100 finishes, while 40 of 100 is ignored by this listener.
                    if (percent >= total) {
                        synchronized (tasks) {
                            tasks.remove(id);
                        }
                        // The item is looked up through MaterialManager here, while the sticker
                        // path below uses ItemRepository.
                        ImageCache.addItem(MaterialManager.getInstance().findById(id));
                        callback.onComplete();
                        ItemRepository.getInstance().notifyListeners(contextRef.get());
                    }
                }

                @Override
                public void onError(int errorCode, Throwable error) {
                    synchronized (tasks) {
                        tasks.remove(id);
                    }
                    EventTracker.EventBuilder builder = EventTracker.builder();
                    builder.put("ntcd", errorCode);
                    builder.put("miid", id);
                    builder.put("dur", System.currentTimeMillis() - startTime);
                    builder.put("nter", error.getMessage());
                    builder.send(contextRef.get(), "rs_dl_err");
                }
            });
            // Now that the task is in the map, this adds the caller's listener next to the
            // internal one set above.
            attachListener(id, listener);
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Uses the repository's stored path when one exists. Otherwise it requests the item, saves the
     * decrypted dt field and looks the item up once more.
     */
    public void fetchAndDownload(final String id, final DownloadTask2.ProgressListener listener) {
        ResourceItem2 item = ItemRepository.getInstance().getItem(id);
        String url = item != null ? item.getBzPath() : null;
        if (item == null || TextUtils.isEmpty(url)) {
            requestByUrl(id, new HttpRequester.ResponseHandler() {
                @Override
                public void onResponse(JSONObject json) {
                    try {
                        // The saved item is read back right away, so the second lookup reflects
                        // the server response.
                        ItemRepository.getInstance().saveItem(EncryptedJsonUtils.getDecryptedJsonObject(json, "dt"));
                        ResourceItem2 item = ItemRepository.getInstance().getItem(id);
                        String url = item != null ? item.getBzPath() : null;
                        if (item == null || TextUtils.isEmpty(url)) {
                            // A path that is still missing after saving, as well as a JSON or
                            // decryption failure, is reported with code 200.
                            listener.onError(200, new RuntimeException("Failed to create st from: " + json));
                        } else {
                            downloadTask(id, url, listener);
                        }
                    } catch (JSONException | GeneralSecurityException e) {
                        listener.onError(200, e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Exception e) {
                    listener.onError(statusCode, e);
                }
            });
        } else {
            downloadTask(id, url, listener);
        }
    }

    /**
     * Follows the same flow as startDownload, but files go to StickerCache paths, completion
     * registers a sticker, and both success and error send tracking events. There is no completion
     * callback.
     */
    public void downloadTask(final String id,
                             final String downloadUrl,
                             final DownloadTask2.ProgressListener listener) {
        if (!hasNetworkForDownload(listener)) return;

        if (!attachListener(id, listener)) {
            final DownloadTask2 task = new DownloadTask2(downloadUrl,
                    StickerCache.getImageDirPath(id),
                    StickerCache.getCachePath(downloadUrl));
            synchronized (tasks) {
                tasks.put(id, task);
            }
            final long startTime = System.currentTimeMillis();
            task.setListener(new DownloadTask2.ProgressListener() {
                @Override
                public void onProgress(long percent, long total) {
                    if (percent >= total) {
                        synchronized (tasks) {
                            tasks.remove(id);
                        }
                        StickerCache.addSticker(ItemRepository.getInstance().getItem(id));
                        ItemRepository.getInstance().notifyListeners(contextRef.get());
                        EventTracker.EventBuilder builder = EventTracker.builder();
                        // Success events reuse the ntcd key with a fixed value of 200.
                        builder.put("ntcd", 200);
                        builder.put("miid", id);
                        builder.put("dur", System.currentTimeMillis() - startTime);
                        builder.send(contextRef.get(), "rs_dl_suc");
                    }
                }

                @Override
                public void onError(int errorCode, Throwable error) {
                    synchronized (tasks) {
                        tasks.remove(id);
                    }
                    EventTracker.EventBuilder builder = EventTracker.builder();
                    builder.put("ntcd", errorCode);
                    builder.put("miid", id);
                    builder.put("dur", System.currentTimeMillis() - startTime);
                    builder.put("nter", error.getMessage());
                    builder.send(contextRef.get(), "rs_dl_err");
                }
            });
            attachListener(id, listener);
            task.executeOnExecutor(executor);
        }
    }

    /**
     * True from task creation until its completion or error removes the entry.
     */
    public boolean isDownloading(String id) {
        synchronized (tasks) {
            return tasks.containsKey(id);
        }
    }

    /**
     * Without a network the handler hears failure code -1; otherwise the request runs on the same
     * pool as the downloads.
     */
    public final void request(String url, final HttpRequester.ResponseHandler handler) {
        if (hasNetwork(handler)) {
            new HttpRequester(url, handler).executeOnExecutor(executor);
        }
    }

    public void requestDefault(final HttpRequester.ResponseHandler handler) {
        request(ApiUrlBuilder.defaultUrl(contextRef.get()), handler);
    }

    public void requestByName(String name, final HttpRequester.ResponseHandler handler) {
        request(ApiUrlBuilder.graffitiMaterialsUrl(contextRef.get(), name, -1, -1), handler);
    }

    public void requestByKey(String key, final HttpRequester.ResponseHandler handler) {
        request(ApiUrlBuilder.bannersUrl(contextRef.get(), key), handler);
    }

    /**
     * fetchAndDownload passes an item id as this argument.
     */
    public void requestByUrl(String url, final HttpRequester.ResponseHandler handler) {
        request(ApiUrlBuilder.materialUrl(contextRef.get(), url), handler);
    }

    public void requestByTarget(String target, final HttpRequester.ResponseHandler handler) {
        request(ApiUrlBuilder.categoryMaterialsUrl(contextRef.get(), target, -1, -1), handler);
    }

    /**
     * Returns true when a task in the map took the listener. Only the map lookup runs under the
     * lock; addListener runs outside it.
     */
    public boolean attachListener(String id, DownloadTask2.ProgressListener listener) {
        DownloadTask2 task;
        synchronized (tasks) {
            task = tasks.get(id);
        }
        if (task != null) {
            task.addListener(listener);
            return true;
        }
        return false;
    }

    /**
     * Detaches the listener from the running task for the id, if there is one. Unknown ids are
     * ignored.
     */
    public void updateListener(String id, DownloadTask2.ProgressListener listener) {
        DownloadTask2 task;
        synchronized (tasks) {
            task = tasks.get(id);
        }
        if (task != null) {
            task.removeListener(listener);
        }
    }

    /**
     * Holding the map lock while iterating stops puts and removes from changing the key set in the
     * middle of the loop. Only listeners are cleared; the tasks stay in the map.
     */
    public void pauseAll() {
        synchronized (tasks) {
            for (String id : tasks.keySet()) {
                DownloadTask2 task = tasks.get(id);
                if (task != null) {
                    task.clearListeners();
                }
            }
        }
    }
}
