package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * Stamp brush: along a stroke it calls drawPoint every strokeWidth pixels (bitmap space), and a
 * finished stroke merges into the ink layer, as the pens' do. The size level runs from 0 to 18;
 * subclasses turn it into their stamp size.
 */
public class BaseBrush extends StrokeRenderer {

    public int level = 9;
    public float lastStampX;
    public float lastStampY;

    public BaseBrush(Canvas canvas, ImageView imageView, Bitmap bitmap, UndoRedoQueue undoRedoQueue) {
        super(canvas, imageView, bitmap, true, undoRedoQueue);
    }

    public int getLevel() {
        return level;
    }

    public void onLevelChanged(int level) {
        this.level = level;
    }

    @Override
    public void startStroke(Vec2 point) {
        onTouchDown(point);
    }

    /**
     * Starts a stroke with a stamp at point.
     */
    public void onTouchDown(Vec2 point) {
        lastStampX = point.x;
        lastStampY = point.y;
        drawPoint(canvas, point, brushPaint);
    }

    /**
     * Stamps every strokeWidth pixels on the straight line from the last stamp towards point.
     */
    @Override
    public void continueStroke(Vec2 point, int count) {
        if (count != 1) {
            return;
        }
        float dx = point.x - lastStampX;
        float dy = point.y - lastStampY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        int step = Math.max(1, strokeWidth);
        for (float d = step; d <= distance; d += step) {
            drawPoint(canvas, new Vec2(lastStampX + dx * d / distance, lastStampY + dy * d / distance), brushPaint);
        }
        if (distance >= step) {
            float done = ((int) (distance / step)) * step;
            lastStampX += dx * done / distance;
            lastStampY += dy * done / distance;
        }
    }

    @Override
    public void endStroke(Vec2 point, int count) {
        imageView.invalidate();
        mergeStroke();
    }

    /**
     * Draws one stamp centred on point; the default is a dot of the stroke width.
     */
    public void drawPoint(Canvas canvas, Vec2 point, Paint paint) {
        if (canvas == null) {
            return;
        }
        Paint dot = new Paint(paint);
        dot.setStyle(Paint.Style.FILL);
        canvas.drawCircle(point.x, point.y, strokeWidth / 2f, dot);
        imageView.invalidate();
    }
}
