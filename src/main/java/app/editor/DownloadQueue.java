package app.editor;

import android.content.Context;

import cn.garrilix.lib.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download library's queues: the default queue for ordinary downloads and the background
 * queue for preloads, each with a folder under the app's cache folder. Enqueued requests wait
 * until start, which fetches them one at a time on the queue's own thread into its folder, one
 * file per task id.
 */
public class DownloadQueue {

    public static DownloadQueue defaultInstance;
    public static DownloadQueue backgroundInstance;

    public final File folder;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final List<DownloadRequests.Request> pending = new ArrayList<>();

    public DownloadQueue(File folder) {
        this.folder = folder;
    }

    /** The queue for ordinary downloads; null while the app has no context. */
    public static synchronized DownloadQueue defaultQueue() {
        if (defaultInstance == null) {
            defaultInstance = create("download");
        }
        return defaultInstance;
    }

    /** The queue for preloads; null while the app has no context. */
    public static synchronized DownloadQueue backgroundQueue() {
        if (backgroundInstance == null) {
            backgroundInstance = create("preload");
        }
        return backgroundInstance;
    }

    public static DownloadQueue create(String name) {
        Context context = AppContext.getContext();
        return context == null ? null : new DownloadQueue(new File(context.getCacheDir(), name));
    }

    public synchronized void enqueue(DownloadRequests.Request request, DownloadTask.Params params) {
        request.params = params;
        pending.add(request);
    }

    /** Hands every waiting request to the queue's thread. */
    public synchronized void start() {
        for (final DownloadRequests.Request request : pending) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    download(request);
                }
            });
        }
        pending.clear();
    }

    /** Fetches request.url into the file named by its task id; a failed fetch leaves no file. */
    public void download(DownloadRequests.Request request) {
        File target = new File(folder, String.valueOf(request.taskId));
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            folder.mkdirs();
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            in = conn.getInputStream();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            target.delete();
            if (DebugConfig.loggingEnabled) {
                DebugLog.errorWithThrowable("download failed " + request.url, e);
            }
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
