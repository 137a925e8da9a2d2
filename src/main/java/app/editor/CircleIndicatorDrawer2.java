/*
 * Draws one filled circle for an indicator item, using the paint held by BaseDrawer. Only SizePair
 * items are drawn. The radius starts as options.getPadding() and the color as options.getWidth().
 * Either the pair's primary size with its X, or its secondary size with its Y, replaces them when
 * the width argument equals one of the option values.
 */
package app.editor;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleIndicatorDrawer2 extends BaseDrawer {

    public CircleIndicatorDrawer2(Paint paint, IndicatorOptions options) {
        super(paint, options);
    }

    public void draw(Canvas c, ColorItem colorItem, int width, int xCenter, int yCenter) {
        if (!(colorItem instanceof SizePair)) {
            // We don't know this type.
            return;
        }

        SizePair sizePair = (SizePair) colorItem;
        float radius = options.getPadding();
        int colorId = options.getWidth();
        int position = options.getAnimationRadius();
        int selectedPosition = options.getCornerRadius();
        int selectedRadius = options.getSelectedPadding();
        boolean isRtl = options.isInteractive();

        // When isInteractive() is true, getCornerRadius() selects the primary pair and
        // getAnimationRadius() the secondary. Otherwise getAnimationRadius() selects primary and
        // getSelectedPadding() secondary. The first match wins: with interactive false and
        // getAnimationRadius() 2, a width of 2 draws getPrimarySize() in getX().
        if (isRtl) {
            if (width == selectedPosition) {
                radius = sizePair.getPrimarySize();
                colorId = sizePair.getX();
            } else if (width == position) {
                radius = sizePair.getSecondarySize();
                colorId = sizePair.getY();
            }
        } else {
            if (width == position) {
                radius = sizePair.getPrimarySize();
                colorId = sizePair.getX();
            } else if (width == selectedRadius) {
                radius = sizePair.getSecondarySize();
                colorId = sizePair.getY();
            }
        }

        // colorId is passed straight to the paint as a packed color int.
        paint.setColor(colorId);
        c.drawCircle(xCenter, yCenter, radius, paint);
    }
}
