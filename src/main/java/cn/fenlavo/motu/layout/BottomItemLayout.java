/*
 * A tappable bottom-menu item made of an icon, a label and a "new" mark, inflated from
 * bottom_item_layout and configured from XML attributes. The item handles its own touches:
 * pressing highlights the icon and label, and releasing restores the stored selection look and
 * calls the listener given to setListener. The selected flag lives in a field, apart from the
 * view's built-in selected state, which setPressed also drives. So isSelected reports the last
 * setSelected value, not a press in progress.
 */
package cn.fenlavo.motu.layout;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


public class BottomItemLayout extends RelativeLayout implements View.OnTouchListener {

    public ImageView icon = null;
    public ImageView newMark = null;
    public TextView label = null;

    public View contentView = null;
    public OnClickListener listener = null;

    public int textStyleRes;
    public boolean selected;

    public BottomItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {

        setFocusable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.bottom_item_layout, this);

        setOnTouchListener(this);
        icon = (ImageView) contentView.findViewById(R.id.item_icon);
        newMark = (ImageView) contentView.findViewById(R.id.item_new_mark);
        label = (TextView) contentView.findViewById(R.id.item_label);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BottomItemLayout);
        // getResourceId returns 0 when the attribute is absent, so each > 0 check skips unset
        // attributes and keeps the layout's defaults.
        int backgroundRes = array.getResourceId(R.styleable.BottomItemLayout_background, 0);
        if (backgroundRes > 0) {
            contentView.setBackgroundResource(backgroundRes);
        }
        int labelRes = array.getResourceId(R.styleable.BottomItemLayout_text, 0);
        if (labelRes > 0) {
            label.setText(labelRes);
        }
        // The text appearance resource is also kept in textStyleRes for later use by callers.
        textStyleRes = array.getResourceId(R.styleable.BottomItemLayout_textAppearance, 0);
        if (textStyleRes > 0) {
            label.setTextAppearance(context, textStyleRes);
        }

        array.getResourceId(R.styleable.BottomItemLayout_textColor, 0);
        int foregroundRes = array.getResourceId(R.styleable.BottomItemLayout_foreground, 0);
        if (foregroundRes > 0) {
            icon.setImageResource(foregroundRes);
        }
        array.recycle();

        // new mark by default hidden
        setNew(false);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The press look goes through the overridden setPressed, which leaves the selected
            // field untouched.
            v.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Restores the icon and label to the stored selected value, so an unselected item
            // loses its highlight when the finger lifts. setListener must be called before the
            // first release, because listener is called without a null check.
            setSelected(selected);
            listener.onClick(this);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            setSelected(selected);
        }
        // Consuming every event keeps ACTION_UP arriving here and stops View's own click handling
        // from running, so each release calls the listener exactly once.
        return true;
    }


    public void setListener(OnClickListener listener) {
        this.listener = listener;
        // Also registered as the standard click listener, so clicks that do not come from a touch,
        // such as performClick, reach it too.
        setOnClickListener(listener);
    }

    public void setNew(boolean enable) {
        if (enable) {
            newMark.setImageResource(R.drawable.new_mark);
        } else {
            // Resource 0 clears the image, which hides the mark without changing the view's
            // visibility.
            newMark.setImageResource(0);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setSelected(pressed);
        icon.setPressed(pressed);
        label.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        icon.setPressed(selected);
        label.setPressed(selected);
        // Storing the flag last makes it the value isSelected and the touch handler restore later.
        this.selected = selected;
    }

    public void setTxt(int resId) {
        if (label == null) {
            return;
        }

        // An id of 0 hides the label; any other id shows it with that text.
        if (resId == 0) {
            label.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.VISIBLE);
            label.setText(resId);
        }
    }

    public void setTxt(String resId) {
        if (label == null) {
            return;
        }

        // Null hides the label; an empty string still shows it, with no text.
        if (resId != null) {
            label.setVisibility(View.VISIBLE);
            label.setText(resId);
        } else {
            label.setVisibility(View.GONE);
        }
    }

}
