/*
 * A labelled seek bar with optional left and right icons that switches between two
 * TwoWaysRangeSeekBar children from degree_bar_layout: a normal bar and a range bar. A switch
 * hides the previous bar, shows the other one and points the inherited mSeekBar at it, with
 * isRangeType recording which bar is in use. The constructor inflates the layout first and then
 * reads the XML attributes for the label, the starting mode and the icons; setType changes the
 * mode later.
 */
package cn.fenlavo.motu.layout;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenlavo.lib.view.TwoWaysRangeSeekBar;


public class DegreeBarLayout extends SeekBarLayout {

    public ImageView leftIcon;
    public ImageView rightIcon;
    public TextView label;

    public boolean isRangeType;

    public DegreeBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView must run first, because readAttributes uses the icons, the label and the
        // mSeekBar that it binds.
        initView(context);
        readAttributes(context, attrs);
    }

    public final void hideIcons() {
        leftIcon.setVisibility(View.GONE);
        rightIcon.setVisibility(View.GONE);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DegreeBarLayout);
        // title
        String labelText = a.getString(R.styleable.DegreeBarLayout_label);
        setLabel(labelText);

        // normal seekbar or range seekbar mode
        boolean rangeMode = a.getBoolean(R.styleable.DegreeBarLayout_rangeMode, false);
        // Keeps isRangeType in step with the bar in use, so a later setType call with the same
        // mode returns at once.
        isRangeType = rangeMode;
        if (rangeMode) {
            mSeekBar.setVisibility(GONE);
            mSeekBar = (TwoWaysRangeSeekBar) findViewById(R.id.range_seek_bar);
            mSeekBar.setVisibility(VISIBLE);
        }

        // 是否隐藏加减号
        int rightSrc = a.getResourceId(R.styleable.DegreeBarLayout_rightSrc, 0);
        if (rightSrc > 0) {
            leftIcon.setImageResource(rightSrc);
        } else {
            leftIcon.setVisibility(GONE);
        }

        // 是否隐藏加减号
        int leftSrc = a.getResourceId(R.styleable.DegreeBarLayout_leftSrc, 0);
        if (leftSrc > 0) {
            rightIcon.setImageResource(leftSrc);
        } else {
            rightIcon.setVisibility(GONE);
        }
        // 是否隐藏加减号
        boolean noIconFlag = a.getBoolean(R.styleable.DegreeBarLayout_noIcon, false);
        // This is the last step, so it decides the final icon visibility: without noIcon,
        // showIcons makes both icons visible again even when a src check above hid one.
        if (noIconFlag) {
            hideIcons();
        } else {
            showIcons();
        }
    }

    public final void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.degree_bar_layout, this);
        leftIcon = (ImageView) findViewById(R.id.degree_left_icon);
        rightIcon = (ImageView) findViewById(R.id.degree_right_icon);
        label = (TextView) findViewById(R.id.degree_label);
        mSeekBar = (TwoWaysRangeSeekBar) findViewById(R.id.normal_seek_bar);
        mSeekBar.invalidate();
        mSeekBar.setVisibility(VISIBLE);
    }

    public void resetProgress() {
        // Resets only the bar currently held in mSeekBar; the other bar keeps its progress.
        mSeekBar.setProgress(0);
    }

    public final void showIcons() {
        leftIcon.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.VISIBLE);
    }

    public void setLabel(String labelText) {
        // Blank text hides the label: both null and "   " (trim gives length 0) set it to GONE.
        if (labelText != null && labelText.trim().length() != 0) {
            label.setVisibility(View.VISIBLE);
            label.setText(labelText);
        } else {
            label.setVisibility(View.GONE);
        }
    }

    /**
     * @param isRangeMode true - range mode, false - normal mode
     */
    public void setType(boolean isRangeMode) {
        // Returns early when the mode is unchanged, so repeated calls are harmless; otherwise the
        // current bar is hidden before mSeekBar is replaced.
        if (isRangeMode == isRangeType) {
            return;
        }
        isRangeType = isRangeMode;
        if (isRangeMode) {// set to range type
            mSeekBar.setVisibility(GONE);
            mSeekBar = (TwoWaysRangeSeekBar) findViewById(R.id.range_seek_bar);
            mSeekBar.invalidate();
            mSeekBar.setVisibility(View.VISIBLE);

        } else {// set to normal type
            mSeekBar.setVisibility(GONE);
            mSeekBar = (TwoWaysRangeSeekBar) findViewById(R.id.normal_seek_bar);
            mSeekBar.invalidate();
            mSeekBar.setVisibility(VISIBLE);

        }
    }

    public void setLabel(int resId) {
        // Ids of 0 or below hide the label instead of setting text.
        if (resId > 0) {
            label.setVisibility(View.VISIBLE);
            label.setText(resId);
        } else {
            label.setVisibility(View.GONE);
        }
    }

}
