/*
 * A filter thumbnail item inflated from XML. The constructor reads a title and an icon resource
 * from the filterView styleable attributes, and onFinishInflate finds the icon, new-arrival badge,
 * title and selection-line children and applies those values to them. Selecting an item shows or
 * hides the indicator line and passes the selected state on to the icon. The index and the filter
 * flag are only stored here for callers to read.
 */
package com.zalratec.motionstickerlib.cameraui.filter;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import cn.garrilix.camera.ui.RoundImageView;

public class FilterView extends LinearLayout {
    public RoundImageView iconView;
    public RoundImageView newArrivingView;
    public TextView label;
    public View selectedIndicator;

    /**
     * Title from the text attribute, applied to the label in onFinishInflate; null when the
     * attribute is absent.
     */
    public String text;
    /**
     * Icon resource id from the icon attribute, 0 when the attribute is absent.
     */
    public int iconResId;
    public boolean isFilter = true;
    public int index;

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(context, attrs);
        setLayoutParams(new LayoutParams(context, attrs));
    }

    public final void readStyleAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.filterView);
        text = array.getString(R.styleable.filterView_text);
        iconResId = array.getResourceId(R.styleable.filterView_icon, 0);
        array.recycle();
    }

    public int getIndex() {
        return index;
    }

    public boolean getIsFilter() {
        return isFilter;
    }

    /**
     * Reads the label rather than the text field, so the result reflects later setText calls
     * instead of the attribute value.
     */
    public String getText() {
        return label.getText().toString();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation, so the setters that use iconView or label
        // directly must not run before this method.
        iconView = (RoundImageView) findViewById(R.id.fl_selected_img_btn1);
        newArrivingView = (RoundImageView) findViewById(R.id.fl_new_arriving_mark);
        label = (TextView) findViewById(R.id.fl_filter_title);
        selectedIndicator = findViewById(R.id.fl_filter_selecting_line);
        iconView.setImageResource(iconResId);
        label.setText(text);
        setSelected(false);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setIconBorderColor(int color) {
        iconView.setBorderColor(color);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNewArriving(boolean show) {
        if(newArrivingView == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the badge's space, so showing or hiding it does not
        // shift the layout.
        newArrivingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setSelected(boolean selected) {
        // Calls made before onFinishInflate has found the children change nothing, and
        // onFinishInflate then applies the unselected state.
        if((iconView != null) && (selectedIndicator != null)) {
            if (selected) {
                selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                selectedIndicator.setVisibility(View.INVISIBLE);
            }

            iconView.setSelected(selected);
        }
    }

    public void setText(int resId) {
        label.setText(resId);
    }

    public void setText(String text) {
        label.setText(text);
    }

}
