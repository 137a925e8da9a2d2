/*
 * Blends eye shadow into an int pixel array by loading a light mask and a dark mask, then calling
 * the native makeup routine. Each mask is named from the filter name plus one of the makeup unit's
 * bitmap names. Nothing happens when the filter params are not a MakeupUnit or when either mask
 * fails to load.
 */
package app.editor;

import android.content.Context;

import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.effectlib.BaseImageFiltersParam;
import cn.fenlavo.motu.effectlib.MakeupUnit;

/**
 * 美妆工具中眼影滤镜
 */
public class EyeShadowFilter extends ImageFilterBase {

	public MakeupUnit makeupUnit;
	
	public EyeShadowFilter(String filterName, boolean cartoon, BaseImageFiltersParam param) {
		super(filterName, cartoon, param);
		if (this.params instanceof MakeupUnit) {
			this.makeupUnit = (MakeupUnit) this.params;
		}
	}
	
	
	public void applyEyeShadow(int[] colors, int width, int height, Context context){
		if (makeupUnit == null) {
			return;
		}
		// The same size array is handed to both reads; its two entries are passed on as the mask
		// width and height.
		int[] size = new int[2];
		int[] lightPixels = BitmapUtils2.readPixels(context, filterName + makeupUnit.getLightBitmap(), enabled, size);
		if (lightPixels == null) {
			return;
		}
		int[] darkPixels = BitmapUtils2.readPixels(context, filterName + makeupUnit.getDarkBitmap(), enabled, size);
		if (darkPixels == null) {
			return;
		}
		//眼影的不透明度直接使用眼影的类型总透明度
		float alpha = makeupUnit.getAlpha() * makeupUnit.getMakeupType().getTotalAlpha();
		// For example, a unit alpha of 0.5 and a type total of 0.8 give 0.4. colors is passed as
		// both the source and the destination array.
		makeup.makeupEyeShadow(colors, colors, width, height, lightPixels, darkPixels, size[0], size[1], alpha);
	}
}
