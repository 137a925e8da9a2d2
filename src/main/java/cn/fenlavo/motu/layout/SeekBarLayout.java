package cn.fenlavo.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.fenlavo.lib.view.TwoWaysRangeSeekBar;

/**
 * Base holding mSeekBar, which stays null until a subclass assigns it.
 */
public class SeekBarLayout extends RelativeLayout {
	public TwoWaysRangeSeekBar mSeekBar;

	public SeekBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoWaysRangeSeekBar getSeekBar() {
		return mSeekBar;
	}
}
