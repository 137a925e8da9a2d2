/*
 * Brightens a bitmap in place: one texture layer is multiplied in, a second is overlaid at
 * strength 20, and a tone curve from an asset runs last on the blended result before the pixels go
 * back into srcBmp.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.Curve;
import app.bitmap.BitmapLoader;
import cn.garrilix.lib.filters.OneKeyFilter;

/** @exclude */
//明亮：图层用相乘，透明度80%，曲线处理得到
public class MingLiang extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap srcBmp) {
		int width = srcBmp.getWidth();
		int height = srcBmp.getHeight();

		int[] pixels = new int[width * height];
		srcBmp.getPixels(pixels, 0, width, 0, 0, width, height);
		// 204 is the layer's alpha out of 255; both layers are loaded at the source's width and
		// height so they align with the buffer.
		int layerPixels[] = BitmapLoader.loadPixelsAlpha(context, "layers/min_liang_1", false, width,
				height, BitmapLoader.Type.ROTATABLE, 204);
		CMTProcessor.multiplyEffect(pixels, layerPixels, width, height);

		int layerPixels2[] = BitmapLoader.loadPixelsFrom(context, "layers/min_liang_2", false, width,
				height, BitmapLoader.Type.ROTATABLE);
		CMTProcessor.overlayAlphaEffect(pixels, layerPixels2, width, height, 20);
		Curve mingliang = new Curve(context, "curves/min_liang.dat");
		CMTProcessor.curveEffect(pixels, mingliang.getCurveRed(), mingliang.getCurveGreen(),
				mingliang.getCurveBlue(), width, height);
		srcBmp.setPixels(pixels, 0, width, 0, 0, width, height);
		return srcBmp;
	}
}
