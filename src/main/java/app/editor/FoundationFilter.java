/*
 * Tints an int pixel array in place with a foundation color and strength taken from the wrapped
 * filter parameters, but only when those parameters are a MakeupUnit.
 */
package app.editor;

import android.content.Context;
import android.graphics.Color;

import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.effectlib.BaseImageFiltersParam;
import cn.fenlavo.motu.effectlib.MakeupUnit;

public class FoundationFilter extends FilterParamHolder {
	public MakeupUnit makeupUnit = null;

	public FoundationFilter(BaseImageFiltersParam param) {
		super(param);
		if (params instanceof MakeupUnit) {
			makeupUnit = (MakeupUnit) params;
		}
	}

	/**
	 * Does nothing unless the constructor found a MakeupUnit. The same array is passed as source
	 * and destination, so the caller's pixels are overwritten.
	 */
	public void applyFoundation(int[] input, int width, int height, Context context) {
		if (makeupUnit == null)
			return;
		// The main color is split into channels and passed as bytes in blue, green, red order.
		int b = Color.blue(makeupUnit.getMainColor());
		int g = Color.green(makeupUnit.getMainColor());
		int r = Color.red(makeupUnit.getMainColor());
		// The strength is the unit's alpha times its makeup type's total alpha, so 0.5 and 0.8
		// give 0.4.
		float alpha = makeupUnit.getAlpha()* (makeupUnit.getMakeupType().getTotalAlpha()) ;
		makeup.changeFoundation(input, input, width, height, (byte) b, (byte) g, (byte) r, alpha);
	}
}
