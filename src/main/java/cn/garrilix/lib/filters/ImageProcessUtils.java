package cn.garrilix.lib.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.editor.ErrorHandler;
import app.editor.ScreenControl;

/**
 * Whole-bitmap helpers of the editor and the camera: blending, saturation, rotation, flips and
 * square crops.
 */
public class ImageProcessUtils {

    /**
     * A new bitmap mixing top over base: ratio 0 gives top, 1 gives base. On running out of
     * memory the screen is told and base is returned.
     */
    public static Bitmap mergeBitmap(Bitmap base, Bitmap top, float ratio, ScreenControl screenControl) {
        try {
            int width = base.getWidth(), height = base.getHeight();
            int[] basePixels = new int[width * height];
            int[] topPixels = new int[width * height];
            base.getPixels(basePixels, 0, width, 0, 0, width, height);
            top.getPixels(topPixels, 0, width, 0, 0, width, height);
            int baseWeight = Math.round(Math.max(0f, Math.min(1f, ratio)) * 255);
            for (int i = 0; i < basePixels.length; i++) {
                int basePixel = basePixels[i], topPixel = topPixels[i];
                int alpha = mix(topPixel >>> 24, basePixel >>> 24, baseWeight);
                int r = mix((topPixel >> 16) & 0xff, (basePixel >> 16) & 0xff, baseWeight);
                int g = mix((topPixel >> 8) & 0xff, (basePixel >> 8) & 0xff, baseWeight);
                int bl = mix(topPixel & 0xff, basePixel & 0xff, baseWeight);
                basePixels[i] = (alpha << 24) | (r << 16) | (g << 8) | bl;
            }
            Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            out.setPixels(basePixels, 0, width, 0, 0, width, height);
            return out;
        } catch (OutOfMemoryError e) {
            ErrorHandler.handleOutOfMemory(screenControl);
            return base;
        }
    }

    /**
     * Saturation of a mutable bitmap in place, value 0..100 with 50 leaving it as it is.
     */
    public static void saturation(Bitmap bitmap, int value) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float factor = value / 50f;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            float gray = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = (c & 0xff000000) | (clamp(gray + (r - gray) * factor) << 16)
                    | (clamp(gray + (g - gray) * factor) << 8) | clamp(gray + (b - gray) * factor);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * A mirrored copy: left-right when horizontal, else up-down.
     */
    public static Bitmap flip(Bitmap bitmap, boolean horizontal) {
        Matrix matrix = new Matrix();
        matrix.setScale(horizontal ? -1 : 1, horizontal ? 1 : -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A copy turned clockwise by degrees.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The centred square of the bitmap.
     */
    public static Bitmap ImageCrop(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    /**
     * A width x height bitmap filled with color at alpha (0..255), with src centred on it.
     */
    public static Bitmap addBackgroundColorBitmap(Bitmap src, int width, int height, int color, int alpha) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAlpha(alpha);
        canvas.drawRect(0, 0, width, height, paint);
        canvas.drawBitmap(src, (width - src.getWidth()) / 2f, (height - src.getHeight()) / 2f, null);
        return out;
    }

    /**
     * A copy of the bitmap drawn at alpha (0..255); 0 gives a clear bitmap of the same size.
     */
    public static Bitmap setImageDrawable(Bitmap bitmap, int alpha) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    private static int mix(int from, int to, int alpha) {
        return from + (to - from) * alpha / 255;
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : (v > 255 ? 255 : Math.round(v));
    }
}
