package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * Stamp brush: along a stroke it calls drawSegment at every threshold pixels (bitmap space), and a
 * finished stroke becomes an editor checkpoint. The size level runs from 0 to 18; subclasses turn
 * it into their stamp size.
 */
public class StrokeTool extends StrokeTool2 {
    public int threshold = 20;
    public int sizeLevel = 9;
    public float lastStampX;
    public float lastStampY;

    public StrokeTool(Canvas canvas, ImageView imageView, Bitmap bitmap, OperationQueue2 editor) {
        super(canvas, imageView, bitmap, true, editor);
    }

    public Matrix getImageMatrix() {
        return getMatrix();
    }

    public int getSizeLevel() {
        return sizeLevel;
    }

    public void setSizeLevel(int level) {
        this.sizeLevel = level;
    }

    @Override
    public void startStroke(FloatPoint point) {
        lastStampX = point.x;
        lastStampY = point.y;
        drawSegment(canvas, point, strokePaint);
    }

    /**
     * Stamps every threshold pixels on the straight line from the last stamp towards point.
     */
    @Override
    public void moveStroke(FloatPoint point, int pointerNum) {
        if (pointerNum != 1) {
            return;
        }
        float dx = point.x - lastStampX;
        float dy = point.y - lastStampY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        int step = Math.max(1, threshold);
        for (float d = step; d <= distance; d += step) {
            drawSegment(canvas, new FloatPoint(lastStampX + dx * d / distance,
                    lastStampY + dy * d / distance), strokePaint);
        }
        if (distance >= step) {
            float done = ((int) (distance / step)) * step;
            lastStampX += dx * done / distance;
            lastStampY += dy * done / distance;
        }
    }

    @Override
    public void endStroke(FloatPoint point, int pointerNum) {
        imageView.invalidate();
        editor.addCheckPoint(getBitmap(), false);
    }

    /**
     * Draws one stamp centred on point; the default is a dot of the stroke width.
     */
    public void drawSegment(Canvas canvas, FloatPoint point, Paint paint) {
        if (canvas == null) {
            return;
        }
        Paint dot = new Paint(paint);
        dot.setStyle(Paint.Style.FILL);
        canvas.drawCircle(point.x, point.y, paint.getStrokeWidth() / 2, dot);
        imageView.invalidate();
    }
}
