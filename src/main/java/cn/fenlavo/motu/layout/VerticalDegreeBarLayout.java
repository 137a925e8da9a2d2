package cn.fenlavo.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import cn.fenlavo.lib.view.TwoWaysRangeSeekBar;

import app.editor.LayoutIds;
import app.editor.ViewIds;

public class VerticalDegreeBarLayout extends SeekBarLayout {

    public VerticalDegreeBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateVerticalBar(context);
        applyAttributes(context, attrs);
    }

    /**
     * Inflates the vertical bar into this view and binds the inherited seekBar.
     */
    public final void inflateVerticalBar(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.verticalDegreeBar, this);
        seekBar = (TwoWaysRangeSeekBar) findViewById(ViewIds.verticalDegreeSeekBar);
        seekBar.invalidate();
    }

    /**
     * Runs after inflateVerticalBar, so seekBar is already bound; it does nothing with attrs.
     */
    public final void applyAttributes(Context context, AttributeSet attrs) {
    }
}
