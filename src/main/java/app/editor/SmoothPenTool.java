/*
 * A freehand pen that smooths touch input into quadratic curves. Each move of at least 4 pixels on
 * either axis draws a segment from the previous midpoint to the new midpoint, with the last touch
 * point as the control. Each segment is drawn at once with the stroke paint and also appended to
 * drawPath, which is redrawn whole with the outline paint. endStroke finishes with a straight line
 * to the lift point and records a checkpoint of the bitmap. startStroke must come first, because
 * it creates drawPath and sets the starting points.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

public class SmoothPenTool extends StrokeTool2 {

    public Path drawPath = null;
    public AntiAliasPaint outlinePaint = null; // paint for draw outline

    public SmoothPenTool(Canvas canvas, ImageView container,
                         Bitmap bitmap, OperationQueue2 queue) {
        super(canvas, container, bitmap, false, queue);
        outlinePaint = new AntiAliasPaint(strokePaint);
    }

    @Override
    public void startStroke(FloatPoint coordDst) {
        drawPath = new Path();
        drawPath.reset();
        drawPath.moveTo(coordDst.x, coordDst.y);
        lastX = (int) coordDst.x;
        lastY = (int) coordDst.y;
        ctrlX = (int) coordDst.x;
        ctrlY = (int) coordDst.y;
        prevCtrlX = ctrlX;
        prevCtrlY = ctrlY;


        // Scale the stroke width by the current zoom
        float[] invals = new float[9];
        Matrix cm = getMatrix();
        cm.getValues(invals);
        // Dividing by the matrix's x scale keeps the on-screen width steady; for example, width 20
        // at 2x zoom draws 10 bitmap pixels.
        strokePaint.setStrokeWidth(getStrokeWidth() / invals[0]);
        outlinePaint.setStrokeWidth(getStrokeWidth() / invals[0]);
    }

    @Override
    public void moveStroke(FloatPoint coordDst, int index) {
        int dstx = (int) coordDst.x;
        int dsty = (int) coordDst.y;
        int diffX = Math.abs(dstx - lastX);
        int diffY = Math.abs(dsty - lastY);

        Path curPath = new Path();
        curPath.moveTo(ctrlX, ctrlY);
        // Small moves leave lastX and lastY unchanged, so jitter under 4 pixels builds up until it
        // crosses the threshold.
        if (diffX >= 4 || diffY >= 4) {
            // For example, last (10,10) and new (20,14) give the segment end (15,12).
            ctrlX = (dstx + lastX) / 2;
            ctrlY = (dsty + lastY) / 2;
            curPath.quadTo(lastX, lastY, ctrlX, ctrlY);
            drawStroke(canvas, curPath, strokePaint);

            //update drawPath
            drawPath.addPath(curPath);

            // draw outline
            drawStroke(canvas, drawPath, outlinePaint);
            // The refresh margin is half the stroke width rounded up, plus getExtraWidth; for
            // example, width 5 gives 3.
            refreshRegion((int) Math.ceil(strokePaint.getStrokeWidth() / 2) + getExtraWidth());
            lastX = dstx;
            lastY = dsty;
            prevCtrlX = ctrlX;
            prevCtrlY = ctrlY;
        }
    }

    @Override
    public void endStroke(FloatPoint coordDst, int index) {
        Path curPath = new Path();
        curPath.moveTo(ctrlX, ctrlY);
        curPath.lineTo(coordDst.x, coordDst.y);

        // draw final path and outline
        drawStroke(canvas, curPath, strokePaint);
        drawPath.lineTo(coordDst.x, coordDst.y);
        drawStroke(canvas, drawPath, outlinePaint);
        // Clearing the accumulated path ends the outline for this stroke.
        drawPath.reset();
        getEditor().addCheckPoint(getBitmap(), false);
    }

    /**
     * Extra margin added to the refresh region; it is zero here, and subclasses can override it.
     */
    public int getExtraWidth() {
        return 0;
    }

    public void drawStroke(Canvas canvas, Path curPath, Paint paint) {
        if (canvas == null || curPath == null || paint == null)
            return;
        canvas.drawPath(curPath, paint);
    }

}
