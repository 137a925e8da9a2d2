/*
 * Asks PackageManager whether a package is installed and which installer package installed it.
 */
package app.editor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {

    /**
     * Returns null for a null context, an empty id, or any exception from the lookup, such as an
     * id that is not installed.
     */
    public static String getInstallerPackage(Context context, String id) {
        if (context == null || TextUtils.isEmpty(id)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getInstallerPackageName(id);
        } catch (Exception ignored) {
        }

        return null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
