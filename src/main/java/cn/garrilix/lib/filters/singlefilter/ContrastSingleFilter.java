/*
 * Adjusts the contrast of the pixel buffer by the AdjustParam value; with any other param type
 * perform leaves the pixels untouched.
 */
package cn.garrilix.lib.filters.singlefilter;

import android.content.Context;

import cn.garrilix.lib.filters.SingleFilter;
import cn.garrilix.lib.makeup;

import app.editor.BaseParam;
import app.editor.AdjustParam;

/** @exclude */
public class ContrastSingleFilter extends SingleFilter{
	public ContrastSingleFilter(BaseParam baseParam) {
		super(baseParam);
		if(mBaseParam instanceof AdjustParam){
			mParam = (AdjustParam) mBaseParam;
		}
	}

	@Override
	public void perform(int[] pixels, int width, int height, Context context) {
		if(mParam == null){
			return;
		}
		// Passing pixels as both source and destination makes the change in place, with no copy
		// made here.
		makeup.adjustContrast(pixels, pixels, width, height, mParam.getValue());
	}
	
	private AdjustParam mParam = null;
}
