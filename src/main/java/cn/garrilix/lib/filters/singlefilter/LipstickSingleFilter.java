/*
 * Applies lip color and gloss in place from a HairParam's color, strength and gloss. It uses a
 * highlight image read from the assets. Without a HairParam, or if that image cannot be read, the
 * pixels stay unchanged.
 */
package cn.garrilix.lib.filters.singlefilter;

import android.content.Context;
import android.graphics.Color;

import cn.garrilix.lib.makeup;

import app.editor.BaseParam;
import app.editor.HairParam;
import app.editor.BitmapUtils2;

public class LipstickSingleFilter extends ReadFileSingleFilter {
	
	private HairParam mParam;
	
	public LipstickSingleFilter(String path, boolean isAssets, BaseParam param) {
		super(path, isAssets, param);
		if (mBaseParam instanceof HairParam) {
			mParam = (HairParam) mBaseParam;
		}
	}

	@Override
	public void perform(int[] inPixel, int w, int h, Context context) {
		if (mParam == null) {
			return;
		}
		// size is passed to readPixels, and its two entries are then passed on as the highlight
		// image's width and height.
		int size[] = new int[2];
		int img[] = BitmapUtils2.readPixels(context,
				"makeup/lipstick_highlight", 
				true, 
				size);
		if (img == null) {
			return;
		}
		// Colors go as bytes in blue, green, red order; strength is alpha times the strength
		// factor.
		makeup.makeupLipGlosscolo(inPixel, inPixel, w, h, img,
				size[0], size[1], 
				(byte) Color.blue(mParam.getColor()), 
				(byte) Color.green(mParam.getColor()), 
				(byte) Color.red(mParam.getColor()),
				mParam.getAlpha() * mParam.getStrength().getFactor(),
				mParam.getGloss());
	}

}
