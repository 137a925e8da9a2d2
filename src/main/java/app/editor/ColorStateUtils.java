/*
 * Builds a ColorStateList for selectable controls from a source list by sampling the source's
 * colors at pressed, hovered, focused and selected states. On API 21 and above the result has two
 * entries and each sampled color gets doubled alpha. Below 21 it spells out ten state
 * combinations, with transparent 0 for selected-only and the catch-all. The static state arrays
 * are built once and shared by both paths.
 */
package app.editor;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

public class ColorStateUtils {
    public static final boolean isLollipop;
    public static final int[] STATE_PRESSED;
    public static final int[] STATE_HOVERED_FOCUSED;
    public static final int[] STATE_FOCUSED;
    public static final int[] STATE_HOVERED;
    public static final int[] STATE_SELECTED_PRESSED;
    public static final int[] STATE_SELECTED_HOVERED_FOCUSED;
    public static final int[] STATE_SELECTED_FOCUSED;
    public static final int[] STATE_SELECTED_HOVERED;
    public static final int[] STATE_SELECTED;

    static {
        // Computed once at class load; buildColorStateList and getColorForStateSafe both branch on
        // it.
        isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        STATE_PRESSED = new int[]{android.R.attr.state_pressed};
        STATE_HOVERED_FOCUSED = new int[]{android.R.attr.state_hovered, android.R.attr.state_focused};
        STATE_FOCUSED = new int[]{android.R.attr.state_focused};
        STATE_HOVERED = new int[]{android.R.attr.state_hovered};
        STATE_SELECTED_PRESSED = new int[]{android.R.attr.state_selected, android.R.attr.state_pressed};
        STATE_SELECTED_HOVERED_FOCUSED = new int[]{android.R.attr.state_selected, android.R.attr.state_hovered, android.R.attr.state_focused};
        STATE_SELECTED_FOCUSED = new int[]{android.R.attr.state_selected, android.R.attr.state_focused};
        STATE_SELECTED_HOVERED = new int[]{android.R.attr.state_selected, android.R.attr.state_hovered};
        STATE_SELECTED = new int[]{android.R.attr.state_selected};
    }

    public ColorStateUtils() {
    }

    public static ColorStateList buildColorStateList(ColorStateList colorStateList) {
        ColorStateList result;
        if (isLollipop) {
            // A ColorStateList uses the first state set that matches, and StateSet.NOTHING matches
            // anything. So STATE_SELECTED must come first: selected gets the source's
            // selected+pressed color, and every other state gets its pressed color.
            result = new ColorStateList(new int[][]{STATE_SELECTED, StateSet.NOTHING}, new int[]{getColorForStateSafe(colorStateList, STATE_SELECTED_PRESSED), getColorForStateSafe(colorStateList, STATE_PRESSED)});
        } else {
            // The most specific combinations come first so they win over shorter ones.
            // Selected-only and the final catch-all map to 0, which is fully transparent.
            result = new ColorStateList(new int[][]{STATE_SELECTED_PRESSED, STATE_SELECTED_HOVERED_FOCUSED, STATE_SELECTED_FOCUSED, STATE_SELECTED_HOVERED, STATE_SELECTED, STATE_PRESSED, STATE_HOVERED_FOCUSED, STATE_FOCUSED, STATE_HOVERED, StateSet.NOTHING}, new int[]{getColorForStateSafe(colorStateList, STATE_SELECTED_PRESSED), getColorForStateSafe(colorStateList, STATE_SELECTED_HOVERED_FOCUSED), getColorForStateSafe(colorStateList, STATE_SELECTED_FOCUSED), getColorForStateSafe(colorStateList, STATE_SELECTED_HOVERED), 0, getColorForStateSafe(colorStateList, STATE_PRESSED), getColorForStateSafe(colorStateList, STATE_HOVERED_FOCUSED), getColorForStateSafe(colorStateList, STATE_FOCUSED), getColorForStateSafe(colorStateList, STATE_HOVERED), 0});
        }

        return result;
    }

    public static int getColorForStateSafe(ColorStateList colorStateList, int[] state) {
        int color;
        if (colorStateList != null) {
            // A state the source list does not list falls back to its default color. A null list
            // gives 0.
            color = colorStateList.getColorForState(state, colorStateList.getDefaultColor());
        } else {
            color = 0;
        }

        if (isLollipop) {
            color = withDoubledAlpha(color);
        }

        return color;
    }

    @TargetApi(21)
    public static int withDoubledAlpha(int color) {
        // Alpha is doubled and capped: alpha 64 becomes 128, and alpha 200 becomes 255, not 400.
        // Color 0 stays 0.
        int alpha = Math.min(2 * Color.alpha(color), 255);
        return ColorUtils.setAlphaComponent(color, alpha);
    }
}
