/*
 * Draws the brush cursor and, when enabled, the stroke being painted, over an image placed on
 * screen by the crop matrix that ScreenControl provides. setMidPoint receives touch points. In
 * enabled mode it smooths them into quadratic curves in two paths: path in screen space for
 * display, and guidePath in image space through the inverse matrix. It then invalidates only the
 * area the new segment covers. setRadius updates the cursor and stroke widths, and resetPath makes
 * the next point begin a new stroke. onDraw clips to the image bounds, then paints the path and a
 * filled, ringed circle at the latest point.
 */
package app.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;


public class BrushView2 extends View {
    /**
     * Screen-space start of the most recent curve segment, used as one corner of the next dirty
     * rectangle.
     */
    public int startX;
    public int startY;
    /**
     * Latest point mapped into image space, used as the control point for the next guidePath
     * curve.
     */
    public int endX;
    public int endY;
    public int radius;
    /**
     * Previous touch point in screen space, used as the control point for the next path curve.
     */
    public int lastX;
    public int lastY;
    /**
     * Radius before the latest setRadius call. In disabled mode it widens the redraw area when the
     * size changes.
     */
    public int lastRadius;
    public int ctrlX;
    public int ctrlY;
    public Vec2 midPoint;
    public Vec2 end;
    public Vec2 origin;
    public Vec2 lastMidPoint;
    public ScreenControl listener;
    public AntiAliasPaint3 strokePaint;
    public AntiAliasPaint3 fillPaint;
    public AntiAliasPaint3 highlightPaint;
    public Path path;
    public Path guidePath;
    public AntiAliasPaint3 outlinePaint;
    /**
     * True until the first point of a stroke arrives. resetPath sets it again.
     */
    public boolean first;
    public boolean enabled;

    public BrushView2(final Context context, final boolean enabled, final ScreenControl listener) {
        super(context);
        this.strokePaint = new AntiAliasPaint3();
        this.fillPaint = new AntiAliasPaint3();
        this.highlightPaint = new AntiAliasPaint3();
        this.outlinePaint = new AntiAliasPaint3();
        this.path = new Path();
        this.guidePath = new Path();
        this.first = true;
        this.listener = listener;
        this.enabled = enabled;
        this.initPaints();
    }

    /**
     * The cursor is an opaque purple fill with a 4 px white ring. The stroke is the same purple at
     * half alpha, with round caps and joins so consecutive segments blend.
     */
    public void initPaints() {
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setARGB(255, 255, 255, 255);
        this.strokePaint.setStrokeWidth(4.0f);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setARGB(255, 174, 91, 208);
        this.highlightPaint.setStrokeWidth(4.0f);
        this.highlightPaint.setARGB(128, 174, 91, 208);
        this.highlightPaint.setStrokeJoin(Paint.Join.ROUND);
        this.highlightPaint.setStrokeMiter(90.0f);
        this.highlightPaint.setStyle(Paint.Style.STROKE);
        this.highlightPaint.setStrokeCap(Paint.Cap.ROUND);
        this.outlinePaint.setStrokeWidth(4.0f);
        this.outlinePaint.setARGB(255, 255, 255, 255);
        this.outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        this.outlinePaint.setStrokeMiter(90.0f);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        this.path.reset();
        this.guidePath.reset();
    }

    public void resetPath() {
        // Only an enabled view starts new strokes; a disabled view never touches its paths.
        if (this.enabled) {
            this.first = true;
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        try {
            final app.editor.layer.CropSettings settings = this.listener.getCropSettings();
            // Mapping the image corners (0,0) and (imageWidth,imageHeight) to the screen gives the
            // clip rectangle, so nothing is drawn outside the image.
            this.origin = new Vec2(0.0f, 0.0f).mapBy(settings.getMatrix());
            this.end = new Vec2(settings.imageWidth, settings.imageHeight).mapBy(settings.getMatrix());
            canvas.clipRect(this.origin.x, this.origin.y, this.end.x, this.end.y);
            if (this.enabled) {
                canvas.drawPath(this.path, this.highlightPaint);
            }
            // midPoint is null until the first setMidPoint call. The resulting exception is caught
            // below and only logged, so the circle is missing for that frame.
            canvas.drawCircle(this.midPoint.x, this.midPoint.y, (float) this.radius, this.fillPaint);
            canvas.drawCircle(this.midPoint.x, this.midPoint.y, (float) this.radius, this.strokePaint);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
            // Running out of memory while drawing is passed to ErrorHandler together with the
            // listener.
            ErrorHandler.handleOutOfMemory(this.listener);
        }
    }

    public void setMidPoint(final Vec2 midPoint) {
        this.midPoint = midPoint;
        // Padding around every dirty rectangle so that the ring's outer edge is also repainted.
        // For example, radius 20 and stroke 4 give 20 + 2 + 2 = 24 px.
        final int margin = (int) (this.radius + this.strokePaint.getStrokeWidth() / 2.0f) + 2;
        if (this.enabled) {
            Vec2 byInverse = midPoint.mapByInverse(this.listener.getCropSettings().getMatrix());
            // The first point only moves both paths to the start and records the start positions,
            // then redraws the whole view.
            if (this.first) {
                this.first = false;
                this.lastMidPoint = new Vec2(midPoint);
                this.path.reset();
                this.path.moveTo(midPoint.x, midPoint.y);
                this.guidePath.reset();
                this.guidePath.moveTo(byInverse.x, byInverse.y);
                this.startX = (int) midPoint.x;
                this.startY = (int) midPoint.y;
                this.endX = (int) byInverse.x;
                this.endY = (int) byInverse.y;
                this.invalidate();
            } else {
                // Each curve ends halfway between the previous and current points, with the
                // previous point as its control. For example, last (100,100) and now (120,110)
                // give a curve to (110,105) controlled by (100,100).
                final int quadEndX = (int) ((midPoint.x + this.lastX) / 2.0f);
                final int quadEndY = (int) ((midPoint.y + this.lastY) / 2.0f);
                this.path.quadTo((float) this.lastX, (float) this.lastY, (float) quadEndX, (float) quadEndY);
                // The same midpoint smoothing is applied in image space, using the previous image
                // point endX, endY as the control.
                this.ctrlX = (int) ((byInverse.x + this.endX) / 2.0f);
                this.ctrlY = (int) ((byInverse.y + this.endY) / 2.0f);
                this.guidePath.quadTo((float) this.endX, (float) this.endY, (float) this.ctrlX, (float) this.ctrlY);
                this.endX = (int) byInverse.x;
                this.endY = (int) byInverse.y;
                // The dirty area spans the segment's start, control and end points, plus the
                // margin.
                this.invalidate(MathUtils.minOf3(this.startX, this.lastX, quadEndX) - margin, MathUtils.minOf3(this.startY, this.lastY, quadEndY) - margin, MathUtils.maxOf3(this.startX, this.lastX, quadEndX) + margin, MathUtils.maxOf3(this.startY, this.lastY, quadEndY) + margin);
                this.startX = quadEndX;
                this.startY = quadEndY;
            }
        } else {
            // In disabled mode only the cursor moves. The redraw box spans the old and new
            // centres, grown by the margin and by the change in radius. For example, last (50,60),
            // now (80,40), margin 24 and radius 20 to 30 give (16,6,114,94).
            final int lastX = this.lastX;
            final float x = midPoint.x;
            int left;
            if (lastX < x) {
                left = lastX;
            } else {
                left = (int) x;
            }
            final int lastY = this.lastY;
            final float y = midPoint.y;
            int top;
            if (lastY < y) {
                top = lastY;
            } else {
                top = (int) y;
            }
            int right;
            if (lastX > x) {
                right = lastX;
            } else {
                right = (int) x;
            }
            int bottom;
            if (lastY > y) {
                bottom = lastY;
            } else {
                bottom = (int) y;
            }
            final int radiusChange = Math.abs(this.lastRadius - this.radius);
            this.invalidate(left - margin - radiusChange, top - margin - radiusChange, right + margin + radiusChange, bottom + margin + radiusChange);
        }
        // Stored here so the next call can use this point as its control point and as a corner of
        // its dirty box.
        this.lastX = (int) midPoint.x;
        this.lastY = (int) midPoint.y;
    }

    public void setRadius(final int radius) {
        // Without crop settings, the call changes nothing, not even the radius.
        if (this.listener.getCropSettings() == null) {
            return;
        }
        this.lastRadius = this.radius;
        this.radius = radius;
        // The stroke width equals the cursor's diameter, so the painted band is as wide as the
        // circle.
        this.highlightPaint.setStrokeWidth((float) (radius * 2));
        final float[] dst = new float[9];
        this.listener.getCropSettings().getMatrix().getValues(dst);
        // dst[0] is the matrix's first value, its X scale. Dividing by it turns screen pixels into
        // image pixels: radius 30 at scale 2 gives 15, so the outline is 30 wide. Results below 1
        // are raised to 1.
        int radius2 = (int) (this.radius / dst[0]);
        if (radius2 < 1) {
            radius2 = 1;
        }
        this.outlinePaint.setStrokeWidth((float) (radius2 * 2));
    }
}
