/*
 * Blends a three-channel tone curve, named by the AlphaEntry and read from the filter's folder,
 * over the pixels with an opacity taken from its alpha.
 */
package cn.garrilix.lib.filters.singlefilter;

import android.content.Context;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.Curve;

import java.io.File;

import app.editor.BaseParam;
import app.editor.AlphaEntry;

/** @exclude */
public class CurveSingleFilter extends ReadFileSingleFilter{
	public CurveSingleFilter(String path, boolean isAssets, BaseParam baseParam) {
		super(path, isAssets, baseParam);
		if(mBaseParam instanceof AlphaEntry){
			mParam = (AlphaEntry) mBaseParam;
		}
	}

	@Override
	public void perform(int[] pixels, int width, int height, Context context) {
		if (mParam == null) {
			return;
		}
		String curveFile = mParam.getName();
		String fileName = mPath + curveFile;

		// For filesystem paths, the effect is skipped when no regular file exists at the joined path.
		File file = new File(fileName);
		if (!isAssets && (!file.exists() || !file.isFile())) {
			return;
		}

		// The second argument is true for filesystem paths; asset paths skip the existence check
		// above because java.io.File can't see inside the app's assets.
		Curve curve = new Curve(context, !isAssets, fileName);
		// Alpha runs 0..255 and becomes 0..1 here, e.g. 128 gives about 0.502.
		float alpha = mParam.getAlpha() / 255.0f;
		CMTProcessor.curveAlphaEffect(pixels, curve.getCurveRed(),
				curve.getCurveGreen(), curve.getCurveBlue(), width, height,
				alpha);
	}
	
	private AlphaEntry mParam = null;
}
