/*
 * Base for bar layouts that expose one TwoWaysRangeSeekBar; subclasses assign seekBar after
 * inflating, and getSeekBar returns null until then.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.garrilix.motu.view.TwoWaysRangeSeekBar;

public class SeekBarLayout extends RelativeLayout {
	public TwoWaysRangeSeekBar seekBar;

	public SeekBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TwoWaysRangeSeekBar getSeekBar() {
		return seekBar;
	}
}
