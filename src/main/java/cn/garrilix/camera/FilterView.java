/*
 * A filter menu item that reads a name string and an icon resource id from its XML attributes in
 * the constructor, then applies them to its child views once inflation finishes. Selecting the
 * item shows the shoot overlay and marks the icon selected. The index is a position that callers
 * store and read back. The name and icon setters need onFinishInflate to have run first, because
 * the child view fields stay null until then.
 */
package cn.garrilix.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.editor.StyleableIds;

import cn.garrilix.camera.ui.RoundImageView;

import com.selfie.beautycam.camera.makeup.R;

/**
 * 滤镜菜单项
 */
public class FilterView extends LinearLayout {
    /**
     * Read from attribute slot 2 of the styleable array, and null when the layout does not set it.
     */
    public String text; //名称
    /**
     * Falls back to 0 when slot 0 of the styleable array is absent.
     */
    public int iconResId = 0; //icon

    public RoundImageView filterIcon;
    public RoundImageView newArrivingIcon;
    public TextView nameText;
    public View shootIcon;
    public int index;

    public FilterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet);
        // The layout params are built from the same attribute set, so the XML layout_* values
        // apply.
        setLayoutParams(new LinearLayout.LayoutParams(context, attributeSet));
    }

    /**
     * 读取用户定义的属性值
     */
    public final void readAttributes(Context context, AttributeSet attributeSet) {
        // The attribute values are read before recycle, because the TypedArray cannot be used
        // after it is recycled.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleableIds.filterViewAttrs);
        text = typedArray.getString(2);
        iconResId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        // Returns the label as it is currently shown, not the text field, so the result reflects
        // later setText calls.
        return nameText.getText().toString();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        filterIcon = (RoundImageView) findViewById(R.id.riv_filter_icon);
        newArrivingIcon = (RoundImageView) findViewById(R.id.new_arriving_icon);
        ImageView mAdFlag = (ImageView) findViewById(R.id.ad_flag);
        nameText = (TextView) findViewById(R.id.tv_filter_name);
        shootIcon = findViewById(R.id.riv_shoot_icon);

        // Uses the values read in the constructor, which runs before inflation completes.
        filterIcon.setImageResource(iconResId);
        nameText.setText(text);

        // Starts unselected, which hides the shoot overlay.
        setSelected(false);
    }

    public void setIcon(int iconResId) {
        filterIcon.setImageResource(iconResId);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNewArriving(boolean isNewArriving) {
        if (newArrivingIcon == null) {
            return;
        }
        // INVISIBLE keeps the badge's layout space, so the label does not shift when the badge
        // toggles.
        newArrivingIcon.setVisibility(isNewArriving ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Both views are null before inflation, so the call is ignored until then.
        if (filterIcon == null) {
            return;
        }
        if (shootIcon == null) {
            return;
        }
        if (isSelected) {
            shootIcon.setVisibility(VISIBLE);
        } else {
            shootIcon.setVisibility(INVISIBLE);
        }
        filterIcon.setSelected(isSelected);
    }

    public void setText(int resId) {
        nameText.setText(resId);
    }

    public void setText(String name) {
        nameText.setText(name);
    }

}
