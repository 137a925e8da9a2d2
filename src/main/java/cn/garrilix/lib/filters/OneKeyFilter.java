package cn.garrilix.lib.filters;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A one-tap filter of the editor's filter menu. apply works on the bitmap it is given (which must
 * be mutable) and returns the result.
 */
public abstract class OneKeyFilter {

    /**
     * Default strength 0..100 that the strength slider starts from.
     */
    protected int mDefaultDegree = 100;

    public abstract Bitmap apply(Context context, Bitmap srcBmp);

    public int getDefaultAlpha() {
        return mDefaultDegree;
    }

    /**
     * Whether the result may be kept in the filter result cache.
     */
    public boolean isCache() {
        return true;
    }

    /**
     * Told apart filters that share a class; appended to the class name in cache keys and stored
     * strength levels.
     */
    public String getTag() {
        return "";
    }
}
