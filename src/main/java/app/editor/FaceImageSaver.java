/*
 * Writes a bitmap as a JPEG temp file in the custom root directory and returns the file's Uri, or
 * null on failure. Before writing, it deletes every existing file in that directory whose name
 * starts with the temp prefix.
 */
package app.editor;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import cn.garrilix.lib.Directories;

/**
 * 脸部预测的图片保存
 */

public class FaceImageSaver {
    private static final String TAG = "FileUtils";
    private static final String FACE_PREDICTION_TEMP_FILE_PRE = ".facePredictionTmp";

    public static Uri saveTempBitmap(Bitmap bitmap) {
        File saveTo = new File(Directories.getCustomRootPath());
        saveTo.mkdirs();
        // The second plus is a unary plus on the long. The name is the prefix, then the current
        // milliseconds, then ".jpg".
        String nameTmp = FACE_PREDICTION_TEMP_FILE_PRE + +System.currentTimeMillis() + ".jpg";
        if (DebugConfig.loggingEnabled) {
            Logger.debug(TAG, "save image name is " + nameTmp);
        }

        String[] names = saveTo.list();
        // list() returns null when the directory is missing or cannot be read. In that case
        // nothing is written and null is returned.
        if (names == null) {
            return null;
        }
        for (String name : names) {
            if (name.startsWith(FACE_PREDICTION_TEMP_FILE_PRE)) {
                File file = new File(saveTo, name);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        File outfile = new File(saveTo, nameTmp);
        if (outfile.exists()) {
            outfile.delete();
        }

        try (FileOutputStream fos = new FileOutputStream(outfile)) {
            // JPEG at quality 90. Any exception while writing is caught below and the method
            // returns null.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            return Uri.fromFile(outfile);
        } catch (Exception e) {
            if (DebugConfig.loggingEnabled) {
                Logger.logError(TAG, "save error", e);
            }
        }
        return null;
    }
}
