/*
 * Blends a left and a right pupil image into an ARGB pixel buffer through the native makeupPupil
 * call, writing the result back into the same array it reads.
 */
package app.editor;

import android.content.Context;

import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.effectlib.BaseImageFiltersParam;
import cn.fenlavo.motu.effectlib.MakeupUnit;

public class EyeMakeupFilter extends ImageFilterBase {

    /**
     * Set only when the filter params are a MakeupUnit; while it is null, applyMakeup returns
     * without touching the pixels.
     */
    public MakeupUnit makeupUnit;

    public EyeMakeupFilter(String name, boolean isPositive, BaseImageFiltersParam filtersParam) {
        super(name, isPositive, filtersParam);
        if (params instanceof MakeupUnit) {
            makeupUnit = (MakeupUnit) params;
        }
    }

    public void applyMakeup(int[] pixels, int width, int height, Context context) {
        if (makeupUnit == null) {
            return;
        }

        // Each image path is filterName followed by the unit's file name; readPixels fills the
        // two-element size array with width, then height.
        String leftBitmapPath = filterName + makeupUnit.getLeftBitmap();
        int[] leftBitmapSize = new int[2];
        int[] leftBitmapPixels = BitmapUtils2.readPixels(context, leftBitmapPath, enabled, leftBitmapSize);
        // If either image fails to load, the pixels stay unchanged.
        if (leftBitmapPixels == null) {
            return;
        }

        int leftBitmapWidth = leftBitmapSize[0];
        int leftBitmapHeight = leftBitmapSize[1];

        String rightBitmapPath = filterName + makeupUnit.getRightBitmap();
        int[] rightBitmapSize = new int[2];
        int[] rightBitmapPixels = BitmapUtils2.readPixels(context, rightBitmapPath, enabled, rightBitmapSize);
        if (rightBitmapPixels == null) {
            return;
        }
        int rightBitmapWidth = rightBitmapSize[0];
        int rightBitmapHeight = rightBitmapSize[1];

        // Strength is the unit's alpha times its makeup type's total alpha; for example, 0.5 and
        // 0.8 give 0.4.
        makeup.makeupPupil(pixels, pixels, width, height,
                leftBitmapPixels, leftBitmapWidth, leftBitmapHeight,
                rightBitmapPixels, rightBitmapWidth, rightBitmapHeight,
                makeupUnit.getAlpha() * makeupUnit.getMakeupType().getTotalAlpha());
    }
}
