/*
 * Loads bitmaps from a Uri and rescales them. loadBitmap first asks Glide for a bitmap bounded by
 * the given size and waits up to one second; on any caught failure it falls back to a two-pass
 * BitmapFactory decode, reading the bounds first and then decoding with a sample size. getFilePath
 * turns a file or content Uri into a filesystem path. scaleBitmapToFit picks the larger of the
 * width and height ratios and either copies the source or hands it to scaleBitmapByFactor, which
 * redraws it into a new bitmap of the divided size.
 */
package app.editor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import cn.garrilix.lib.exception.OtherException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * 从磁盘获得图片的bitmap
 */
public class BitmapLoader {

    /**
     * 获取bitmap，先通过图片加载器获取，失败时按最大尺寸采样解码
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int maxWidth, int maxHeight)
            throws FileNotFoundException, OutOfMemoryError {
        Bitmap bitmap = null;

        if (uri == null) { return null; }

        getFilePath(context, uri);

        try {
            RequestBuilder<Bitmap> request = Glide.with(context.getApplicationContext())
                    .asBitmap();
            request.load(uri);
            // Blocks the calling thread for up to one second; a timeout, execution failure or
            // interruption is only printed, and control drops through to the manual decode below
            // instead of returning.
            return request.submit(maxWidth, maxHeight).get(1L, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // On the main thread the loader refuses to wait for a picture it does not hold yet.
            e.printStackTrace();
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;

        // Opening the stream throws FileNotFoundException to the caller when the Uri cannot be
        // read; a second stream is opened later because this one is consumed by the bounds pass.
        InputStream is = context.getContentResolver().openInputStream(uri);
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeStream(is, null, opts);

        int scale = 1;
        // After the swap below, imgWidth holds the longer side and imgHeight the shorter, whatever
        // the picture's orientation, so the longer side is always compared with maxWidth.
        int imgWidth = opts.outHeight;
        int imgHeight = opts.outWidth;

        if (imgWidth < imgHeight) {
            int tmp = imgWidth;
            imgWidth = imgHeight;
            imgHeight = tmp;
        }

        // Raises scale until both sides fit within the limits times (scale + 1). Example: a
        // 4000x3000 picture with 1000x1000 limits passes scale 1 (3000 > 2000) and scale 2 (4000 >
        // 3000) and stops at 3.
        while ((imgHeight > maxHeight * (scale + 1)) || (imgWidth > maxWidth * (scale + 1))) {
            scale++;
        }

        // Closes the bounds stream; an IOException here is swallowed silently.
        try {
            is.close();
        } catch (IOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        is = context.getContentResolver().openInputStream(uri);

        // The second pass decodes real pixels at the chosen sample size into ARGB_8888.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;
        opts.inDither = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        try {
            bitmap = BitmapFactory.decodeStream(is, null, opts);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null when the fallback decode cannot produce a bitmap.
        return bitmap;
    }

    /**
     * Returns the Uri path for a missing or file scheme, and the DATA column of the first row for
     * a content scheme; any other scheme, a null cursor, an empty result or a missing column
     * yields null.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) { return null; }

        String filePath = null;
        String scheme = uri.getScheme();

        if (scheme == null) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.Images.ImageColumns.DATA }, null, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex > -1) {
                        filePath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
        }

        return filePath;
    }

    /**
     * Scales {@code source} to fit into a box of {@code width} * {@code height}. <br>
     * If {@code source} already fits, a mutable copy is returned and {@code source} is recycled;
     * otherwise a scaled bitmap is returned and {@code source} is left untouched.
     * @throws OtherException
     */
    static public Bitmap scaleBitmapToFit(Bitmap source, int width, int height) throws OtherException {
        final int imgWidth = source.getWidth();
        final int imgHeight = source.getHeight();

        // Takes the larger of the two ratios so that both sides fit. Example: 2000x1000 into
        // 500x500 gives ratios 4 and 2, so scale 4 and a 500x250 result.
        float scale = (float) imgWidth / width;
        final float ratio = (float) imgHeight / height;
        if (!(scale > ratio)) {
            scale = ratio;
        }
        // Only a picture strictly smaller than the box is copied, and the source is recycled, so
        // callers must not touch it afterwards; at exactly 1.0 it is redrawn at the same size and
        // the source is kept.
        if (scale < 1.0f) {
            Bitmap.Config originCfg = source.getConfig();
            // A source without a known config is copied as ARGB_8888; the copy is mutable.
            Bitmap result = source.copy((originCfg == null) ? Bitmap.Config.ARGB_8888 : originCfg,
                    true);
            source.recycle();

            return result;
        }

        return scaleBitmap(source, scale);
    }

    /**
     * Scales {@code source} by a {@code factor} (if factor < 1, image is scaled up if factor >1, it
     * is scaled down), without recycling {@code source}
     */
    static public Bitmap scaleBitmap(Bitmap source, float factor) {
        return scaleBitmapByFactor(source, factor, false);
    }

    /**
     * Scales {@code source} by a {@code factor} (if factor < 1, image is scaled up if factor >1, it
     * is scaled down)<br>
     * {@code source} is recycled only when {@code recyle} is true.
     */
    static public Bitmap scaleBitmapByFactor(Bitmap source, float factor, boolean recyle) {
        int imgWidth = source.getWidth();
        int imgHeight = source.getHeight();

        // Sizes are truncated, so 1000x750 divided by 3 gives 333x250.
        final int resultWidth = (int) (imgWidth / factor);
        final int resultHeight = (int) (imgHeight / factor);

        Bitmap.Config cfg = source.getConfig();
        final Bitmap result = (cfg == null) ?
                Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888) :
                Bitmap.createBitmap(resultWidth, resultHeight, cfg);
        if (result != null) {
            final Canvas cv = new Canvas(result);
            final Paint paint = new AntiAliasPaint2();
            // Draws the full source rectangle into the full result rectangle, so the canvas does
            // the scaling with the given paint.
            cv.drawBitmap(source, new Rect(0, 0, imgWidth, imgHeight), new Rect(0, 0, resultWidth,
                    resultHeight), paint);
        }
        // Recycling happens only after the draw, so the pixels are already copied into the result.
        if (recyle) {
            source.recycle();
        }
        return result;
    }


}
