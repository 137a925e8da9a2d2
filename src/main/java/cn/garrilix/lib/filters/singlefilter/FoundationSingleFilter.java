/*
 * Tints the pixels with the param's colour as foundation, at a strength of alpha times the level
 * factor, without reading any file.
 */
package cn.garrilix.lib.filters.singlefilter;

import android.content.Context;
import android.graphics.Color;

import cn.garrilix.lib.filters.SingleFilter;
import cn.garrilix.lib.makeup;

import app.editor.BaseParam;
import app.editor.HairParam;

/** @exclude */
public class FoundationSingleFilter extends SingleFilter{
	public FoundationSingleFilter(BaseParam baseParam) {
		super(baseParam);
		
		if(mBaseParam instanceof HairParam){
			mParam = (HairParam) mBaseParam;
		}
	}

	@Override
	public void perform(int[] pixels, int width, int height, Context context) {
		if(mParam == null){
			return;
		}
		// Channels go in blue, green, red order and are cast to byte, so values above 127 appear
		// negative in Java, e.g. 200 becomes -56.
		makeup.changeFoundation(pixels, pixels, width, height, 
				(byte)Color.blue(mParam.getColor()),
				(byte)Color.green(mParam.getColor()),
				(byte)Color.red(mParam.getColor()),
				mParam.getAlpha() * mParam.getLevel().getFactor());
	}
	
	private HairParam mParam = null;
}
