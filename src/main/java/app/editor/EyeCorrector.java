package app.editor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

/**
 * Finds the eye the user tapped for eye enlargement: the pupil is the darkest spot near the tap.
 */
public class EyeCorrector {

    /**
     * The eye found: its centre and the radius to enlarge.
     */
    public static class EyeParams {
        public int centerX;
        public int centerY;
        public int radius;
    }

    /**
     * The centre of the darkest pixels around (x, y), within a twentieth of the shorter image side;
     * null when (x, y) is outside the image.
     */
    public Point findEyeCenter(Bitmap bitmap, int x, int y) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return null;
        }
        int range = Math.max(1, Math.min(width, height) / 20);
        int left = Math.max(0, x - range);
        int top = Math.max(0, y - range);
        int right = Math.min(width - 1, x + range);
        int bottom = Math.min(height - 1, y + range);
        int w = right - left + 1;
        int h = bottom - top + 1;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, left, top, w, h);

        int darkest = 255;
        for (int pixel : pixels) {
            darkest = Math.min(darkest, luminance(pixel));
        }
        // The pupil: pixels at most 25 levels brighter than the darkest one.
        long sumX = 0;
        long sumY = 0;
        int count = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (luminance(pixels[i]) <= darkest + 25) {
                sumX += left + i % w;
                sumY += top + i / w;
                count++;
            }
        }
        return new Point((int) (sumX / count), (int) (sumY / count));
    }

    /**
     * Describes the eye at (centerX, centerY) in params; false when the centre is outside the image
     * or the radius is empty.
     */
    public static boolean detectEye(Bitmap bitmap, int centerX, int centerY, int radius, EyeParams params) {
        if (radius <= 0 || centerX < 0 || centerY < 0 || centerX >= bitmap.getWidth()
                || centerY >= bitmap.getHeight()) {
            return false;
        }
        params.centerX = centerX;
        params.centerY = centerY;
        params.radius = radius;
        return true;
    }

    private static int luminance(int pixel) {
        return (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
    }
}
