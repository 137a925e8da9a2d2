/*
 * Builds the decoration storage paths under the app's internal files directory. rootDir is
 * resolved when the class loads, so the application instance must already exist.
 * getTempMaterialDir builds its path under a hidden .temp folder on each call.
 */
package app.editor;

import android.os.Environment;

import cn.garrilix.motu.photowonder.MainApplication;

public class DecorationPaths {
    public static final String rootDir = MainApplication.getAppInstance().getFilesDir() + "/decoration/";

    public static final String unzipDir = rootDir + "unzip/";

    static {
        String advertisementInfoPath = rootDir + "advertisement_info/";
        String photographDir = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
        String expressionAlbumDir = Environment.getExternalStorageDirectory() + "/表情相册/";
        String facestarPath = rootDir + ".temp/facestar.jpg";
    }

    public static String getUnzipDir() {
        return unzipDir;
    }

    public static String getTempMaterialDir() {
        return rootDir + ".temp/material/";
    }

}
