/*
 * Reads values from this application's own manifest meta-data. It gets the application instance
 * from MainApplication, so callers need no Context.
 */
package cn.garrilix.lib.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.garrilix.motu.photowonder.MainApplication;

public class MetadataUtils {
    public static final String ENGINE_VERSION = "engine_version"; // 整型 metadata

    public static String getEngineVersion() {
        // An absent key reads as 0 through Bundle.getInt, so this yields "0" instead of failing.
        return String.valueOf(getIntegerValue(ENGINE_VERSION));
    }

    /**
     * Looks up ApplicationInfo with GET_META_DATA on every call. The not-found path logs and
     * returns 0, which cannot be told apart from a stored 0.
     */
    public static int getIntegerValue(String name) {
        try {
            Application context = MainApplication.getAppInstance();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            return appInfo.metaData.getInt(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static String getStringValue(String name) {
        try {
            Application context = MainApplication.getAppInstance();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.getString returns null for an absent key and also for a key holding a
            // non-string value, such as an integer.
            return appInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
