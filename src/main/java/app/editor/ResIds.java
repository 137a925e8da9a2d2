/*
 * Holds the resource ids, not pixel values, of four layout dimensions, assigned once in the static
 * initializer; resolve them through Resources before use.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;

public final class ResIds {
    public static final int previewTopMargin;
    public static final int fullScreenBottomOffset;
    public static final int itemMargin;
    public static final int bottomPanelHeight;

    static {
        // Dimension ids.
        bottomPanelHeight = R.dimen.bottomPanelHeight;
        itemMargin = R.dimen.itemMargin;
        fullScreenBottomOffset = R.dimen.fullScreenBottomOffset;
        previewTopMargin = R.dimen.previewTopMargin;
    }
}
