package app.editor;

import android.graphics.Bitmap;

import cn.garrilix.lib.filters.ImageProcessUtils;
import cn.garrilix.lib.makeup;

/**
 * Whole-bitmap helpers of the fenlavo editor.
 */
public class BitmapFilters {

    /**
     * A new bitmap mixing top over base: ratio 0 gives top, 1 gives base. On running out of
     * memory base is returned.
     */
    public static Bitmap blendBitmaps(Bitmap base, Bitmap top, float ratio, ImageEditor editor) {
        return ImageProcessUtils.mergeBitmap(base, top, ratio, null);
    }

    /**
     * Changes the saturation of the pixels in place by value percent (-100 gives grey).
     */
    public static void applyAdjustmentToPixels(int[] pixels, int width, int height, int value) {
        makeup.adjustSaturation(pixels, pixels, width, height, value);
    }

    /**
     * Copies src's pixels into dst, which must be mutable and at least as large.
     */
    public static void copyPixels(Bitmap src, Bitmap dst) {
        int width = src.getWidth(), height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        dst.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
