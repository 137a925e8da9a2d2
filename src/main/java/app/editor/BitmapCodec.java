/*
 * Declares bitmap operations: decoding from a path or byte array with maximum width and height,
 * creating a color-filled blank, scaling, and saving at a quality.
 */
package app.editor;

import android.graphics.Bitmap;

public interface BitmapCodec {
    Bitmap decodeFile(String path, int maxWidth, int maxHeight, Bitmap.Config config);
    Bitmap createBlank(int width, int height, int color, Bitmap.Config config);
    Bitmap decodeBytes(byte[] data, int maxWidth, int maxHeight, Bitmap.Config config);
    Bitmap scale(Bitmap bitmap, int targetWidth, int targetHeight, Bitmap.Config config);
    boolean save(Bitmap bitmap, String path, int quality);
}
