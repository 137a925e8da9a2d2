package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * Smooth pen of the scrawl tool: each move adds a quadratic segment drawn with paint, and the
 * whole stroke so far is drawn again with previewPaint on top (an outline or core). A finished
 * stroke merges into the ink layer, as the plain pen's does.
 */
public class PaintBrush extends StrokeRenderer {

    public AntiAliasPaint3 paint;
    public AntiAliasPaint3 previewPaint;
    /**
     * The stroke in progress.
     */
    public Path currentPath = new Path();
    public int ctrlX, ctrlY;
    /**
     * The liner width the brush set, in view pixels, and that width scaled for the last stroke.
     */
    public float previewWidth, scaledPreviewWidth = -1;

    public PaintBrush(Canvas canvas, ImageView imageView, Bitmap bitmap, UndoRedoQueue undoRedoQueue) {
        super(canvas, imageView, bitmap, false, undoRedoQueue);
        paint = brushPaint;
        previewPaint = new AntiAliasPaint3(paint);
    }

    /**
     * The pen width in view pixels.
     */
    public int getBrushSize() {
        return getStrokeWidth();
    }

    /**
     * Extra margin around the stroke that a glow needs when the view is refreshed.
     */
    public int getShadowRadius() {
        return 0;
    }

    @Override
    public void setStrokeWidth(int width) {
        super.setStrokeWidth(width);
        paint.setStrokeWidth(getBrushSize());
    }

    @Override
    public void startStroke(Vec2 point) {
        currentPath = new Path();
        currentPath.moveTo(point.x, point.y);
        lastX = ctrlX = (int) point.x;
        lastY = ctrlY = (int) point.y;
        float[] values = new float[9];
        Matrix m = getMatrix();
        float scale = 1;
        if (m != null) {
            m.getValues(values);
            scale = values[Matrix.MSCALE_X];
        }
        paint.setStrokeWidth(getBrushSize() / scale);
        // a liner width other than the one the last stroke scaled to was set by the brush afresh
        if (previewPaint.getStrokeWidth() != scaledPreviewWidth) {
            previewWidth = previewPaint.getStrokeWidth();
        }
        scaledPreviewWidth = previewWidth / scale;
        previewPaint.setStrokeWidth(scaledPreviewWidth);
    }

    @Override
    public void continueStroke(Vec2 point, int count) {
        int x = (int) point.x, y = (int) point.y;
        if (count != 1 || (Math.abs(x - lastX) < 4 && Math.abs(y - lastY) < 4)) {
            return;
        }
        Path segment = new Path();
        segment.moveTo(ctrlX, ctrlY);
        ctrlX = (x + lastX) / 2;
        ctrlY = (y + lastY) / 2;
        segment.quadTo(lastX, lastY, ctrlX, ctrlY);
        drawPath(canvas, segment, paint);
        currentPath.addPath(segment);
        drawPath(canvas, currentPath, previewPaint);
        setTouchRadius(getBrushSize() / 2 + getShadowRadius());
        lastX = x;
        lastY = y;
    }

    @Override
    public void endStroke(Vec2 point, int count) {
        Path segment = new Path();
        segment.moveTo(ctrlX, ctrlY);
        segment.lineTo(point.x, point.y);
        drawPath(canvas, segment, paint);
        currentPath.lineTo(point.x, point.y);
        drawPath(canvas, currentPath, previewPaint);
        currentPath.reset();
        imageView.invalidate();
        mergeStroke();
    }

    /**
     * Refreshes the view around the last segment, padded by radius.
     */
    public void setTouchRadius(int radius) {
        minX = Math.min(lastX, ctrlX);
        minY = Math.min(lastY, ctrlY);
        midX = ctrlX;
        midY = ctrlY;
        updateDirtyRegion(radius);
    }

    public void drawPath(Canvas canvas, Path path, Paint paint) {
        if (canvas != null && path != null && paint != null) {
            canvas.drawPath(path, paint);
        }
    }
}
