/*
 * A Button whose press feedback is drawn by a RippleEffect helper. Styled attributes set the
 * helper's corner radius and two colors, and size changes and touch events are forwarded to it. It
 * paints under the button's own text. Clicks go through only when the helper reports them handled,
 * and disabling the button fades it.
 */
package cn.garrilix.motu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import app.editor.RippleEffect;
import app.editor.StyleableIds;
import app.editor.ViewAlpha;

public class CommonRippleButton extends Button {
    /**
     * Created in initAttrs by both constructors, so it is non-null for any instance built through
     * them.
     */
    public RippleEffect rippleHelper;

    public CommonRippleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    public CommonRippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public final void initAttrs(Context context, AttributeSet attrs) {
        // Needed so that onDraw runs and the ripple actually gets painted.
        setWillNotDraw(false);
        rippleHelper = new RippleEffect(this);
        // Attribute indices are 2 for the corner radius in pixels (default 0), 1 for the ripple
        // background color and 0 for the circle color.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.commonRippleButton);
        int cornerRadius = typedArray.getDimensionPixelSize(2, 0);
        int rippleColorBg = typedArray.getColor(1, 0x09000000);
        int rippleColorCircle = typedArray.getColor(0, 0x80000000);

        rippleHelper.setCornerRadius(cornerRadius);
        rippleHelper.setRippleColor(rippleColorBg);
        rippleHelper.setCircleColor(rippleColorCircle);
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the ripple sits under the button text.
        rippleHelper.drawRipple(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rippleHelper.setSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper sees every event, but the return value still comes from the Button's own
        // handling.
        rippleHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // When isHandled returns false the click is dropped and super.performClick is never
        // called, so no OnClickListener fires.
        return rippleHelper.isHandled() && super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled buttons are drawn at 40% alpha; enabled ones are fully opaque.
        ViewAlpha.applyAlpha(this, enabled ? 1.0f : 0.4f);
    }


    public void setGuideRippleListener(RippleEffect.RippleListener listener) {
        rippleHelper.setListener(listener);
    }

    /**
     * Sets the same color as attribute index 1, the background, not the circle color.
     */
    public void setRippleBackgroud(int color) {
        rippleHelper.setRippleColor(color);
    }

    public void setRippleColor(int color) {
        rippleHelper.setCircleColor(color);
    }
}
