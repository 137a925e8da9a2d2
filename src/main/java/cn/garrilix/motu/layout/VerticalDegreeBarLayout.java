/*
 * Builds a vertical degree bar by inflating its layout into this SeekBarLayout and keeping the
 * two-way range seek bar found there in the inherited seekBar field.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import cn.garrilix.motu.view.TwoWaysRangeSeekBar;

import com.selfie.beautycam.camera.makeup.R;

public class VerticalDegreeBarLayout extends SeekBarLayout{

	public VerticalDegreeBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		initAttributes(context, attrs);
	}

	public final void initAttributes(Context context, AttributeSet attrs) {
		
	}

	public final void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.degree_vertical_layout, this);

		// The cast requires vartical_seeker_bar to be a TwoWaysRangeSeekBar.
		seekBar = (TwoWaysRangeSeekBar)findViewById(R.id.vartical_seeker_bar);
		seekBar.invalidate();
	}
	
}
