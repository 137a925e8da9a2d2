/*
 * Downloads a URL into a cache file on the AsyncTask background thread, then unpacks that file as
 * a zip into unzipDir and deletes it. doInBackground streams the body in 4096-byte chunks and
 * publishes progress against downloadSize. downloadSize is the reported content length scaled by
 * ratio, so the download alone fills only part of the bar, and finishDownload publishes the full
 * value after unpacking. Progress reaches the single listener and every listener in the list on
 * the UI thread through onProgressUpdate. Errors go through notifyError, which posts to the main
 * thread and also informs StoreSdk's login provider.
 */
package app.editor;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

public class DownloadTask2 extends AsyncTask<Void, Long, Void> {

    /**
     * Implemented by both the single listener field and the entries of listeners. onProgress is
     * called from onProgressUpdate and addListener, and onError from the runnable posted by
     * notifyError.
     */
    public interface ProgressListener {
        void onError(int code, Throwable error);

        void onProgress(long progress, long total);
    }

    public String url, unzipDir;
    /**
     * CopyOnWriteArrayList lets the notify loops iterate while listeners are added or removed from
     * another thread without a ConcurrentModificationException.
     */
    public List<ProgressListener> listeners = new CopyOnWriteArrayList<>();
    public ProgressListener listener = null;
    /**
     * Read before each chunk is read and again before finishDownload. A true value ends the loop
     * after at most the current chunk and skips unpacking.
     */
    public boolean cancelled = false;
    public HttpURLConnection connection = null;
    /**
     * contentLength is the server-reported length, which is -1 when the header is absent;
     * downloadSize is that value times ratio and serves as the bar maximum.
     */
    public long downloadSize = 0L, contentLength = 0L, progress = 0L;
    public float ratio = 1.f;

    public DownloadTask2(String url, String folder, File cache) {
        this.url = url;
        this.unzipDir = folder;
        // Overrides the 1.0 default. For example, a 2,000,000-byte body gives downloadSize
        // 2,200,000.
        this.ratio = 1.1f;
        this.cache = cache;
    }

    /**
     * Immediately reports the current state to a newly added listener, on the caller's thread:
     * (progress, downloadSize) once bytes have arrived, otherwise (0, 1), so the listener can draw
     * an empty bar without a zero total. Null and duplicate listeners are ignored.
     */
    public void addListener(ProgressListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            if (progress > 0) {
                listener.onProgress(progress, downloadSize);
            } else {
                listener.onProgress(0, 1);
            }
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void removeListener(ProgressListener listener) {
        if (listener != null && listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public File cache;

    @Override
    public Void doInBackground(Void... vals) {
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        int statusCode = -1;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", "com.teldato.resstore");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setReadTimeout(60 * 1000);
            connection.setRequestProperty("Accept-Encoding","gzip,deflate");
            connection.setRequestMethod("GET");
            // getContentLength and getResponseCode send the request. The int length is widened to
            // long before it is scaled.
            contentLength = connection.getContentLength();
            downloadSize = (long) (contentLength * ratio);
            statusCode = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, is reported with that code,
            // and the task ends before the cache file is touched.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                notifyError(statusCode, new RuntimeException("!200"));
                return null;
            }
            inputStream = connection.getInputStream();
            // The cache file is replaced, and its parent directory is created through
            // FileHelper.ensureDir before the new file is opened for writing.
            if (cache.exists()) {
                cache.delete();
            }
            FileHelper.ensureDir(cache.getParentFile());
            cache.createNewFile();
            outputStream = new FileOutputStream(cache);
            progress = 0;
            byte[] buffer = new byte[4096];
            int len;
            // progress counts the bytes read so far and is published after every chunk.
            while (!cancelled && ((len = inputStream.read(buffer)) != -1)) {
                outputStream.write(buffer, 0, len);
                progress += len;
                publishProgress(progress, downloadSize);
            }
            inputStream.close();
        } catch (MalformedURLException e) {
            // statusCode is still -1 when the failure happens before a response code was read,
            // such as a malformed URL.
            notifyError(statusCode, e);
            return null;
        } catch (IOException e) {
            notifyError(statusCode, e);
            return null;
        } finally {
            // Runs on every exit, including the early returns above. It closes the file before
            // finishDownload reopens it as a zip.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Unpacking also runs on the background thread. The error paths returned earlier, so it is
        // reached only after a complete, uncancelled read.
        if (!cancelled) {
            finishDownload();
        }
        return null;
    }

    /**
     * Can be called from any thread; the callbacks run on the main thread in this order: login
     * provider, single listener, then each listed listener.
     */
    public final void notifyError(final int statusCode, final Throwable e) {
        StoreSdk.runOnMain(new Runnable() {
            @Override
            public void run() {
                EventListener callback = StoreSdk.getLoginProvider();
                if (callback != null) {
                    callback.onError(e);
                }
                if (listener != null) {
                    listener.onError(statusCode, e);
                }
                for (ProgressListener listener : listeners) {
                    if (listener != null) {
                        listener.onError(statusCode, e);
                    }
                }
            }
        });
    }

    @Override
    public void onProgressUpdate(Long... values) {
        final long downloaded = values[0];
        final long total = values[1];
        if (listener != null) {
            listener.onProgress(downloaded, total);
        }
        for (ProgressListener listener : listeners) {
            if (listener != null) {
                listener.onProgress(downloaded, total);
            }
        }
    }

    /**
     * Reads the whole cache file as a zip into unzipDir, deletes it, and publishes (downloadSize,
     * downloadSize) so listeners see a full bar. Failures here, including OutOfMemoryError, are
     * reported with code 200 because the HTTP request already succeeded.
     */
    public final void finishDownload() {
        try {
            FileHelper.unzip(new ZipFile(cache),
                    this.unzipDir);
            if (cache.exists()) {
                cache.delete();
            }
            if (progress == contentLength) {
                progress = downloadSize;
            }

            publishProgress(downloadSize, downloadSize);
        } catch (FileNotFoundException e) {
            notifyError(200, e);
        } catch (Exception e) {
            notifyError(200, e);
        } catch (OutOfMemoryError e) {
            notifyError(200, e);
        }
    }

}
