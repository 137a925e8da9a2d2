/*
 * Keeps screen metrics in static fields. init fills density, screen size and ratio from the
 * display metrics. initVisibleDisplayFrame fills status bar height and visible frame size from an
 * Activity window. dpToPx and pxToDp read sDensity, so until init runs they use 1.0.
 */
package cn.garrilix.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

public class DisplayUtils {
    public static float sDensity = 1.0f;
    public static int sScreenWidth;
    public static int sScreenHeight;
    public static int sVisibleFrameWidth;
    public static int sVisibleFrameHeight;
    public static int sStatusBarHeight;

    /**
     * Height over width, e.g. 1920 / 1080 gives about 1.78.
     */
    public static double mScreenRatio;

    /**
     * E.g. density 2.0 turns 10.3 dp into 20.6, rounded to 21 px.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * sDensity);
    }
    
    /**
     * True on screens denser than hdpi (240 dpi), which get the larger working sizes.
     */
    public static boolean isHighDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_HIGH;
    }

    public static int pxToDp(int px) {
        return Math.round(px / sDensity);
    }

    public static void init(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        sDensity = displayMetrics.density;
        sScreenWidth = displayMetrics.widthPixels;
        sScreenHeight = displayMetrics.heightPixels;

        // Integer width over zero would not throw here because the 1.0 makes the division floating
        // point.
        mScreenRatio = (sScreenHeight * 1.0 / sScreenWidth);
    }

    public static void initVisibleDisplayFrame(Activity activity) {
        boolean fix = false;
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The frame's top offset is taken as the status bar height.
        sStatusBarHeight = rect.top;
        sVisibleFrameWidth = rect.width();
        sVisibleFrameHeight = rect.height();

        // A zero top happens when the frame has no offset, so the height is read from the platform
        // dimension instead.
        if (sStatusBarHeight == 0) {
            // Read the status bar height from the internal dimension resources
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object dimenInstance = c.newInstance();
                Field field = c.getField("status_bar_height");
                int statusBarHeightId = Integer.parseInt(field.get(dimenInstance).toString());
                sStatusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);
                fix = true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        // A fixed 38 px is used when neither the frame nor the resource gave a height.
        if (sStatusBarHeight == 0) {
            sStatusBarHeight = 38;
            fix = true;
        }

        // When the height came from a fallback, the frame height still includes the bar, so it is
        // subtracted.
        if (fix) {
            sVisibleFrameHeight = rect.height() - sStatusBarHeight;
        }
    }

    /**
     * Returns the gap to put between items of width viewWidth in a list of width horiListWidth, or
     * 0 for non-positive input.
     */
    public static int calculateHorizontalListDividerWidth(int viewWidth, int horiListWidth) {
        if (viewWidth <= 0 || horiListWidth <= 0) {
            return 0;
        }

        int viewNum = horiListWidth / viewWidth;
        // offset为每个总宽度整除view宽度的偏移值
        double offset = horiListWidth % viewWidth;

        // With a remainder under a quarter of an item, one fewer item is spaced out; from a
        // quarter to three quarters no gap is added, and above that all items are kept.
        if (offset < viewWidth * 0.25) {
            viewNum--;
        } else if (offset <= viewWidth * 0.75) {
            return 0;
        }
        if (viewNum <= 0) {
            return 0;
        }
        // Half an item is reserved, e.g. viewWidth 100 and width 1010: remainder 10, 9 items,
        // (1010 - 50) / 9 - 100 = 6; width 1090: remainder 90, 10 items, 104 - 100 = 4.
        int ret = ((horiListWidth - (viewWidth / 2)) / viewNum) - viewWidth;

        return ret;
    }
}
