/*
 * Inflates the horizontal degree layout into itself and binds the inherited seekBar to its
 * horizontal_seeker_bar, so getSeekBar from SeekBarLayout returns that bar once construction
 * finishes.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import cn.garrilix.motu.view.TwoWaysRangeSeekBar;

import com.selfie.beautycam.camera.makeup.R;

public class HorizontalDegreeBarLayout extends SeekBarLayout {

    public HorizontalDegreeBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
    }

    public final void inflateLayout(Context context) {
        LayoutInflater factory = LayoutInflater.from(context);
        factory.inflate(R.layout.degree_horizontal_layout, this);
        seekBar = (TwoWaysRangeSeekBar) findViewById(R.id.horizontal_seeker_bar);
        seekBar.invalidate();
    }

}
