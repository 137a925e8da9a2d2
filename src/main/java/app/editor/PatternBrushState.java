package app.editor;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * Scrawl pen with a soft, blurred edge.
 */
public class PatternBrushState extends PaintBrush {

    public PatternBrushState(Canvas canvas, ImageView imageView, Bitmap bitmap, UndoRedoQueue undoRedoQueue) {
        super(canvas, imageView, bitmap, undoRedoQueue);
        previewPaint.setAlpha(0);
    }

    @Override
    public void startStroke(Vec2 point) {
        super.startStroke(point);
        paint.setMaskFilter(new BlurMaskFilter(Math.max(1f, paint.getStrokeWidth() / 2), BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    public int getShadowRadius() {
        return getBrushSize() / 2;
    }
}
