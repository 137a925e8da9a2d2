/*
 * Dyes hair in the pixel buffer in place with the color and strength of a HairParam; with any
 * other parameter type, perform does nothing.
 */
package cn.garrilix.lib.filters.singlefilter;

import android.content.Context;
import android.graphics.Color;

import cn.garrilix.lib.filters.SingleFilter;
import cn.garrilix.lib.makeup;

import app.editor.BaseParam;
import app.editor.HairParam;

public class HairSingleFilter extends SingleFilter {

	private HairParam mParam = null;
	
	public HairSingleFilter(BaseParam param) {
		super(param);
		if (mBaseParam instanceof HairParam) {
			mParam = (HairParam) mBaseParam;
		}
	}

	@Override
	public void perform(int[] inPixel, int w, int h, Context context) {
		if (mParam == null) {
			return;
		}
		// Channels go in blue, green, red order, each cast to byte, so values above 127 become
		// negative in Java with the same bits; strength is alpha times the strength factor.
		makeup.hairDye(inPixel, inPixel, w, h, 
				(byte) Color.blue(mParam.getColor()),
				(byte) Color.green(mParam.getColor()),
				(byte) Color.red(mParam.getColor()),
				mParam.getAlpha() * mParam.getStrength().getFactor());
	}

}
