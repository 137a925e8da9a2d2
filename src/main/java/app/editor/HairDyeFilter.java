/*
 * Dyes hair in a pixel buffer, in place, when the wrapped filter params are a MakeupUnit. It takes
 * the tint from the unit's main color and the strength from the unit's alpha times its type's
 * total alpha.
 */
package app.editor;

import android.content.Context;
import android.graphics.Color;

import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.effectlib.BaseImageFiltersParam;
import cn.fenlavo.motu.effectlib.MakeupUnit;

public class HairDyeFilter extends FilterParamHolder {
    public MakeupUnit makeupUnit = null;

    public HairDyeFilter(BaseImageFiltersParam baseImageFiltersParam) {
        super(baseImageFiltersParam);
        // makeupUnit stays null for any other params type, and applyHairDye then does nothing.
        if (params instanceof MakeupUnit) {
            makeupUnit = (MakeupUnit)params;
        }
    }

    public void applyHairDye(int[] pixels, int width, int height, Context context) {
        if (makeupUnit == null) {
            return;
        }

        // The same array is both source and destination. Channels go in blue, green, red order,
        // each narrowed to a byte, so channel values above 127 become negative Java bytes.
        makeup.hairDye(pixels, pixels, width, height,
                (byte)(Color.blue(makeupUnit.getMainColor())), (byte)(Color.green(makeupUnit.getMainColor())),
                (byte)(Color.red(makeupUnit.getMainColor())), makeupUnit.getAlpha() * makeupUnit.getMakeupType().getTotalAlpha());
    }
}
