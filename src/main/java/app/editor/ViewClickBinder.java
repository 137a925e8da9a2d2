/*
 * Finds a view by id in an Activity, a Dialog or a parent View, sets the click listener when the
 * view exists, and returns the view or null.
 */
package app.editor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class ViewClickBinder {
    public static View bindClick(Activity activity, int i, android.view.View.OnClickListener onClickListener) {
        View findViewById = activity.findViewById(i);
        if (findViewById != null) {
            findViewById.setOnClickListener(onClickListener);
        }
        return findViewById;
    }

    public static View bindDialogClick(Dialog dialog, int i, android.view.View.OnClickListener onClickListener) {
        View findViewById = dialog.findViewById(i);
        if (findViewById != null) {
            findViewById.setOnClickListener(onClickListener);
        }
        return findViewById;
    }

    public static View bindViewClick(View view, int i, android.view.View.OnClickListener onClickListener) {
        // Reuses the parameter to hold the found child; a missing id returns null without setting
        // any listener.
        view = view.findViewById(i);
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
        return view;
    }
}
