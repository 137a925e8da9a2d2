/*
 * Draws a download indicator with three states held in an int. State 0 draws a filled circle with
 * an arrow-like path near the bottom-right corner, state 1 draws a translucent rounded rectangle
 * with a progress ring in its middle, and state 2 draws nothing. hide and show move between states
 * 2 and 0 and also toggle visibility, while setProgress moves to state 1. onSizeChanged derives
 * every rectangle and the path from the padded size, and onDraw needs them. setBgColor shrinks the
 * circle and shifts it left, but the path follows that shift only from the next size change.
 */
package com.teldato.resstore.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 素材下载显示进度的样式 圆环
 */
public class RingProgressView extends View {

    /**
     * Starts at 2, so nothing is drawn until show or setProgress is called.
     */
    public int state = 2;

    public Paint paint;
    /**
     * The corner circle's radius is the arcRect width divided by this value. setBgColor raises it
     * from 2 to 3.
     */
    public int radiusDivisor = 2;
    /**
     * Pixels by which the corner circle and its path move left. It stays 0 until setBgColor sets
     * it to 5.
     */
    public int offset;

    public int bgColor = 0xFF1D2032;

    public Rect bounds;

    public RectF arcRect;
    public Path checkPath;

    public RectF outerRect;
    public RectF innerRect;

    public int width;
    public int height;
    public float checkWidth;
    public float checkHeight;
    public float strokeWidth;

    public int progress = 10;

    public RingProgressView(Context context) {
        this(context, null);
    }

    public RingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void setState(int state) {
        this.state = state;
    }

    public void hide() {
        setState(2);
        setVisibility(View.GONE);
    }

    public void show() {
        setState(0);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (state) {
            case 0:
                drawDone(canvas);
                break;
            case 1:
                drawProgress(canvas);
                break;
            // State 2, and any value without a case, draws nothing.
            case 2:
                break;
        }
    }

    public final void drawDone(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        paint.setStrokeWidth(strokeWidth);
        // With the defaults the circle exactly fills arcRect. After setBgColor the radius drops to
        // a third of the width and the centre moves 5 pixels left.
        canvas.drawCircle(arcRect.centerX() - offset, arcRect.centerY(), arcRect.width() / radiusDivisor, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawPath(checkPath, paint);
    }

    public final void drawProgress(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAAFFFFFF);
        // The corner radius 10 and the ring stroke 5 are fixed pixels, not scaled by density.
        canvas.drawRoundRect(outerRect, 10, 10, paint);

        int sweepAngle = 360 * progress/ 100;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFAD5BD1);
        paint.setStrokeWidth(5);
        // A positive sweep from the top, so the ring grows clockwise. useCenter false draws only
        // the arc, not a wedge.
        canvas.drawArc(innerRect, -90, sweepAngle, false, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bounds == null) {
            bounds = new Rect();
        }
        getDrawingRect(bounds);
        bounds.left += getPaddingLeft();
        bounds.right -= getPaddingRight();
        bounds.top += getPaddingTop();
        bounds.bottom -= getPaddingBottom();
        width = bounds.width();
        height = bounds.height();
        int minSize = Math.min(width, height);
        int maxSize = Math.max(width, height);
        // The difference between the long and short sides. Below it shifts arcRect along the
        // longer axis. For a square view it is 0.
        int verticalPadding = maxSize - minSize;

        if (outerRect == null) {
            outerRect = new RectF();
        }

        outerRect.set(bounds);

        if (innerRect == null) {
            innerRect = new RectF();
        }
        // minSize 90 gives 30, then (90-30)/2 = 30 inset on every side, so in a square view the
        // ring sits in the middle third.
        int innerRectPadding = minSize / 3;
        innerRectPadding = (minSize - innerRectPadding) / 2;
        innerRect.set(outerRect.left + innerRectPadding, outerRect.top + innerRectPadding, outerRect.right - innerRectPadding, outerRect.bottom - innerRectPadding);

        // The corner badge is 3/10 of the short side. A 100x100 view gives ringSize 30 and an
        // arcRect of 70..100 on both axes.
        int ringSize = 3 * minSize / 10;
        if (arcRect == null) {
            arcRect = new RectF();
        }

        if (width > height) {
            arcRect.set(bounds.left + verticalPadding + minSize - ringSize,  bounds.top + minSize - ringSize, bounds.right + verticalPadding, bounds.bottom);
        } else {
            arcRect.set(bounds.left + minSize - ringSize,  bounds.top + verticalPadding + minSize - ringSize, bounds.right, bounds.bottom + verticalPadding);
        }
        // With integer division, ringSize 30 gives checkWidth 12, checkHeight about 13.6 and
        // strokeWidth 2.
        checkWidth = 2 * ringSize / 5;
        checkHeight = ringSize / 2.2f;
        strokeWidth = ringSize / 12;

        if (checkPath == null) {
            checkPath = new Path();
        }

        checkPath.reset();
        // Same V-plus-vertical-line shape around arcRect's centre, moved left by the offset in
        // force when this runs.
        float startX = arcRect.centerX() - checkWidth / 2 - offset;
        float startY = arcRect.centerY();
        float firstPointX = arcRect.centerX() - offset;
        float firstPointY = arcRect.centerY() + checkHeight / 2;
        float lastPointX = (arcRect.centerX() + checkWidth / 2 - offset);
        float lastPointY = arcRect.centerY();

        checkPath.moveTo(startX, startY);
        checkPath.lineTo(firstPointX, firstPointY);
        checkPath.lineTo(lastPointX, lastPointY);

        Path vertical = new Path();
        vertical.moveTo(arcRect.centerX() - offset, arcRect.centerY() - checkHeight / 2);
        vertical.lineTo(arcRect.centerX() - offset, arcRect.centerY() + checkHeight/2 - strokeWidth/2);
        checkPath.addPath(vertical);
    }

    public void setProgress(int progress) {
        setState(1);
        // Clamped to 10..100, so the ring always shows at least 360*10/100 = 36 degrees.
        this.progress = Math.max(Math.min(progress, 100), 10);
        invalidate();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        radiusDivisor = 3;
        offset = 5;
    }
}
