/*
 * Writes bitmaps to external storage as PNG or JPEG files and links saved files to the Android
 * media store. The default-type and int-format entry points map a SettingUtil save type to an
 * extension, MIME string and CompressFormat. They all end in the eight-argument saveImage, which
 * checks free space, creates the directory and file, encodes, and asks the media scanner to index
 * the result unless it lies under the collage temp directory. PNG saves first sample pixels to set
 * the bitmap's alpha flag. getContentUri and getRealPathFromUri convert between a file path and a
 * media-store content Uri, and cacheImage writes a file without indexing it.
 */
package cn.garrilix.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import cn.garrilix.lib.SettingUtil;
import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.editor.CollageConfig;

public class ImageFileUtilsCompat {
    /**
     * Sampling stride in pixels for checkBitmapAlpha: a 100x100 bitmap is probed at x and y in 0,
     * 16, …, 96, which is 49 pixels instead of 10,000.
     */
    private static final int ALPHA_SCAN_STEP = 16;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; isSdcardFull reports full when usable space falls below
     * this.
     */
    public static final long MIN_SD_CARD_SPACE = 5* 1024 * 1024;	//最小空间为5M

    public static void fileScan(Context context, String path) {
        Uri contentUri = Uri.parse(("file://" + path).replaceAll("%", "%25").replaceAll("#", "%23").replaceAll(" ", "%20"));
        // sendBroadcast returns at once; indexing happens later in the media scanner, not inside
        // this call.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
    }

    public static Uri saveImageByDefaultType(Context context, Bitmap image, String path, String fileName, int quality)
            throws OtherException, SDCardFullException, IOException {
        // A save type other than PNG or JPG falls through both branches to an OtherException with
        // an empty message.
        if (SettingUtil.getSaveType() == SettingUtil.SAVE_TYPE_PNG) {
            checkBitmapAlpha(image);
            return saveImage(context, image, path, fileName, SettingUtil.SAVE_TYPE_PNG, quality);
        } else if (SettingUtil.getSaveType() == SettingUtil.SAVE_TYPE_JPG) {
            return saveImage(context, image, path, fileName, SettingUtil.SAVE_TYPE_JPG, quality);
        }
        throw new OtherException("");
    }

    /**
     * The PNG branch always passes quality 100 whatever the argument, since PNG is lossless; JPEG
     * uses the caller's quality. An unknown type throws OtherException.
     */
    public static Uri saveImage(Context context, Bitmap bitmap, String dirPath, String fileName, int compatForamt, int quality) throws OtherException, SDCardFullException, IOException {
        if (compatForamt == SettingUtil.SAVE_TYPE_PNG) {
            checkBitmapAlpha(bitmap);
            return saveImage(context, bitmap, dirPath, fileName, ".png", "image/png", Bitmap.CompressFormat.PNG, 100);
        } else if (compatForamt == SettingUtil.SAVE_TYPE_JPG) {
            return saveImage(context, bitmap, dirPath, fileName, ".jpg", "image/jpeg", Bitmap.CompressFormat.JPEG, quality);
        }
        throw new OtherException("");
    }

    /**
     * Splits at the last '/' and keeps the slash on the directory, e.g. "/sdcard/pic/x" gives
     * "/sdcard/pic/" and "x". A name's own extension gives way to the format's, so "x.jpg" is
     * saved as x.jpg, not x.jpg.jpg. Returns null when there is no '/' or it is the first character.
     */
    public static Uri saveImage(Context context, Bitmap image, String path, int compatForamt, int quality) throws OtherException, SDCardFullException, IOException {
        int splitIndex = path.lastIndexOf('/');
        if (splitIndex <= 0) {
            return null;
        }
        String dirPath = path.substring(0, splitIndex + 1);
        String fileName = path.substring(splitIndex + 1, path.length());
        // Only a dot after the first character counts as an extension, so ".nomedia" keeps its
        // whole name and is saved as ".nomedia.png".
        if (fileName.lastIndexOf('.') > 0) {
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        }

        return saveImage(context, image, dirPath, fileName, compatForamt, quality);
    }

    public static Uri saveImage(Context context, Bitmap image, String path, String fileName, String format, String mime, Bitmap.CompressFormat compressFormat, int quality)
            throws OtherException, SDCardFullException, IOException {
        // Runs before anything touches the disk, so a full card leaves no empty file behind.
        if (isSdcardFull()) {
            throw new SDCardFullException();
        }

        String imagePath = path + fileName + format;

        // The mkdirs result is not checked; if the directory is still missing, createNewFile
        // throws IOException.
        new File(path).mkdirs();
        File saveImgFile = new File(imagePath);

        try {
            // createNewFile returns false for an existing file and the code goes on; in the
            // non-JPEG branch the FileOutputStream then truncates it, so saving under an existing
            // name replaces that file.
            saveImgFile.createNewFile();

            if (compressFormat == Bitmap.CompressFormat.JPEG) {
                // JPEG encoding is handed to ImageFileUtils.saveBitmapUsingLight with the absolute
                // path; every other format is encoded here with Bitmap.compress.
                ImageFileUtils.saveBitmapUsingLight(image, quality, saveImgFile.getAbsolutePath());
            } else {
                FileOutputStream fos = new FileOutputStream(saveImgFile);
                image.compress(compressFormat, quality, fos);
                fos.close();
            }

            // A plain string-prefix match against the temp directory, so working files there are
            // never sent to the media scanner.
            if (!imagePath.startsWith(CollageConfig.getTempDir())) {
                fileScan(context, imagePath);
            }
        } catch (IOException e) {
            // IOExceptions are logged and rethrown unchanged; any other failure, such as a runtime
            // error during encoding, is wrapped in OtherException, so callers see only the three
            // declared types.
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new OtherException("cannot save image");
        }

        return Uri.fromFile(new File(imagePath));
    }

    public static boolean isSdcardFull() {
        String storageDirectory = Environment.getExternalStorageDirectory().getPath();
        File pathFile = new File(storageDirectory);
        StatFs stats = new StatFs(pathFile.getPath());
        // The block size and block count are widened to long before multiplying, so large cards do
        // not overflow int.
        long blockSize = stats.getBlockSize();
        // Four blocks are held back. With 4096-byte blocks, 1285 available gives 1281 * 4096 =
        // 5,246,976, which is not full; 1280 available gives 1276 * 4096 = 5,226,496, below
        // 5,242,880, so it is full.
        long totalAvailableBlocks = stats.getAvailableBlocks() - 4;
        long freeSpace = blockSize * totalAvailableBlocks;
        return freeSpace < MIN_SD_CARD_SPACE;
    }

    /**
     * Sets the bitmap's hasAlpha flag from a sparse sample: true once a sampled pixel is not fully
     * opaque, false if every sampled pixel has alpha 255.
     */
    private static void checkBitmapAlpha(Bitmap bitmap) {
        boolean hasAlpha = false;
        // sample every step-th pixel in both directions
        int step = ALPHA_SCAN_STEP;
        for (int w = 0; w < bitmap.getWidth(); w += step) {
            for (int h = 0; h < bitmap.getHeight(); h += step) {
                int color = bitmap.getPixel(w, h);
                // >>> rather than >> so alpha comes out as 0..255; with a signed shift an opaque
                // pixel would give -1 and never equal 255.
                int alpha = color >>> 24; // get high 8 bit
                if (alpha != 255) {
                    hasAlpha = true;
                    break;
                }
            }
        }
        bitmap.setHasAlpha(hasAlpha);
    }

    public static Uri getContentUri(Context context, String path) {
        Uri contentLocation = Uri.parse("content://media/external/images/media");
        try {
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            if (cursor != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));

                    if (path.equals(data)) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

                        // Closed here because the early return skips the close after the loop.
                        cursor.close();
                        return Uri.withAppendedPath(contentLocation, "" + id);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the DATA column of the first row for contentUri. It returns null when the cursor is
     * null, the column is absent, the query has no rows (getString then throws and the exception
     * is caught), or context is not an Activity (the ClassCastException is caught the same way).
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.MediaColumns.DATA};
            cursor = ((Activity) context).managedQuery(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                cursor.moveToFirst();
                if (column_index != -1) {
                    return cursor.getString(column_index);
                }
                return null;
            }

            return null;
        } catch (Exception e) {
            return null;
        } finally {
            // stopManagingCursor is called before close so the Activity does not go on managing a
            // cursor closed here.
            if (cursor != null) {
                ((Activity) context).stopManagingCursor(cursor);
                cursor.close();
            }
        }
    }

    /**
     * Like the eight-argument saveImage, but fileName must already carry any extension and quality
     * goes to Bitmap.compress for every format. The file is never sent to the media scanner and
     * nothing is returned.
     */
    public static void cacheImage(Context context, Bitmap image, String path, String fileName, Bitmap.CompressFormat compressFormat, int quality) throws OtherException,
            SDCardFullException, IOException {
        if (isSdcardFull()) {
            throw new SDCardFullException();
        }

        // Plain concatenation again, so path needs a trailing separator.
        String imagePath = path + fileName;

        new File(path).mkdirs();
        File saveImgFile = new File(imagePath);

        try {
            saveImgFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(saveImgFile);
            image.compress(compressFormat, quality, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new OtherException("cannot save image");
        }
    }
}
