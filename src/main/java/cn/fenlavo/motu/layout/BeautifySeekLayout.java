/*
 * Builds a seek-bar panel from beautify_seek_layout around a DegreeBarLayout in normal mode, and
 * exposes the bottom area, the main button and the guide button to callers. setSeekbarType
 * switches the degree bar's mode and then points the inherited mSeekBar at the bar that the degree
 * bar returns.
 */
package cn.fenlavo.motu.layout;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;


public class BeautifySeekLayout extends SeekBarLayout {

    public DegreeBarLayout seekBarLayout;
    public RelativeLayout bottomLayout;
    public View button;
    public View guideButton;

    public BeautifySeekLayout(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.beautify_seek_layout, this);
        seekBarLayout = (DegreeBarLayout) contentView.findViewById(R.id.degree_bar);

        // Must run after seekBarLayout is looked up, because setSeekbarType dereferences it.
        // Passing false selects the normal bar.
        setSeekbarType(false);
        button = contentView.findViewById(R.id.beautify_button);
        guideButton = contentView.findViewById(R.id.guide_button);
        bottomLayout = (RelativeLayout) contentView.findViewById(R.id.bottom_layout);
        // The layout is shared with the garrilix editor's BeautifySeekLayout: show this bar and
        // hide that one's label, bar, move-only button and guide.
        seekBarLayout.setVisibility(VISIBLE);
        for (int id : new int[] {R.id.beautify_label, R.id.degree_layout, R.id.move_only_btn, R.id.effect_guide}) {
            contentView.findViewById(id).setVisibility(GONE);
        }
    }

    // 隐藏左右箭头
    public void hideArrows() {
        // Uses the same ids that DegreeBarLayout binds to leftIcon and rightIcon, so the effect
        // matches DegreeBarLayout.hideIcons.
        seekBarLayout.findViewById(R.id.degree_left_icon).setVisibility(View.GONE);
        seekBarLayout.findViewById(R.id.degree_right_icon).setVisibility(View.GONE);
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

    public void setSeekbarType(boolean isRangeType) {
        if (isRangeType) {
            seekBarLayout.setType(true);
            // The bar is read after setType, so mSeekBar picks up the bar in effect after the
            // switch. The read still happens when setType returns early because the mode is
            // unchanged.
            mSeekBar = seekBarLayout.getSeekBar();
        } else {
            seekBarLayout.setType(false);
            mSeekBar = seekBarLayout.getSeekBar();
        }
    }
}
