/*
 * Keeps one shared cache of a smoothed copy of a bitmap, keyed by an MD5 of a JPEG encoding of the
 * source, so repeated requests for the same image reuse one GPU filter pass. Every public entry
 * point goes through the synchronized applySmoothBitmap, which calls cacheSmoothBitmap to rebuild
 * the cache when the key changes or the cached bitmap is missing or recycled. It then either
 * copies the cached pixels into the caller's bitmap or hands back the cached bitmap itself.
 * asyncCacheSmoothBitmap runs the same path on a new thread to fill the cache ahead of use.
 */
package cn.fenlavo.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import app.editor.BitmapFilters;
import app.editor.SmoothFilter;

public class LiveSmoothManager {
    /**
     * 当前缓存图片的tag。当tag相同的时候就认为是同一张图片。
     * 当tag改变的时候就需要重新生成缓存。
     */
    private String mTag = "";
    /**
     * Holds the smoothed result for mTag, or a writable copy of the source when smoothing failed.
     * It is recycled and replaced whenever a different image is cached.
     */
    private Bitmap mCachedBitmap = null;
    private static LiveSmoothManager sInstance;

    /**
     * Lazily creates the singleton; the method is synchronized so concurrent first calls still
     * create a single instance.
     */
    public static synchronized LiveSmoothManager getInstance() {
        if (sInstance == null)
            sInstance = new LiveSmoothManager();
        return sInstance;
    }

    /**
     * Returns null instead of throwing on any exception or out-of-memory error, and
     * cacheSmoothBitmap treats null as a smoothing failure.
     */
    private static Bitmap smoothBitmap(Context context, Bitmap bitmap) {
        try {
            GPUImage gpuImage = new GPUImage(context);
            SmoothFilter filter = new SmoothFilter(context);
            gpuImage.setFilter(filter);
            return gpuImage.getBitmapWithFilterApplied(bitmap);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * The key hashes a quality-30 JPEG rather than the raw pixels. toString(16) drops leading
     * zeros, which still gives the same key for the same bytes. If the digest cannot be created, a
     * random UUID is used, so the key never matches and the cache is rebuilt on every call.
     */
    private static String generateMD5(Bitmap bitmap) {
        String md5 = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        byte[] data = baos.toByteArray();
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(data, 0, data.length);
            md5 = new BigInteger(1, messagedigest.digest()).toString(16);
        } catch (Exception e) {
            md5 = UUID.randomUUID().toString();
            e.printStackTrace();
        }
        return md5;
    }

    private LiveSmoothManager() {
    }

    /**
     * Returns the cached bitmap itself, not a copy, so callers must not recycle or keep it: it is
     * recycled when a different image is cached.
     */
    public Bitmap applyCatchSmoothBitmap(Context context, Bitmap bitmap) {
        return applySmoothBitmap(context, bitmap, false);
    }

    /**
     * Overwrites the caller's bitmap with the smoothed pixels and returns it; returns null if no
     * cached bitmap could be produced.
     */
    public Bitmap applySmoothBitmap(Context context, Bitmap bitmap) {
        return applySmoothBitmap(context, bitmap, true);
    }

    /**
     * 异步生成平滑处理后的图片缓存。
     *
     * @param srcBitmap 原始图片。
     */
    public void asyncCacheSmoothBitmap(final Context ctx, final Bitmap srcBitmap) {

        // The recycled check runs only once, before work starts; only IllegalStateException is
        // caught inside the thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!srcBitmap.isRecycled()) {
                        applySmoothBitmap(ctx, srcBitmap, false);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public synchronized void cacheSmoothBitmap(Context context, Bitmap bitmap) {
        if (bitmap.isRecycled())
            return;
        String curTag = generateMD5(bitmap);
        // tag不相同，或者缓存不存在、已回收时，需要重新生成缓存。
        if (!mTag.equals(curTag) || mCachedBitmap == null || mCachedBitmap.isRecycled()) {
            if (mCachedBitmap != null) {
                // Recycling here also invalidates any bitmap that applyCatchSmoothBitmap returned
                // earlier.
                mCachedBitmap.recycle();
                mCachedBitmap = null;
            }
            mTag = curTag;
            // 生成一张平滑处理后的图片。
            mCachedBitmap = smoothBitmap(context, bitmap);
            // 生成失败时使用原图的副本。
            if (mCachedBitmap == null) {
                // Clearing the tag keeps the unsmoothed copy from counting as a valid result, so
                // the next call with the same image tries smoothing again.
                mTag = "";
                if (bitmap != null && !bitmap.isRecycled()) {
                    try {
                        mCachedBitmap = bitmap.copy(bitmap.getConfig(), true);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public synchronized Bitmap getSmoothBitmapCached(Context context, Bitmap bitmap) {
        applySmoothBitmap(context, bitmap, false);
        if (mCachedBitmap == null)
            return null;
        // Returns a mutable copy, so the caller may edit or recycle it without touching the cache.
        return mCachedBitmap.copy(mCachedBitmap.getConfig(), true);
    }

    private synchronized Bitmap applySmoothBitmap(Context context,
                                                  Bitmap bitmap, boolean changeOnRawBitmap) {
        // A recycled input is returned unchanged and the cache is left alone.
        if (bitmap.isRecycled())
            return bitmap;
        cacheSmoothBitmap(context, bitmap);
        if (changeOnRawBitmap && mCachedBitmap != null) {
            BitmapFilters.copyPixels(mCachedBitmap, bitmap);
            return bitmap;
        } else {
            return mCachedBitmap;
        }
    }

}
