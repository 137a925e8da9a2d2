/*
 * A smooth pen whose main stroke stays white with a white glow of blur radius 10, while
 * outlinePaint takes the chosen color at 60% of the stroke width.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

public class ShadowStrokeRenderer extends SmoothPenTool {

    public ShadowStrokeRenderer(Canvas mCanvas, ImageView renderView, Bitmap croppedBitmap, OperationQueue2 operationQueue) {
        super(mCanvas, renderView, croppedBitmap, operationQueue);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setShadowLayer(10f, 0.0f, 0.0f, Color.WHITE);
        strokePaint.setStrokeWidth(getStrokeWidth());
        outlinePaint.setStrokeWidth((int) (getStrokeWidth() * 0.6f));
        outlinePaint.setColor(color);
    }

    @Override
    public void setColor(int color) {
        outlinePaint.setColor(color);
    }

    @Override
    public void setStrokeWidth(int strokeWidth) {
        super.setStrokeWidth(strokeWidth);
        // Truncated to int: width 7 gives outline 4.
        outlinePaint.setStrokeWidth((int) ((float) strokeWidth * 0.6f));
    }

    @Override
    public int getExtraWidth() {
        // Matches the glow radius set on strokePaint.
        return 10;
    }
}
