/*
 * Shifts the hue of the pixel buffer in place by the alpha of an AdjustParam; with any other
 * parameter type, perform leaves the pixels unchanged.
 */
package cn.garrilix.lib.filters.singlefilter;

import android.content.Context;

import cn.garrilix.lib.filters.SingleFilter;
import cn.garrilix.lib.makeup;

import app.editor.AdjustParam;
import app.editor.BaseParam;

public class HUESingleFilter extends SingleFilter {
	
	private AdjustParam mParam = null;
	
	public HUESingleFilter(BaseParam param) {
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
		// The same array is both source and destination, so the input pixels are overwritten.
		makeup.adjustHue(inPixel, inPixel, w, h, mParam.getAlpha());
	}

}
