package cn.garrilix.lib.filters;

import android.graphics.Bitmap;

/**
 * Blurs bitmaps with repeated box blurs, which approach a gaussian.
 */
public class GaussianBlur {

    /**
     * Returns a blurred copy of src with the given alpha (0..255) on every pixel.
     */
    public static Bitmap gaussianBlurFilter(Bitmap src, int alpha, int radius) {
        int width = src.getWidth(), height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        blur(pixels, width, height, radius);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0x00ffffff) | (alpha << 24);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Blurs src in place when it is mutable, else a mutable copy, and returns the blurred bitmap.
     */
    public static Bitmap fastBlur(Bitmap src, int radius) {
        Bitmap out = src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        int width = out.getWidth(), height = out.getHeight();
        int[] pixels = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        blur(pixels, width, height, radius);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    private static void blur(int[] pixels, int width, int height, int radius) {
        int box = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            CMTProcessor.fastAverageBlur(pixels, width, height, box);
        }
    }
}
