/*
 * Draws brush feedback over the image editor: a translucent filled circle with a white outline at
 * the current touch point, plus the dot and smoothed path already traced when in trail mode.
 * setRadius and setMidPoint update the shared geometry and invalidate only the screen area that
 * changed. onDraw clips everything to the image's on-screen bounds, taken from the main overlay's
 * matrix. In trail mode the stroke is also built up in image coordinates in secondaryPath.
 */
package app.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import app.imagelayer.ImageLayer;

public class StrokeOverlayView extends View {

    public AntiAliasPaint strokePaint = new AntiAliasPaint();
    /**
     * Alpha 76 of 255 makes the circle interior about 30 percent opaque.
     */
    public AntiAliasPaint fillPaint = new AntiAliasPaint();
    public AntiAliasPaint dotPaint = new AntiAliasPaint();
    public AntiAliasPaint ringPaint = new AntiAliasPaint();

    /**
     * Touch point of the first move of the current trail, drawn as a dot in onDraw.
     */
    public FloatPoint startPoint;
    public FloatPoint midPoint;
    public ImageEditor controller;

    public boolean hasTrail;
    public Path mainPath = new Path();
    public Path secondaryPath = new Path();

    public int radius;
    public int lastRadius;
    public int lastX;
    public int lastY;
    public int pathStartX;
    public int pathStartY;
    public int pathEndX;
    public int pathEndY;
    public int midEndX;
    public int midEndY;
    /**
     * resetTrail sets this again, so the next setMidPoint starts a new trail instead of extending
     * the old one.
     */
    public boolean firstMove = true;

    public FloatPoint clipMin;
    public FloatPoint clipMax;

    public StrokeOverlayView(Context context, boolean hasTrail, ImageEditor controller) {
        super(context);
        this.controller = controller;
        this.hasTrail = hasTrail;
        initPaints();
    }

    public void initPaints() {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setARGB(255, 255, 255, 255);
        strokePaint.setStrokeWidth(4);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setARGB(76, 255, 255, 255);

        dotPaint.setStrokeWidth(4);
        dotPaint.setARGB(255, 255, 255, 255);
        dotPaint.setStrokeJoin(Paint.Join.ROUND);
        dotPaint.setStrokeMiter(90);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);

        ringPaint.setStrokeWidth(4);
        ringPaint.setARGB(255, 255, 255, 255);
        ringPaint.setStrokeJoin(Paint.Join.ROUND);
        ringPaint.setStrokeMiter(90);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        mainPath.reset();
        secondaryPath.reset();
    }

    public void resetTrail() {
        if (hasTrail) {
            firstMove = true;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            ImageLayer overlay = controller.getMainOverlay();
            // The image corners (0, 0) and (imageWidth, imageHeight) are mapped through the
            // overlay matrix into view coordinates, so nothing is drawn outside the displayed
            // image.
            clipMin = new FloatPoint(0, 0).transform(overlay.getMatrix());
            clipMax = new FloatPoint(overlay.imageWidth, overlay.imageHeight)
                    .transform(overlay.getMatrix());
            canvas.clipRect(clipMin.x, clipMin.y, clipMax.x, clipMax.y);

            // indicates initial touch point
            if (hasTrail) {
                canvas.drawPoint(startPoint.x, startPoint.y, dotPaint);
                // setRadius makes dotPaint's stroke width twice the radius, so the path is painted
                // as a band as wide as the brush circle.
                canvas.drawPath(mainPath, dotPaint);
            }

            // indicates moving stroke
            canvas.drawCircle(midPoint.x, midPoint.y, radius, fillPaint);
            canvas.drawCircle(midPoint.x, midPoint.y, radius, strokePaint);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public void setMidPoint(FloatPoint point) {
        midPoint = point;
        // Padding around the dirty area that covers the radius, half the outline width and two
        // extra pixels. For radius 20 and stroke width 4 it is 20 + 2 + 2 = 24.
        int space = (int) (radius + strokePaint.getStrokeWidth() / 2.0f) + 2;

        if (hasTrail) {
            // The same touch point in image coordinates, obtained with the inverse of the overlay
            // matrix; it feeds secondaryPath.
            FloatPoint pathStart = point.inverseTransform(controller.getMainOverlay().getMatrix());
            if (firstMove) {
                startPoint = new FloatPoint(point);
                firstMove = false;

                mainPath.reset();
                mainPath.moveTo(point.x, point.y);

                secondaryPath.reset();
                secondaryPath.moveTo(pathStart.x, pathStart.y);

                pathStartX = (int) point.x;
                pathStartY = (int) point.y;
                pathEndX = (int) pathStart.x;
                pathEndY = (int) pathStart.y;
            } else {
                // path with quadratic bezier
                int x2 = (int) ((point.x + lastX) / 2);
                int y2 = (int) ((point.y + lastY) / 2);
                // Each segment is a quadratic curve that uses the previous touch point as control
                // and ends halfway to the new point, which smooths the stroke. For example, last
                // (100, 100) and new (110, 120) give an end of (105, 110).
                mainPath.quadTo(lastX, lastY, x2, y2);

                midEndX = (int) ((pathStart.x + pathEndX) / 2);
                midEndY = (int) ((pathStart.y + pathEndY) / 2);
                secondaryPath.quadTo(pathEndX, pathEndY, midEndX, midEndY);

                pathEndX = (int) pathStart.x;
                pathEndY = (int) pathStart.y;

                // The dirty area is the box around the previous segment end, the control point and
                // the new end, widened by space on all sides.
                int left = MathUtils.minOf3(pathStartX, lastX, x2) - space;
                int right = MathUtils.maxOf3(pathStartX, lastX, x2) + space;
                int top = MathUtils.minOf3(pathStartY, lastY, y2) - space;
                int bottom = MathUtils.maxOf3(pathStartY, lastY, y2) + space;
                invalidate(left, top, right, bottom);

                // The new end becomes the start of the next segment's bounds.
                pathStartX = x2;
                pathStartY = y2;
            }
        } else {
            int left = (lastX < point.x) ? lastX : (int) point.x;
            int top = (lastY < point.y) ? lastY : (int) point.y;
            int right = (lastX > point.x) ? lastX : (int) point.x;
            int bottom = (lastY > point.y) ? lastY : (int) point.y;

            // Without a trail, the dirty area spans the old and new centres and is widened by the
            // change in radius, so a circle that shrank is fully erased.
            int ring_space = Math.abs(lastRadius - radius);
            invalidate(left - space - ring_space, top - space - ring_space, right + space + ring_space, bottom + space + ring_space);
        }

        // Stored in view coordinates, as the next call's control point and bounds corner.
        lastX = (int) point.x;
        lastY = (int) point.y;
    }

    public void setRadius(int radius) {
        // Nothing changes until the editor has a main overlay, because the ring width depends on
        // its matrix.
        if (controller.getMainOverlay() == null) {
            return;
        }

        lastRadius = this.radius;
        this.radius = radius;
        dotPaint.setStrokeWidth(this.radius * 2);

        float[] matrix = new float[9];
        controller.getMainOverlay().getMatrix().getValues(matrix);

        // Divides the radius by the overlay's horizontal scale and keeps at least 1. For example,
        // radius 20 at scale 2 gives 10 and a stroke width of 20.
        int ring_width = (int) (this.radius / matrix[Matrix.MSCALE_X]);
        if (ring_width < 1) {
            ring_width = 1;
        }
        ringPaint.setStrokeWidth(ring_width * 2);
    }

}
