package app.editor;

import android.content.Context;

/**
 * Converts sizes with the density of a given context's display.
 */
public class DensityUtils {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
