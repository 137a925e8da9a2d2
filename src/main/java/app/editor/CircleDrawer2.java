/*
 * Draws one circle of an indicator at the given point. Its radius and color are chosen by
 * comparing position with values read from options, and items that are not a SizePair are skipped.
 */
package app.editor;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleDrawer2 extends BaseDrawer {

    public CircleDrawer2(Paint paint, IndicatorOptions indicatorOptions) {
        super(paint, indicatorOptions);
    }

    public void draw(Canvas canvas, ColorItem colorItem, int position, int xCoordinate, int yCoordinate) {
        if(!(colorItem instanceof SizePair)) {
            return;
        }
        SizePair size = (SizePair) colorItem;
        int selectedColor = options.getWidth();
        int unselectedColor = options.getAnimationRadius();

        int selectedPosition = options.getCornerRadius();
        int selectingPosition = options.getSelectedPadding();

        float radius = options.getPadding();

        // These defaults apply when position matches neither case: radius comes from getPadding
        // and color from getWidth.
        int color = selectedColor;

        // The two modes swap which option value selects the primary size and X color; in each mode
        // the first test wins when both values equal position.
        if (options.isInteractive()) {
            if (position == selectedPosition) {
                radius = size.getPrimarySize();
                color = size.getX();
            } else if (position == unselectedColor){
                radius = size.getSecondarySize();
                color = size.getY();
            }
        } else {
            if (position == unselectedColor) {
                radius = size.getPrimarySize();
                color = size.getX();
            } else if (position == selectingPosition) {
                radius = size.getSecondarySize();
                color = size.getY();
            }
        }

        paint.setColor(color);
        canvas.drawCircle((float) xCoordinate, (float) yCoordinate, radius, paint);

    }
}
