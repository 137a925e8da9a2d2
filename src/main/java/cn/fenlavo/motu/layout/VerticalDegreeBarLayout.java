/*
 * A SeekBarLayout whose constructor inflates the verticalDegreeBar layout into itself and binds
 * the inherited mSeekBar to its TwoWaysRangeSeekBar before attributes are applied.
 */
package cn.fenlavo.motu.layout;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import cn.fenlavo.lib.view.TwoWaysRangeSeekBar;


public class VerticalDegreeBarLayout extends SeekBarLayout {

    public VerticalDegreeBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateVerticalBar(context);
        applyAttributes(context, attrs);
    }

    /**
     * mSeekBar must not be used before this runs; the cast throws if verticalDegreeSeekBar is a
     * view of another type.
     */
    public final void inflateVerticalBar(Context context) {
        LayoutInflater.from(context).inflate(R.layout.verticalDegreeBar, this);
        mSeekBar = (TwoWaysRangeSeekBar) findViewById(R.id.verticalDegreeSeekBar);
        mSeekBar.invalidate();
    }

    /**
     * The body is empty, so attributes set on this view in XML have no effect here.
     */
    public final void applyAttributes(Context context, AttributeSet attrs) {
    }
}
