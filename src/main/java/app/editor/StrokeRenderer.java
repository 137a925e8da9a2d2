/*
 * Draws freehand strokes into a bitmap through a Canvas, smoothing them with quadratic curves
 * through midpoints and invalidating the touched area of the ImageView as it goes. A stroke runs
 * startStroke, then continueStroke for each move, then endStroke, and setMatrix must be called
 * before startStroke, which reads the matrix's x scale. While enabled, each accepted point also
 * goes to a lazily made ViewportRenderer. endStroke either records the bitmap as an undo
 * checkpoint on host or merges it into the session's drawing layer.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;


// 笔触渲染器
public class StrokeRenderer {

    public static final int NORMAL_WIDTH = 10, MAX_WIDTH = 30;

    public UndoRedoQueue host;
    public Bitmap bitmap;
    /**
     * lastX and lastY hold the last accepted point, which is the control point of the next curve;
     * midX and midY hold the end of the latest curve and minX and minY its start.
     * updateDirtyRegion bounds all three.
     */
    public int lastX, lastY;
    public int midX, midY, minX, minY;

    public ViewportRenderer renderer = null;
    public Canvas canvas;

    public Path path;
    public AntiAliasPaint3 brushPaint;

    /**
     * strokeWidth is in screen pixels; startStroke divides it by the matrix's x scale, so width 10
     * at scale 2 draws 5 bitmap pixels wide.
     */
    public int strokeWidth = NORMAL_WIDTH, maxWidth = MAX_WIDTH;
    public static final int DEFAULT_COLOR = Color.rgb(255, 106, 106);
    public int color = DEFAULT_COLOR;

    /**
     * Corners of the area to redraw, in view coordinates after mapping through the image matrix.
     */
    public Vec2 dirtyMin = new Vec2(), dirtyMax = new Vec2();

    public Matrix matrix;

    public boolean enabled = true;

    public Matrix getMatrix() {
        return matrix;
    }

    public int getColor() {
        return this.color;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public UndoRedoQueue getHost() {
        return this.host;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ViewportRenderer getRenderer() {
        // Null while disabled; otherwise the renderer is made once from the host owner's root view
        // and editor session and reused.
        if (!this.isEnabled()) {
            return null;
        }
        if (this.renderer == null) {
            this.renderer = new ViewportRenderer(host.getOwner().getRootView(), host.getOwner().getEditorSession());
            this.renderer.setEnabled(true);
        }
        return renderer;
    }

    /**
     * 更新彩笔显示的dirty区域
     */
    public void updateDirtyRegion(int width) {
        // Pads the box around the three points by width, maps both corners through the view's
        // image matrix and invalidates that rectangle; x values 100, 110 and 120 with width 3 span
        // 97 to 123.
        int x = MathUtils.minOf3(minX, lastX, midX) - width;
        int X = MathUtils.maxOf3(minX, lastX, midX) + width;
        int y = MathUtils.minOf3(minY, lastY, midY) - width;
        int Y = MathUtils.maxOf3(minY, lastY, midY) + width;

        this.dirtyMin.set(x, y);
        this.dirtyMin = this.dirtyMin.mapBy(imageView.getImageMatrix());

        this.dirtyMax.set(X , Y);
        this.dirtyMax = this.dirtyMax.mapBy(imageView.getImageMatrix());

        this.imageView.invalidate((int)dirtyMin.x, (int)dirtyMin.y, (int)dirtyMax.x, (int)dirtyMax.y);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public ImageView imageView;
    public boolean commitOnFinish;

    public StrokeRenderer(Canvas canvas, ImageView imageView, Bitmap bitmap, boolean enablePreview, UndoRedoQueue host) {
        this.host = host;
        this.canvas = canvas;
        this.imageView = imageView;
        this.commitOnFinish = enablePreview;

        setBitmap(bitmap);
        path = new Path();
        brushPaint = new AntiAliasPaint3();

        brushPaint.setStrokeWidth(this.getStrokeWidth());
        brushPaint.setColor(this.getColor());
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeMiter(90);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startStroke(Vec2 pt) {
        int x = (int) (pt.x), y = (int)(pt.y);
        lastX = x;
        lastY = y;
        path.reset();
        path.moveTo(lastX, lastY);
        midX = x;
        midY = y;
        minX = x;
        minY = y;

        float[] values = new float[9];
        this.getMatrix().getValues(values);
        brushPaint.setStrokeWidth(getStrokeWidth() / values[Matrix.MSCALE_X]);

        if (getRenderer() != null) {

            Matrix drawingMatrix = host.getOwner().getEditorSession().getGroundImage().getImageMatrix();
            if (drawingMatrix == null) {
                return;
            }
            Vec2 pt1 = pt.mapBy(drawingMatrix);

            this.updateBrushSize(this.getStrokeWidth());
            getRenderer().onTouch((int) pt.x, (int) pt.y, drawingMatrix, pt1);
        }
    }

    public void continueStroke(Vec2 point, int count) {
        int x = (int)(point.x), y = (int)(point.y);
        final float acc = 4;
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Moves under 4 pixels on both axes are dropped without updating lastX, so small moves add
        // up until one axis reaches 4; only single-pointer moves draw.
        if (dx >= acc || dy >= acc) {
            if (count == 1) {
                // The curve uses the last point as control and ends at the midpoint, with integer
                // division: last (10,10) and new (21,30) end at (15,20).
                midX = (x + lastX) / 2;
                midY = (y + lastY) / 2;
                path.quadTo(lastX, lastY, midX, midY);

                // The whole path is drawn again each time, since it is reset only in startStroke
                // and clearPath.
                canvas.drawPath(path, brushPaint);

                // Half the paint width rounded up pads the dirty box; a width of 5 gives 3.
                updateDirtyRegion((int) Math.ceil(brushPaint.getStrokeWidth() / 2));
                lastX = x;
                lastY = y;
                minX = midX;
                minY = midY;

                if (getRenderer() != null) {

                    Matrix drawingMatrix = host.getOwner().getEditorSession().getGroundImage().getImageMatrix();
                    if (drawingMatrix == null) {
                        return;
                    }
                    Vec2 pt1 = point.mapBy(drawingMatrix);

                    this.updateBrushSize(this.getStrokeWidth());
                    getRenderer().onTouch((int) point.x, (int) point.y, drawingMatrix, pt1);
                }
            }
        }
    }

    /**
     * 终
     */
    public void endStroke(Vec2 point, int count) {
        int x = (int)(point.x), y = (int)(point.y);
        if (count == 1) {
            // The final segment is a straight line to the lift point, and the whole view is
            // redrawn.
            path.lineTo(x, y);
            canvas.drawPath(path, brushPaint);
            imageView.invalidate();
        }
        // commitOnFinish comes from the constructor's enablePreview. It pushes an undo checkpoint;
        // otherwise the stroke merges into the screen's bitmap pair, whose new state is the
        // checkpoint. With no pair, the stroke stays on this bitmap.
        if (commitOnFinish) {
            host.addCheckPoint(getBitmap(), false);
        } else {
            mergeStroke();
        }

        if (getRenderer() != null) {
            getRenderer().onTouchUp();
        }
    }

    /**
     * Merges the finished stroke into the session's ink layer, whose new state is the undo
     * checkpoint, and clears this bitmap. With no ink layer, the stroke stays on this bitmap.
     */
    public void mergeStroke() {
        BitmapPair pair = host.getOwner().getEditorSession().drawingLayer;
        if (pair != null) {
            pair.merge(getBitmap());
            // 清除自己
            getBitmap().eraseColor(0);
            host.addCheckPoint(pair.bitmap, false);
        }
    }

    public void clearPath() {
        path.reset();
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setColor(int color) {
        this.color = color;
        brushPaint.setColor(color);
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        brushPaint.setStrokeWidth(this.getStrokeWidth());
    }

    public void updateBrushSize(int size) {
        if (getRenderer() != null) {
            // The renderer receives half of strokeWidth by integer division, so 15 becomes 7.
            getRenderer().setBrushSize(this.getStrokeWidth() / 2);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

}
