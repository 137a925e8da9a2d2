/*
 * Pixel helpers for a dye effect. applyHairDye runs makeup.hairDye over a bitmap's pixels with a
 * fixed colour at full strength. highlightChanges then zeroes unchanged pixels, recolours changed
 * ones through curveColor and box-blurs the result. curveColor maps each source channel through
 * the piecewise-linear CURVE_POINTS, blends it with the tint channel by blendOverlay and returns
 * it at alpha 102. applyBlurredOverlay separately blends two pixel arrays under a mask feathered
 * by a GPU softness filter.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.garrilix.lib.makeup;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class ColorCurves2 {

    // index of the pixel rowOffset rows below index in a row-major image of the given width
    public static int toIndex(final int index, int width, int rowOffset) {
        // Example: width 100, index 250 and offset 15 give row 2+15 = 17 and column 50, so 1750.
        return (index / width + rowOffset) * width + index % width;
    }

    /**
     * Read as the points (0,63), (128,128) and (255,255): dark values are lifted and values from
     * 128 up are unchanged.
     */
    public static int[] CURVE_POINTS = new int[]{0, 0x3f, 0x80, 0x80, 0xff,
            0xff};

    // piecewise linear curve given as (x, y) pairs
    public static int applyCurve(int[] curvePoints, int value) {
        int[] segment = new int[4];
        int i = 0;
        // Segments are taken as overlapping windows of four values, point i with point i+1; a
        // value outside every segment is returned unchanged.
        while (i < curvePoints.length / 2 - 1) {
            int j = i * 2;
            for (int k = 0; k < segment.length; ++k) {
                segment[k] = curvePoints[j];
                ++j;
            }
            float x1 = segment[0];
            float y1 = segment[1];
            float x2 = segment[2];
            float y2 = segment[3];
            float slope = (y2 - y1) / (x2 - x1);
            if ((value >= segment[0]) && (value <= segment[2])) {
                // Example on the first segment, where the slope is 65/128: value 64 gives 32.5 +
                // 128 - 65 = 95.5, truncated to 95, and value 0 gives 63.
                return (int) (value * slope + y2 - slope * x2);
            }
            ++i;
        }
        return value;
    }

    public static Bitmap applyHairDye(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] input = new int[width * height];
        int[] output = new int[width * height];
        Bitmap res = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        src.getPixels(input, 0, width, 0, 0, width, height);

        int colorBgr = 0xFFD6CFCA;

        // The byte casts keep the low 8 bits, so channel values above 127 become negative Java
        // bytes.
        byte bb = (byte) Color.blue(colorBgr);
        byte gg = (byte) Color.green(colorBgr);
        byte rr = (byte) Color.red(colorBgr);

        float alpha = 1f;

        makeup.hairDye(input, output, width, height, bb, gg, rr, alpha);

        // Tinting with white makes blendOverlay return sqrt of the curved channel, which brightens
        // every changed pixel.
        highlightChanges(input, output, 0xFFFFFFFF, width, height);

        res.setPixels(output, 0, width, 0, 0, width, height);

        return res;
    }

    // keeps only the pixels the dye changed, tinted and blurred
    public static void highlightChanges(int[] original, int[] painted, int color, int width, int height) {

        for (int i = 0; i < original.length; i++) {
            if (original[i] == painted[i]) {
                // Unchanged pixels become fully transparent black, so only dyed areas survive into
                // the blur.
                painted[i] = 0;
            } else {
                painted[i] = curveColor(original[i], color);
            }
        }
        int iterations = 8;
        BoxBlur.blurIterations(painted, iterations, width, height);

    }

    /**
     * Only mat2 is written; mat1 supplies the colours blended back in where the mask is partial. A
     * pixel enters the mask only if it and the pixel 15 rows below both differ, so the last 15
     * rows are never marked. Needs AppContext to return a context for GPUImage.
     */
    public static void applyBlurredOverlay(int mat1[], int mat2[], int w, int h) {
        int[] edge = new int[w * h];
        // mark pixels that changed both here and 15 rows below
        for (int i = 0; i < w * h; i++) {
            int j = toIndex(i, w, 15);
            if (mat1[i] != mat2[i] && j < w * h && mat1[j] != mat2[j]) {
                edge[i] = 0xFF0000FF;
            } else {
                edge[i] = 0;
            }
        }

        Bitmap res = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        res.setPixels(edge, 0, w, 0, 0, w, h);

        GPUImage gpuImage = new GPUImage(AppContext.getContext());
        gpuImage.setFilter(new GpuFilterSoftness(31f));

        res = gpuImage.getBitmapWithFilterApplied(res);

        res.getPixels(edge, 0, w, 0, 0, w, h);

        // After filtering, only the blue channel is kept, as a 0..255 weight.
        for (int i = 0; i < w * h; i++)
            edge[i] &= 0x000000ff;

        for (int i = 0; i < w * h; i++) {
            if (edge[i] != 0) {
                // Example: weight 51 gives r = 0.2, so the result is 20% mat2 and 80% mat1;
                // Color.rgb also makes the pixel opaque.
                float r = edge[i] / 255f;
                float nr = 1 - r;

                int or = Color.red(mat1[i]);
                int og = Color.green(mat1[i]);
                int ob = Color.blue(mat1[i]);

                mat2[i] = Color.rgb((int) (Color.red(mat2[i]) * r + or * nr),
                        (int) (Color.green(mat2[i]) * r + og * nr),
                        (int) (Color.blue(mat2[i]) * r + ob * nr));
            }
        }
    }

    /**
     * For base up to 0.5 the result is blend²(1−2·base) + 2·blend·base, otherwise
     * sqrt(blend)(2·base−1) + 2·blend(1−base); base 0.5 returns blend unchanged.
     */
    public static double blendOverlay(float base, float blend) {
        return ((double) base) <= 0.5d ? ((double) (blend * blend)) * (1.0d - (2.0d * ((double) base))) + ((((double) blend) * 2.0d) * ((double) base)) : (Math.sqrt((double) blend) * ((2.0d * ((double) base)) - 1.0d)) + ((2.0d * ((double) blend)) * (1.0d - ((double) base)));
    }


    public static int curveColor(final int source, final int tint) {
        return curveColorWithAlpha(source, tint, 102);
    }

    public static int curveColorWithAlpha(final int source, final int tint, final int alpha) {
        final float red = Color.red(tint) / 255f;
        final float green = Color.green(tint) / 255f;
        final float blue = Color.blue(tint) / 255f;
        final float red2 = ColorCurves2.applyCurve(CURVE_POINTS, Color.red(source)) / 255f;
        final float green2 = ColorCurves2.applyCurve(CURVE_POINTS, Color.green(source)) / 255f;
        final float blue2 = ColorCurves2.applyCurve(CURVE_POINTS, Color.blue(source)) / 255f;
        final double redValue = blendOverlay(red, red2) * 255.0;
        final double greenValue = blendOverlay(green, green2) * 255.0;
        final double blueValue = blendOverlay(blue, blue2) * 255.0;
        // Example with a white tint and a source channel of 0: the curve gives 63, 63/255 ≈ 0.247,
        // the square root ≈ 0.497, so the channel is about 126.
        return Color.argb(alpha, ((int) redValue) & 0xFF, ((int) greenValue) & 0xFF, ((int) blueValue) & 0xFF);
    }


}
