/*
 * Restyles a bitmap in place with a fixed chain: a tone curve loaded from an asset, brightness and
 * contrast, saturation and lightness adjustments, an overlay blend of one texture layer and then a
 * cover of a second, each step working on the result of the one before. The same srcBmp is written
 * back and returned, so it must be mutable.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.Curve;
import app.bitmap.BitmapLoader;
import cn.garrilix.lib.filters.OneKeyFilter;
import cn.garrilix.lib.makeup;

/** @exclude */
//迷幻星空
public class MiHuanXingKong extends OneKeyFilter{
	
	public MiHuanXingKong (){
		// Sets the inherited default degree to 55; apply itself never reads it.
		mDefaultDegree = 55;
	}
	
	@Override
	public Bitmap apply(Context context, Bitmap srcBmp) {

		int width = srcBmp.getWidth();
		int height = srcBmp.getHeight();

		int[] pixels = new int[width * height];
		srcBmp.getPixels(pixels, 0, width, 0, 0, width, height);

		Curve mihuanxingkong = new Curve(context, "curves/mihuanxingkong.dat");
		CMTProcessor.curveEffect(pixels, mihuanxingkong.getCurveRed(), mihuanxingkong.getCurveGreen(),
				mihuanxingkong.getCurveBlue(), width, height);
		
		makeup.adjustBrightnessAndContrast(pixels, pixels, width, height, -13, 63);
		makeup.adjustSaturation(pixels, pixels, width, height, -70);
		makeup.adjustLightness(pixels, pixels, width, height, -5);
		
		// Both layers are loaded at the source's width and height with CROP, so they line up pixel
		// for pixel with the buffer.
		int layerPixels1[] = BitmapLoader.loadPixels(context, "layers/mihuanxingkong1",
				width, height, BitmapLoader.Type.CROP);
		makeup.overlayEffect(pixels, layerPixels1, pixels, width, height, 100);
		
		int layerPixels2[] = BitmapLoader.loadPixels(context, "layers/mihuanxingkong2",
				width, height, BitmapLoader.Type.CROP);
		CMTProcessor.coverEffect(pixels,layerPixels2, width, height);
		srcBmp.setPixels(pixels, 0, width, 0, 0, width, height);
		return srcBmp;
	}
}
