/*
 * Small static helpers around the package manager, launcher shortcuts and one SharedPreferences
 * file. They look up another app's version code, check that a package's APK is present on disk,
 * detect a home-screen shortcut titled with this app's name, and store and read a last-access
 * timestamp.
 */
package cn.garrilix.lib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;

import app.editor.Logger;

public class PhoneBasicUtils {
    public static final String XIANGCE_APP_AD = "xiangce_app_ad";
    public static final String LAST_ACCESS_TIME = "last_access_time";
    public static final String LAST_UPDATE_TIME = "last_update_time";
    public static final int NET_DISABLED = -1;
    public static final int NET_WIFI = 1;
    public static final int NET_MOBILE = 2;
    
    /**
     * Returns 0 when the package is not installed; the lookup failure is logged, not thrown.
     */
    public static int getVersionCode(Context context, String packageName) {
        int code = 0;
    		PackageManager manager = context.getPackageManager();
    		PackageInfo info;
			try {
				info = manager.getPackageInfo(packageName, 0);
	    		code = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
        return code;
    }
     
    /**
     * True only when the package manager knows the package and the file at its sourceDir exists. A
     * null context, an empty name or an unknown package gives false. GET_UNINSTALLED_PACKAGES also
     * admits packages that were removed but kept their data, so for those the file check decides.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (context == null)
            return false;

        if (TextUtils.isEmpty(packageName))
            return false;

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null && info.sourceDir != null && !TextUtils.isEmpty(info.sourceDir)) {
                File apkFile = new File(info.sourceDir);
                return apkFile.exists();
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Queries the launcher's favorites table for rows whose title equals this app's trimmed name,
     * using a different provider authority before Froyo. Any matching row gives true; a null
     * cursor, as when no such provider exists, gives false.
     */
    public static boolean hasShortCut(Context context) {
        boolean result = false;
        String title = context.getResources().getString(R.string.app_name).trim();
        String importUri = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            importUri = "com.android.launcher.settings";
        } else {
            importUri = "com.android.launcher2.settings";
        }

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Uri.parse("content://" + importUri + "/favorites?notify=true"), new String[] { "title", "iconResource" }, "title=?", new String[] { title }, null);
        if (cursor != null) {
            result = (cursor.getCount() > 0);
            cursor.close();
        }

        return result;
    }
 
    public static void writeAccessTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(XIANGCE_APP_AD, Context.MODE_PRIVATE);
        // commit writes synchronously before returning; getLastAccessTime reads the same file and
        // key.
        sp.edit().putLong(LAST_ACCESS_TIME, time).commit();
    }

    public static long getLastAccessTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(XIANGCE_APP_AD, Context.MODE_PRIVATE);
        // 0 means no time has been written yet.
        long time = sp.getLong(LAST_ACCESS_TIME, 0);
        Logger.debug("PhoneBasicUtil", String.valueOf(time));
        return time;
    }
    
    
}
