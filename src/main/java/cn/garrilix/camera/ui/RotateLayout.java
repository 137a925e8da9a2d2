/*
 * Rotates a single child view by a right angle (0, 90, 180 or 270 degrees) while keeping it inside
 * the layout's own box. setDegree stores the angle and requests layout. onMeasure and onLayout
 * then give the child swapped dimensions for 90 and 270. When CameraFeatures.useViewRotation is
 * set, the child itself is rotated about its top-left corner using view translation and rotation.
 * Otherwise dispatchDraw rotates the canvas, dispatchTouchEvent maps touches back through the
 * inverse transform, and invalidateChildInParent widens redraw areas. The child is taken as the
 * first child in onFinishInflate, so measuring and layout depend on that having run.
 */
package cn.garrilix.camera.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.editor.CameraFeatures;
import app.editor.Rotatable;
import app.editor.MotionEventUtils;

public class RotateLayout extends ViewGroup implements Rotatable {

    /**
     * First child, captured in onFinishInflate; every measure, layout and transform step acts on
     * it alone.
     */
    public View child;
    /**
     * Angle in degrees, reduced modulo 360 by setDegree; the switches handle only 0, 90, 180 and
     * 270.
     */
    public int orientation;
    /**
     * Reused for every touch event; setTranslate in dispatchTouchEvent resets it before the
     * rotation is added.
     */
    public Matrix matrix = new Matrix();

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(android.R.color.transparent);
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public void setDegree(final int orientation, boolean animation) {
        // Values other than the four right angles match no case below, so onMeasure reports 0 by 0
        // and onLayout places nothing. Negative input stays negative, e.g. -90.
        final int degrees = orientation % 360;
        if (this.orientation == degrees) return;
        this.orientation = degrees;
        // The new angle takes effect in onMeasure and onLayout, which swap width and height for 90
        // and 270.
        requestLayout();
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect r) {
        // With canvas rotation the child's dirty rectangle is in unrotated coordinates, so it is
        // widened to the whole layout to make sure the rotated area is redrawn.
        if (!CameraFeatures.useViewRotation && orientation != 0) r.set(0, 0, getWidth(), getHeight());
        return super.invalidateChildInParent(location, r);
    }

    @TargetApi(11)
    @Override
    public void onFinishInflate() {
        child = getChildAt(0);
        if (CameraFeatures.useViewRotation) {
            // A top-left pivot is what the translations chosen in onMeasure assume.
            child.setPivotX(0);
            child.setPivotY(0);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;
        switch (orientation) {
            case 0:
            case 180:
                child.layout(0, 0, w, h);
                break;
            case 90:
            case 270:
                // At 90 or 270 the child gets the layout's size with its sides swapped, e.g. a 300
                // by 800 layout lays out an 800 by 300 child.
                child.layout(0, 0, h, w);
                break;
        }
    }

    @TargetApi(11)
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        int w = 0;
        int h = 0;
        switch (orientation) {
            case 0:
            case 180:
                measureChild(child, widthSpec, heightSpec);
                w = child.getMeasuredWidth();
                h = child.getMeasuredHeight();
                break;
            case 90:
            case 270:
                // Swapped specs measure the child in its own unrotated frame; its measured sides
                // are then swapped back to give the layout's size.
                measureChild(child, heightSpec, widthSpec);
                w = child.getMeasuredHeight();
                h = child.getMeasuredWidth();
                break;
        }
        setMeasuredDimension(w, h);

        if (CameraFeatures.useViewRotation) {
            // Rotation happens around the top-left pivot, so shift the child back into view
            switch (orientation) {
                case 0:
                    child.setTranslationX(0);
                    child.setTranslationY(0);
                    break;
                case 90:
                    child.setTranslationX(0);
                    // Rotating by -90 about the top-left sends the child's x axis upward, onto y
                    // values from -h to 0, so shifting down by h brings it back into the box.
                    child.setTranslationY(h);
                    break;
                case 180:
                    child.setTranslationX(w);
                    child.setTranslationY(h);
                    break;
                case 270:
                    child.setTranslationX(w);
                    child.setTranslationY(0);
                    break;
            }
            child.setRotation(-orientation);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (CameraFeatures.useViewRotation) {
            super.dispatchDraw(canvas);
        } else {
            canvas.save();
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            switch (orientation) {
                case 0:
                    canvas.translate(0, 0);
                    break;
                case 90:
                    canvas.translate(0, h);
                    break;
                case 180:
                    canvas.translate(w, h);
                    break;
                case 270:
                    canvas.translate(w, 0);
                    break;
            }
            // This is the same translate-then-rotate as the view-rotation branch in onMeasure,
            // applied to the canvas so the children draw rotated without changing their own
            // properties.
            canvas.rotate(-orientation, 0, 0);
            super.dispatchDraw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!CameraFeatures.useViewRotation) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            // The matrix inverts the draw transform by undoing the translation and then rotating
            // by +orientation. At 90 with height h, a touch at (px, py) becomes (h - py, px),
            // matching the draw mapping of child point (cx, cy) to (cy, h - cx).
            switch (orientation) {
                case 0:
                    matrix.setTranslate(0, 0);
                    break;
                case 90:
                    matrix.setTranslate(0, -h);
                    break;
                case 180:
                    matrix.setTranslate(-w, -h);
                    break;
                case 270:
                    matrix.setTranslate(-w, 0);
                    break;
            }
            matrix.postRotate(orientation);
            // The children receive the event this call returns, now in the child's unrotated
            // frame.
            e = MotionEventUtils.transformMotionEvent(e, matrix);
        }
        return super.dispatchTouchEvent(e);
    }

    public void setRotateDirection(int rotateDirection) {
        // Direction codes map to angles: 1 to 270, 2 to 180, 3 to 90, and any other value to 0.
        switch (rotateDirection) {
            case 1:
                setDegree(270, false);
                break;
            case 2:
                setDegree(180, false);
                break;
            case 3:
                setDegree(90, false);
                break;
            default:
                setDegree(0, false);
                break;
        }
    }
}
