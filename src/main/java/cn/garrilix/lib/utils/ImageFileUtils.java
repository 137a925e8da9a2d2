/*
 * Writes a bitmap to a file path through AppConfigHolder's saveBitmap with ARGB_8888 SaveParams.
 * If that throws NullPointerException or UnsatisfiedLinkError, it JPEG-compresses the bitmap
 * directly to the path instead.
 */
package cn.garrilix.lib.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.editor.AppConfigHolder;
import app.editor.SaveParams;

/**
 * 图片文件保存的工具类
 */
public class ImageFileUtils {

    /**
     * 将读入内存的Bitmap类型图片保存为文件
     *
     * @return true-保存成功 false-保存失败
     * @throws IOException
     */
    public static boolean saveBitmapUsingLight(final Bitmap iBitmap, final int iQuality,
                                               final String iImageOutPath) throws IOException {
        // Any throwable other than the two caught below reaches the caller unchanged.
        try {
            final SaveParams options = new SaveParams.Builder()
                    .setSampleSize(iQuality)
                    .setConfig(Bitmap.Config.ARGB_8888)
                    .setCacheInMemory(true)
                    .build();
            return AppConfigHolder.getInstance().saveBitmap(iBitmap, options, iImageOutPath);
        } catch (NullPointerException e) {
            // The fallback uses iQuality as JPEG quality, which Bitmap.compress reads on a 0–100
            // scale.
            return saveJpgToStorage(iBitmap, iQuality, iImageOutPath);
        } catch (UnsatisfiedLinkError ule) {
            // NDK (JNI) error, back up scheme
            return saveJpgToStorage(iBitmap, iQuality, iImageOutPath);
        }
    }

    /**
     * 将读入内存的Bitmap类型图片保存为JPEG文件
     *
     * @return true-保存成功 false-保存失败
     */
    private static boolean saveJpgToStorage(final Bitmap iBitmap, final int iQuality,
                                            final String iImageOutPath) {
        // Returns false on IOException, for example when the path cannot be opened for
        // writing, or when the bitmap cannot be compressed.
        try {
            final File mImageFile = new File(iImageOutPath);
            // Opening the stream creates or truncates the file, so a failed compress can leave an
            // empty or partial file behind.
            final FileOutputStream mFileStream = new FileOutputStream(mImageFile);
            try {
                if (!iBitmap.compress(Bitmap.CompressFormat.JPEG, iQuality, mFileStream)) {
                    return false;
                }
                mFileStream.flush();
            } finally {
                // Closing in finally releases the file handle on success, on a false compress and
                // on an IOException.
                mFileStream.close();
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
