/*
 * Draws one circle of a page indicator onto a Canvas, reading its radius, colors and stroke width
 * from IndicatorOptions on every draw. The circle whose position equals
 * options.getAnimationRadius() is filled with the getWidth() color; under FILL, every other circle
 * is outlined with a separate stroke paint in the getSize() color.
 */
package app.editor;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.rd.animation.type.AnimationType;

public class CircleIndicatorDrawer extends BaseDrawer {

    public Paint strokePaint;

    public CircleIndicatorDrawer(Paint paint, IndicatorOptions options) {
        super(paint, options);
        // The outline paint is owned here and reused across calls; its width is set from
        // getCurrentPosition() now and again on each FILL draw.
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(options.getCurrentPosition());
    }

    public void draw(
            Canvas canvas,
            int position,
            boolean coordinateActive,
            int coordinateX,
            int coordinateY) {

        float radius = options.getPadding();
        int coordinateUnselectedColor = options.getCurrentPosition();
        float coordinateRadiusMultiplier = options.getAlpha();
        int coordinateSelectedColor = options.getWidth();
        int scaleUnselectedColor = options.getSize();
        int currentPosition = options.getAnimationRadius();
        AnimationType animationType = options.getAnimationType();

        // The radius shrinks only for SCALE with an inactive coordinate or for SCALE_DOWN with an
        // active one; e.g. getPadding() 6 and getAlpha() 0.5 give a radius of 3.
        if ( (animationType == AnimationType.SCALE && !coordinateActive) ||
                (animationType == AnimationType.SCALE_DOWN && coordinateActive)) {

            radius *= coordinateRadiusMultiplier;
        }

        int drawingColor = scaleUnselectedColor;
        Paint paint = this.paint;
        if (position == currentPosition) {
            drawingColor = coordinateSelectedColor;
            paint = this.paint;
        } else if (animationType == AnimationType.FILL) {
            paint = strokePaint;
            paint.setStrokeWidth(coordinateUnselectedColor);
        }

        paint.setColor(drawingColor);
        canvas.drawCircle(coordinateX, coordinateY, radius, paint);
    }
}
