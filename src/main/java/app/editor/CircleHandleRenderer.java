/*
 * Draws a pair of concentric stroked circles at a point for one item, using one stroke paint that
 * is created once and reused for every draw. The colour, the second circle's radius and the second
 * circle's stroke width start from values in the shared options. When the item is an Insets and
 * the position matches one of two option indices, these values are replaced by the item's x, left
 * and right, or by its y, top and bottom.
 */
package app.editor;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleHandleRenderer extends BaseDrawer {

    public Paint strokePaint;

    public CircleHandleRenderer(Paint paint, IndicatorOptions options) {
        super(paint, options);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
    }

    public void drawHandles(Canvas canvas, ColorItem item, int position, int coordX, int coordY) {
        // Items of any other type draw nothing.
        if (!(item instanceof Insets)) {
            return;
        }
        Insets state = (Insets) item;
        int selectedColor = options.getSize();
        float sizeActual = options.getPadding();
        int sizeSelected = options.getCurrentPosition();
        int startPosition = options.getAnimationRadius();
        int anchor = options.getCornerRadius();
        int cycled = options.getSelectedPadding();

        // Interactive mode matches the x-side values against getCornerRadius and the y-side values
        // against getAnimationRadius; otherwise getAnimationRadius selects the x side and
        // getSelectedPadding the y side.
        if (options.isInteractive()) {
            if (position == anchor) {
                selectedColor = state.getX();
                sizeActual = state.getLeft();
                sizeSelected = state.getRight();
            } else if (position == startPosition) {
                selectedColor = state.getY();
                sizeActual = state.getTop();
                sizeSelected = state.getBottom();
            }
        } else {
            if (position == startPosition) {
                selectedColor = state.getX();
                sizeActual = state.getLeft();
                sizeSelected = state.getRight();
            } else if (position == cycled) {
                selectedColor = state.getY();
                sizeActual = state.getTop();
                sizeSelected = state.getBottom();
            }
        }
        strokePaint.setColor(selectedColor);
        // The first circle always uses the radius and width taken from the options; only its
        // colour follows the item.
        strokePaint.setStrokeWidth(options.getCurrentPosition());
        canvas.drawCircle(coordX, coordY, options.getPadding(), strokePaint);
        strokePaint.setStrokeWidth(sizeSelected);
        canvas.drawCircle(coordX, coordY, sizeActual, strokePaint);
    }
}
