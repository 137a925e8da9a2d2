/*
 * Blurs ARGB pixel arrays with a separable box filter. blurRows runs a sliding-window sum along
 * each row and writes the result transposed, so two calls with swapped dimensions cover rows and
 * then columns and leave the image upright. weightedBlur applies the fractional part of the radius
 * the same way. blurIterations chains these passes between the caller's array and a scratch buffer
 * and returns the caller's array.
 */
package app.editor;

public class BoxBlur {
    /**
     * Pins value into [min, max]; blurRows uses it to repeat the edge pixel for window positions
     * outside the row.
     */
    public static int clamp(int value, int min, int max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    /*
     * Box-blurs each row and writes the result transposed, so a second call
     * with swapped dimensions blurs the columns.
     */
    public static void blurRows(int[] pixels, int[] output, int width, int height, float distance) {
        int lastX = width - 1;
        int radius = (int)distance;
        int windowSize = radius * 2 + 1;
        // The lookup table replaces division: a channel sum is at most windowSize*255, so
        // windowSize*256 entries suffice. With radius 2, windowSize is 5, and a sum of 1000 maps
        // to 200.
        int tableSize = windowSize * 256;
        int[] divArray = new int[tableSize];
        for (int i = 0; i < tableSize; ++i) {
            divArray[i] = i / windowSize;
        }
        int rowStart = 0;
        for (int y = 0; y < height; ++y) {
            int alpha = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            // Primes the window for x = 0; positions left of the row reuse pixel 0, so radius 2
            // adds pixel 0 three times.
            for (int i = -radius; i <= radius; ++i) {
                int pixel = pixels[BoxBlur.clamp(i, 0, lastX) + rowStart];
                alpha += pixel >> 24 & 0xFF;
                red += pixel >> 16 & 0xFF;
                green += pixel >> 8 & 0xFF;
                blue += pixel & 0xFF;
            }
            int outIndex = y;
            // Each step writes the current average, then slides the window by adding the pixel
            // entering on the right and removing the one leaving on the left, both clamped to the
            // row.
            for (int x = 0; x < width; ++x) {
                output[outIndex] = divArray[alpha] << 24 | divArray[red] << 16 | divArray[green] << 8 | divArray[blue];
                int right = x + radius + 1;
                if (right > lastX) {
                    right = lastX;
                }
                int left = x - radius;
                if (left < 0) {
                    left = 0;
                }
                int rightPixel = pixels[right + rowStart];
                int leftPixel = pixels[left + rowStart];
                alpha += (rightPixel >> 24 & 0xFF) - (leftPixel >> 24 & 0xFF);
                // Red and green are subtracted while still in place and then shifted down; the
                // difference is a multiple of the field step, so the arithmetic shift gives the
                // exact signed channel difference.
                red += (rightPixel & 0xFF0000) - (0xFF0000 & leftPixel) >> 16;
                green += (rightPixel & 0xFF00) - (0xFF00 & leftPixel) >> 8;
                blue += (rightPixel & 0xFF) - (leftPixel & 0xFF);
                // Stepping by height writes column y of the transposed output, whose rows are
                // height pixels long.
                outIndex += height;
            }
            rowStart += width;
        }
    }

    /**
     * Runs radius pairs of row and column passes. Because radius is an int, weightedBlur gets a
     * zero fraction, so its two passes only transpose the data back into pixels. A radius of 0
     * skips the box passes entirely.
     */
    public static int[] blurIterations(int[] pixels, int radius, int width, int height) {
        int[] buffer = new int[width * height];
        for (int i = 0; i < radius; ++i) {
            BoxBlur.blurRows(pixels, buffer, width, height, radius);
            BoxBlur.blurRows(buffer, pixels, height, width, radius);
        }
        BoxBlur.weightedBlur(pixels, buffer, width, height, radius);
        BoxBlur.weightedBlur(buffer, pixels, height, width, radius);
        return pixels;
    }

    /*
     * Blurs by the fractional part of the distance, weighting the two
     * neighbours of each pixel; output is written transposed.
     */
    public static void weightedBlur(int[] pixels, int[] output, int width, int height, float distance) {
        // Weights are 1 for the centre and fraction for each neighbour; scale normalises them. A
        // fraction of 0.5 gives a scale of 0.5, so the output is (c + 0.5(l + r)) / 2.
        float fraction = distance - (int)distance;
        float scale = 1.0f / (2.0f * fraction + 1.0f);
        int rowStart = 0;
        for (int y = 0; y < height; ++y) {
            // The first and last pixels of each row are copied unchanged, since each lacks a
            // neighbour on one side.
            output[y] = pixels[rowStart];
            int outIndex = y + height;
            int lastX = width - 1;
            for (int x = 1; x < lastX; ++x) {
                int index = rowStart + x;
                int left = pixels[index - 1];
                int center = pixels[index];
                int right = pixels[index + 1];
                output[outIndex] = (int) (((center >> 16 & 0xFF) + (int) (((left >> 16 & 0xFF) + (right >> 16 & 0xFF)) * fraction)) * scale) << 16
                        | (int) (((center >> 24 & 0xFF) + (int) (((left >> 24 & 0xFF) + (right >> 24 & 0xFF)) * fraction)) * scale) << 24
                        | (int) (((center >> 8 & 0xFF) + (int) (((left >> 8 & 0xFF) + (right >> 8 & 0xFF)) * fraction)) * scale) << 8
                        | (int) (((center & 0xFF) + (int) (((left & 0xFF) + (right & 0xFF)) * fraction)) * scale);
                outIndex += height;
            }
            output[outIndex] = pixels[rowStart + lastX];
            rowStart += width;
        }
    }
}
