package app.editor;

import android.content.Context;

/**
 * Builds the cameras' named colour filters (lomopath, qiu_se, hei_bai, the *_smooth_speedup
 * looks, ...). The shaders and colour tables of these looks are not in this tree, so every
 * filter built here is a plain {@link FilterEffect} that draws the picture unchanged; the
 * callers' choice of filter still goes through it.
 */
public class FilterFactory {

    public static FilterEffect create(Context context, String key) {
        return create(context, key, 1.0f);
    }

    /**
     * @param percent the filter strength from 0 to 1
     */
    public static FilterEffect create(Context context, String key, float percent) {
        return new FilterEffect();
    }
}
