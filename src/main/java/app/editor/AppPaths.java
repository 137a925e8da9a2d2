package app.editor;

import android.content.Context;

import java.io.File;

import cn.garrilix.lib.Directories;

/**
 * Folders of the motion sticker camera and the collage builder: downloaded stickers and their
 * zips under the app's root folder, work files under its temp folder. Each folder is created on
 * first use and ends with a slash.
 */
public class AppPaths {
    public static final String OUTPUT_FILE_SUFFIX = ".jpg";

    public static final String captureFileName = "capture" + OUTPUT_FILE_SUFFIX;

    public static String getStickerDir() {
        return ensure(Directories.getRootPath() + ".stickers/");
    }

    public static String getZipDir() {
        return ensure(Directories.getTempPath() + "sticker_zip/");
    }

    public static String getOriginDir() {
        return ensure(Directories.getTempPath() + "origin/");
    }

    public static String getOutputDir(Context context) {
        return ensure(context.getCacheDir().getAbsolutePath() + "/output/");
    }

    private static String ensure(String dir) {
        new File(dir).mkdirs();
        return dir;
    }
}
