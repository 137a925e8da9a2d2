/*
 * Draws a circular capture progress indicator. On each size change the view fits a square area
 * into itself and passes it to the nested renderer, which paints a translucent disc and an arc
 * that sweeps with elapsed uptime. The view keeps redrawing for as long as the renderer's draw
 * reports it is still running, so invalidate calls alone drive the animation. The renderer's
 * paints are built in onSizeChanged, and draw paints nothing until they exist; stop ends the loop
 * and requests one last frame.
 */
package com.zalratec.motionstickerlib.cameraui.pickpanel;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import cn.garrilix.lib.utils.DisplayUtils;


public class CaptureProgressBar extends View {
    public int color = getResources().getColor(R.color.captureProgress);
    public int radius;
    public ProgressRenderer renderer;

    public RectF bounds;

    public CaptureProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        this.renderer = new ProgressRenderer(DisplayUtils.dpToPx(5));
        if (this.color != 0)
            ProgressRenderer.setColor(this.renderer, this.color);
        this.radius = DisplayUtils.dpToPx(33);
    }

    public final void updateBounds(int w, int h) {
        float strokeWidth = ProgressRenderer.getStrokeWidth(this.renderer);
        // Only the stroke width is truncated before doubling. For example, w=200, h=150 and stroke
        // 15 give radius (150-30)/2 = 60 and bounds from 15 to 135 on both axes.
        this.radius = ((Math.min(w, h) - (int) strokeWidth * 2) / 2);
        this.bounds = new RectF(strokeWidth, strokeWidth, strokeWidth + 2.0F * this.radius, strokeWidth + 2.0F * this.radius);
        this.renderer.setBounds(this.bounds);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw returns true only while the sweep is live, so this keeps requesting frames until
        // the sweep is stopped or finishes.
        if (this.renderer.draw(canvas))
            invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The paints are rebuilt first because draw refuses to paint while any of them is null.
        this.renderer.initPaints();
        updateBounds(w, h);
        invalidate();
    }

    public void stop() {
        // postInvalidate allows this call from off the UI thread; the next draw returns false,
        // which ends the redraw loop.
        this.renderer.stop();
        postInvalidate();
    }

    public interface OnFinishListener {
        void onFinish();
    }

    public static class ProgressRenderer {
        /**
         * Uptime in ms that elapsed time is measured from; both the sweep angle and the growth
         * phase derive from now minus this value.
         */
        public long startTime = 0L;
        public boolean running;
        public int color = -1499549;
        public RectF outerRect = new RectF();
        public RectF innerRect = new RectF();
        public Paint fillPaint;
        public Paint outlinePaint;
        public Paint progressPaint;
        public float strokeWidth;

        public CaptureProgressBar.OnFinishListener listener;

        public ProgressRenderer(float strokeWidth) {
            this(strokeWidth, false);
        }

        public ProgressRenderer(float strokeWidth, boolean running) {
            this.strokeWidth = strokeWidth;
            this.running = running;
        }

        public static int setColor(ProgressRenderer renderer, int color) {
            renderer.color = color;
            return color;
        }

        public static float getStrokeWidth(ProgressRenderer renderer) {
            return renderer.strokeWidth;
        }

        public boolean draw(Canvas canvas) {
            if ((outlinePaint == null) || (progressPaint == null) || (fillPaint == null) || (!running))
                return false;

            long now = SystemClock.uptimeMillis();
            long delta = now - startTime;

            // The finish path is taken only when a listener is set; without one, delta wraps below
            // and the arc restarts every 15 seconds.
            if ((delta >= 15000L) && (listener != null)) {
                listener.onFinish();
                canvas.drawArc(outerRect, 360.0F, 360.0F, false, progressPaint);
                running = false;
                return false;
            }
            // One full turn every 15 seconds
            delta %= 15000L;

            float inset = strokeWidth * 0.5F;
            float direction = 0.25F;

            // At 0.024 degrees per ms the arc reaches 360 at 15000 ms; for example, 5000 ms gives
            // a 120 degree arc that starts from 270, the top of the oval.
            float sweep = (float) delta * 0.024F;
            if (delta < 350L) {
                // Grow the circle during the first 350 ms
                inset -= (outerRect.height() * ((float) delta * direction / 350.0F));
                RectF current = new RectF(outerRect);
                current.inset(inset, inset);
                canvas.drawOval(current, this.fillPaint);
                canvas.drawArc(current, 270.0F, sweep, false, this.progressPaint);

            } else {
                canvas.drawOval(innerRect, this.fillPaint);
                canvas.drawArc(innerRect, 270.0F, sweep, false, this.progressPaint);
            }

            return true;
        }

        public void stop() {
            this.running = false;
        }

        public void setBounds(RectF bounds) {
            this.outerRect = new RectF(bounds);
            this.innerRect = new RectF(bounds);
            // A negative inset enlarges the rect, so innerRect extends a quarter of the bounds
            // height past every edge; for example, bounds 120 tall become 180 tall.
            float inset = bounds.height() * 0.5F * -0.5F;
            this.innerRect.inset(inset, inset);
        }

        /**
         * Each paint copies color only here, so a later setColor shows only after this method runs
         * again.
         */
        public void initPaints() {
            this.outlinePaint = new Paint();
            this.outlinePaint.setColor(this.color);
            this.outlinePaint.setAntiAlias(true);
            this.outlinePaint.setStyle(Paint.Style.STROKE);
            this.outlinePaint.setStrokeWidth(this.strokeWidth);
            this.progressPaint = new Paint();
            this.progressPaint.setColor(this.color);
            this.progressPaint.setAntiAlias(true);
            this.progressPaint.setStyle(Paint.Style.STROKE);
            this.progressPaint.setStrokeWidth(this.strokeWidth);
            this.progressPaint.setStrokeCap(Paint.Cap.ROUND);
            this.fillPaint = new Paint();
            this.fillPaint.setColor(this.color);
            this.fillPaint.setAlpha(125);
            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.fillPaint.setStrokeWidth(this.strokeWidth);
        }
    }
}
