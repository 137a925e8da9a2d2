/*
 * Draws a Button's text and compound drawables turned by a quarter-turn count in `direction`: 1
 * rotates 90°, 2 rotates 180°, 3 rotates -90°, and anything else draws unrotated. For odd
 * directions it measures with width and height swapped, and onDraw() lays out drawables and text
 * inside the unrotated box after turning the canvas. getExtendedPaddingTop() is overridden so
 * vertical text alignment uses that box's height. setDirection() requests layout only when the
 * direction's parity changes.
 */
package cn.garrilix.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

import app.editor.StyleableIds;

public class RotatableButton extends Button {
    public int direction;
    public boolean swapLayoutSize = false;

    public RotatableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.rotatableView);
        // Attribute index 0 of the styleable set; the default 4 falls to the unrotated branch and
        // measures unswapped.
        direction = a.getInt(0, 4);
        a.recycle();
    }

    /**
     * Needs layout params to be set; fixed sizes such as 40x120 become 120x40.
     */
    public final void swapLayoutParams() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int tmp = lp.height;
        lp.height = lp.width;
        lp.width = tmp;
        setLayoutParams(lp);
    }

    @Override
    public int getExtendedPaddingTop () {

        Layout layout = getLayout();

        final int compoundPaddingTop = getCompoundPaddingTop();
        final int compoundPaddingBottom = getCompoundPaddingBottom();
        // For odd directions the text runs along the view's height, so the vertical space comes
        // from the width; a 40-wide button with 4px paddings top and bottom has 32px.
        final int vspace = ((direction % 2) == 0 ? getHeight() : getWidth()) - compoundPaddingTop - compoundPaddingBottom;
        final int textheight = layout.getLineTop(getLineCount());
        // Text that does not fit is top-aligned instead of being pushed above the box.
        if (textheight >= vspace) {
            return compoundPaddingTop;
        }

        final int type = (getGravity() & Gravity.VERTICAL_GRAVITY_MASK);

        if (type == Gravity.TOP) {
            return compoundPaddingTop;
        } else if (type == Gravity.BOTTOM) {
            return compoundPaddingTop + vspace - textheight;
        } else {
            // Any gravity other than top or bottom centers; 32px space with 20px text gives top
            // padding plus 6.
            return compoundPaddingTop + (vspace - textheight) / 2;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        // The paint is prepared here because the text layout is drawn directly rather than through
        // super.onDraw().
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();
        canvas.save();
        /* Rotate the canvas according to the direction before drawing
           * the text.
           */
        switch (direction) {
          case 1:
            // Translating to the right edge before a 90° clockwise turn keeps the turned content
            // inside the view; the other cases pick the matching corner.
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
            break;
          case 3:
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
            break;
          case 2:
            canvas.translate(getWidth(), getHeight());
            canvas.rotate(180);
            break;
          default:
          case 0:
            break;
        }

        Drawable[] drawables = getCompoundDrawables();
        // Box sizes in the turned frame: swapped for odd directions, the view's own otherwise.
        final int boxW = (direction % 2) == 0 ? getWidth() : getHeight();
        final int boxH = (direction % 2) == 0 ? getHeight() : getWidth();
        final int vspace = boxH - getCompoundPaddingTop() - getCompoundPaddingBottom();
        final int hspace = boxW - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Compound drawables come in the order left, top, right, bottom; side drawables are
        // centered vertically and top or bottom ones horizontally.
        if (drawables[0] != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(),
                    getCompoundPaddingTop() + (vspace - drawables[0].getBounds().height()) / 2);
            drawables[0].draw(canvas);
            canvas.restore();
        }
        if (drawables[1] != null) {
            canvas.save();
            canvas.translate(getCompoundPaddingLeft() + (hspace - drawables[1].getBounds().width()) / 2,
                    getPaddingTop());
            drawables[1].draw(canvas);
            canvas.restore();
        }
        if (drawables[2] != null) {
            canvas.save();
            canvas.translate(boxW - getPaddingRight() - drawables[2].getBounds().width(),
                    getCompoundPaddingTop() + (vspace - drawables[2].getBounds().height()) / 2);
            drawables[2].draw(canvas);
            canvas.restore();
        }
        if (drawables[3] != null) {
            canvas.save();
            canvas.translate(getCompoundPaddingLeft() + (hspace - drawables[3].getBounds().width()) / 2,
                    boxH - getPaddingBottom() - drawables[3].getBounds().height());
            drawables[3].draw(canvas);
            canvas.restore();
        }
        // Text is drawn last, offset by the overridden getExtendedPaddingTop().
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);

        // Matches the save before the rotation; each drawable's inner save is restored at once.
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if ((direction % 2) == 1) {
            // Measures as if the specs were swapped, then swaps the result, so content wanting
            // 200x50 reports 50x200.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public void setDirection(int direction) {
        // A parity change swaps the measured shape, so layout is redone, and layout params too
        // when swapLayoutSize is set; 0 to 2 only stores the value.
        if ((this.direction % 2) != (direction % 2)) {
            this.direction = direction;
            if (swapLayoutSize) {
                swapLayoutParams();
            }
            requestLayout();
        } else {
            this.direction = direction;
        }
    }
}
