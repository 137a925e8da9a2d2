/*
 * Smooths the pixel buffer through the shared FilterCache, with no parameter read.
 */
package cn.garrilix.lib.filters.singlefilter;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.SingleFilter;

import app.editor.BaseParam;
import app.editor.FilterCache;

public class SmoothSingleFilter extends SingleFilter {
	
	public SmoothSingleFilter(BaseParam param) {
		super(param);
	}

	@Override
	public void perform(int[] inPixel, int w, int h, Context context) {
		// Pixels are copied into a temporary ARGB_8888 bitmap for processing and copied back, so
		// inPixel must hold at least w*h entries.
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		output.setPixels(inPixel, 0, w, 0, 0, w, h);
		FilterCache.getInstance().process(context, output);
		output.getPixels(inPixel, 0, w, 0, 0, w, h);
	}

}
