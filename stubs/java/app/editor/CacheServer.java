package app.editor;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the video cache library the players use (its artifact is not on Maven Central).
 * It keeps a downloaded copy of each video URL in a cache folder: the first play streams the URL
 * while a background download fills the cache, and later plays read the cached file. Listeners of
 * a URL hear when its copy is complete.
 */
public class CacheServer {

    public final File cacheDir;
    public final Map<String, List<CacheListener>> listeners = new HashMap<String, List<CacheListener>>();
    public final Set<String> downloading = new HashSet<String>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public CacheServer(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    /**
     * Builds a server whose cache folder is given by cacheDirectory.
     */
    public static class Builder {
        public File cacheDir;

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File dir) {
            cacheDir = dir;
            return this;
        }

        public CacheServer build() {
            return new CacheServer(cacheDir);
        }
    }

    public File getCacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    /**
     * The address to play url from: the cached file when complete, else url itself while its
     * download starts.
     */
    public synchronized String getProxyUrl(String url) {
        File file = getCacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        if (executor != null && downloading.add(url)) {
            executor.execute(() -> download(url));
        }
        return url;
    }

    public synchronized void registerListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            list = new ArrayList<CacheListener>();
            listeners.put(url, list);
        }
        list.add(listener);
    }

    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        listeners.clear();
        downloading.clear();
    }

    public void download(String url) {
        File file = getCacheFile(url);
        File part = new File(file.getPath() + ".download");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            if (part.renameTo(file)) {
                notifyCached(file, url);
            }
        } catch (IOException e) {
            part.delete();
        } finally {
            synchronized (this) {
                downloading.remove(url);
            }
        }
    }

    public void notifyCached(final File file, final String url) {
        final List<CacheListener> list;
        synchronized (this) {
            List<CacheListener> registered = listeners.get(url);
            list = registered == null ? null : new ArrayList<CacheListener>(registered);
        }
        if (list == null) {
            return;
        }
        mainHandler.post(() -> {
            for (CacheListener listener : list) {
                listener.onCacheAvailable(file, url, 100);
            }
        });
    }
}
