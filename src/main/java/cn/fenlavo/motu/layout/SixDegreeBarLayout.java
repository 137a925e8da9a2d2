package cn.fenlavo.motu.layout;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import cn.fenlavo.lib.view.TwoWaysRangeSeekBar;


public class SixDegreeBarLayout extends SeekBarLayout {
    public SixDegreeBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateSeekBar(context);
    }

    /**
     * Binds the inherited mSeekBar; it must run before mSeekBar is used, and the cast fails if the
     * id names another view type.
     */
    public final void inflateSeekBar(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sixDegreeBar, this);
        mSeekBar = (TwoWaysRangeSeekBar) findViewById(R.id.sixDegreeSeekBar);
        mSeekBar.invalidate();
    }
}
