/*
 * Holds filter parameters and applies a lightness value to a pixel array. Only
 * ImageFiltersIntValueParam parameters are kept; with any other type, adjustLightness does
 * nothing. The pixels are passed as both source and destination, so the array is changed in place.
 */
package app.editor;

import android.content.Context;

import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.effectlib.BaseImageFiltersParam;
import cn.fenlavo.motu.effectlib.ImageFiltersIntValueParam;

public class LightnessFilter extends FilterParamHolder
{
    public ImageFiltersIntValueParam intParam = null;

    public LightnessFilter(BaseImageFiltersParam param)
    {
        super(param);
        if (params instanceof ImageFiltersIntValueParam) {
            intParam = (ImageFiltersIntValueParam) params;
        }
    }

    public void adjustLightness(int[] srcPixels, int width, int height, Context context)
    {
        if (intParam == null) {
            return;
        }
        makeup.adjustLightness(srcPixels, srcPixels, width, height, intParam.getValue());
    }
}
