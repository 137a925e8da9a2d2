/*
 * Text view that draws its text turned in quarter-turn steps, chosen by an orientation code. Code
 * 1 means 90 degrees clockwise, 2 means 180, 3 means 270 clockwise, and 0 or 4 mean upright. The
 * code is read from attribute index 0 at construction and changed through setDegree or
 * setRotateDirection, which request a new layout. onMeasure swaps width and height for odd codes,
 * and getExtendedPaddingTop places the text vertically within the rotated box. onDraw replaces
 * TextView's drawing by rotating the canvas and drawing the layout itself.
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
import android.widget.TextView;

import app.editor.Rotatable;
import app.editor.StyleableIds;

public class RotateTextView extends TextView implements Rotatable {

    /**
     * Orientation code from 0 to 4; odd values mean the text runs vertically, and the default 4
     * draws upright.
     */
    public int orientation = 4;
    /**
     * When set, a change between odd and even codes also swaps width and height in the layout
     * params.
     */
    public boolean swapSizeOnRotate = false;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.rotatableView);
        orientation = a.getInt(0, 4);
        a.recycle();
    }

    public final void swapLayoutSize() {
        ViewGroup.LayoutParams params = getLayoutParams();
        int h = params.height;
        params.height = params.width;
        params.width = h;
        setLayoutParams(params);
    }

    @Override
    public void setDegree(final int orientation, boolean animation) {
        // Maps degrees to codes: 0 gives 4, 90 gives 3, 180 gives 2 and 270 gives 1; 360 would
        // give 0, which also draws upright.
        setRotateDirection(4 - orientation / 90);
    }

    @Override
    public int getExtendedPaddingTop() {
        Layout l = getLayout();
        if (l == null) return 0;

        int lineCount = getLineCount();
        int cPadding = getCompoundPaddingTop();
        int cPaddingBottom = getCompoundPaddingBottom();
        final boolean widthFirst = orientation % 2 == 0;
        // For odd codes the text's vertical axis lies along the view's width, so the width is the
        // space available.
        int availableHeight = (widthFirst ? getHeight() : getWidth()) - cPadding - cPaddingBottom;
        // Top of the line after the last one, which is the total height of all text lines.
        int lineHeight = l.getLineTop(lineCount);
        // Text that fills or overflows the space starts right under the top padding.
        if (lineHeight >= availableHeight) return cPadding;

        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        switch (gravity) {
            case Gravity.TOP:
                return cPadding;
            case Gravity.BOTTOM:
                return cPadding + (availableHeight - lineHeight);
            default:
                // Centered by default: a view height of 100 with paddings 10 and 10 and text
                // height 50 gives 80 available and an offset of 10 + 15 = 25.
                return cPadding + (availableHeight - lineHeight) / 2;
        }
    }

    @Override
    public void onDraw(Canvas c) {

        Layout l = getLayout();
        if (l == null) return;

        TextPaint paint = getPaint();
        final int color = getCurrentTextColor();
        paint.setColor(color);
        paint.drawableState = getDrawableState();
        c.save();

        // Each rotation is paired with a translation so the turned text stays inside the view's
        // bounds; codes 0 and 4 leave the canvas unchanged.
        switch (orientation) {
            case 1:
                c.translate(getWidth(), 0);
                c.rotate(90);
                break;
            case 2:
                c.translate(getWidth(), getHeight());
                c.rotate(180);
                break;
            case 3:
                c.translate(0, getHeight());
                c.rotate(-90);
                break;
        }

        // Compound drawables draw at their own bounds in the rotated canvas, before the move to
        // the text origin.
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[0] != null) drawables[0].draw(c);
        if (drawables[1] != null) drawables[1].draw(c);
        if (drawables[2] != null) drawables[2].draw(c);
        if (drawables[3] != null) drawables[3].draw(c);
        // Moves to where the first line starts, using the rotation-aware vertical offset from
        // getExtendedPaddingTop.
        c.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        l.draw(c);

        c.restore();
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (orientation % 2 == 1) {
            // Swapped specs let TextView measure the text along its rotated axis; the measured
            // sides are then swapped back.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public void setRotateDirection(int rotateDirection) {
        // Only a change between horizontal and vertical codes can require the layout params to be
        // swapped; both paths request a new layout.
        if (rotateDirection % 2 != orientation % 2) {
            orientation = rotateDirection;
            if (swapSizeOnRotate) {
                swapLayoutSize();
            }
            requestLayout();
        } else {
            orientation = rotateDirection;
            requestLayout();
        }
    }
}
