/*
 * Caches the default display's pixel size in static fields and loads it lazily from the
 * application context on first use.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenSize
{
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	/**
	 * @return the screenHeight
	 */
	public static int getScreenHeight()
	{
		// A value of zero or less means the size has not been loaded; any positive cached value is
		// returned without checking it again.
		if (screenHeight <= 0)
			loadScreenSize();
		return screenHeight;
	}

	/**
	 * @return the screenWidth
	 */
	public static int getScreenWidth()
	{
		if (screenWidth <= 0)
			loadScreenSize();
		return screenWidth;
	}

	/**
	 * Reads the display through the given activity each time and does not update the cache.
	 */
	public static int getActivityWidth(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm.widthPixels;
	}

	/**
	 * 调入当前的屏幕的尺寸
	 */
	public static void loadScreenSize()
	{
		WindowManager wm = (WindowManager) (AppContext.getContext().getSystemService(Context.WINDOW_SERVICE));
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	}
}
