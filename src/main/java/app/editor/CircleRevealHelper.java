/*
 * Draws a host view's content revealed through a circle, with an optional overlay color and a
 * foreground drawable centered on the circle. The static initializer picks one clipping strategy
 * by SDK level. The software buffer strategy draws the content as is, linear clipping clips it to
 * clipPath, and the drawing cache strategy paints a cached bitmap through a circle-shaped shader.
 * setRevealCircle stores the circle and refreshes the clip path. For the cache strategy,
 * buildCache must run before draw shows the circle, and destroyCache drops the cache again. The
 * host must be a View, since it is cast to one.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.google.android.material.circularreveal.CircularRevealWidget;

public class CircleRevealHelper {
    private static final int STRATEGY_DRAWING_CACHE = 0;
    private static final int STRATEGY_LINEAR_CLIPPING = 1;
    private static final int STRATEGY_SOFTWARE_BUFFER = 2;
    /**
     * Set by the static initializer from the SDK level and shared by every instance.
     */
    public static int clipStrategy;
    /**
     * True only while buildCache renders the view, which hides the overlay and foreground so they
     * aren't baked into the cached bitmap.
     */
    public boolean building;
    /**
     * Only the drawing cache strategy reads this: isRevealActive treats the reveal as inactive
     * until buildCache finishes.
     */
    public boolean cacheValid;
    public Drawable foregroundDrawable;
    public final RevealHost host;
    public final Paint bitmapPaint;
    public final Path clipPath;
    public final Paint overlayPaint;
    public CircularRevealWidget.RevealInfo revealCircle;
    public final View view;

    public CircleRevealHelper(RevealHost revealHost) {
        this.host = revealHost;
        this.view = (View)revealHost;
        ((View)revealHost).setWillNotDraw(false);
        this.clipPath = new Path();
        // Color 0 is transparent, so there is no overlay until one is set.
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        (this.overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setColor(0);
    }

    public final float computeMaxRadius(CircularRevealWidget.RevealInfo circle) {
        // Used as the full-size radius: setRevealCircle compares against it, and getRevealCircle
        // substitutes it for the stored marker.
        return GeometryUtils.distanceToFurthestCorner(circle.centerX, circle.centerY, 0.0f, 0.0f, (float)this.view.getWidth(), (float)this.view.getHeight());
    }

    public final void drawForeground(Canvas canvas) {
        if (this.shouldDrawForeground()) {
            final Rect bounds = this.foregroundDrawable.getBounds();
            // Centers the drawable on the circle center, e.g. 48x48 bounds at center (100,200)
            // shift the canvas by (76,176); the inverse translate restores it.
            final float offsetX = this.revealCircle.centerX - bounds.width() / 2.0f;
            final float offsetY = this.revealCircle.centerY - bounds.height() / 2.0f;
            canvas.translate(offsetX, offsetY);
            this.foregroundDrawable.draw(canvas);
            canvas.translate(-offsetX, -offsetY);
        }
    }

    /**
     * The reveal counts as active only with a non-null circle whose radius isn't the library's
     * invalid marker. The drawing cache strategy also needs cacheValid, so the full content is
     * drawn until buildCache completes.
     */
    public final boolean isRevealActive() {
        final CircularRevealWidget.RevealInfo revealCircle = this.revealCircle;
        boolean noReveal = true;
        if (revealCircle != null) {
            if (!this.revealCircle.isInvalid()) {
                noReveal = false;
            }
            else {
                noReveal = true;
            }
        }
        final int clipStrategy = CircleRevealHelper.clipStrategy;
        boolean cacheValid = true;
        if (clipStrategy != STRATEGY_DRAWING_CACHE) {
            return !noReveal;
        }
        if (noReveal || !this.cacheValid) {
            cacheValid = false;
        }
        return cacheValid;
    }

    public final boolean shouldDrawForeground() {
        return !this.building && this.foregroundDrawable != null && this.revealCircle != null;
    }

    public final boolean shouldDrawOverlay() {
        // Alpha 0, as set in the constructor, means no overlay is drawn.
        return !this.building && Color.alpha(this.overlayPaint.getColor()) != 0;
    }

    public final void updateClipPath() {
        // Only linear clipping uses clipPath; the other strategies just invalidate. rewind leaves
        // the path empty when the circle is null.
        if (CircleRevealHelper.clipStrategy == STRATEGY_LINEAR_CLIPPING) {
            this.clipPath.rewind();
            if (this.revealCircle != null) {
                this.clipPath.addCircle(this.revealCircle.centerX, this.revealCircle.centerY, this.revealCircle.radius, Path.Direction.CW);
            }
        }
        this.view.invalidate();
    }

    public void buildCache() {
        if (CircleRevealHelper.clipStrategy == STRATEGY_DRAWING_CACHE) {
            this.building = true;
            this.cacheValid = false;
            this.view.buildDrawingCache();
            Bitmap bitmap;
            // Falls back to drawing the view into a new ARGB_8888 bitmap when the drawing cache is
            // null; a zero-size view leaves bitmap null and the shader unchanged.
            if ((bitmap = this.view.getDrawingCache()) == null && this.view.getWidth() != 0 && this.view.getHeight() != 0) {
                bitmap = Bitmap.createBitmap(this.view.getWidth(), this.view.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                this.view.draw(canvas);
            }
            if (bitmap != null) {
                // CLAMP repeats edge pixels beyond the bitmap; draw paints this shader only inside
                // the reveal circle.
                this.bitmapPaint.setShader((Shader)new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
            this.building = false;
            this.cacheValid = true;
        }
    }

    public void destroyCache() {
        if (CircleRevealHelper.clipStrategy == STRATEGY_DRAWING_CACHE) {
            this.cacheValid = false;
            this.view.destroyDrawingCache();
            this.bitmapPaint.setShader((Shader)null);
            this.view.invalidate();
        }
    }

    public void draw(final Canvas canvas) {
        if (this.isRevealActive()) {
            switch (CircleRevealHelper.clipStrategy) {
                default: {
                    throw new IllegalStateException("Unsupported strategy " + CircleRevealHelper.clipStrategy);
                }
                case STRATEGY_SOFTWARE_BUFFER: {
                    this.host.drawContent(canvas);
                    if (this.shouldDrawOverlay()) {
                        canvas.drawRect(0.0f, 0.0f, (float)this.view.getWidth(), (float)this.view.getHeight(), this.overlayPaint);
                    }
                    break;
                }
                case STRATEGY_LINEAR_CLIPPING: {
                    // save and restoreToCount confine the clip to the content and overlay, so
                    // drawForeground afterwards isn't clipped.
                    final int save = canvas.save();
                    canvas.clipPath(this.clipPath);
                    this.host.drawContent(canvas);
                    if (this.shouldDrawOverlay()) {
                        canvas.drawRect(0.0f, 0.0f, (float)this.view.getWidth(), (float)this.view.getHeight(), this.overlayPaint);
                    }
                    canvas.restoreToCount(save);
                    break;
                }
                case STRATEGY_DRAWING_CACHE: {
                    // Shows the cached bitmap only inside the circle, and the overlay is limited
                    // to the same circle.
                    canvas.drawCircle(this.revealCircle.centerX, this.revealCircle.centerY, this.revealCircle.radius, this.bitmapPaint);
                    if (this.shouldDrawOverlay()) {
                        canvas.drawCircle(this.revealCircle.centerX, this.revealCircle.centerY, this.revealCircle.radius, this.overlayPaint);
                    }
                    break;
                }
            }
        }
        else {
            // With a full-size or missing circle, the content and overlay fill the whole view.
            this.host.drawContent(canvas);
            if (this.shouldDrawOverlay()) {
                canvas.drawRect(0.0f, 0.0f, (float)this.view.getWidth(), (float)this.view.getHeight(), this.overlayPaint);
            }
        }
        this.drawForeground(canvas);
    }

    public Drawable getForeground() {
        return this.foregroundDrawable;
    }

    public int getOverlayColor() {
        return this.overlayPaint.getColor();
    }

    public CircularRevealWidget.RevealInfo getRevealCircle() {
        if (this.revealCircle == null) {
            return null;
        }
        // Returns a copy, so callers can't change the stored circle; the Float.MAX_VALUE marker
        // becomes the real furthest-corner radius.
        final CircularRevealWidget.RevealInfo circle = new CircularRevealWidget.RevealInfo(this.revealCircle);
        if (circle.isInvalid()) {
            circle.radius = this.computeMaxRadius(circle);
        }
        return circle;
    }

    public boolean isRevealed() {
        // Revealed means the host is opaque and no circle clipping is in effect.
        return this.host.isOpaque() && !this.isRevealActive();
    }

    public void setForeground(final Drawable foregroundDrawable) {
        this.foregroundDrawable = foregroundDrawable;
        this.view.invalidate();
    }

    public void setOverlayColor(final int color) {
        this.overlayPaint.setColor(color);
        this.view.invalidate();
    }

    public void setRevealCircle(final CircularRevealWidget.RevealInfo circle) {
        // Copies the incoming circle into the stored instance, reusing it when one exists.
        if (circle == null) {
            this.revealCircle = null;
        }
        else if (this.revealCircle == null) {
            this.revealCircle = new CircularRevealWidget.RevealInfo(circle);
        }
        else {
            this.revealCircle.set(circle);
        }
        // A radius reaching the furthest corner is stored as unbounded.
        if (this.revealCircle != null && GeometryUtils.greaterOrEqual(circle.radius, this.computeMaxRadius(circle), 1.0E-4f)) {
            // Float.MAX_VALUE is the library's invalid radius, so isRevealActive turns false and
            // draw shows the whole view; the 1.0E-4 tolerance absorbs float error.
            this.revealCircle.radius = Float.MAX_VALUE;
        }
        // Refreshes the clip path and invalidates even when the circle is cleared.
        this.updateClipPath();
    }

    static {
        // LOLLIPOP and newer use the software buffer, API 18 to 20 use clipPath, and older levels
        // use the drawing cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipStrategy = STRATEGY_SOFTWARE_BUFFER;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            clipStrategy = STRATEGY_LINEAR_CLIPPING;
        } else {
            clipStrategy = STRATEGY_DRAWING_CACHE;
        }
    }

    /**
     * drawContent is called to paint content on every draw path; isOpaque is only read by
     * isRevealed.
     */
    public interface RevealHost
    {
        void drawContent(Canvas canvas);

        boolean isOpaque();
    }
}
