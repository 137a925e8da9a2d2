/*
 * Draws a slider indicator for a RangeValue. It draws a circle at the given coordinate, then a
 * rounded bar from start to end along the configured orientation. The bar is as thick as twice the
 * padding option and is drawn over the circle.
 */
package app.editor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.rd.draw.data.Orientation;

public class SliderIndicatorDrawer extends BaseDrawer {
    public RectF rect = new RectF();

    public SliderIndicatorDrawer(Paint paint, IndicatorOptions indicatorOptions) {
        super(paint, indicatorOptions);
    }

    public void draw(Canvas canvas, ColorItem value, int coordinateX, int coordinateY) {
        // Any other ColorItem, including null, draws nothing.
        if (!(value instanceof RangeValue)) {
            return;
        }
        RangeValue rangeValue = (RangeValue) value;
        int start = rangeValue.getStart();
        int end = rangeValue.getEnd();
        int radius = indicatorOptions.getPadding();

        int color = indicatorOptions.getSize();
        int rectColor = indicatorOptions.getWidth();

        // In horizontal mode, start 10, end 90, coordinateY 50 and padding 6 give the rect (10,
        // 44)-(90, 56). Vertical mode swaps the axes around coordinateX.
        if (indicatorOptions.getOrientation() == Orientation.HORIZONTAL) {
            rect.left = start;
            rect.right = end;
            rect.top = coordinateY - radius;
            rect.bottom = coordinateY + radius;
        } else {
            rect.left = coordinateX - radius;
            rect.right = coordinateX + radius;
            rect.top = start;
            rect.bottom = end;
        }

        paint.setColor(color);
        canvas.drawCircle(coordinateX, coordinateY, radius, paint);
        paint.setColor(rectColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
