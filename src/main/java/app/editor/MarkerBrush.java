package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.widget.ImageView;

/**
 * Brush type 2 of the fenlavo paint tool: a stroke of round dots, spaced by the stroke width.
 */
public class MarkerBrush extends SmoothPenTool {

    public MarkerBrush(Canvas canvas, ImageView imageView, Bitmap bitmap, OperationQueue2 queue) {
        super(canvas, imageView, bitmap, queue);
        outlinePaint.setAlpha(0);
        applyDots();
    }

    @Override
    public void setStrokeWidth(int strokeWidth) {
        super.setStrokeWidth(strokeWidth);
        applyDots();
    }

    private void applyDots() {
        // A zero-length dash with a round cap draws a dot; the gap is twice the width.
        strokePaint.setPathEffect(new DashPathEffect(new float[] {0, getStrokeWidth() * 2}, 0));
    }
}
