package app.editor;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.rd.draw.data.Orientation;

/**
 * Draws the slide animation: the dot in the getSize colour at its place, then the selected dot in
 * the getWidth colour at the animated coordinate of a CoordinateValue, both with the getPadding
 * radius, like the other indicator drawers.
 */
public class RingDrawer extends BaseDrawer {

    public RingDrawer(Paint paint, IndicatorOptions options) {
        super(paint, options);
    }

    public void draw(Canvas canvas, ColorItem value, int coordinateX, int coordinateY) {
        if (!(value instanceof CoordinateValue)) {
            return;
        }
        int coordinate = ((CoordinateValue) value).getCoordinate();
        int radius = options.getPadding();

        paint.setColor(options.getSize());
        canvas.drawCircle(coordinateX, coordinateY, radius, paint);

        paint.setColor(options.getWidth());
        if (options.getOrientation() == Orientation.HORIZONTAL) {
            canvas.drawCircle(coordinate, coordinateY, radius, paint);
        } else {
            canvas.drawCircle(coordinateX, coordinate, radius, paint);
        }
    }
}
