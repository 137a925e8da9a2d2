package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * Scrawl pen that draws its stroke as a row of round dots.
 */
public class DotBrushState extends PaintBrush {

    public DotBrushState(Canvas canvas, ImageView imageView, Bitmap bitmap, UndoRedoQueue undoRedoQueue) {
        super(canvas, imageView, bitmap, undoRedoQueue);
        paint.setStrokeCap(Paint.Cap.ROUND);
        previewPaint.setAlpha(0);
    }

    @Override
    public void startStroke(Vec2 point) {
        super.startStroke(point);
        float w = paint.getStrokeWidth();
        paint.setPathEffect(new DashPathEffect(new float[]{0, w * 2}, 0));
    }

    @Override
    public void continueStroke(Vec2 point, int count) {
        // The dots are laid along the whole stroke at its end, so the spacing stays even.
        if (count == 1) {
            int x = (int) point.x, y = (int) point.y;
            if (Math.abs(x - lastX) >= 4 || Math.abs(y - lastY) >= 4) {
                currentPath.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
                lastX = x;
                lastY = y;
            }
        }
    }

    @Override
    public void endStroke(Vec2 point, int count) {
        currentPath.lineTo(point.x, point.y);
        drawPath(canvas, currentPath, paint);
        currentPath.reset();
        imageView.invalidate();
        mergeStroke();
    }
}
