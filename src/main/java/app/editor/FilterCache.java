package app.editor;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Arrays;

import cn.garrilix.lib.filters.CMTProcessor;

/**
 * Skin smoothing for the filters that carry it: a surface blur that smooths flat areas and keeps
 * edges. While caching is on, the last result is kept and handed out again for the same input.
 */
public class FilterCache {

    private static FilterCache sInstance;

    private boolean mCaching;
    private int mKeyWidth;
    private int mKeyHash;
    private int[] mKeyPixels;
    private int[] mResult;

    public static synchronized FilterCache getInstance() {
        if (sInstance == null) {
            sInstance = new FilterCache();
        }
        return sInstance;
    }

    /**
     * Turning caching off drops the kept result.
     */
    public synchronized void setCaching(boolean caching) {
        mCaching = caching;
        if (!caching) {
            mKeyPixels = null;
            mResult = null;
        }
    }

    /**
     * Smooths the bitmap in place; it must be mutable.
     */
    public void process(Context context, Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int hash = Arrays.hashCode(pixels);
        synchronized (this) {
            if (mCaching && mResult != null && mKeyWidth == width && mKeyHash == hash
                    && Arrays.equals(mKeyPixels, pixels)) {
                bitmap.setPixels(mResult, 0, width, 0, 0, width, height);
                return;
            }
        }
        int[] input = pixels.clone();
        smooth(pixels, width, height);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        synchronized (this) {
            if (mCaching) {
                mKeyWidth = width;
                mKeyHash = hash;
                mKeyPixels = input;
                mResult = pixels;
            }
        }
    }

    /**
     * Mixes each pixel toward its neighbourhood mean, less the more it differs from it, so that
     * edges stay sharp.
     */
    private static void smooth(int[] pixels, int width, int height) {
        int[] blurred = pixels.clone();
        CMTProcessor.fastAverageBlur(blurred, width, height, Math.max(1, Math.min(width, height) / 100));
        final int threshold = 90;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i], s = blurred[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            int sr = (s >> 16) & 0xff, sg = (s >> 8) & 0xff, sb = s & 0xff;
            int diff = Math.abs(r - sr) + Math.abs(g - sg) + Math.abs(b - sb);
            if (diff >= threshold) {
                continue;
            }
            int w = 255 * (threshold - diff) / threshold;
            pixels[i] = (c & 0xff000000) | ((r + (sr - r) * w / 255) << 16) | ((g + (sg - g) * w / 255) << 8)
                    | (b + (sb - b) * w / 255);
        }
    }
}
