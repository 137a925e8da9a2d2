/*
 * Creates each of four typefaces from app assets the first time its style is requested, keeping it
 * in a static field so later calls return the same object. Styles 1 to 4 pick light, thin, regular
 * and medium, and any other value returns the light one.
 */
package app.editor;

import android.graphics.Typeface;

public class FontCache {
   public static Typeface lightFont;
   public static Typeface thinFont;
   public static Typeface regularFont;
   public static Typeface mediumFont;

   public static Typeface getFont(int style) {
      switch(style) {
      case 1:
         if (lightFont == null) {
            // Assets come from the application context of the MotionSticker singleton, which must
            // already hold a context when a font is first needed.
            lightFont = Typeface.createFromAsset(MotionSticker.getInstance().getContext().getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");
         }

         return lightFont;
      case 2:
         if (thinFont == null) {
            thinFont = Typeface.createFromAsset(MotionSticker.getInstance().getContext().getApplicationContext().getAssets(), "fonts/Roboto-Thin.ttf");
         }

         return thinFont;
      case 3:
         if (regularFont == null) {
            regularFont = Typeface.createFromAsset(MotionSticker.getInstance().getContext().getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf");
         }

         return regularFont;
      case 4:
         if (mediumFont == null) {
            mediumFont = Typeface.createFromAsset(MotionSticker.getInstance().getContext().getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf");
         }

         return mediumFont;
      default:
         if (lightFont == null) {
            lightFont = Typeface.createFromAsset(MotionSticker.getInstance().getContext().getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");
         }

         return lightFont;
      }
   }
}
