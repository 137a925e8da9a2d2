/*
 * Applies a 3D lookup table in place, loading it from the file at mPath plus the AlphaEntry's
 * name; with another parameter type the pixels stay unchanged.
 */
package cn.garrilix.lib.filters.singlefilter;

import android.content.Context;

import cn.garrilix.lib.filters.CMTProcessor;

import app.editor.AlphaEntry;
import app.editor.BaseParam;

public class ThreeDlutSingleFilter extends ReadFileSingleFilter {
	
	private AlphaEntry mParam = null;
	
	public ThreeDlutSingleFilter(String path, boolean isAssets, BaseParam param) {
		super(path, isAssets, param);
		if (mBaseParam instanceof AlphaEntry) {
			mParam = (AlphaEntry) mBaseParam;
		}
	}

	@Override
	public void perform(int[] inPixel, int w, int h, Context context) {
		if (mParam == null) {
			return;
		}
		String name = mParam.getName();
		// Path parts are joined with no separator, so mPath must end with a slash.
		CMTProcessor.a3dlutEffectModelFileFromSDCard(inPixel, w, h, mPath+name, inPixel);
	}

}
