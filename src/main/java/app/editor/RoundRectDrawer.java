/*
 * Draws a slider indicator for an IndicatorSize value: a circle at the given point, then a rounded
 * bar spanning the value's range along the slider's orientation. Other ColorItem values are
 * ignored.
 */
package app.editor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.rd.draw.data.Orientation;

public class RoundRectDrawer extends SliderIndicatorDrawer {

    public RoundRectDrawer(Paint paint, IndicatorOptions options) {
        super(paint, options);
    }

    @Override
    public void draw(Canvas canvas, ColorItem value, int coordinateX, int coordinateY) {
        if (value instanceof IndicatorSize) {
            IndicatorSize indicatorSize = (IndicatorSize) value;

            // The bar's leading edge comes from the value's end and its trailing edge from its
            // start; size sets thickness split around the coordinate, e.g. 10 gives 5 on each
            // side.
            int left = indicatorSize.getEnd();
            int right = indicatorSize.getStart();
            int heightWidth = indicatorSize.getSize()/2;

            // Options are read in these roles: padding as circle and corner radius, size as the
            // circle color, width as the bar color.
            int radius = indicatorOptions.getPadding();
            int color = indicatorOptions.getSize();
            int colorSelected = indicatorOptions.getWidth();

            if (indicatorOptions.getOrientation() == Orientation.HORIZONTAL) {
                // Reuses the drawer's rect field, so each draw overwrites it.
                RectF rect = this.rect;
                rect.left = left;
                rect.right = right;

                rect.top = coordinateY - heightWidth;
                rect.bottom = coordinateY + heightWidth;
            } else {
                RectF rect = this.rect;
                rect.left = coordinateX - heightWidth;
                rect.right = coordinateX + heightWidth;

                rect.top = left;
                rect.bottom = right;
            }

            paint.setColor(color);
            canvas.drawCircle(coordinateX, coordinateY, radius, paint);

            paint.setColor(colorSelected);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
