/*
 * Holds ten drawing helpers built from one shared anti-aliased fill Paint and the same options,
 * plus the current strength and X/Y radii. Each draw method forwards the canvas, usually a color
 * item, the stored radii and, for most of them, the stored strength to one helper. Call setParams
 * before drawing, because every draw call reads these fields as they stand at that moment.
 */
package app.editor;

import android.graphics.Canvas;
import android.graphics.Paint;

public class BrushRenderer {

    /**
     * Every helper is created in the constructor, and the draw methods check a helper field for
     * null before calling.
     */
    public CircleIndicatorDrawer blurRenderer;
    public IndicatorDrawer cloudRenderer;
    public CircleIndicatorDrawer2 glowRenderer;
    public SliderIndicatorDrawer speckleRenderer;
    public RingDrawer ringRenderer;
    public CircleHandleRenderer dotRenderer;
    public RoundRectDrawer streakRenderer;
    public CircleDrawer spotRenderer;
    public CircleIndicatorDrawer3 halfRenderer;
    public CircleDrawer2 edgeRenderer;

    /**
     * Set together by setParams and zero until it is first called.
     */
    public int strength;
    public int radiusX;
    public int radiusY;

    /**
     * Creates a single Paint and passes that same instance to all ten helpers.
     */
    public BrushRenderer(IndicatorOptions options) {

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        this.blurRenderer = new CircleIndicatorDrawer(paint, options);
        this.cloudRenderer = new IndicatorDrawer(paint, options);
        this.glowRenderer = new CircleIndicatorDrawer2(paint, options);
        this.speckleRenderer = new SliderIndicatorDrawer(paint, options);
        this.ringRenderer = new RingDrawer(paint, options);
        this.dotRenderer = new CircleHandleRenderer(paint, options);
        this.streakRenderer = new RoundRectDrawer(paint, options);
        this.spotRenderer = new CircleDrawer(paint, options);
        this.halfRenderer = new CircleIndicatorDrawer3(paint, options);
        this.edgeRenderer = new CircleDrawer2(paint, options);

    }


    /**
     * The only draw method that takes a flag instead of a color item; eraseOrBlur is passed
     * through unchanged.
     */
    public void drawBlur(Canvas canvas, boolean eraseOrBlur) {
        if (cloudRenderer != null) {
            blurRenderer.draw(canvas, strength, eraseOrBlur, radiusX, radiusY);
        }
    }

    public void drawCloud(Canvas canvas, ColorItem brushItem) {
        if (cloudRenderer != null) {
            cloudRenderer.drawIndicator(canvas, brushItem, strength, radiusX, radiusY);
        }
    }

    /**
     * Passes only the radii to the helper, not strength.
     */
    public void drawGlow(Canvas canvas, ColorItem brushItem) {
        if (spotRenderer != null) {
            spotRenderer.draw(canvas, brushItem, radiusX, radiusY);
        }
    }

    public void drawSpeckle(Canvas canvas, ColorItem brushItem) {
        if (dotRenderer != null) {
            dotRenderer.drawHandles(canvas, brushItem, strength, radiusX, radiusY);
        }
    }

    public void drawRing(Canvas canvas, ColorItem brushItem) {
        if (glowRenderer != null) {
            glowRenderer.draw(canvas, brushItem, strength, radiusX, radiusY);
        }
    }

    public void drawDot(Canvas canvas, ColorItem brushItem) {
        if (edgeRenderer != null) {
            edgeRenderer.draw(canvas, brushItem, strength, radiusX, radiusY);
        }
    }

    /**
     * Like drawGlow, this forwards the radii but not strength.
     */
    public void drawStreak(Canvas canvas, ColorItem brushItem) {
        if (ringRenderer != null) {
            ringRenderer.draw(canvas, brushItem, radiusX, radiusY);
        }
    }

    public void drawSpot(Canvas canvas, ColorItem brushItem) {
        if (halfRenderer != null) {
            halfRenderer.drawItem(canvas, brushItem, strength, radiusX, radiusY);
        }
    }

    public void drawHalf(Canvas canvas, ColorItem brushItem) {
        if (streakRenderer != null) {
            streakRenderer.draw(canvas, brushItem, radiusX, radiusY);
        }
    }

    public void drawEdge(Canvas canvas, ColorItem brushItem) {
        if (speckleRenderer != null) {
            speckleRenderer.draw(canvas, brushItem, radiusX, radiusY);
        }
    }

    /**
     * Stores the values as given with no range check; they apply from the next draw call on.
     */
    public void setParams(int strength, int radiusX, int radiusY) {
        this.strength = strength;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }
}
