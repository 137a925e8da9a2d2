/*
 * Draws a makeup image from the filter's folder onto the pixel buffer, weighted by the parameter's
 * alpha.
 */
package cn.garrilix.lib.filters.singlefilter;

import android.content.Context;

import cn.garrilix.lib.makeup;

import app.editor.BaseParam;
import app.editor.AlignMakeupParam;
import app.editor.BitmapUtils2;

/** @exclude */
public class AlignMakeupSingleFilter extends ReadFileSingleFilter{
	public AlignMakeupSingleFilter(String path, boolean isAssets, BaseParam param) {
		super(path, isAssets, param);
		// Any other param type leaves mParam null, and perform then returns without touching
		// pixels.
		if (mBaseParam instanceof AlignMakeupParam) {
			mParam = (AlignMakeupParam) mBaseParam;
		}
	}
	
	@Override
	public void perform(int[] pixels, int width, int height, Context context) {
		if(mParam == null){
			return;
		}
		String fileName = mPath + mParam.getImageFile();
		int[] size = new int[2];
		// readPixels fills size with the image's width and height; a null result skips the effect.
		int[] brush = BitmapUtils2.readPixels(context, fileName, isAssets, size);
		if(brush == null){
			return;
		}
		makeup.devilMakeup(pixels, pixels, width, height, brush, size[0], size[1], mParam.getAlpha());
	}
	
	private AlignMakeupParam mParam;
}
