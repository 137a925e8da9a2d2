/*
 * Caches screen facts in static fields and derives layout values from them. loadDisplayMetrics
 * fills density and screen size, and dpToPx reads density, so it scales by 1 until that call.
 * loadStatusBarHeight measures the status bar from the activity window and has two fallbacks.
 * hasNavigationBar combines a framework flag with a system property, and computeSpacing splits
 * spare width between buttons.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DisplayUtil {
    public static int statusBarHeight;

    public static int screenWidth;
    public static int screenHeight;
    public static float density = 1f;

    public static boolean metricsLoaded;

    /**
     * Returns the gap to put after each button. It returns 0 when fewer than two buttons fit, or
     * when the excess lies between a quarter and three quarters of buttonSize. Example: buttonSize
     * 100 and available 450 give count 4 and excess 450 % 4 = 2. Since 2 is under 25, count drops
     * to 3 and the result is (450 - 50) / 3 - 100 = 33.
     */
    public static int computeSpacing(int buttonSize, int available) {
        if (buttonSize <= 0 || available <= 0) {
            return 0;
        }
        int count = available / buttonSize;
        if (count < 2) {
            return 0;
        }

        int excess = available % count;
        if (excess < buttonSize * 0.25) {
            --count;
        } else if (!(excess > buttonSize * 0.75)) {
            return 0;
        }
        return (available - (buttonSize / 2)) / count - buttonSize;
    }

    public static boolean hasNavigationBar(Context context) {

        boolean hasMenuKey = false;
        Resources resources = context.getResources();
        // The framework boolean is looked up by name because it has no public constant. An id of 0
        // means it is absent, and the default false stands.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasMenuKey = resources.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");

            Method m = systemPropertiesClass.getMethod("get", String.class);
            // SystemProperties is hidden, so it is reached through reflection, and any failure
            // leaves the framework value in place. A value of 1 forces false and 0 forces true.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasMenuKey = false;
            } else if ("0".equals(navBarOverride)) {
                hasMenuKey = true;
            }

        } catch (Exception e) {
        }

        return hasMenuKey;
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * density);
    }


    public static void loadStatusBarHeight(Activity activity) {
        boolean loaded = false;

        Rect frame = new Rect();
        Window w = activity.getWindow();
        View v = w.getDecorView();
        // The top of the visible frame is the height covered by the status bar. It can read 0,
        // which triggers the fallbacks below.
        v.getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;
        frame.width();
        frame.height();

        if (statusBarHeight == 0) {
            // Fall back to the internal status_bar_height dimension
            try {
                // Reads the resource id from the internal R class by reflection, then resolves it
                // to pixels through the activity's resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
                loaded = true;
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

        if (statusBarHeight == 0) {
            // Fixed pixel value used when both measurements give 0.
            statusBarHeight = 38;
            loaded = true;
        }

        if (loaded) {
            frame.height();
        }


    }

    public static void loadDisplayMetrics(Context context) {
        // Runs only once: later calls return at once, so the stored sizes stay those of the first
        // call.
        if (metricsLoaded) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        metricsLoaded = true;
    }

}
