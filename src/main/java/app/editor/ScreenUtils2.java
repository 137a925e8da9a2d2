/*
 * Keeps screen metrics in static fields: density and screen size from initMetrics, and status bar
 * height and visible width from measureStatusBar. dp2px uses the stored density, which stays 1.0
 * until initMetrics runs.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Window;

public class ScreenUtils2 {

    public static int visibleWidth;

    public static int statusBarHeight;

    public static int screenWidth;
    public static int screenHeight;

    public static float density = 1.0f;

    public static int dp2px(float dp) {
        // For example density 2.75 and 10 dp give 27.5, which rounds to 28 pixels.
        return Math.round(density * dp);
    }

    public static void initMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static void measureStatusBar(Activity activity) {
        Rect rect = new Rect();
        Window window = activity.getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // A top of 0 triggers the fallbacks below.
        statusBarHeight = rect.top;
        // visibleWidth comes from the same frame whatever the fallbacks find.
        visibleWidth = rect.width();
        int visibleHeight = rect.height();

        boolean isfailed = false;
        if (statusBarHeight == 0) {
            isfailed = true;
            // read the status bar height from the internal dimension resources
            try {
                // Reads the platform's internal status_bar_height dimension id by reflection; each
                // failure is logged and leaves the height at 0.
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimenInstance = dimenClass.newInstance();
                String name = dimenClass.getField("status_bar_height").get(dimenInstance).toString();
                int resId = Integer.parseInt(name);
                statusBarHeight = activity.getResources().getDimensionPixelSize(resId);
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
            // Last resort of 38 pixels when neither source gave a height.
            statusBarHeight = 38;
            isfailed = true;
        }

        if (isfailed) {
            visibleHeight -= statusBarHeight;
        }
    }
}
