/*
 * Shows toasts through the application context stored by init. It reuses one Toast object per
 * style (plain, top and centre), so a new message replaces the previous one of the same style.
 * Every show method does nothing until init has been called with a non-null context.
 */
package app.editor;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    public static Context appContext;

    public static Toast shortToast;
    public static Toast topToast;
    public static Toast centerToast;

    public static void init(final Context context) {
        if (context == null) {
            return;
        }
        // Only the application context is kept, so the static field never holds the caller's
        // activity.
        appContext = context.getApplicationContext();
    }

    public static void showShortToast(final Context context, final String text, final int duration) {
        if (appContext == null) {
            return;
        }
        // The Toast is created once, with the first caller's context, text and duration. Later
        // calls only change its duration and text before showing it again.
        if (shortToast == null) {
            shortToast = Toast.makeText(context, text, duration);
        }
        shortToast.setDuration(duration);
        shortToast.setText(text);
        shortToast.show();
    }

    public static void showShortToastRes(final int resId) {
        if (appContext == null) {
            return;
        }
        showShortToast(appContext, appContext.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showShortToastText(final String text) {
        if (appContext == null) {
            return;
        }
        // Shown with Toast.LENGTH_LONG through the shared toast, as showLongToastRes also does.
        showShortToast(appContext, text, Toast.LENGTH_LONG);
    }

    public static void showLongToastRes(final int resId) {
        if (appContext == null) {
            return;
        }
        showShortToast(appContext, appContext.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showTopToast(final int resId) {
        if (appContext == null) {
            return;
        }
        if (topToast == null) {
            topToast = Toast.makeText(appContext.getApplicationContext(), appContext.getString(resId), Toast.LENGTH_LONG);
        }
        // Placed at the top with a vertical margin of 0.25, a quarter of the container height, and
        // always shown with LENGTH_SHORT whatever duration it was created with.
        topToast.setGravity(Gravity.TOP, 0, 0);
        topToast.setMargin(0f, 0.25f);
        topToast.setDuration(Toast.LENGTH_SHORT);
        topToast.setText(appContext.getString(resId));
        topToast.show();
    }

    public static void cancelShortToast() {
        // Also cancels messages from showShortToastText and showLongToastRes, since they share
        // this toast.
        if (shortToast != null) {
            shortToast.cancel();
        }
    }

    public static void cancelTopToast() {
        if (topToast != null) {
            topToast.cancel();
        }
    }

    public static void showCenterToast(final int resId) {
        if (appContext == null) {
            return;
        }

        if (centerToast == null) {
            centerToast = Toast.makeText(appContext.getApplicationContext(), appContext.getString(resId), Toast.LENGTH_LONG);
        }
        // Centred with no offset and, like the top toast, always shown with LENGTH_SHORT.
        centerToast.setGravity(Gravity.CENTER, 0, 0);

        centerToast.setDuration(Toast.LENGTH_SHORT);
        centerToast.setText(appContext.getString(resId));
        centerToast.show();
    }
}
