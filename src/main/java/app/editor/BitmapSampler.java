/*
 * Picks a BitmapFactory decode sample size from the bounds in options: computeRawSampleSize
 * derives a raw factor from a pixel budget and a minimum side, and computeSampleSize rounds it to
 * a power of two up to 8 or to a multiple of 8 above that.
 */
package app.editor;

import android.graphics.BitmapFactory;

public class BitmapSampler {
    public static int computeRawSampleSize(final BitmapFactory.Options options, final int minSideLength, final int maxNumOfPixels) {
        final double outWidth = options.outWidth;
        final double outHeight = options.outHeight;
        int lowerBound;
        if (maxNumOfPixels < 0) {
            lowerBound = 1;
        }
        else {
            // Smallest factor that keeps the pixel count within the budget, e.g. 4000x3000 with
            // 1,000,000 pixels gives ceil(sqrt(12)) = 4.
            lowerBound = (int)Math.ceil(Math.sqrt(outWidth * outHeight / maxNumOfPixels));
        }
        int upperBound;
        if (minSideLength < 0) {
            upperBound = 128;
        }
        else {
            upperBound = (int)Math.min(Math.floor(outWidth / minSideLength), Math.floor(outHeight / minSideLength));
        }
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        }
        if (minSideLength == -1) {
            return lowerBound;
        }
        return upperBound;
    }

    public static int computeSampleSize(final BitmapFactory.Options options, final int minSideLength, final int maxNumOfPixels) {
        final int rawSampleSize = computeRawSampleSize(options, minSideLength, maxNumOfPixels);
        int sampleSize;
        if (rawSampleSize <= 8) {
            // Round up to the next power of two.
            int i;
            for (i = 1; i < rawSampleSize; i <<= 1) {}
            sampleSize = i;
        }
        else {
            // E.g. raw 10 becomes (10+7)/8*8 = 16, while raw 5 became 8 through the loop above.
            sampleSize = (rawSampleSize + 7) / 8 * 8;
        }
        int result = sampleSize;
        // Halves the size when the longer side would drop below minSideLength.
        if (Math.max(options.outWidth, options.outHeight) / sampleSize < minSideLength) {
            result = sampleSize >> 1;
        }
        return result;
    }
}
