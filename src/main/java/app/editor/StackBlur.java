/*
 * Blurs a bitmap by running blurPasses pairs of box passes and then one pair of three-tap passes.
 * Every pass reads rows and writes them transposed, so a second call with width and height swapped
 * blurs the other axis and restores the original layout. blur sets the shared alphaValue before
 * the passes read it. It returns a new ARGB_8888 bitmap and leaves the input unchanged.
 */
package app.editor;

import android.graphics.Bitmap;

public class StackBlur {

    public static int blurPasses = 2;
    public static int alphaValue = 255;


    public static void boxBlurPass(int[] input, int[] output, int imgWidth,
                                   int imgHeight, float radius) {
        int widthMinus1 = imgWidth - 1;
        int r = (int) radius;
        int tableSize = 2 * r + 1;
        // Lookup table from a channel sum to its average over the window. With radius 2 the window
        // holds 5 pixels, and a sum of 500 maps to 100. Any fractional part of the radius is
        // dropped here.
        int[] divide = new int[256 * tableSize];

        for (int i = 0; i < 256 * tableSize; i++)
            divide[i] = i / tableSize;

        int inIndex;
        int outIndex;

        // calculate the blur box
        for (int y = 0; y < imgHeight; y++) {
            int aval = 0;
            int rval = 0;
            int gval = 0;
            int bval = 0;

            for (int x = -r; x <= r; x++) {
                // Clamping repeats the edge pixel for window positions outside the row.
                inIndex = y * imgWidth + clamp(x, 0, imgWidth - 1);
                int color = input[inIndex];

                aval += (color >> 24) & 0xff;
                rval += (color >> 16) & 0xff;
                gval += (color >> 8) & 0xff;
                bval += (color) & 0xff;
            }

            // The output is written transposed: each input row becomes an output column
            outIndex = y;

            // Loop through each pixel in each row and average the colors
            for (int x = 0; x < imgWidth; x++) {
                output[outIndex] = (divide[aval] << 24)
                        | (divide[rval] << 16) | (divide[gval] << 8)
                        | (divide[bval]);

                int inLeft = clamp(x + r + 1, 0, widthMinus1);
                int outLeft = clamp(x - r, 0, widthMinus1);

                inIndex = y * imgWidth;
                int inColor = input[inLeft + inIndex];
                int outColor = input[outLeft + inIndex];

                // subtract out the pixel to left and add in the pixel to the
                // right
                aval += ((inColor >> 24) & 0xff) - ((outColor >> 24) & 0xff);
                // Subtracting the masked values before shifting gives the exact signed difference,
                // because the difference is a multiple of 65536 and the shift is arithmetic.
                rval += ((inColor & 0xff0000) - (outColor & 0xff0000)) >> 16;
                gval += ((inColor & 0xff00) - (outColor & 0xff00)) >> 8;
                bval += (inColor & 0xff) - (outColor & 0xff);

                // Stepping by imgHeight moves to the next row of the transposed output.
                outIndex += imgHeight;
            }
        }
    }


    public static void gaussianBlurPass(int[] input, int[] output, int width,
                                        int height, float radius) {

        float intRadius = (int) radius;
        // Only the fractional part of the radius is used. For 2.5, frac is 0.5, and a middle of
        // 100 between neighbours of 200 gives (100 + 400 * 0.5) * 0.5 = 150. blur passes an int
        // radius, so there frac is 1 and the neighbours add nothing.
        float floatRadius = radius - intRadius;
        // Calculate the weights of the texel fragments
        float frac = 1.0f / (floatRadius * 2.0f + 1.0f);

        int inIndex;
        int outIndex = 0;

        // The first and last pixels of each row are copied unchanged, and only interior pixels use
        // their two neighbours.
        for (int y = 0; y < height; y++) {
            // leftmost edge of the image
            output[y] = input[outIndex];
            // xPos is the transposed output position
            int xPos = y + height;
            for (int x = 1; x < width - 1; x++, xPos += height) {
                inIndex = x + y * width;
                int aLeft = input[inIndex - 1];
                int colorMiddle = input[inIndex];
                int aRight = input[inIndex + 1];

                int p = (int) ((((colorMiddle >> 24) & 0xff) + (int) ((((aLeft >> 24) & 0xff) + ((aRight >> 24) & 0xff)) * floatRadius)) * frac);
                int r = (int) ((((colorMiddle >> 16) & 0xff) + (int) ((((aLeft >> 16) & 0xff) + ((aRight >> 16) & 0xff)) * floatRadius)) * frac);
                int g = (int) ((((colorMiddle >> 8) & 0xff) + (int) ((((aLeft >> 8) & 0xff) + ((aRight >> 8) & 0xff)) * floatRadius)) * frac);
                int b = (int) ((((colorMiddle) & 0xff) + (int) ((((aLeft) & 0xff) + ((aRight) & 0xff)) * floatRadius)) * frac);

                // An alpha value in range replaces the computed alpha
                if (alphaValue < 0 || alphaValue > 255) {
                    output[xPos] = (p << 24) | (r << 16) | (g << 8) | (b);
                } else {
                    output[xPos] = (alphaValue << 24) | (r << 16) | (g << 8)
                            | (b);
                }
            }
            // rightmost edge of the image
            output[xPos] = input[outIndex + width - 1];
            outIndex += width;
        }
    }


    public static Bitmap blur(Bitmap bitmap, int alpah, int radius) {

        // alpah sets the alpha written by the three-tap passes. A value outside 0 to 255, such as
        // -1, keeps the computed alpha.
        alphaValue = alpah;
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        int imageArea = imageWidth * imageHeight;
        int[] pixelBuffer = new int[imageArea];
        int[] computeBuffer = new int[imageArea];
        Bitmap blurredBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
                Bitmap.Config.ARGB_8888);

        bitmap.getPixels(pixelBuffer, 0, imageWidth, 0, 0, imageWidth,
                imageHeight);


        // With the default blurPasses of 2, this runs four box passes, alternating between the two
        // axes.
        for (int i = 0; i < blurPasses; i++) {
            // The first pass writes a transposed height-by-width image. So the second pass takes
            // the sizes swapped and leaves pixelBuffer back in normal row order.
            boxBlurPass(pixelBuffer, computeBuffer, imageWidth, imageHeight, radius);
            boxBlurPass(computeBuffer, pixelBuffer, imageHeight, imageWidth, radius);
        }
        gaussianBlurPass(pixelBuffer, computeBuffer, imageWidth, imageHeight, radius);
        gaussianBlurPass(computeBuffer, pixelBuffer, imageHeight, imageWidth, radius);


        blurredBitmap.setPixels(pixelBuffer, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        return (blurredBitmap);
    }


    public static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }


}
