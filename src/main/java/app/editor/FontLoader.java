/*
 * Lazily loads font assets into static caches on first request and reports whether a context uses
 * an English locale.
 */
package app.editor;

import android.content.Context;
import android.graphics.Typeface;

import cn.garrilix.motu.photowonder.MainApplication;

public class FontLoader {
	public static Typeface lightFont = null;
	public static Typeface thinFont = null;
	public static Typeface regularFont = null;
	public static Typeface mediumFont = null;
	
	// 1 = Roboto-Light 2 = Roboto-Thin 3 = Roboto-Regular 4 = Roboto-Medium
	public static Typeface getFont(int num) {
		Typeface font ;
		// Any number other than 2, 3 or 4, including 1, takes the default branch and returns the
		// light font. Each typeface is created from assets once and then reused from its static
		// field.
		switch(num)	{
			default:
				if (null == lightFont) {
					lightFont = Typeface.createFromAsset(
							MainApplication.getAppInstance().getAssets(), 
							"fonts/Roboto-Light.ttf");						
				}
				font = lightFont;
				break;
			case 2:
				if (null == thinFont) {
					thinFont = Typeface.createFromAsset(
							MainApplication.getAppInstance().getAssets(), 
							"fonts/Roboto-Thin.ttf");
				}
				font = thinFont;
				break;
			case 3:
				if (null == regularFont) {
					regularFont = Typeface.createFromAsset(
							MainApplication.getAppInstance().getAssets(), 
							"fonts/Roboto-Regular.ttf");
				}
				font = regularFont;
				break;
			case 4:
				if (null == mediumFont) {
					mediumFont = Typeface.createFromAsset(
							MainApplication.getAppInstance().getAssets(), 
							"fonts/Roboto-Medium.ttf");						
				}
				font = mediumFont;
				break;
		}
		return font;
	}
	
	public static boolean isEnglishLocale(Context context)	{
		try	{
			// Matches any locale string that begins with en, such as en_US. Any exception while
			// reading the configuration, such as a null locale, returns false.
			final String locale = context.getResources().getConfiguration().locale.toString();
			if (locale.startsWith("en"))	{
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
		
}
