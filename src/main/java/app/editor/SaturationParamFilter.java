/*
 * Wraps filter parameters and, when they carry an integer value, adjusts the saturation of a pixel
 * array by that value. Otherwise applySaturation does nothing.
 */
package app.editor;

import android.content.Context;

import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.effectlib.BaseImageFiltersParam;
import cn.fenlavo.motu.effectlib.ImageFiltersIntValueParam;

public class SaturationParamFilter extends FilterParamHolder {

    public ImageFiltersIntValueParam intParam = null;

    public SaturationParamFilter(BaseImageFiltersParam params) {
        super(params);
        if (this.params instanceof ImageFiltersIntValueParam) {
            intParam = (ImageFiltersIntValueParam) this.params;
        }
    }

    public void applySaturation(final int[] src, final int width, final int height, final Context context) {
        if (intParam == null) {
            return;
        }
        // The same array is passed as source and destination, so src is overwritten with the
        // result.
        makeup.adjustSaturation(src, src, width, height, intParam.getValue());
    }
}
