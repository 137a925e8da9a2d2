package app.editor;

import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /**
     * 检查相机权限
     */
    public static boolean hasCameraPermission(Context paramContext) {
        // Before API 23 permissions are granted at install time, so the result is always true.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return ContextCompat.checkSelfPermission(paramContext, "android.permission.CAMERA") == 0;
    }

    /**
     * 检查存储器读写权限
     */
    public static boolean hasStoragePermission(Context paramContext) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // Both the write and read checks must return 0.
        return ContextCompat.checkSelfPermission(paramContext, "android.permission.WRITE_EXTERNAL_STORAGE") == 0
                && ContextCompat.checkSelfPermission(paramContext, "android.permission.READ_EXTERNAL_STORAGE") == 0;
    }

}
