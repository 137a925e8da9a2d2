package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Thumbnail cache of the image picker: decoded drawables in memory, and their pictures as JPEG
 * files in a folder of the app's cache directory, so a later scan skips the decoding. The disk
 * part is read and written off the main thread, after init.
 */
public class DiskCache {

    /**
     * Where the files go: the cache directory's "thumbs" folder, with the name appended.
     */
    public static class DiskCacheParams {
        public final File directory;
        public int memorySize = (int) (Runtime.getRuntime().maxMemory() / 8);

        public DiskCacheParams(Context context, String name) {
            directory = new File(context.getCacheDir(), "thumbs" + name);
        }
    }

    private final DiskCacheParams params;
    private final LruCache<String, BitmapDrawable> memory;
    private boolean diskReady;

    public DiskCache(DiskCacheParams params) {
        this.params = params;
        memory = new LruCache<String, BitmapDrawable>(params.memorySize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        };
    }

    /**
     * fragmentManager may keep the cache across an activity's restarts; without one (null) every
     * call makes a new cache.
     */
    public static DiskCache create(FragmentManager fragmentManager, DiskCacheParams params) {
        return new DiskCache(params);
    }

    public synchronized void init() {
        diskReady = params.directory.isDirectory() || params.directory.mkdirs();
    }

    public BitmapDrawable getDrawable(String key) {
        return memory.get(key);
    }

    public void put(String key, BitmapDrawable value) {
        if (key != null && value != null && value.getBitmap() != null) {
            memory.put(key, value);
        }
    }

    /**
     * From disk; null when the picture was never stored.
     */
    public synchronized Bitmap getBitmap(String key) {
        File file = fileFor(key);
        if (!diskReady || !file.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Into memory and onto disk.
     */
    public synchronized void putEntry(String key, BitmapDrawable value) {
        put(key, value);
        File file = fileFor(key);
        if (!diskReady || value == null || value.getBitmap() == null || file.isFile()) {
            return;
        }
        boolean written = false;
        try (OutputStream out = new FileOutputStream(file)) {
            written = value.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            written = false;
            e.printStackTrace();
        }
        if (!written) {
            file.delete();
        }
    }

    /**
     * Each entry is written out whole by putEntry, so nothing waits here.
     */
    public void flush() {
    }

    public synchronized void clear() {
        memory.evictAll();
        File[] files = params.directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File fileFor(String key) {
        String name;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            name = new BigInteger(1, digest.digest(key.getBytes())).toString(16);
        } catch (NoSuchAlgorithmException e) {
            name = String.valueOf(key.hashCode());
        }
        return new File(params.directory, name);
    }
}
