package cn.garrilix.lib.filters;

import app.editor.FilterCache;

/**
 * Skin smoothing helpers: the smoothing result cache used while the filter menu is open, and the
 * smoothing of a painted area.
 */
public class SmoothSkinProcessor {

    /**
     * Keeps smoothing results while the filter menu is open.
     */
    public static void openCache() {
        FilterCache.getInstance().setCaching(true);
    }

    /**
     * Drops the kept smoothing results.
     */
    public static void closeCache() {
        FilterCache.getInstance().setCaching(false);
    }

    /**
     * Smooths and lightens the pixels whose mask entry is non-zero (dark circles). modifyColor is
     * not used by this version.
     */
    public static void produceArea(int[] pixels, int[] mask, int width, int height, int[] modifyColor) {
        int[] smoothed = pixels.clone();
        CMTProcessor.fastAverageBlur(smoothed, width, height, 2);
        for (int i = 0; i < pixels.length; i++) {
            if (mask[i] == 0) {
                continue;
            }
            int c = smoothed[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            r = (r + 255 - (255 - r) * (255 - r) / 255) / 2;
            g = (g + 255 - (255 - g) * (255 - g) / 255) / 2;
            b = (b + 255 - (255 - b) * (255 - b) / 255) / 2;
            pixels[i] = (pixels[i] & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }
}
