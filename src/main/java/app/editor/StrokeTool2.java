/*
 * Draws freehand strokes onto a Canvas as a smoothed quadratic path and adds a checkpoint to
 * OperationQueue2 when each stroke ends. Callers use startStroke, then moveStroke for each move,
 * then endStroke, passing points in bitmap coordinates. setMatrix must be called before
 * startStroke, which divides the stroke width by the matrix's x scale. During a stroke only the
 * bounding box of the newest curve segment is invalidated on the ImageView. A ZoomViewHolder
 * magnifier follows the finger while the tool is enabled.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

import cn.fenlavo.motu.effectlib.ZoomViewHolder;

public class StrokeTool2 {
    public static final int DEFAULT_COLOR = Color.rgb(0xff, 0x6a, 0x6a);
    public AntiAliasPaint strokePaint = new AntiAliasPaint();
    public Path path = new Path();

    public int strokeWidth = 10;
    public int color = DEFAULT_COLOR;
    /**
     * Integer points of the current segment: the last touch, plus the current and previous end
     * points of the quad curves. refreshRegion bounds its dirty rectangle with them.
     */
    public int lastX, lastY, ctrlX, ctrlY, prevCtrlX, prevCtrlY;
    public FloatPoint anchorPoint = new FloatPoint();
    public FloatPoint lastPoint = new FloatPoint();
    public boolean useOverlay;
    public Canvas canvas;
    public ImageView imageView;
    public boolean enabled = true;
    public OperationQueue2 editor;
    public Bitmap bitmap;
    public Matrix matrix;
    public ZoomViewHolder zoomView = null;


    public StrokeTool2(Canvas canvas, ImageView imageView, Bitmap bitmap, boolean useOverlay, OperationQueue2 editor) {
        this.editor = editor;
        this.canvas = canvas;
        this.imageView = imageView;
        this.useOverlay = useOverlay;
        setBitmap(bitmap);
        strokePaint.setStrokeWidth(getStrokeWidth());
        strokePaint.setColor(getColor());
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeMiter(90);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public OperationQueue2 getEditor() {
        return editor;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Creates the magnifier lazily from the host activity on first use. It returns null while the
     * tool is disabled, so every caller checks for null.
     */
    public ZoomViewHolder getZoomView() {
        if (!isEnabled()) {
            return null;
        }
        if (zoomView == null) {
            zoomView = new ZoomViewHolder(editor.getHost().getActivity(), editor.getHost().getEffectState());
            zoomView.setShowCircle(true);
        }
        return zoomView;
    }

    /**
     * Bounds the three points of the quad just drawn, pads the box by half the stroke width, and
     * maps its corners through the image matrix into view coordinates. For example, x values 10,
     * 20 and 30 with padding 3 give 7 to 33.
     */
    public void refreshRegion(int padding) {
        int minX = MathUtils.minOf3(prevCtrlX, lastX, ctrlX);
        int maxX = MathUtils.maxOf3(prevCtrlX, lastX, ctrlX);
        int minY = MathUtils.minOf3(prevCtrlY, lastY, ctrlY);
        int maxY = MathUtils.maxOf3(prevCtrlY, lastY, ctrlY);
        minX -= padding;
        maxX += padding;
        minY -= padding;
        maxY += padding;
        anchorPoint.set(minX, minY);
        anchorPoint = anchorPoint.transform(imageView.getImageMatrix());
        lastPoint.set(maxX, maxY);
        lastPoint = lastPoint.transform(imageView.getImageMatrix());
        imageView.invalidate((int) anchorPoint.x, (int) anchorPoint.y, (int) lastPoint.x, (int) lastPoint.y);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void startStroke(FloatPoint point) {
        int x = (int) point.x;
        int y = (int) point.y;
        // All tracking points start at the touch point, so the first dirty box is built around it.
        lastX = x;
        lastY = y;
        path.reset();
        path.moveTo(lastX, lastY);
        ctrlX = x;
        ctrlY = y;
        prevCtrlX = x;
        prevCtrlY = y;

        float[] values = new float[9];
        getMatrix().getValues(values);
        // Matrix.getValues puts the x scale at index 0, so a width of 10 at a scale of 2 draws 5
        // canvas units wide.
        strokePaint.setStrokeWidth(getStrokeWidth() / values[0]);
        if (getZoomView() != null) {
            Matrix matrix = editor.getHost().getEffectState().getMainOverlay().getMatrix();
            // Without an overlay matrix the method returns before showing the magnifier; the path
            // is already started.
            if (matrix == null) {
                return;
            }
            FloatPoint initFp = point.transform(matrix);
            updateZoomRadius(getStrokeWidth());
            getZoomView().showZoomView((int) point.x, (int) point.y, matrix, initFp);
        }
    }

    public void moveStroke(FloatPoint point, int pointerNum) {
        int x = (int) point.x;
        int y = (int) point.y;
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Moves shorter than 4 in both axes are ignored and leave lastX and lastY unchanged, so
        // later moves are measured from the same point. For example, from (100,100), (102,103) is
        // ignored and (104,101) is drawn.
        if (dx >= 4 || dy >= 4) {
            // Only single-pointer moves draw; multi-pointer moves change no state.
            if (pointerNum == 1) {
                // Midpoint smoothing: each curve ends at the midpoint between the last and current
                // touch, with the last touch as its control point. For example, (100,100) then
                // (110,104) gives an end point of (105,102). The whole path is redrawn onto the
                // canvas each time.
                ctrlX = (x + lastX) / 2;
                ctrlY = (y + lastY) / 2;

                path.quadTo(lastX, lastY, ctrlX, ctrlY);
                canvas.drawPath(path, strokePaint);
                refreshRegion((int) Math.ceil(strokePaint.getStrokeWidth() / 2));
                lastX = x;
                lastY = y;
                prevCtrlX = ctrlX;
                prevCtrlY = ctrlY;

                if (getZoomView() != null) {
                    Matrix matrx = editor.getHost().getEffectState().getMainOverlay().getMatrix();
                    if (matrx == null) {
                        return;
                    }
                    FloatPoint initFp = point.transform(matrx);
                    updateZoomRadius(getStrokeWidth());
                    getZoomView().showZoomView((int) point.x, (int) point.y, matrx, initFp);
                }

            }
        }
    }

    public void endStroke(FloatPoint point, int pointerNum) {
        int x = (int) point.x;
        int y = (int) point.y;
        // The final line is drawn only for a single pointer. The checkpoint and hiding the
        // magnifier run for any pointer count.
        if (pointerNum == 1) {
            path.lineTo(x, y);
            canvas.drawPath(path, strokePaint);
            imageView.invalidate();
        } 

            if (!useOverlay) {
                editor.addCheckPoint(getBitmap(), false);
            } else {
                editor.addCheckPoint(getBitmap(), false);
            }
            if (getZoomView() != null) {
                getZoomView().hideZoomView();
            }

    }

    public void resetPath() {
        path.reset();
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setColor(int color) {
        this.color = color;
        strokePaint.setColor(color);
    }

    public int getColor() {
        return color;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Sets the paint width without the matrix division; the next startStroke rescales it.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        strokePaint.setStrokeWidth(getStrokeWidth());
    }

    /**
     * The radius is half of getStrokeWidth(), with integer division; for example, 15 gives 7.
     */
    public void updateZoomRadius(int strokeWidth) {
        if (getZoomView() != null) {
            getZoomView().setRadius(getStrokeWidth() / 2);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
