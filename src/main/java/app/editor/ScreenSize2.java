/*
 * Caches the screen size in pixels from the application's default display and loads it on first
 * request. A value of zero or less triggers a load, and each load sets width and height together,
 * so either getter refreshes both.
 */
package app.editor;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.garrilix.motu.photowonder.MainApplication;

public class ScreenSize2 {

    public static int screenWidth;
    public static int screenHeight;

    public static int getScreenHeight() {
        if (screenHeight <= 0) {
            loadScreenSize();
        }
        return screenHeight;
    }

    public static int getScreenWidth() {
        if (screenWidth <= 0) {
            loadScreenSize();
        }
        return screenWidth;
    }

    @SuppressWarnings("deprecation")
	public static void loadScreenSize() {
        WindowManager windowManager = (WindowManager) MainApplication.getAppInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay(); // 为获取屏幕宽、高
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics fills outMetrics in place.
        display.getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
    }

}
