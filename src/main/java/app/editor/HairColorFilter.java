/*
 * Wraps a filter parameter and recolours hair in a pixel array in place, passing the same array as
 * both source and destination.
 */
package app.editor;

import android.content.Context;

import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.effectlib.BaseImageFiltersParam;

public class HairColorFilter extends FilterParamHolder {

    public HairColorFilter(BaseImageFiltersParam filter) {
        super(filter);
    }

    public void applyHairColor(int[] pixels, int width, int height, Context context) {
        makeup.changeHairColorToFaceColor(pixels, pixels, width, height);
    }
    
}
