/*
 * Recolors hair toward the face color in place, with no parameter read, so every call changes the
 * buffer.
 */
package cn.garrilix.lib.filters.singlefilter;

import android.content.Context;

import cn.garrilix.lib.filters.SingleFilter;
import cn.garrilix.lib.makeup;

import app.editor.BaseParam;

public class HairToFaceColorSingleFilter extends SingleFilter {

	public HairToFaceColorSingleFilter(BaseParam param) {
		super(param);
	}

	@Override
	public void perform(int[] inPixel, int w, int h, Context context) {
		makeup.changeHairColorToFaceColor(inPixel, inPixel, w, h);
	}

}
