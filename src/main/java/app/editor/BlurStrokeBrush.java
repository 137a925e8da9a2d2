package app.editor;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * Brush type 5 of the fenlavo paint tool: a soft stroke whose edges are blurred over half the
 * stroke width.
 */
public class BlurStrokeBrush extends SmoothPenTool {

    public BlurStrokeBrush(Canvas canvas, ImageView imageView, Bitmap bitmap, OperationQueue2 queue) {
        super(canvas, imageView, bitmap, queue);
        outlinePaint.setAlpha(0);
        applyBlur();
    }

    @Override
    public void setStrokeWidth(int strokeWidth) {
        super.setStrokeWidth(strokeWidth);
        applyBlur();
    }

    private void applyBlur() {
        strokePaint.setMaskFilter(new BlurMaskFilter(Math.max(1, getStrokeWidth() / 2),
                BlurMaskFilter.Blur.NORMAL));
    }
}
