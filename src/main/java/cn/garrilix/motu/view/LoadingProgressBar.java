/*
 * Draws a spinning arc whose length keeps growing and shrinking, and repaints itself on every
 * frame so the motion never stops. The constructor reads three colours and calls init, which
 * builds a SpinnerArc whose stroke width and ring size depend on bigMode. onSizeChanged then
 * creates the arc's paints, puts a gradient shader on the ring paint and fits the arc bounds to
 * the view. SpinnerArc draws nothing until initPaints has run, so the first size change must come
 * before anything is drawn. Each onDraw moves the arc on by the time elapsed since the previous
 * frame.
 */
package cn.garrilix.motu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.selfie.beautycam.camera.makeup.R;
import cn.garrilix.lib.utils.DisplayUtils;


public class LoadingProgressBar extends View {
    public int collageColor;
    public Context context;
    public int gradientEndColor;
    public int gradientStartColor;
    public LinearGradient mGradient;
    public SpinnerArc mSpinnerArc;
    public boolean bigMode = false;
    /**
     * Size in pixels used two ways: plus padding, it is the preferred measured size, and doubled
     * minus two strokes, it caps the ring diameter.
     */
    public int ringSize;

    public static class SpinnerArc {
        /**
         * Pause in milliseconds before each grow or shrink step. STEP_ANIM_DURATION is the length
         * of that step.
         */
        private static final float FINISH_SWEEP_ANIM_DURATION = 200.0f;
        private static final float STEP_ANIM_DURATION = 500.0f;
        public float angularSpeed;
        public float baseSweep;
        public RectF bounds;
        public int cycleTime;
        public boolean growing;
        public Interpolator interpolator;
        public long lastTime;
        public float maxSweep;
        public Paint paint;
        public Paint backgroundPaint;
        public float startAngle;
        public float strokeWidth;
        public float sweepOffset;
        public boolean showBackground;
        public int color = -1499549;
        public int backgroundColor = 16777215;
        public long accumulatedTime = 0;

        public SpinnerArc(float strkWidth, float maxSweepVal, boolean showBack) {
            this.bounds = new RectF();
            // Degrees per millisecond, so the arc turns 300 degrees per second before any sweep
            // change is added.
            this.angularSpeed = 0.3f;
            this.startAngle = 0.0f;
            this.baseSweep = 16.0f;
            this.sweepOffset = 0.0f;
            this.growing = true;
            this.cycleTime = 0;
            this.lastTime = 0L;
            this.interpolator = new AccelerateDecelerateInterpolator();
            this.strokeWidth = strkWidth;
            // Holds only the sweep added on top of baseSweep. With 300 and 16 it is 284, so the
            // drawn arc ranges from 16 to 300 degrees.
            this.maxSweep = maxSweepVal - this.baseSweep;
            this.showBackground = showBack;
        }

        public Paint getRingPaint() {
            return this.paint;
        }

        public void draw(Canvas canvas) {
            // Paints exist only after initPaints, which onSizeChanged calls, so no arc is drawn
            // before the first layout.
            if (this.paint == null) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            long tick = now - this.lastTime;
            this.lastTime = SystemClock.uptimeMillis();
            // Rotation scales with real elapsed time, so speed does not depend on frame rate. A 16
            // ms tick gives 0.3 × 16 = 4.8 degrees.
            float distance = this.angularSpeed * tick;
            this.startAngle += distance;
            // One subtraction is enough while a single frame adds less than 360 degrees.
            if (this.startAngle > 360.0f) {
                this.startAngle -= 360.0f;
            }
            // Taken before updateSweep, which may move startAngle while shrinking, so this frame
            // draws from the angle before that shift.
            float startAngleCopy = this.startAngle;
            updateSweep(tick);
            float mCurrentSweepAngle = this.baseSweep + this.sweepOffset;
            canvas.drawArc(this.bounds, startAngleCopy, mCurrentSweepAngle, false, this.paint);
            if (this.showBackground) {
                // A full 360-degree ring on the same bounds. It is drawn after the arc, so it
                // paints over it.
                canvas.drawArc(this.bounds, 360.0f, 360.0f, false, this.backgroundPaint);
            }
        }

        public static float getStrokeWidth(SpinnerArc spinnerArc) {
            return spinnerArc.strokeWidth;
        }

        /**
         * Writes the ring color, not the background color. It has effect only once initPaints copies
         * it into the paint.
         */
        public static int setRingColor(SpinnerArc spinnerArc, int i) {
            spinnerArc.color = i;
            return i;
        }

        /**
         * Builds new paints on each call, which drops any shader set on the old ring paint.
         * Callers must set the shader again afterwards, as onSizeChanged does.
         */
        public void initPaints() {
            this.paint = new Paint();
            this.paint.setColor(this.color);
            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(this.strokeWidth);
            this.backgroundPaint = new Paint();
            this.backgroundPaint.setColor(this.backgroundColor);
            this.backgroundPaint.setAntiAlias(true);
            this.backgroundPaint.setStyle(Paint.Style.STROKE);
            this.backgroundPaint.setStrokeWidth(this.strokeWidth);
        }

        // After a short pause, the arc alternately grows and shrinks over one step.
        public void updateSweep(long interval) {
            // During the pause only time is counted and the sweep stays as it is. Each change of
            // direction starts the pause again.
            if (this.accumulatedTime < FINISH_SWEEP_ANIM_DURATION) {
                this.accumulatedTime += interval;
                return;
            }
            this.cycleTime = (int) (this.cycleTime + interval);
            // When a step passes 500 ms, the direction flips and the leftover carries over. For
            // example, 510 becomes 10.
            if (this.cycleTime > 500) {
                this.cycleTime -= 500;
                this.accumulatedTime = 0L;
                this.growing = !this.growing;
            }
            // Maps step time to 0..1, and the accelerate-decelerate curve eases the change at both
            // ends.
            float normalizedStepTime = this.cycleTime / STEP_ANIM_DURATION;
            float interpolatedStepTime = this.interpolator.getInterpolation(normalizedStepTime);
            if (this.growing) {
                this.sweepOffset = this.maxSweep * interpolatedStepTime;
            } else {
                // Shrinking moves the start forward by the sweep it loses, so start plus sweep
                // stays where it was. The arc's far end holds still while the near end catches up.
                // For example, going from 284 to 200 adds 84 degrees to startAngle.
                float newSweep = this.maxSweep * (1.0f - interpolatedStepTime);
                this.startAngle += this.sweepOffset - newSweep;
                this.sweepOffset = newSweep;
            }
        }
    }

    public LoadingProgressBar(Context context) {
        this(context, null);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // collageColor becomes the ring colour in init when it is nonzero. The two gradient
        // colours feed the shader built in onSizeChanged, which then colours the ring.
        this.collageColor = getResources().getColor(R.color.collage_loading_color);
        this.gradientStartColor = getResources().getColor(R.color.seek_start_color);
        this.gradientEndColor = getResources().getColor(R.color.seek_end_color);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        // The int cast drops the fraction before conversion: 3.33 becomes 3 dp and 1.33 becomes 1
        // dp.
        float strokeWidth = DisplayUtils.dpToPx((int) (this.bigMode ? 3.33F : 1.33F));
        // 300 is the longest arc in degrees. The background ring is drawn only when bigMode is
        // off.
        this.mSpinnerArc = new SpinnerArc(strokeWidth, 300.0f, !this.bigMode);
        // A colour of 0 keeps the arc's default ring colour.
        if (this.collageColor != 0) {
            SpinnerArc.setRingColor(this.mSpinnerArc, this.collageColor);
        }
        // The same cast turns 19.66 into 19 dp. 46 stays 46 dp.
        this.ringSize = DisplayUtils.dpToPx((int) (this.bigMode ? 46.0F : 19.66F));
    }

    /**
     * Centres a square in the padded area and insets it by the stroke width. For example, with a
     * 100×60 view, no padding, ringSize 40 and stroke 2, the side is 60 and the diameter is
     * min(60, 76) = 60. Left is 20 and top is 0, giving bounds 22, 2, 78, 58.
     */
    public final void updateArcBounds(int w, int h) {
        float strokeWidth = SpinnerArc.getStrokeWidth(this.mSpinnerArc);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paintableWidth = (w - paddingLeft) - paddingRight;
        int paintableHeight = (h - paddingBottom) - paddingTop;
        float paintableSide = Math.min(paintableWidth, paintableHeight);
        float ringDiameter = Math.min(paintableSide, (this.ringSize * 2) - (2.0f * strokeWidth));
        float circleLeft = paddingLeft + ((paintableWidth - ringDiameter) / 2.0f);
        float circleTop = paddingTop + ((paintableHeight - ringDiameter) / 2.0f);
        // Insetting by the full stroke on each side keeps the stroke inside the square.
        this.mSpinnerArc.bounds = new RectF(circleLeft + strokeWidth, circleTop + strokeWidth, (circleLeft + ringDiameter) - strokeWidth, (circleTop + ringDiameter) - strokeWidth);
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.mSpinnerArc.draw(canvas);
        // Invalidating from onDraw asks for another pass, so the animation keeps running while the
        // view is drawn.
        invalidate();
    }

    @Override // android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The preferred size is ringSize plus padding. EXACTLY replaces it, AT_MOST caps it, and
        // UNSPECIFIED keeps it.
        int viewWidth = this.ringSize + getPaddingLeft() + getPaddingRight();
        int viewHeight = this.ringSize + getPaddingTop() + getPaddingBottom();
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == View.MeasureSpec.EXACTLY) {
            viewWidth = widthSize;
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            viewWidth = Math.min(viewWidth, widthSize);
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            viewHeight = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            viewHeight = Math.min(viewHeight, heightSize);
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override // android.view.View
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // New paints come first, because initPaints replaces the paint that receives the shader
        // below.
        this.mSpinnerArc.initPaints();
        // The gradient runs from the origin to the point (h, w), and MIRROR reflects it beyond
        // that point.
        this.mGradient = new LinearGradient(0.0f, 0.0f, h, w, this.gradientStartColor, this.gradientEndColor, Shader.TileMode.MIRROR);
        this.mSpinnerArc.getRingPaint().setShader(this.mGradient);
        updateArcBounds(w, h);
        invalidate();
    }

    /**
     * Replaces the arc, gives it paints and bounds for the current size, and measures again for the
     * new ringSize.
     */
    public void setBigMode(boolean bigMode) {
        this.bigMode = bigMode;
        init(this.context);
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        requestLayout();
    }
}
