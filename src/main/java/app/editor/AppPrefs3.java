/*
 * Keeps two permission flags and a preview width and height in the private preferences file
 * "EsSharedPref", shared through one lazily created instance. Unset flags read as false and unset
 * sizes as 0. Setters use apply, so a new value can be read at once while the disk write happens
 * later.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用内部偏好工具类。
 * 以单例模式访问，提供权限状态和预览尺寸的存取。
 */
public class AppPrefs3 {

    public static volatile AppPrefs3 instance;
    public SharedPreferences prefs;

    public AppPrefs3(Context ctx) {
        prefs = ctx.getSharedPreferences("EsSharedPref", Context.MODE_PRIVATE);
    }

    /** 获取单例实例（双重检查锁定）。 */
    public static AppPrefs3 getInstance() {
        if (instance == null) {
            synchronized (AppPrefs3.class) {
                // The second check under the lock stops two racing threads from each creating an
                // instance. AppContext.getContext() must already return a usable Context on this
                // first call.
                if (instance == null) {
                    instance = new AppPrefs3(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    public boolean isCameraPermitted() {
        return prefs.getBoolean("hl_fl_camera_per", false);
    }

    public void setCameraPermitted(boolean permitted) {
        prefs.edit().putBoolean("hl_fl_camera_per", permitted).apply();
    }

    public boolean isStoragePermitted() {
        return prefs.getBoolean("hl_fl_storage_per", false);
    }

    public void setStoragePermitted(boolean permitted) {
        prefs.edit().putBoolean("hl_fl_storage_per", permitted).apply();
    }

    public int getPreviewHeight() {
        return prefs.getInt("preview_h", 0);
    }

    public void setPreviewHeight(int height) {
        prefs.edit().putInt("preview_h", height).apply();
    }

    public int getPreviewWidth() {
        return prefs.getInt("preview_w", 0);
    }

    public void setPreviewWidth(int width) {
        prefs.edit().putInt("preview_w", width).apply();
    }

}
