/*
 * Static checks for the camera and storage runtime permissions. Below API 23 both return true,
 * since permissions there are granted at install time. From API 23 on, each one asks
 * ContextCompat.checkSelfPermission.
 */
package app.editor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /**
     * 检查相机权限
     */
    public static boolean hasCameraPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Returns true only for PERMISSION_GRANTED; a denied permission returns false.
        return ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查存储器读写权限
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Both the write and read checks must return PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

}
