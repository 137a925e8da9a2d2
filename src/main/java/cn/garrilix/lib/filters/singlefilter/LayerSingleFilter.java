/*
 * Blends a layer image over the pixel buffer in place. The file name comes from a LayerParam, its
 * type code picks how BitmapLoader fits the image to w by h, and its effect code picks the blend.
 * The alpha controls strength.
 */
package cn.garrilix.lib.filters.singlefilter;

import android.content.Context;

import cn.garrilix.lib.filters.CMTProcessor;
import app.bitmap.BitmapLoader;
import cn.garrilix.lib.makeup;

import java.io.File;

import app.editor.BaseParam;
import app.editor.LayerParam;

public class LayerSingleFilter extends ReadFileSingleFilter {

	private LayerParam mParam = null;
	
	public LayerSingleFilter(String path, boolean isAssets, BaseParam param) {
		super(path, isAssets, param);
		if (mBaseParam instanceof LayerParam) {
			mParam = (LayerParam) mBaseParam;
		}
	}

	@Override
	public void perform(int[] inPixel, int w, int h, Context context) {
		if (mParam == null) {
			return;
		}
		String name = mParam.getName();
		// No separator is inserted, so mPath must end with "/". If a filesystem file is missing,
		// the pixels stay unchanged.
		String layerPath = mPath + name;
		File layerFile = new File(layerPath);
		// Asset paths skip the existence check because File cannot see inside assets; BitmapLoader
		// receives !isAssets to choose the source.
		if (isAssets || (layerFile.exists() && layerFile.isFile())) {
			int tp = mParam.getType();
			int ef = mParam.getEffect();
			// Type codes other than 1, 2 or 3 fall back to NORMAL rather than failing.
			BitmapLoader.Type type = BitmapLoader.Type.NORMAL;
			if (tp == 1) {
				type = BitmapLoader.Type.NORMAL;
			} else if (tp == 2) {
				type = BitmapLoader.Type.ROTATABLE;
			} else if (tp == 3) {
				type = BitmapLoader.Type.CROP;
			}
			int a = mParam.getAlpha();
			// Effect codes 1 to 11 each pick one blend; any other code leaves the pixels
			// unchanged.
			switch (ef) {
			case 1:
				CMTProcessor.coverEffect(inPixel, BitmapLoader.loadPixelsAlpha(context, layerPath, !isAssets, w, h, type, a), w, h);
				break;
			case 2:
				CMTProcessor.multiplyEffect(inPixel, BitmapLoader.loadPixelsAlpha(context, layerPath, !isAssets, w, h, type, a), w, h);
				break;
			case 3:
				// Overlay loads the layer without alpha and instead gets a strength scaled from
				// 0..255 to 0..100 by integer division, e.g. a = 128 gives 12800 / 255 = 50.
				makeup.overlayEffect(inPixel, BitmapLoader.loadPixelsFrom(context, layerPath, !isAssets, w, h, type), inPixel, w, h, a * 100 / 255);
				break;
			case 4:
				CMTProcessor.screenEffect(inPixel, BitmapLoader.loadPixelsAlpha(context, layerPath, !isAssets, w, h, type, a), w, h);
				break;
			case 5:
				CMTProcessor.softlightEffect(inPixel, BitmapLoader.loadPixelsAlpha(context, layerPath, !isAssets, w, h, type, a), w, h);
				break;
			case 6:
				CMTProcessor.lightenEffect(inPixel, BitmapLoader.loadPixelsAlpha(context, layerPath, !isAssets, w, h, type, a), w, h);
				break;
			case 7:
				// Linear burn loads the layer with -1 in place of the alpha and gets the strength
				// as a separate 0..100 value.
				CMTProcessor.linearBurn(inPixel, BitmapLoader.loadPixelsAlpha(context, layerPath, !isAssets, w, h, type, -1), w, h, a * 100 / 255);
				break;
			case 8:
				CMTProcessor.linearDodgeEffect(inPixel, BitmapLoader.loadPixelsAlpha(context, layerPath, !isAssets, w, h, type, a), w, h);
				break;
			case 9:
				CMTProcessor.colorBurn(inPixel, BitmapLoader.loadPixelsAlpha(context, layerPath, !isAssets, w, h, type, a), w, h);
				break;
			case 10:
				CMTProcessor.darken(inPixel, BitmapLoader.loadPixelsAlpha(context, layerPath, !isAssets, w, h, type, a), w, h);
				break;
			case 11:
				CMTProcessor.vividEffect(inPixel, BitmapLoader.loadPixelsFrom(context, layerPath, !isAssets, w, h, type), inPixel, w, h, a * 100 / 255);
				break;
			}
		}
	}

}
