/*
 * Blends a layer image into a pixel array according to ImageFiltersLayerParam settings. The
 * constructor keeps the params as layerParam only when they are of that type; otherwise applyLayer
 * does nothing. applyLayer builds a file path, picks a BitmapLoader load type from the layer type,
 * loads layer pixels at the target width and height, and calls the blend routine chosen by the
 * layer effect, passing pixels as the base image.
 */
package app.editor;

import android.content.Context;

import app.bitmap.BitmapLoader;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.effectlib.BaseImageFiltersParam;
import cn.fenlavo.motu.effectlib.ImageFiltersLayerParam;

import java.io.File;

public class ImageLayerFilter  extends ImageFilterBase {
	public ImageFiltersLayerParam layerParam = null;
	public ImageLayerFilter(String filterName, boolean hasPreview, BaseImageFiltersParam param) {
		super(filterName, hasPreview, param);
		if(this.params instanceof ImageFiltersLayerParam)
			layerParam = (ImageFiltersLayerParam)this.params;
	}
	
	public void applyLayer(int[] pixels, int width, int height, Context context) {
		if(layerParam == null) return;
		String resPath = layerParam.getFilePath();
		// No separator is inserted between filterName and the resource path.
		String filePath = filterName+ resPath;
		File layerFile = new File(filePath); 
		// A missing path or a directory leaves pixels untouched.
		if(layerFile.exists() && layerFile.isFile()) {
			
			int type = layerParam.getLayerType();
			int mode = layerParam.getLayerEffect();
			BitmapLoader.Type loadType= BitmapLoader.Type.NORMAL;
			// Type 2 loads rotatable and 3 cropped; 1 and any other value keep NORMAL.
			switch(type) {
				case 1:
					break;
				case 2:
					loadType= BitmapLoader.Type.ROTATABLE;
					break;
				case 3:
					loadType= BitmapLoader.Type.CROP;
					break;
				default:
					break;
			}
			
			// Most modes hand alpha to the loader; modes 3, 7 and 11 instead rescale it from 0–255
			// to 0–100 for the blend call, e.g. 128*100/255 gives 50 by integer division.
			int alpha = layerParam.getAlpha();
			switch(mode) {
				case 1:
					CMTProcessor.coverEffect(pixels, BitmapLoader.loadPixelsAlpha(context, filePath, !enabled, width, height, loadType, alpha), width, height);
					break;
				case 2:
					CMTProcessor.multiplyEffect(pixels, BitmapLoader.loadPixelsAlpha(context, filePath, !enabled, width, height, loadType, alpha), width, height);
					break;
				case 3: { //overlay
					int[] layerPixels =  BitmapLoader.loadPixelsFrom(context, filePath, !enabled, width, height, loadType);
					// The base array is also the output here, so the blend is written back into
					// pixels.
					makeup.overlayEffect(pixels, layerPixels, pixels, width, height, alpha*100/255);
				}
					break;
				case 4:
					CMTProcessor.screenEffect(pixels, BitmapLoader.loadPixelsAlpha(context, filePath, !enabled, width, height, loadType, alpha), width, height);
					break;
				case 5:
					CMTProcessor.softlightEffect(pixels, BitmapLoader.loadPixelsAlpha(context, filePath, !enabled, width, height, loadType, alpha), width, height);
					break;
				case 6:
					CMTProcessor.lightenEffect(pixels, BitmapLoader.loadPixelsAlpha(context, filePath, !enabled, width, height, loadType, alpha), width, height);
					break;
				case 7:
					// The loader gets -1 instead of alpha; opacity reaches linearBurn through its
					// last argument.
					CMTProcessor.linearBurn(pixels, BitmapLoader.loadPixelsAlpha(context, filePath, !enabled, width, height, loadType, -1), width, height, alpha*100/255);
					break;
				case 8:
					CMTProcessor.linearDodgeEffect(pixels, BitmapLoader.loadPixelsAlpha(context, filePath, !enabled, width, height, loadType, alpha), width, height);
					break;
				case 9:
					CMTProcessor.colorBurn(pixels, BitmapLoader.loadPixelsAlpha(context, filePath, !enabled, width, height, loadType, alpha), width, height);
					break;
				case 10:
					CMTProcessor.darken(pixels, BitmapLoader.loadPixelsAlpha(context, filePath, !enabled, width, height, loadType, alpha), width, height);
					break;
				case 11:{ //vivid Light
					int[] layerPixels =  BitmapLoader.loadPixelsFrom(context, filePath, !enabled, width, height, loadType);
					CMTProcessor.vividEffect(pixels, layerPixels, pixels, width, height,  alpha*100/255);
				}
					break;
				// Effect values outside 1–11 apply nothing.
				default:
					break;
			}
		}
	}
}
