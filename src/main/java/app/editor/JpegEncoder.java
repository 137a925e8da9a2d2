package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * BitmapCodec that decodes with a power-of-two sample size no larger than the bounds need and
 * saves as JPEG.
 */
public class JpegEncoder implements BitmapCodec {

    @Override
    public Bitmap decodeFile(String path, int maxWidth, int maxHeight, Bitmap.Config config) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        setDecodeOptions(opt, maxWidth, maxHeight, config);
        return BitmapFactory.decodeFile(path, opt);
    }

    @Override
    public Bitmap createBlank(int width, int height, int color, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Override
    public Bitmap decodeBytes(byte[] data, int maxWidth, int maxHeight, Bitmap.Config config) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opt);
        setDecodeOptions(opt, maxWidth, maxHeight, config);
        return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
    }

    @Override
    public Bitmap scale(Bitmap bitmap, int targetWidth, int targetHeight, Bitmap.Config config) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        if (config == null || scaled.getConfig() == config) {
            return scaled;
        }
        Bitmap converted = scaled.copy(config, true);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return converted;
    }

    @Override
    public boolean save(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            cn.garrilix.lib.IoUtils.closeSilently(out);
        }
    }

    /**
     * Turns bounds read into opt into a real decode: the largest power-of-two sample size that
     * keeps the image at least maxWidth x maxHeight (1 for non-positive bounds), in config.
     */
    public final void setDecodeOptions(BitmapFactory.Options opt, int maxWidth, int maxHeight,
            Bitmap.Config config) {
        int sample = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            while (opt.outWidth / (sample * 2) >= maxWidth
                    && opt.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
        }
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = sample;
        if (config != null) {
            opt.inPreferredConfig = config;
        }
    }
}
