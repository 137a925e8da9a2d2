/*
 * Draws one filled indicator circle. Its radius comes from the options' padding, and its color is
 * picked from a Point2 value by the selected position.
 */
package app.editor;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorDrawer extends BaseDrawer {

    public IndicatorDrawer(Paint paint, IndicatorOptions indicatorOptions) {
        super(paint, indicatorOptions);
    }

    public void drawIndicator(Canvas canvas, ColorItem value, int selectedPosition,
                              int coordinateX, int coordinateY) {

        // Values that are not Point2 draw nothing.
        if (!(value instanceof Point2)) {
            return;
        }

        Point2 point = (Point2) value;

        final float radius = indicatorOptions.getPadding();
        int color = indicatorOptions.getWidth();
        int selectingPosition = indicatorOptions.getAnimationRadius();
        int unSelectedColor = indicatorOptions.getCornerRadius();
        int selectedPadding = indicatorOptions.getSelectedPadding();

        // In interactive mode, a position equal to the corner radius picks the x color and one
        // equal to the animation radius picks y. Otherwise the animation radius picks x and the
        // selected padding picks y. With no match the color stays getWidth. For example,
        // non-interactive with getSelectedPadding 3 and selectedPosition 3 paints point.getY().
        if (indicatorOptions.isInteractive()) {
            if (selectedPosition == unSelectedColor) {
                color = point.getX();
            } else if (selectedPosition == selectingPosition) {
                color = point.getY();
            }
        } else {
            if (selectedPosition == selectingPosition) {
                color = point.getX();
            } else if (selectedPosition == selectedPadding) {
                color = point.getY();
            }
        }

        // The shared paint keeps this color after drawing.
        paint.setColor(color);
        canvas.drawCircle(coordinateX, coordinateY, radius, paint);
    }

    
}
