package app.editor;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.rd.draw.data.Orientation;

public class CircleIndicatorDrawer3 extends BaseDrawer {

    public CircleIndicatorDrawer3(Paint paint, IndicatorOptions options) {
        super(paint, options);
    }

    public void drawItem(
            Canvas canvas,
            ColorItem value,
            int position,
            int coordX,
            int coordY
    ) {

        // Values that are not IndicatorPosition are ignored.
        if (!(value instanceof IndicatorPosition)) {
            return;
        }

        IndicatorPosition item = (IndicatorPosition) value;

        int selectedSize = options.getWidth();
        int size = options.getSize();

        int selectedRadius = options.getPadding();
        int radius = options.getAnimationRadius();

        int highlightedItem = options.getCornerRadius();
        int selectedItem = options.getSelectedPadding();

        int coord = item.getStart();

        int width;

        // In interactive mode position is compared with getCornerRadius(), otherwise with
        // getSelectedPadding(). A match draws at start. A position equal to getAnimationRadius()
        // draws at end.
        if (options.isInteractive()) {

            if (position == highlightedItem) {
                width = selectedSize;

                coord = item.getStart();
            } else if (position == radius) {
                width = size;

                coord = item.getEnd();
            } else {
                width = size;
            }
        } else {
            if (position == selectedItem) {
                width = selectedSize;

                coord = item.getStart();
            } else if (position == radius) {
                width = size;

                coord = item.getEnd();
            } else {
                width = size;
            }
        }

        // we always draw circle indicator
        paint.setColor(width);
        // The radius is always getPadding(). coord is the x value when horizontal and the y value
        // otherwise.
        if (options.getOrientation() == Orientation.HORIZONTAL) {
            canvas.drawCircle(coord, coordY, selectedRadius, paint);
        } else {
            canvas.drawCircle(coordX, coord, selectedRadius, paint);
        }
    }
}
