/*
 * Keeps a process-wide record of bitmaps written to the temp directory under a key and read back
 * from key.png. A key must be marked with markPending before saveIfPending will write it or
 * getCachedBitmap will read it. savedKeys holds the keys whose last write succeeded, so loadBitmap
 * only tries files written during this process. Both sets are plain static HashSets with no
 * locking.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.garrilix.lib.Directories;
import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;
import cn.garrilix.lib.utils.ImageFileUtilsCompat;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import cn.garrilix.lib.ImageFile;

public class TempImageCache {
    /**
     * Keys whose most recent saveImage call completed without an exception.
     */
    public static Set<String> savedKeys = new HashSet<>();
    /**
     * Keys the caller has asked to keep; entries are never removed.
     */
    public static Set<String> pendingKeys = new HashSet<>();

    /**
     * Does nothing for keys not marked pending.
     */
    public static void saveIfPending(Context context, String key, Bitmap bitmap) {
        if (pendingKeys.contains(key)) {
            saveImage(context, key, bitmap);
        }
    }

    public static void markPending(String key) {
        pendingKeys.add(key);
    }

    public static void saveImage(Context context, String key, Bitmap bitmap) {
        // The key is removed before the write and added back only when the write succeeds.
        // loadBitmap then returns null for it if the write throws.
        savedKeys.remove(key);
        try {
            ImageFileUtilsCompat.saveImage(context, bitmap, Directories.getTempPath(), key, 1, 100);
            savedKeys.add(key);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OtherException e) {
            e.printStackTrace();
        } catch (SDCardFullException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only savedKeys: pending keys remain and the files stay on disk, but getCachedBitmap
     * returns null for every key until it is saved again.
     */
    public static void clearSaved() {
        savedKeys.clear();
    }

    /**
     * Returns null unless the key is pending, its last write succeeded, decoding worked and the
     * bitmap has not been recycled.
     */
    public static Bitmap getCachedBitmap(Context context, String key) {
        Bitmap bitmap = null;
        if (pendingKeys.contains(key)) {
            bitmap = loadBitmap(context, key);
        }
        if(bitmap == null) return null;
        if (bitmap.isRecycled()) return null;
        return bitmap;
    }

    public static Uri getTempUri(String key) {
        // The key and the .png suffix are appended directly to the temp path.
        return Uri.fromFile(new File(Directories.getTempPath() + key + ".png"));
    }

    public static Bitmap loadBitmap(Context context, String key) {
        Bitmap bitmap = null;
        if (savedKeys.contains(key)) {
            Uri mNewFileUri = getTempUri(key);
            // Decode failures, including running out of memory, are printed and leave the result
            // null.
            try {
                bitmap = ImageFile.getBitmapSample(context, mNewFileUri, 9999, 9999);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }
}
