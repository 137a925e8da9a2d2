/*
 * Blends an eye-makeup mask into a pixel array. The mask is found by the filter name joined with
 * the unit's left-bitmap value, and the strength is the makeup type's total alpha times the unit's
 * alpha.
 */
package app.editor;

import android.content.Context;

import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.effectlib.BaseImageFiltersParam;
import cn.fenlavo.motu.effectlib.MakeupUnit;

public class MakeupFilter extends ImageFilterBase {
    public MakeupUnit makeupUnit;

    public MakeupFilter(String filterName, boolean needReturn, BaseImageFiltersParam param) {
        super(filterName, needReturn, param);
        // makeupUnit stays null when params is not a MakeupUnit, and applyMakeup then returns at
        // once.
        if (params instanceof MakeupUnit) {
            makeupUnit = (MakeupUnit) params;
        }
    }

    public void applyMakeup(int[] origin, int width, int height, Context context) {
        if (makeupUnit == null) {
            return;
        }
        String hashKey = filterName + makeupUnit.getLeftBitmap();
        // wh receives the mask's width and height from readPixels. A null mask ends the call with
        // origin untouched.
        int[] wh = new int[]{ 0, 0 };
        int[] mask = BitmapUtils2.readPixels(context, hashKey, enabled, wh);
        if (mask == null) {
            return;
        }
        makeup.makeupEyeParts(origin, origin, width, height, mask, wh[0], wh[1],
                makeupUnit.getMakeupType().getTotalAlpha() * makeupUnit.getAlpha());
    }
}
