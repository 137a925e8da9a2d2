/*
 * Recycles its bitmap once no references or cache entries hold it and recycling is enabled.
 * updateRefCount changes the count under the object lock and then runs that check.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclableBitmapDrawable extends BitmapDrawable {
    public int refCount = 0;
    public int cacheCount = 0;
    public boolean recycleEnabled = false;

    public final synchronized void recycleIfUnused() {
        // Counts can go below zero; zero or less counts as unused.
        if (refCount <= 0 && cacheCount <= 0 && recycleEnabled) {
            // Skips a bitmap that is missing or already recycled.
            if (isBitmapAlive()) {
                getBitmap().recycle();
            }
        }
    }

    public final synchronized boolean isBitmapAlive() {
        final Bitmap cachedBitmap = getBitmap();//取出缓存
        return cachedBitmap != null && !cachedBitmap.isRecycled(); //判断是否回收过
    }


    public void updateRefCount(boolean ref) {
        synchronized (this) {
            if (ref) {
                ++refCount;
            } else {
                --refCount;
            }
        }
        recycleIfUnused();
    }
}
