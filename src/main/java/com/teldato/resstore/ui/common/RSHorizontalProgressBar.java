/*
 * Draws a horizontal bar as two rounded rectangles: a full-size background and a foreground whose
 * width is percent of the measured width. Colours, corner radius and starting percent come from
 * the view's styled attributes, with defaults when absent. Both rectangles are recomputed on every
 * measure, and the foreground is also recomputed whenever setPercent is called.
 */
package com.teldato.resstore.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selfie.beautycam.camera.makeup.R;

public class RSHorizontalProgressBar extends View {

    public float percent;          // 进度百分比 [0, 1]
    public int cornerRadius;       // 圆角半径

    public RectF backgroundRect;
    public RectF progressRect;

    public int width;
    public int height;

    public Paint backgroundPaint;
    public Paint progressPaint;

    public RSHorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RSHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public final void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RSHorizontalProgressBar);
        percent = ta.getFloat(R.styleable.RSHorizontalProgressBar_percent, 0.5f);
        int progressColor = ta.getColor(R.styleable.RSHorizontalProgressBar_progressColor, 0xFF43E9C4);
        int backgroundColor = ta.getColor(R.styleable.RSHorizontalProgressBar_bgColor, 0xFFF6F7F9);
        // The default radius of 8 is used as raw pixels and is not scaled by density.
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RSHorizontalProgressBar_radius, 8);
        ta.recycle();

        progressRect = new RectF();
        backgroundRect = new RectF();

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(progressColor);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The background is drawn first so the progress rectangle is painted over it.
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        backgroundRect.set(0, 0, width, height);
        // percent 0.25 with width 200 gives a progress rectangle spanning x 0..50.
        progressRect.set(0, 0, percent * width, height);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        // Uses the width from the last measure, so before the first measure the rectangle has zero
        // width. postInvalidate allows calls from off the UI thread.
        progressRect.set(0, 0, percent * width, height);
        postInvalidate();
    }

}
