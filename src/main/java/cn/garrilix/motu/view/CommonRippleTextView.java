/*
 * A TextView version of the ripple button. A RippleEffect configured from styled attributes draws
 * under the text and receives every touch event. Unlike the button, it is given no size changes
 * and its clicks are never gated.
 */
package cn.garrilix.motu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import app.editor.RippleEffect;
import app.editor.StyleableIds;

public class CommonRippleTextView extends TextView {
    public final RippleEffect rippleHelper;

    /**
     * These fields serve only as attribute defaults in the constructor, so changing them later
     * does not affect the helper's colors.
     */
    public int defaultBackgroundColor = 0x09000000;
    public int defaultRippleColor = 0x80000000;

    public CommonRippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        rippleHelper = new RippleEffect(this);
        // The index order differs from CommonRippleButton: here 0 is the background color and 1
        // the circle color, while 2 is still the corner radius.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.commonRippleTextView);
        int cornerRadius = typedArray.getDimensionPixelSize(2, 0);
        int rippleColorBg = typedArray.getColor(0, defaultBackgroundColor);
        int rippleColorCircle = typedArray.getColor(1, defaultRippleColor);

        rippleHelper.setCornerRadius(cornerRadius);
        rippleHelper.setRippleColor(rippleColorBg);
        rippleHelper.setCircleColor(rippleColorCircle);
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        rippleHelper.drawRipple(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rippleHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Sets only the circle color; this class has no setter for the background color.
     */
    public void setRippleColor(int color) {
        rippleHelper.setCircleColor(color);
    }
}
