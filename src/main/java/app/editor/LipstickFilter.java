/*
 * Image filter that paints lip gloss over a pixel buffer in place. It works only when its
 * parameters are a MakeupUnit, which supplies the color, the opacity and the lipstick style.
 */
package app.editor;

import android.content.Context;
import android.graphics.Color;

import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.effectlib.BaseImageFiltersParam;
import cn.fenlavo.motu.effectlib.MakeupUnit;

public class LipstickFilter extends ImageFilterBase
{

	public MakeupUnit makeupUnit;

	public LipstickFilter(String name, boolean flag, BaseImageFiltersParam param)
	{
		super(name, flag, param);

		// When params is some other type, makeupUnit stays null and applyLipstick does nothing.
		if (this.params instanceof MakeupUnit)
			makeupUnit = (MakeupUnit) this.params;
	}

	/**
	 * 图片处理
	 * 
	 * @param input
	 * @param width
	 * @param height
	 */
	public void applyLipstick(int[] input, int width, int height, Context context)
	{
		if (makeupUnit == null)
			return;
		int[] size = new int[2];
		// Loads the highlight texture as pixels; its width and height are written into size[0] and
		// size[1]. If it cannot be read, the input is left untouched.
		int[] highlight = BitmapUtils2.readPixels(context, "makeup/lipstick_highlight", true, size);
		if (highlight == null)
		{
			return;
		}
		// The same array is both source and destination. The color channels are passed in blue,
		// green, red order, and the opacity is the unit's alpha times the makeup type's total
		// alpha.
		makeup.makeupLipGlosscolo(input, input, width, height, highlight, size[0], size[1], (byte) Color.blue(makeupUnit.getMainColor()), (byte) Color.green(makeupUnit.getMainColor()),
				(byte) Color.red(makeupUnit.getMainColor()), makeupUnit.getAlpha() * makeupUnit.getMakeupType().getTotalAlpha(), makeupUnit.getLipstickType());
	}

}
