package app.editor;

import android.content.pm.PackageManager;

import cn.garrilix.motu.photowonder.MainApplication;

/**
 * The installed app's version, read from the package manager.
 */
public class AppInfo {

    private static AppInfo sInstance;

    private String mVersionName = "";

    private AppInfo() {
        try {
            MainApplication app = MainApplication.getAppInstance();
            mVersionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static synchronized AppInfo getInstance() {
        if (sInstance == null) {
            sInstance = new AppInfo();
        }
        return sInstance;
    }

    public String getVersionName() {
        return mVersionName;
    }
}
