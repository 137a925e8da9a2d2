/*
 * Applies eyeshadow using two images from the filter's folder, a collision image and a shade
 * image, at a strength of alpha times the level factor; both must load or nothing changes.
 */
package cn.garrilix.lib.filters.singlefilter;

import android.content.Context;

import cn.garrilix.lib.makeup;

import app.editor.BaseParam;
import app.editor.HairParam;
import app.editor.BitmapUtils2;

/** @exclude */
public class EyeshadowSingleFilter extends ReadFileSingleFilter {

	public EyeshadowSingleFilter(String path, boolean isAssets,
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

		// get collision
		String fileName = mPath + mParam.getCollisionFile();
		int[] size = new int[2];
		int[] collision = BitmapUtils2.readPixels(context,
				fileName, isAssets, size);
		if (collision == null) {
			return;
		}

		// get eyeshadow
		fileName = mPath + mParam.getEyeshadowFile();
		// size is reused, so after this read it holds the eyeshadow image's width and height,
		// which are the only dimensions passed on.
		int[] eyeshadow = BitmapUtils2.readPixels(context,
				fileName, isAssets, size);
		if (eyeshadow == null) {
			return;
		}
		makeup.makeupEyeShadow(pixels, pixels, width, height, collision,
				eyeshadow, size[0], size[1], mParam.getAlpha() * mParam.getLevel().getFactor());
	}

	private HairParam mParam;
}
