/*
 * A bottom-bar item made of an icon, a red "new" dot and a text label, set up from XML attributes
 * and driven by raw touch events. onTouch marks the item pressed on touch down. On release or
 * cancel it puts back the stored selected flag, and on release it also calls the listener given to
 * setListener. setPressed and setSelected both call super.setSelected and pass the state to the
 * icon and text as their pressed state.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.StyleableIds;

public class BottomItemLayout extends RelativeLayout implements View.OnTouchListener {
    public ImageView imageView = null;
    public ImageView redDotView = null;
    public TextView textView = null;
    public View rootView = null;
    /**
     * onTouch calls this on every ACTION_UP without a null check, so setListener must be called
     * before the item can be touched.
     */
    public OnClickListener clickListener = null;
    public int textAppearanceId;
    /**
     * Holds the last value passed to setSelected. Release and cancel restore this value, so a
     * press does not stay shown after the finger lifts. isSelected returns this field.
     */
    public boolean selected;

    public BottomItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        setFocusable(true);
        rootView = LayoutInflater.from(context).inflate(R.layout.bottom_item_layout, this);
        // The touch listener returns true for every event, so View's own click handling never
        // runs. The click reaches the listener only through onTouch.
        setOnTouchListener(this);
        imageView = (ImageView) rootView.findViewById(R.id.bottom_item_img);
        redDotView = (ImageView) rootView.findViewById(R.id.bottom_item_red);
        textView = (TextView) rootView.findViewById(R.id.bottom_item_txt);

        // Indexes are positions in StyleableIds.bottomItemLayout. A result of 0 means the attribute
        // was not given, and that part keeps what the layout inflated.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.bottomItemLayout);
        int backgroundRes = typedArray.getResourceId(0, 0);
        if (backgroundRes > 0)
            rootView.setBackgroundResource(backgroundRes);

        int txtId = typedArray.getResourceId(12, 0);
        if (txtId > 0)
            textView.setText(txtId);

        textAppearanceId = typedArray.getResourceId(10, 0);
        if (textAppearanceId > 0)
            textView.setTextAppearance(context, textAppearanceId);

        int redDotRes = typedArray.getResourceId(8, 0);
        if (redDotRes > 0)
            redDotView.setImageResource(redDotRes);
        int imgRes = typedArray.getResourceId(4, 0);
        if (imgRes > 0)
            imageView.setImageResource(imgRes);

        typedArray.recycle();

        // The item always starts with no dot, because this replaces any dot image taken from
        // attribute index 8. Call setNew(true) to show the dot.
        setNew(false);
    }

    @Override
    public boolean isSelected(){
        return this.selected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            v.setPressed(true);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            setSelected(selected);
            this.clickListener.onClick(this);
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            setSelected(selected);
        }
        return true;
    }

    public void setListener(OnClickListener listener) {
        this.clickListener = listener;
        this.setOnClickListener(clickListener);
    }

    public void setNew(boolean isNew) {
        if (isNew){
            redDotView.setImageResource(R.drawable.bottom_tab_new_point);
        }else {
            redDotView.setImageResource(0);
        }
    }

    /**
     * This calls super.setSelected, not super.setPressed, and it leaves the selected field
     * untouched. That is why ACTION_UP can restore the real selection.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setSelected(pressed);
        imageView.setPressed(pressed);
        textView.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        imageView.setPressed(selected);
        textView.setPressed(selected);
        this.selected = selected;
    }

    /**
     * A value of 0 hides the text. Any other value shows it and sets it from that string resource.
     */
    public void setTxt(int txtId) {
        if (textView == null) return;
        if (txtId == 0) textView.setVisibility(GONE);
        else {
            textView.setVisibility(VISIBLE);
            textView.setText(txtId);
        }
    }

    /**
     * Null hides the text. Non-null text is set without changing visibility, so text hidden
     * earlier stays hidden.
     */
    public void setTxt(String txt) {
        if (textView == null) return;
        if (txt == null) textView.setVisibility(GONE);
        else textView.setText(txt);
    }

}
