/*
 * Draws a base circle at the given position, with its radius taken from the options' padding, then
 * a second circle whose centre and radius come from a TripleIntState. The two paint colors are
 * read from the options' size and width values. Any other value type draws nothing.
 */
package app.editor;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.rd.draw.data.Orientation;

/**
 * 绘制圆形的位置
 */
public class CircleDrawer extends BaseDrawer {

    public CircleDrawer(Paint paint, IndicatorOptions indicatorOptions) {
        super(paint, indicatorOptions);
    }

    public void draw(Canvas canvas, ColorItem value, int position, int coordinate) {
        if (!(value instanceof TripleIntState)) {
            return;
        }
        TripleIntState state = (TripleIntState) value;
        int unselectedColor = options.getSize();
        int selectedColor = options.getWidth();
        float radius = options.getPadding();
        paint.setColor(unselectedColor);
        canvas.drawCircle(position, coordinate, radius, paint);
        paint.setColor(selectedColor);
        // Horizontal layouts use the third value as x and the first as y; vertical layouts swap
        // them. The second value is the radius in both.
        if (options.getOrientation() == Orientation.HORIZONTAL) {
            canvas.drawCircle(state.getThird(), state.getFirst(), state.getSecond(), paint);
        } else {
            canvas.drawCircle(state.getFirst(), state.getThird(), state.getSecond(), paint);
        }
    }
}
