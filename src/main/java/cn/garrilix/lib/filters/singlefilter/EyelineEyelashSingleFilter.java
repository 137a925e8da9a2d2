/*
 * Draws an eye-area image read from the filter's folder onto the pixels, scaled by alpha times the
 * level factor.
 */
package cn.garrilix.lib.filters.singlefilter;

import android.content.Context;

import cn.garrilix.lib.makeup;

import app.editor.BaseParam;
import app.editor.HairParam;
import app.editor.BitmapUtils2;

/** @exclude */
public class EyelineEyelashSingleFilter extends ReadFileSingleFilter {
	public EyelineEyelashSingleFilter(String path, boolean isAssets,
			BaseParam param) {
		super(path, isAssets, param);
		if (mBaseParam instanceof HairParam) {
			mParam = (HairParam) mBaseParam;
		}
	}

	@Override
	public void perform(int[] pixels, int width, int height, Context context) {
		if (mParam == null) {
			return;
		}
		String fileName = mPath + mParam.getImageFile();
		int[] size = new int[2];
		int[] blusherMap = BitmapUtils2.readPixels(context,
				fileName, isAssets, size);
		// A missing or unreadable image leaves the pixels unchanged rather than failing.
		if (blusherMap == null) {
			return;
		}
		// The image keeps its own dimensions from size, and the strength is the product of the two
		// param values.
		makeup.makeupEyeParts(pixels, pixels, width, height, blusherMap,
				size[0], size[1], mParam.getAlpha() * mParam.getLevel().getFactor());
	}

	private HairParam mParam;
}
