/*
 * Loads, downsamples, scales, rotates, stacks, caches and saves bitmaps, and registers saved files
 * with the Android media store. A load first decodes only the image bounds to pick a sample size,
 * then decodes again at that size. It then fits the result to the requested box with
 * BitmapLoader.scaleBitmapToFit and rotates it by the EXIF or media-store angle. A save compresses
 * to a file, then optionally records it in MediaStore or broadcasts a scan, then writes EXIF data.
 * The icon cache uses the md5 of a url as the file name in the long cache directory, shared by
 * saveIconFile and searchInCache. The only instance state is the background load thread.
 */
package cn.garrilix.lib;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;
import cn.garrilix.lib.utils.ExifInfo;
import cn.garrilix.lib.utils.ExifUtils;
import cn.garrilix.lib.utils.ImageFileUtilsCompat;
import cn.garrilix.motu.photowonder.MainApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import app.editor.AccessoryUtils;
import app.editor.ImageLoadThread;
import app.editor.Logger;
import app.editor.MediaImageUtils;
import app.editor.EncryptedBitmapLoader;
import cn.garrilix.lib.filters.ImageProcessUtils;
import app.editor.BitmapLoader;
import app.editor.HashUtils;

public class ImageFile
{
    public static final String TAG = "ImageFile";
    /**
     * Zero means success; the status codes below are negative ints in hex, -1 through -8.
     */
    public static final int SUCCESSED = 0x0;
    public static final int OTHER_ERROR = 0xffffffff;
    public static final int FILE_NOT_EXSIT = 0xfffffffe;
    public static final int URI_NOT_EXSIT = 0xfffffffd;
    public static final int FILE_PATH_NOT_EXIST = 0xfffffffc;
    /**
     * 0x50 is 80, the same value the private saveImage uses when it is given a quality of zero or
     * less.
     */
    public static final int JPEG_QUALITY = 0x50;
    public static final int OUT_OF_MEMORY = 0xfffffffb;
    public static final int STILL_RUNNING = 0xfffffffa;
    /**
     * The TYPE_ values match the case labels 0, 1 and 2 in the type switches of copyImage and
     * saveImage.
     */
    public static final int TYPE_JPG = 0x0;
    public static final int TYPE_PNG = 0x1;
    public static final int TYPE_GIF = 0x2;
    public static final int SDCARD_FULL = 0xfffffff9;
    public static final int IO_ERROR = 0xfffffff8;
    private static final float MAX_SCALE_SELECTED = 3.0f;
    /**
     * These serve as the three bound arguments for the placeholders in WHERE_CLAUSE when
     * createCursor queries a non-file uri.
     */
    private static final String[] ACCEPTABLE_IMAGE_TYPES = { "image/jpeg", "image/png", "image/gif"
    };
    private static final String WHERE_CLAUSE = "(mime_type in (?, ?, ?))";
    /**
     * Column order matters: INDEX_ORIENTATION is 3 because "orientation" is the fourth entry here.
     */
    private static final String[] IMAGE_PROJECTION = { "_id", "datetaken", "date_added", "orientation", "_data"
    };
    private static final int INDEX_ORIENTATION = 0x3;
    /**
     * Set by openImageBackground and public so callers can reach the running loader thread.
     */
    public ImageLoadThread mOpenMainImageThread = null;

    /**
     * Reads back an icon written by saveIconFile: both hash the url with md5 and use the hash as
     * the file name in the long cache directory.
     */
    public static Bitmap searchInCache(String url)
    {
        Bitmap bmp;
        String keyString;
        File cacheFile;
        keyString = HashUtils.md5(url);
        // The cache directory string is joined directly to the hash, so it is expected to end with
        // a separator.
        cacheFile = new File((new StringBuilder(String.valueOf(Directories.getLongCacheDir()))).append(keyString).toString());
        if (!cacheFile.exists())
            return null;
        bmp = null;
        try
        {
            // An OutOfMemoryError while decoding is swallowed, leaving bmp null so the caller gets
            // null as for a missing file.
            bmp = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        if (bmp != null)
            return bmp;
        else
            return null;
    }

    /**
     * Returns a new bitmap, or null for a null or recycled source or when there is not enough
     * memory for the copy.
     */
    public static Bitmap getBitmapCopy(Bitmap bitmap, boolean isMutableNeeded)
    {
        if (bitmap == null || bitmap.isRecycled())
            return null;
        android.graphics.Bitmap.Config config = bitmap.getConfig();
        // getConfig can return null for some bitmap formats, and copy needs a concrete config, so
        // ARGB_8888 is used then.
        if (config == null)
            config = android.graphics.Bitmap.Config.ARGB_8888;
        try
        {
            return bitmap.copy(config, isMutableNeeded);
        }
        catch (OutOfMemoryError e)
        {
            return null;
        }
    }

    /**
     * Stores the icon as a lossless PNG named by the md5 of the url, the key searchInCache looks
     * up; every failure is only printed, so the caller cannot tell whether the icon was cached.
     */
    public static void saveIconFile(Context context, String url, Bitmap bmp)
    {
        String keyString = HashUtils.md5(url);
        try
        {
            ImageFileUtilsCompat.cacheImage(context, bmp, Directories.getLongCacheDir(), keyString, android.graphics.Bitmap.CompressFormat.PNG, 100);
        }
        catch (OtherException e)
        {
            e.printStackTrace();
        }
        catch (SDCardFullException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Decodes an asset by its path inside the APK assets; an IOException returns null, and an
     * OutOfMemoryError also ends with null because result is never set.
     */
    public static Bitmap getBitmapByUrl(Context context, String url)
    {
        Bitmap result = null;
        InputStream in = null;
        try
        {
            in = new BufferedInputStream(context.getAssets().open(url));
            result = BitmapFactory.decodeStream(in);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (OutOfMemoryError e1)
        {
            e1.printStackTrace();
        }
        finally
        {
            if (in != null)
                try
                {
                    in.close();
                }
                catch (IOException e) { }
        }
        return result;
    }

    /**
     * With fromAssets false the url is passed to EncryptedBitmapLoader instead of the asset
     * manager.
     */
    public static Bitmap getBitmapByUrl(Context context, String url, boolean fromAssets)
    {
        if (fromAssets)
        {
            Bitmap result = null;
            InputStream in = null;
            try
            {
                in = new BufferedInputStream(context.getAssets().open(url));
                result = BitmapFactory.decodeStream(in);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
            catch (OutOfMemoryError e1)
            {
                e1.printStackTrace();
            }
            finally
            {
                if (in != null)
                    try
                    {
                        in.close();
                    }
                    catch (IOException e) { }
            }
            return result;
        } else
        {
            return EncryptedBitmapLoader.loadEncrypted(url);
        }
    }

    /**
     * Empty or null paths return null at once; I/O errors and out-of-memory are swallowed and also
     * yield null.
     */
    public static Bitmap getBitmapFromPath(String path)
    {
        BufferedInputStream in;
        Bitmap bitmap;
        if (TextUtils.isEmpty(path))
            return null;
        in = null;
        bitmap = null;
        try
        {
            in = new BufferedInputStream(new FileInputStream(new File(path)));
            bitmap = BitmapFactory.decodeStream(in);
        }
        catch (IOException e) { }
        catch (OutOfMemoryError e) { }
        finally
        {
            if (in != null)
                try
                {
                    in.close();
                }
                catch (IOException e) { }
        }
        return bitmap;
    }

    /**
     * Paths that AccessoryUtils marks as accessories live in the APK assets, so they are read
     * through the application context; all others are plain file paths.
     */
    public static Bitmap getBitmapCompat(String path)
    {
        if (AccessoryUtils.isAccessory(path))
            return getBitmapFromAssets(MainApplication.getAppInstance(), path);
        else
            return getBitmapFromPath(path);
    }

    public static Bitmap getBitmapFromAssets(Context context, String name)
    {
        BufferedInputStream in;
        Bitmap bitmap;
        in = null;
        bitmap = null;
        try
        {
            in = new BufferedInputStream(context.getAssets().open(name));
            bitmap = BitmapFactory.decodeStream(in);
        }
        catch (IOException e) { }
        finally
        {
            if (in != null)
                try
                {
                    in.close();
                }
                catch (IOException e) { }
        }
        return bitmap;
    }

    /**
     * Stacks the bitmaps top to bottom on one transparent canvas as wide as the widest input and
     * as tall as all inputs together, for example 100x50 over 80x30 gives 100x80 with the second
     * drawn at y=50, left-aligned.
     */
    public static Bitmap combineImages(Bitmap... bitmaps)
    {
        int width;
        int height;
        Bitmap bitmap;
        if (bitmaps == null || bitmaps.length == 0)
            return null;
        // A single input is returned as the same object, not a copy, so recycling the result also
        // recycles the argument.
        if (bitmaps.length == 1)
            return bitmaps[0];
        width = 0;
        height = 0;
        bitmap = null;
        for (Bitmap target : bitmaps)
        {
            // Null entries are skipped both when sizing and when drawing, so they leave no gap.
            if (target == null)
                continue;
            width = Math.max(width, target.getWidth());
            height += target.getHeight();
        }

        // All entries null means width and height stay 0, and createBitmap would throw on a zero
        // size.
        if (width == 0 || height == 0)
            return null;
        try
        {
            bitmap = Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            float y = 0.0F;
            // stack the images vertically
            for (Bitmap target1 : bitmaps)
            {
                if (target1 != null)
                {
                    canvas.drawBitmap(target1, 0.0F, y, null);
                    y += target1.getHeight();
                }
            }
        }
        catch (OutOfMemoryError e)
        {
            // On out-of-memory the method returns null, because bitmap is only assigned if
            // createBitmap succeeds.
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Copies the file at dupfileName byte for byte to path + fileName + an extension chosen by
     * type, and returns a file Uri for the copy. A full SD card throws before anything else, and a
     * missing source returns null.
     */
    public static Uri copyImage(Context con, String dupfileName, String path, String fileName, int type, int quality)
        throws OtherException, SDCardFullException, IOException
    {
        if (ImageFileUtilsCompat.isSdcardFull())
            throw new SDCardFullException();
        if (dupfileName == null || dupfileName.length() == 0)
            return null;
        File f = new File(dupfileName);
        if (!f.exists())
            return null;
        StringBuilder fullFileName = new StringBuilder();
        fullFileName.append(path);
        fullFileName.append(fileName);
        switch (type)
        {
        // An unknown type adds no extension, so the copy takes fileName as given.
        default:
            break;

        case 0:
            fullFileName.append(".jpg");
            break;

        case 1:
            fullFileName.append(".png");
            break;

        case 2:
            fullFileName.append(".gif");
            break;
        }
        (new File(path)).mkdirs();
        String pathname = fullFileName.toString();
        File workingFile = new File(pathname);
        FileOutputStream fos = null;
        FileInputStream fis = null;
        FileChannel iChannel = null;
        FileChannel oChannel = null;
        try
        {
            // createNewFile leaves an existing file in place and the output stream then truncates
            // it, so an older file with that name is overwritten.
            workingFile.createNewFile();
            fos = new FileOutputStream(workingFile);
            fis = new FileInputStream(f);
            iChannel = fis.getChannel();
            oChannel = fos.getChannel();
            // transferFrom copies the whole source in one call, starting at position 0 of the
            // target.
            oChannel.transferFrom(iChannel, 0L, iChannel.size());
	    // Copies under the temp directory are kept out of the gallery; every other copy is handed
	    // to the media scanner.
	    if(!pathname.startsWith(Directories.getTempPath()))
            	ImageFileUtilsCompat.fileScan(con, pathname);
        }
        catch (IOException io)
        {
            io.printStackTrace();
            // IOExceptions reach the caller unchanged; any other exception is wrapped as
            // OtherException.
            throw io;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new OtherException("cannot copy image");
        }
        finally
        {
            if (fis != null)
                fis.close();
            if (fos != null)
                fos.close();
            if (iChannel != null)
                iChannel.close();
            if (oChannel != null)
                oChannel.close();
        }
        return Uri.fromFile(new File(pathname));
    }

    /**
     * Decodes an encoded image held in memory, downsampled toward the larger and smaller of the
     * two limits, then scales it to fit and rotates it by the EXIF orientation. Any exception or
     * out-of-memory yields null, as do null EXIF data or an empty buffer.
     */
    public static Bitmap loadImage(Context mContext, byte libBuffer[], int maxHeight, int maxWidth, ExifInfo exifInfo)
    {
        int screenMax;
        int screenMin;
        Bitmap bitmap;
        if (exifInfo == null || libBuffer == null || libBuffer.length == 0)
            return null;
        bitmap = null;
        screenMax = maxHeight > maxWidth ? maxHeight : maxWidth;
        screenMin = maxHeight < maxWidth ? maxHeight : maxWidth;
        try
        {
            Bitmap bmp = getBitmapSample(libBuffer, screenMax, screenMin);
            int exifOrientation = ExifUtils.getImageOrientation(exifInfo);
            bitmap = loadImage(bmp, maxHeight, maxWidth, exifOrientation);
        }
        catch (Exception e) { }
        catch (OutOfMemoryError e1) { }
        return bitmap;
    }

    /**
     * The buffer is wrapped in a fresh stream for each pass, because the bounds pass consumes and
     * closes the first one.
     */
    public static Bitmap getBitmapSample(byte libBuffer[], int screenMax, int screenMin)
        throws OutOfMemoryError
    {
        InputStream fis = new ByteArrayInputStream(libBuffer);
        int sampleSize = getBitmapSampleValue(fis, screenMax, screenMin);
        fis = new ByteArrayInputStream(libBuffer);
        return getBitmapSample(fis, sampleSize);
    }

    /**
     * Full decode at the given sample size into ARGB_8888; the stream is always closed in the
     * finally block, including when decoding returns null.
     */
    private static Bitmap getBitmapSample(InputStream input, int sampleSize)
        throws OutOfMemoryError
    {
        android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
        opts.inPurgeable = true;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        opts.inDither = true;
        opts.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, opts);
        try
        {
            if (bitmap != null)
            {
                return bitmap;
            } else
            {
                return null;
            }
        }
        finally
        {
            try
            {
                input.close();
            }
            catch (IOException e)
            {
                Logger.logError("ImageFile", "file close error");
            }
        }
    }

    /**
     * Decodes the bounds from one stream, chooses the sample size, then reopens the uri for the
     * real decode, since the first stream has already been read. For 4000x3000 with screenMax 1280
     * and screenMin 720, the loop stops at 4: 3000 > 720*4 but not > 720*5, and 4000 is not >
     * 1280*5.
     */
    public static Bitmap getBitmapSample(Context mContext, Uri uri, int screenMax, int screenMin)
        throws FileNotFoundException, OutOfMemoryError
    {
        Logger.debug("ImageFile", (new StringBuilder("getBitmapSample: uri: ")).append(uri.toString()).toString());
        android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
        opts.inPurgeable = true;
        InputStream in = mContext.getContentResolver().openInputStream(uri);
        int sampleSize = 1;
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, opts);
        int imageWidth = opts.outWidth;
        int imageHeight = opts.outHeight;
        // imageHeight holds the shorter side, imageWidth the longer one
        if (imageHeight > imageWidth)
        {
            int tmp = imageHeight;
            imageHeight = imageWidth;
            imageWidth = tmp;
        }
        // The loop raises sampleSize until both sides fit within (sampleSize + 1) times their
        // bound. BitmapFactory rounds a value that is not a power of two down to one, so 3 decodes
        // like 2.
        while (imageHeight > screenMin * (sampleSize + 1) || imageWidth > screenMax * (sampleSize + 1))
        {
            sampleSize++;
        }
        try
        {
            in.close();
        }
        catch (IOException e)
        {
            Logger.logError("ImageFile", "file close error");
        }
        in = mContext.getContentResolver().openInputStream(uri);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        opts.inDither = true;
        opts.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
        try
        {
            in.close();
        }
        catch (IOException e)
        {
            Logger.logError("ImageFile", "file close error");
        }
        return bitmap;
    }

    public static Bitmap openImage(Context mContext, Uri uri, int reqWidth, int reqHeight)
        throws OtherException, OutOfMemoryError, FileNotFoundException
    {
        return openImage(mContext, uri, reqWidth, reqHeight, false);
    }

    /**
     * Decodes a sampled bitmap, fits it into the box with the longer request side along the longer
     * image side, then rotates by MediaImageUtils.getRotation. A failed decode or scale is
     * reported as OtherException.
     */
    public static Bitmap openImage(Context mContext, Uri uri, int reqWidth, int reqHeight, boolean garentee)
        throws OtherException, OutOfMemoryError, FileNotFoundException
    {
        Bitmap tmpBm = getBitmapSample(mContext, uri, reqWidth, reqHeight);
        if (tmpBm == null)
            throw new OtherException();
        Bitmap bm = null;
        try
        {
            bm = tmpBm.getWidth() > tmpBm.getHeight() ? BitmapLoader.scaleBitmapToFit(tmpBm, reqWidth, reqHeight) : BitmapLoader.scaleBitmapToFit(tmpBm, reqHeight, reqWidth);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new OtherException();
        }
        int angle = MediaImageUtils.getRotation(mContext, uri);
        if (angle != 0)
        {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle);
            // Rotation goes through createBitmap with filtering on, so the result is a new bitmap
            // with width and height swapped for 90 and 270 degrees.
            return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } else
        {
            return bm;
        }
    }

    /**
     * Splits a full path at the last '/', for example "/sdcard/a/b.jpg" into "/sdcard/a/" and
     * "b.jpg". A name with no slash, or whose only slash is the first character, returns null. PNG
     * is always written with quality 100, and types other than 0 and 1 throw OtherException.
     */
    public static Uri saveImage(Context con, Bitmap bitmap, String fullName, int type, int quality, ExifInfo exifInfo, boolean fileScan)
        throws OtherException, SDCardFullException
    {
        int index = fullName.lastIndexOf('/');
        if (index <= 0)
            return null;
        String path = fullName.substring(0, index + 1);
        String fileName = fullName.substring(index + 1, fullName.length());
        switch (type)
        {
        case 0:
            return saveImage(con, bitmap, path, fileName, ".jpg", type, quality, exifInfo, fileScan);

        case 1:
            return saveImage(con, bitmap, path, fileName, ".png", type, 100, exifInfo, fileScan);

        default:
            throw new OtherException("");
        }
    }

    /**
     * The media scan is requested only when path lies outside the temp directory, so temporary
     * saves stay out of the gallery.
     */
    public static Uri saveImage(Context con, Bitmap bitmap, String path, String fileName, int type, int quality)
        throws OtherException, SDCardFullException, IOException
    {
        switch (type)
        {
        case 0:
            return saveImage(con, bitmap, path, fileName, ".jpg", type, quality, null, !path.startsWith(Directories.getTempPath()));

        case 1:
            return saveImage(con, bitmap, path, fileName, ".png", type, quality, null, !path.startsWith(Directories.getTempPath()));

        default:
            throw new OtherException("");
        }
    }

    /**
     * Core writer for the public saveImage overloads. A quality of zero or less becomes 80. The
     * format comes only from type, 0 for JPEG and anything else for PNG, whatever extension the
     * name carries.
     */
    private static Uri saveImage(Context con, Bitmap bitmap, String path, String fileName, String fileExt, int type, int quality, ExifInfo exifInfo, boolean fileScan)
        throws OtherException, SDCardFullException
    {
        if (ImageFileUtilsCompat.isSdcardFull())
            throw new SDCardFullException();
        if (quality <= 0)
            quality = 80;
        String fullPath;
        // "photo.jpg" splits into two parts ending in "jpg" and is kept as is; "photo" has one
        // part, and "photo.jpeg" ends in "jpeg", so each gets fileExt appended, giving
        // "photo.jpeg.jpg" in the second case.
        String splits[] = fileName.split("\\.");
        // keep a name that already carries a jpg, png or tmp extension
        if (splits.length >= 2 && (splits[splits.length - 1].equals("jpg") || splits[splits.length - 1].equals("png") || splits[splits.length - 1].equals("tmp")))
        {
            fullPath = (new StringBuilder(String.valueOf(path))).append(fileName).toString();
            // A .tmp name is never registered with the media store, even if the caller asked for a
            // scan.
            if (splits[splits.length - 1].equals("tmp"))
                fileScan = false;
        } else
        {
            fullPath = (new StringBuilder(String.valueOf(path))).append(fileName).append(fileExt).toString();
        }
        (new File(path)).mkdirs();
        File f = new File(fullPath);
        try
        {
            f.createNewFile();
            FileOutputStream out = new FileOutputStream(f);
            android.graphics.Bitmap.CompressFormat compFormat = type != 0 ? android.graphics.Bitmap.CompressFormat.PNG : android.graphics.Bitmap.CompressFormat.JPEG;
            bitmap.compress(compFormat, quality, out);
            out.close();
            if (fileScan)
                fileScan(con, fullPath, type);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new OtherException("cannot save image");
        }
        try {
            // EXIF data is written after compression, because compress creates the file without
            // it. A failure here is only printed, and the Uri is still returned.
            if (exifInfo != null)
                ExifUtils.saveExifToFile(fullPath, exifInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Uri.fromFile(new File(fullPath));
    }

    /**
     * Registers the file with orientation 0.
     */
    public static void fileScan(Context con, String filePath, int type)
    {
        fileScan(con, filePath, type, 0);
    }

    /**
     * Inserts a MediaStore row describing the file, whose bucket id is the hashCode of the
     * lower-cased parent path. If the insert throws or returns no uri, a scanner broadcast for the
     * file is sent instead. Missing or empty files are ignored.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void fileScan(Context con, String filePath, int type, int orientation)
    {
        File f = new File(filePath);
        if (f.exists() && f.length() != 0L)
        {
            Uri uri = null;
            try
            {
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                // A file name without a dot makes substring throw; the catch below then leaves uri
                // null, so the broadcast path is taken.
                String name = fileName.substring(0, fileName.lastIndexOf("."));
                File parentFile = (new File(filePath)).getParentFile();
                if (parentFile == null)
                    parentFile = new File("/");
                String dir = parentFile.toString().toLowerCase();
                String dirName = parentFile.getName();
                ContentValues cv = new ContentValues(8);
                cv.put("title", name);
                cv.put("_display_name", fileName);
                // The description is the application's own label, read from its label resource.
                cv.put("description", con.getString(con.getApplicationInfo().labelRes));
                cv.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                cv.put("date_added", Long.valueOf(System.currentTimeMillis()));
                cv.put("date_modified", Long.valueOf(System.currentTimeMillis()));
                cv.put("mime_type", type == 0 ? "image/jpeg" : "image/png");
                cv.put("orientation", Integer.valueOf(orientation));
                cv.put("bucket_id", Integer.valueOf(dir.hashCode()));
                cv.put("bucket_display_name", dirName);
                cv.put("_data", filePath);
                uri = con.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // fall back to the media scanner when the insert did not work
            if (uri == null || uri.equals(""))
            {
                StringBuilder builder = new StringBuilder();
                builder.append("file://");
                builder.append(filePath);
                String url = builder.toString();
                url = url.replaceAll("%", "%25");
                url = url.replaceAll("#", "%23");
                url = url.replaceAll(" ", "%20");
                uri = Uri.parse(url);
                Intent i = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                con.sendBroadcast(i);
            }
        }
    }

    /**
     * Bounds-only decode that returns the sample size. Here imageWidth and imageHeight end up as
     * the shorter and longer sides. For 4000x3000 with screenMax 1920 and screenMin 1080 it
     * returns 2: 4000 > 1920*2, but neither 4000 > 1920*3 nor 3000 > 1080*3.
     */
    private static int getBitmapSampleValue(InputStream fis, int screenMax, int screenMin)
        throws OutOfMemoryError
    {
        BitmapFactory.Options opts;
        int sampleSize;
        opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(fis, null, opts);
        sampleSize = 1;
        int imageWidth = opts.outHeight;
        int imageHeight = opts.outWidth;
        int tmp = 0;
        // imageWidth holds the shorter side, imageHeight the longer one
        if (imageWidth > imageHeight){
        	tmp = imageHeight;
        	imageHeight = imageWidth;
        	imageWidth = tmp;
        }
        while (imageHeight > screenMax * (sampleSize + 1) || imageWidth > screenMin * (sampleSize + 1)) {
            sampleSize++;
        }
        try
        {
            // The stream is closed here, so callers must open a new one for the full decode.
            fis.close();
        }
        catch (IOException e)
        {
            Logger.logError("ImageFile", "file close error");
        }
        return sampleSize;
    }

    /**
     * Records the orientation in the media store row and then in the file's own EXIF header.
     */
    public static void setFileOrientation(Context con, String filePath, int type, int orientation)
    {
        fileScan(con, filePath, type, orientation);
        ExifUtils.setExifOrientation(filePath, orientation);
    }

    /**
     * Reads only the bounds of a file, without allocating pixels, and checks its aspect ratio.
     */
    public static boolean inScaleRange(String path)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return isScaleRange(opts);
    }

    /**
     * A uri that cannot be opened counts as out of range.
     */
    public static boolean inScaleRange(Context context, Uri uri)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try
        {
            InputStream in = context.getContentResolver().openInputStream(uri);
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, opts);
            try
            {
                in.close();
            }
            catch (IOException e) { }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
        return isScaleRange(opts);
    }

    /**
     * True when neither side is more than three times the other, for example 3000x1000 passes and
     * 3001x1000 fails. A zero dimension returns false.
     */
    private static boolean isScaleRange(BitmapFactory.Options opts)
    {
        float width = opts.outWidth;
        float height = opts.outHeight;
        if (height == 0.0F || width == 0.0F)
            return false;
        if (height / width > 3F)
            return false;
        return width / height <= 3F;
    }

    /**
     * Fits a landscape bitmap into (maxHeight, maxWidth) and any other into (maxWidth, maxHeight),
     * then rotates only for a non-zero orientation. Any exception or out-of-memory returns null.
     */
    private static Bitmap loadImage(Bitmap bmp, int maxHeight, int maxWidth, int orientation)
    {
        try
        {
            Bitmap bitmap;
            if (bmp.getWidth() > bmp.getHeight())
                bitmap = BitmapLoader.scaleBitmapToFit(bmp, maxHeight, maxWidth);
            else
                bitmap = BitmapLoader.scaleBitmapToFit(bmp, maxWidth, maxHeight);
            return orientation != 0 ? ImageProcessUtils.rotate(bitmap, orientation) : bitmap;
        }
        catch (Exception e1) { }
        catch (OutOfMemoryError e) { }
        return null;
    }

    /**
     * Newest first: date_modified is in seconds, so it is multiplied by 1000 to compare with
     * datetaken in milliseconds when datetaken is null or 0; _id breaks ties.
     */
    private static String sortOrder()
    {
        StringBuilder f = new StringBuilder();
        f.append("case ifnull(datetaken,0) when 0 then date_modified*1000 else datetaken end");
        f.append(" DESC");
        f.append(", _id");
        f.append(" DESC");
        return f.toString();
    }

    private static Cursor createCursor(ContentResolver cr, Uri uri)
    {
        Cursor cursor = null;
        try
        {
            if (uri.getScheme().startsWith("file"))
            {
                String[] selectionArgs = {
                    ""
                };
                selectionArgs[0] = uri.getPath();
                cursor = MediaStore.Images.Media.query(cr, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, "(_data=?)", selectionArgs, sortOrder());
            } else
            {
                cursor = MediaStore.Images.Media.query(cr, uri, IMAGE_PROJECTION, "(mime_type in (?, ?, ?))", ACCEPTABLE_IMAGE_TYPES, sortOrder());
            }
        } catch (Exception ex)
        {
            cursor = null;
        }
        return cursor;
    }

    /**
     * Returns the orientation column of the first matching row, or 0 when no cursor or no row is
     * found; the cursor is closed in both cases.
     */
    private static int getOrientationFromMedia(Context context, Uri imageUri)
    {
        int result = 0;
        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();
        cursor = createCursor(cr, imageUri);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
                result = cursor.getInt(3);
            cursor.close();
        }
        return result;
    }

    /**
     * Starts a new ImageLoadThread and keeps it in mOpenMainImageThread; a thread started by an
     * earlier call is no longer referenced and is not stopped here.
     */
    public void openImageBackground(Context aContext, Uri aUri, int aWidth, int aHeight, Handler aHandler, boolean mempoolAsRam)
    {
        mOpenMainImageThread = new ImageLoadThread(aContext, aUri, aWidth, aHeight, aHandler, mempoolAsRam);
        mOpenMainImageThread.start();
    }

}
