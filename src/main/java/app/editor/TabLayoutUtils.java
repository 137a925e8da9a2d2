package app.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

/**
 * Helpers for material TabLayouts.
 */
public class TabLayoutUtils {

    /**
     * Gives every tab of the layout a left and right margin, in dp, so the tabs and their
     * indicator sit narrower than the tab slots.
     */
    public static void adjustTabLayout(Context context, TabLayout tabLayout, int leftDp, int rightDp) {
        if (tabLayout.getChildCount() == 0) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
            params.leftMargin = (int) (leftDp * density);
            params.rightMargin = (int) (rightDp * density);
            tab.setLayoutParams(params);
        }
    }
}
