/*
 * Static helpers that create, load, transform and sample Android bitmaps for the editor. Framing
 * draws a source scaled and centred into a new canvas and strokes a rounded rectangle inside its
 * edge, while strip stitching redraws horizontal bands of one bitmap at their own scales into a
 * new bitmap. The loaders read from assets, files or content URIs, and decodeSampled tries Glide
 * before falling back to a two-pass BitmapFactory decode. The path rasterizers and blendPixels
 * turn bitmaps into plain int or byte arrays. applyOrientation and the pattern tiler produce new
 * bitmaps through a Matrix or a repeating shader, and several helpers catch OutOfMemoryError and
 * return null or a partial result.
 */
package app.editor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import android.graphics.BitmapShader;
import android.graphics.Shader;

public class BitmapUtils2 {
    //添加内部边框
    public static Bitmap addFrame(Bitmap bitmap, float frameWidth, int frameColor, int radius) {
        if (bitmap == null) {
            return null;
        }
        // The canvas is one pixel larger than the source on each axis, so makeRoundedFrame scales
        // the image by slightly over 1. For example, 100x50 gives a 101x51 canvas, a scale of
        // min(1.01, 1.02) = 1.01, and a vertical offset of (51 - 50.5) / 2 = 0.25.
        return makeRoundedFrame(bitmap, bitmap.getWidth() + 1, bitmap.getHeight() + 1,
                frameWidth, frameColor, radius);
    }

    //添加外部带圆角边框
    public static Bitmap addDefaultFrame(Bitmap bitmap, int srcWidth, int srcHeight, float width, int radius) {
        // Same as makeRoundedFrame with a fixed frame colour; a null bitmap still yields null
        // through makeRoundedFrame's own check.
        return makeRoundedFrame(bitmap, srcWidth, srcHeight, width, Color.rgb(225, 129, 73), radius);
    }

    /**
     * Fits bitmap into a new newWidth x newHeight ARGB_8888 canvas, keeping its aspect ratio and
     * centring it, then strokes a rounded rectangle along the canvas edge over the image. The
     * source bitmap is neither modified nor recycled.
     */
    public static Bitmap makeRoundedFrame(Bitmap bitmap, int newWidth, int newHeight, float frameWidth, int frameColor, int radius) {
        if (bitmap == null) {
            return null;
        }

        Bitmap backgroundWithFrame = null;
        try {
            backgroundWithFrame = Bitmap.createBitmap(newWidth,
                    newHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(backgroundWithFrame);

            Paint paint = new AntiAliasPaint();

            Matrix matrix = new Matrix();
            // The smaller axis ratio wins so the whole image fits. For example, 200x100 into
            // 100x100 gives min(0.5, 1.0) = 0.5, a 100x50 image placed at offsetY 25.
            double scale = 1.0 * newWidth / bitmap.getWidth();
            double scaleHeight = 1.0 * newHeight / bitmap.getHeight();
            if (scaleHeight < scale) {
                scale = scaleHeight;
            }

            double offsetX = (newWidth - bitmap.getWidth() * scale) / 2;
            double offsetY = (newHeight - bitmap.getHeight() * scale) / 2;
            // Scaling comes before translation because postTranslate acts on the already scaled
            // result, so the offsets are in canvas pixels.
            matrix.postScale((float) scale, (float) scale);
            matrix.postTranslate((float) offsetX, (float) offsetY);
            canvas.drawBitmap(bitmap, matrix, paint);

            // The same anti-alias paint is reused for the frame, switched to stroke style only
            // after the bitmap has been drawn.
            paint.setStrokeWidth(frameWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(frameColor);

            // A stroke is centred on its path, so insetting the rectangle by half the width keeps
            // the whole stroke inside the canvas. With frameWidth 4 the rect starts at 2 and the
            // stroke covers 0 to 4 at each edge.
            RectF rect = new RectF(frameWidth / 2, frameWidth / 2, newWidth - frameWidth / 2, newHeight - frameWidth / 2);
            canvas.drawRoundRect(rect, radius, radius, paint);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return backgroundWithFrame;
    }

    /**
     * Cuts bitmap into horizontal strips from the top, heights[i] rows each, and draws strip i
     * scaled by scaleXs[i] and scaleYs[i] below the previous one, left-aligned. Strips with zero
     * height are skipped in both passes.
     */
    public static Bitmap stitchStrips(Bitmap bitmap, int[] heights, float[] scaleXs, float[] scaleYs) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() * bitmap.getHeight() == 0)
            return null;

        if (heights == null || heights.length == 0 || scaleXs == null || scaleXs.length == 0 || scaleYs == null || scaleYs.length == 0) {
            // With any array missing or empty, the input bitmap itself is returned, not a copy.
            return bitmap;
        }

        int stripCount = scaleYs.length;

        if (stripCount != heights.length || stripCount != scaleXs.length)
            throw new RuntimeException("The lengths of int[] heights, float[] scaleXs, float[] scaleYs must be equal.");

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        int destHeight = 0;
        int destWidth = 0;
        int validScale = 0;
        // The first pass sizes the result: width is the widest scaled strip, height the sum of
        // rounded scaled strip heights. For example, a 100x30 bitmap with heights {10, 20},
        // scaleXs {1, 2} and scaleYs {2, 0.5} gives width max(100, 200) = 200 and height 20 + 10 =
        // 30.
        for (int i = 0; i < stripCount; i++) {
            if (heights[i] != 0) {
                destHeight += heights[i];
                destWidth = Math.max(destWidth, Math.round(srcWidth * scaleXs[i]));
                validScale += Math.round(heights[i] * scaleYs[i]);
            }
        }

        // Here destHeight is still the raw sum of heights, which must cover the source rows
        // exactly.
        if (srcHeight != destHeight)
            throw new RuntimeException("The sum of heights isn't equal to the height of Bitmap.");

        if (destWidth == 0 || validScale == 0)
            return null;
        // From here on destHeight holds the scaled total, the real output height.
        destHeight = validScale;

        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
            if (newBitmap == null) {
                return null;
            }
            Canvas canvas = new Canvas(newBitmap);
            // The filter adds anti-aliasing and bitmap filtering to every draw on this canvas,
            // which matters because drawBitmap below passes a null paint.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            Rect srcRect = new Rect();
            Rect destRect = new Rect();
            int srcTop = 0;
            int destTop = 0;

            for (int i = 0; i < stripCount; i++) {
                if (heights[i] != 0) {
                    srcRect.set(0, srcTop, srcWidth, srcTop + heights[i]);
                    srcTop += heights[i];

                    // destWidth and destHeight are reused per strip, and narrower strips leave the
                    // area to their right transparent. In the example, rows 0-10 map to a 100x20
                    // box at top 0, and rows 10-30 to a 200x10 box at top 20.
                    destWidth = Math.round(srcWidth * scaleXs[i]);
                    destHeight = Math.round(heights[i] * scaleYs[i]);
                    destRect.set(0, destTop, destWidth, destTop + destHeight);
                    destTop += destHeight;

                    canvas.drawBitmap(bitmap, srcRect, destRect, null);
                }
            }
        } catch (OutOfMemoryError oom) {
            // OutOfMemoryError returns null if allocation failed, otherwise a partly drawn bitmap.
            oom.printStackTrace();
        }
        return newBitmap;
    }

    //copy
    public static Bitmap copyBitmap(Bitmap bitmap, boolean isMutable) {
        // A recycled bitmap cannot be copied, so it yields null just like a null input.
        if (bitmap == null || bitmap.isRecycled())
            return null;

        Bitmap result = null;
        Bitmap.Config config = bitmap.getConfig();
        // getConfig returns null for pixel formats without a public Config; ARGB_8888 is used
        // then.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        try {
            // An OutOfMemoryError during the copy is swallowed and null is returned.
            result = bitmap.copy(config, isMutable);
        } catch (OutOfMemoryError oom) {
        }
        return result;
    }

    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        AssetManager asset;
        // A null context falls back to the application context from AppContext, so assets stay
        // reachable without a caller context.
        if (context == null) {
            asset = AppContext.getContext().getAssets();
        } else {
            asset = context.getAssets();
        }

        // The stream is closed by try-with-resources on every path; decodeStream's null for
        // undecodable data is passed through.
        try (BufferedInputStream buf = new BufferedInputStream(asset.open(fileName))) {
            Bitmap bitmap = BitmapFactory.decodeStream(buf);
            buf.close();
            return bitmap;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
        return null;
    }

    /**
     * The bitmap at path, from the assets or (for an absolute path) the file system, scaled to
     * width x height; null when it can't be read.
     */
    public static Bitmap loadScaledBitmap(Context context, String path, int width, int height) {
        // createScaledBitmap stretches to exactly width x height, with filtering, without keeping
        // the aspect ratio.
        Bitmap bitmap = path.startsWith("/") ? loadFileBitmap(path) : loadAssetBitmap(context, path);
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap loadCachedBitmap(String fileName) {
        return EncryptedBitmapLoader2.loadBitmap(fileName);
    }

    public static Bitmap loadFileBitmap(String fileName) {
        // Decodes at full resolution; decodeFile yields null for a missing or undecodable file.
        return BitmapFactory.decodeFile(fileName);
    }

    /**
     * Decodes a whole image, copies its ARGB pixels into a new array and reports the size through
     * dim, which needs room for two entries: width at dim[0], height at dim[1].
     */
    public static int[] readPixels(Context context, String fileName, boolean isAsset, int[] dim) {
        Bitmap bitmap = null;
        if (isAsset) {
            // Unlike loadAssetBitmap itself, a null context here gives null rather than the
            // application context.
            if (context == null)
                return null;
            bitmap = loadAssetBitmap(context, fileName);
        } else {
            bitmap = loadFileBitmap(fileName);
        }
        if (bitmap == null) {
            return null;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride equals the width, so pixel (x, y) lands at index y * width + x.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight());
        dim[0] = bitmap.getWidth();
        dim[1] = bitmap.getHeight();
        // The decoded bitmap is recycled before returning, so only the array and dim outlive this
        // call.
        bitmap.recycle();

        return pixels;
    }

    /**
     * Maps a URI to a file-system path: the path part for schemeless or file URIs, the _data
     * column of the first row for content URIs. Any other scheme, an empty cursor or a missing
     * column gives null.
     */
    public static String resolveFilePath(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            // A null cursor from the provider is tolerated, and the cursor is closed once read.
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("_data");
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Loads the image at uri through Glide at width x height first, blocking the calling thread
     * until it finishes. If Glide fails or gives nothing, the method reads the content stream
     * twice with BitmapFactory: once for bounds, once with a sample size.
     */
    public static Bitmap decodeSampled(Context context, Uri uri, int width, int height) throws FileNotFoundException, OutOfMemoryError {
        if (uri == null) return null;

        // 先尝试用Glide加载
        String filePath = resolveFilePath(context, uri);
        // A failed Glide load surfaces as ExecutionException and falls through to the stream
        // decode below.
        try {
            RequestBuilder<Bitmap> request = Glide.with(context.getApplicationContext()).asBitmap();
            request.load(filePath);
            Bitmap bitmap = request.submit(width, height).get();
            if (bitmap != null) {
                return bitmap;
            }
        } catch (InterruptedException | ExecutionException ignored) { }

        InputStream in = null;
        BitmapFactory.Options options = null;
        Bitmap bitmap = null;
        options = new BitmapFactory.Options();
        options.inPurgeable = true;
        in = context.getContentResolver().openInputStream(uri);
        // Decode image size only
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeStream(in, null, options);
        int mheight = options.outHeight;
        int mwidth = options.outWidth;
        // The sides are ordered so mheight is the shorter and mwidth the longer side, whatever the
        // image orientation, and they are compared with height and width in those roles.
        if (mheight > mwidth) {
            int temp = mheight;
            mheight = mwidth;
            mwidth = temp;
        }

        int scale = 1;

        // Stop at the first sample size whose next step fits the requested size
        while (true) {
            // Increments scale while either side exceeds the request at the next scale. For
            // example, a 4000x3000 image with width = height = 1000: 3000 > 2000 gives 2; 4000 >
            // 3000 gives 3; then 4000 > 4000 and 3000 > 4000 both fail, so scale stays 3.
            if (mheight > height * (scale + 1) || mwidth > width * (scale + 1)) {
                scale++;
            } else {
                break;
            }
        }

        try {
            // The bounds pass consumed the stream, so it is closed and reopened before the real
            // decode.
            in.close();
        } catch (IOException e2) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        in = context.getContentResolver().openInputStream(uri);

        options.inJustDecodeBounds = false;
        // BitmapFactory may round the sample size down to a power of two, so a scale of 3 can
        // decode at half size.
        options.inSampleSize = scale;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                // The stream is closed even when decoding throws.
                in.close();
            } catch (IOException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Draws path with paint onto a transparent width x height ARGB_4444 bitmap and returns a
     * row-major mask: 1 for touched pixels, 0 for untouched ones, with pixel (x, y) at index y *
     * width + x.
     */
    public static int[] rasterizePathMask(int width, int height, Path path, Paint paint) {
        int[] data = null;
        Bitmap bitmap = null;
        try {
            int size = width * height;
            data = new int[size];
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPath(path, paint);
            bitmap.getPixels(data, 0, width, 0, 0, width, height);
            // Any non-zero pixel counts as inside, including partly transparent anti-aliased
            // edges.
            for (int i = 0; i < size; ++i) {
                if (data[i] != 0) {
                    data[i] = 1;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        } catch(OutOfMemoryError oom){
            oom.printStackTrace();
        } finally{
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        return data;
    }

    /**
     * Same rasterization as rasterizePathMask, but the 0/1 mask is packed into bytes; a temporary
     * int array is needed only to read the pixels.
     */
    public static byte[] rasterizePathBytes(int width, int height, Path path, Paint paint) {
        byte[] dataBytes = null;
        Bitmap bitmap = null;
        try {
            int size = width * height;
            int[] dataInts = null;
            dataBytes = new byte[size];
            dataInts = new int[size];
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPath(path, paint);
            bitmap.getPixels(dataInts, 0, width, 0, 0, width, height);
            for (int i = 0; i < size; ++i) {
                if (dataInts[i] != 0) {
                    dataBytes[i] = 1;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        } catch(OutOfMemoryError oom){
            oom.printStackTrace();
        } finally{
            if (bitmap != null){
                bitmap.recycle();
            }
        }

        return dataBytes;
    }

    /**
     * Mixes the RGB channels of inpaintBmp into srcBmp by blend while keeping the source alpha,
     * and returns a new ARGB array. inpaintBmp must be at least as large as srcBmp; blend 0 keeps
     * the source, 1 takes the inpaint colour.
     */
    public static int[] blendPixels(Bitmap srcBmp, Bitmap inpaintBmp, double blend) {
        int w = srcBmp.getWidth(), h = srcBmp.getHeight();

        int[] srcPixels = new int[w * h];
        srcBmp.getPixels(srcPixels, 0, w, 0, 0, w, h);
        int[] inpaintPixels = new int[w * h];
        inpaintBmp.getPixels(inpaintPixels, 0, w, 0, 0, w, h);

        for (int i = 0; i < srcPixels.length; ++i) {
            int a1 = srcPixels[i] >> 0x18 & 0xFF;
            int r1 = srcPixels[i] >> 0x10 & 0xFF;
            int g1 = srcPixels[i] >> 0x08 & 0xFF;
            int b1 = srcPixels[i] & 0xFF;
            int r2 = inpaintPixels[i] >> 0x10 & 0xFF;
            int g2 = inpaintPixels[i] >> 0x08 & 0xFF;
            int b2 = inpaintPixels[i] & 0xFF;
            // For example, r1 = 100, r2 = 200 and blend 0.25 give 100 + 100 * 0.25 = 125; the cast
            // truncates toward zero.
            int r = (int) (r1 + (r2 - r1) * blend);
            int g = (int) (g1 + (g2 - g1) * blend);
            int b = (int) (b1 + (b2 - b1) * blend);
            // Values above 255 arise only when blend lies outside 0 to 1, and they are clamped
            // before repacking.
            if (r > 0xFF) {
                r = 0xFF;
            }
            if (g > 0xFF) {
                g = 0xFF;
            }
            if (b > 0xFF) {
                b = 0xFF;
            }
            // Source alpha is kept as is, and each channel is shifted back into its ARGB byte.
            srcPixels[i] = a1 << 0x18 | r << 0x10 | g << 0x08 | b;
        }
        return srcPixels;
    }

    /**
     * Returns a new bitmap turned 90 degrees either way or 180 degrees, or mirrored horizontally
     * or vertically, according to orientation; any other value keeps the identity matrix. With
     * isRecycleOriginal set, the input is recycled once a distinct result exists.
     */
    public static Bitmap applyOrientation(ModeConstants orientation,
                                          Bitmap bitmap,
                                          boolean isRecycleOriginal) {
        Matrix matrix = new Matrix();
        if (orientation == ModeConstants.ROTATE_RIGHT) {
            matrix.setRotate(90);
        } else if (orientation == ModeConstants.ROTATE_LEFT) {
            matrix.setRotate(-90);
        } else if (orientation == ModeConstants.FLIP_HORIZONTAL) {
            // A -1 x scale mirrors left to right; createBitmap shifts the transformed bounds back
            // to the origin, so no translation is needed.
            matrix.setValues(new float[]{-1, 0, 0,
                    0, 1, 0,
                    0, 0, 1});
        } else if (orientation == ModeConstants.FLIP_VERTICAL) {
            matrix.setValues(new float[]{1, 0, 0,
                    0, -1, 0,
                    0, 0, 1});
        } else if (orientation == ModeConstants.ROTATE_180) {
            // Scaling both axes by -1 is the same as a 180-degree rotation.
            matrix.setScale(-1, -1);
        }
        Bitmap result = null;
        try {
            // For 90-degree turns the result has width and height swapped; filtering is on.
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            // createBitmap can hand back the same instance for an identity matrix on an immutable
            // source, so recycling is skipped then to keep the result usable.
            if (isRecycleOriginal && result != bitmap) {
                bitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // A null bitmap ends here and yields null.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A width x height bitmap tiled with pattern. The tile is scaled by the shorter side over
     * refSize, so the pattern looks the same on every size as on a refSize-pixel collage. Null
     * for an empty size or no pattern.
     */
    public static Bitmap generateBitmapByRepeatedPattern(int width, int height, Bitmap pattern, int refSize) {
        if (width <= 0 || height <= 0 || pattern == null) {
            return null;
        }
        // For example, a 500x800 target with refSize 1000 gives scale 0.5, so a 64x64 pattern
        // becomes a 32x32 tile; Math.max keeps each tile side at least 1 pixel.
        float scale = Math.min(width, height) / (float) refSize;
        int tileWidth = Math.max(1, Math.round(pattern.getWidth() * scale));
        int tileHeight = Math.max(1, Math.round(pattern.getHeight() * scale));
        Bitmap tile = Bitmap.createScaledBitmap(pattern, tileWidth, tileHeight, true);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // REPEAT on both axes tiles the scaled copy from the top-left corner; pattern itself is
        // not changed.
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(result).drawRect(0, 0, width, height, paint);
        return result;
    }
}
