/*
 * Changes lightness of the pixel buffer in place by the alpha of an AdjustParam, and does nothing
 * with any other parameter type.
 */
package cn.garrilix.lib.filters.singlefilter;

import android.content.Context;

import cn.garrilix.lib.filters.SingleFilter;
import cn.garrilix.lib.makeup;

import app.editor.AdjustParam;
import app.editor.BaseParam;

public class LightenSingleFilter extends SingleFilter {
	
	private AdjustParam mParam = null;
	
	public LightenSingleFilter(BaseParam param) {
		super(param);
		if (mBaseParam instanceof AdjustParam) {
			mParam = (AdjustParam) mBaseParam;
		}
	}

	@Override
	public void perform(int[] inPixel, int w, int h, Context context) {
		if (mParam == null) {
			return;
		}
		// Writes back into inPixel, so callers lose the original pixels.
		makeup.adjustLightness(inPixel, inPixel, w, h, mParam.getAlpha());
	}

}
