package cn.fenlavo.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import app.editor.LayoutIds;
import app.editor.ViewIds;

/**
 * Panel with a degree bar plus action and guide buttons. The inherited mSeekBar always follows
 * whichever bar the degree bar currently exposes.
 */
public class BeautifySeekLayout extends SeekBarLayout {

    public DegreeBarLayout seekBarLayout;
    public RelativeLayout bottomLayout;
    public View button;
    public View guideButton;

    public BeautifySeekLayout(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(LayoutIds.beautify_seek_layout, this);
        seekBarLayout = (DegreeBarLayout) contentView.findViewById(ViewIds.degree_bar);

        // Must run after seekBarLayout is found, because it reads the bar from it. False selects
        // the normal, non-range bar.
        setSeekbarType(false);
        button = contentView.findViewById(ViewIds.beautify_button);
        guideButton = contentView.findViewById(ViewIds.guide_button);
        bottomLayout = (RelativeLayout) contentView.findViewById(ViewIds.bottom_layout);
    }

    // 隐藏左右箭头
    public void hideArrows() {
        seekBarLayout.findViewById(ViewIds.degree_left_icon).setVisibility(View.GONE);
        seekBarLayout.findViewById(ViewIds.degree_right_icon).setVisibility(View.GONE);
    }

    public RelativeLayout getBottomLayout() {
        return bottomLayout;
    }

    public View getButton() {
        return button;
    }

    public View getGuideBtn() {
        return guideButton;
    }

    public DegreeBarLayout getmSeekBarLayout() {
        return seekBarLayout;
    }

    /**
     * Both branches re-read the bar because setType may swap which bar the degree bar exposes.
     */
    public void setSeekbarType(boolean isRangeType) {
        if (isRangeType) {
            seekBarLayout.setType(true);
            mSeekBar = seekBarLayout.getSeekBar();
        } else {
            seekBarLayout.setType(false);
            mSeekBar = seekBarLayout.getSeekBar();
        }
    }
}
