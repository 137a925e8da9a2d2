/*
 * Draws a circular download indicator in one of two looks: a filled circle with an arrow-like
 * path, or a background disc with a pie that grows as progress rises. onSizeChanged computes the
 * centred square arcRect and the path from the padded view size, and onDraw needs both, so drawing
 * is only possible after the first size change. showBeforeDownload and showDownloading switch the
 * state and repaint. setProgress also switches to the downloading state and clamps its value.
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
 * 素材下载显示进度的样式 圆形
 */
public class CircleProgressView extends View {

    public Paint paint;
    public int progressColor = 0x121D2032;
    public int backgroundColor = 0x0CF1D203;
    public int doneFillColor = 0x1F1D2032;
    public int doneStrokeColor = Color.WHITE;

    public Rect bounds;
    public RectF arcRect;
    public Path checkPath;

    public int width;
    public int height;
    public float checkWidth;
    public float checkHeight;
    public float strokeWidth;

    /**
     * Starts in BEF_DOWNLOAD, so the first draw shows the filled circle with its path rather than
     * the pie.
     */
    public State state = State.BEF_DOWNLOAD;
    /**
     * Percent of the pie to fill. setProgress keeps it in 10..100, and the starting 10 matches
     * that floor.
     */
    public int progress = 10;

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void showBeforeDownload() {
        state = State.BEF_DOWNLOAD;
        invalidate();
    }

    public void showDownloading() {
        state = State.DOWNLOADING;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every state other than BEF_DOWNLOAD draws the progress pie.
        if (state == State.BEF_DOWNLOAD) {
            drawDone(canvas);
        } else {
            drawProgress(canvas);
        }
    }

    public final void drawDone(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(doneFillColor);
        // The stroke width only affects the STROKE pass that draws checkPath below. Fill ignores
        // it.
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(arcRect.centerX(), arcRect.centerY(), arcRect.width() / 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(doneStrokeColor);
        canvas.drawPath(checkPath, paint);
    }

    public final void drawProgress(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawCircle(arcRect.centerX(), arcRect.centerY(), arcRect.width() / 2, paint);
        // Integer math, so progress 25 gives 360*25/100 = 90 degrees. Multiplying first keeps the
        // precision that 25/100 alone would lose.
        int sweepAngle = 360 * progress/ 100;
        paint.setColor(progressColor);
        // Starts at the top (-90) and sweeps a negative angle, so the pie grows counter-clockwise.
        // useCenter true makes it a wedge.
        canvas.drawArc(arcRect, -90, -sweepAngle, true, paint);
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
        // The circle fits the largest centred square. A 100x60 padded area gives minSize 60 and
        // horizontalGap 20, so arcRect spans x 20..80 inside the bounds.
        int minSize = Math.min(width, height);
        int horizontalGap = (width - minSize) / 2;
        int verticalGap = (height - minSize) / 2;

        if (arcRect == null) {
            arcRect = new RectF();
        }
        arcRect.set(bounds.left + horizontalGap,  bounds.top + verticalGap, bounds.right - horizontalGap, bounds.bottom - verticalGap);
        // With integer division, minSize 60 gives checkWidth 24, checkHeight about 27.3 and
        // strokeWidth 5.
        checkWidth = 2 * minSize / 5;
        checkHeight = minSize / 2.2f;
        strokeWidth = minSize / 12;

        if (checkPath == null) {
            checkPath = new Path();
        }

        checkPath.reset();
        // The path is a V from left of centre down to a point below centre and back up to the
        // right. A vertical line from above centre joins it and stops half a stroke short of the
        // V's tip.
        float startX = arcRect.centerX() - checkWidth / 2;
        float startY = arcRect.centerY();
        float firstPointX = arcRect.centerX();
        float firstPointY = arcRect.centerY() + checkHeight / 2;
        float lastPointX = (arcRect.centerX() + checkWidth / 2);
        float lastPointY = arcRect.centerY();

        checkPath.moveTo(startX, startY);
        checkPath.lineTo(firstPointX, firstPointY);
        checkPath.lineTo(lastPointX, lastPointY);

        Path vertical = new Path();
        vertical.moveTo(arcRect.centerX(), arcRect.centerY() - checkHeight/2);
        vertical.lineTo(arcRect.centerX(), arcRect.centerY() + checkHeight/2 - strokeWidth/2);
        checkPath.addPath(vertical);
    }

    public void setProgress(int progress) {
        this.state = State.DOWNLOADING;
        // Clamped to 10..100: -5 becomes 10 and 150 becomes 100, so the pie never shows less than
        // a tenth.
        this.progress = Math.max(Math.min(progress, 100), 10);
        invalidate();
    }

    public enum State {
        BEF_DOWNLOAD,
        DOWNLOADING,
    }

}
