/*
 * An ImageView that keeps its layout height in step with the aspect ratio of the bitmap it shows,
 * passes each newly set bitmap to an optional callback, and redraws when a face model change is
 * reported. setImageBitmap stores the bitmap's size in imageAspect, and adjustHeightToAspect turns
 * that size plus the measured width into a new layout height. onMeasure repeats the adjustment
 * before every measure pass, so the height follows later width changes.
 */
package com.zalratec.funface.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.editor.FaceImageInfo;
import app.editor.ResultCallback2;

import com.zalratec.funface.idl.FFFaceModel72;
import com.zalratec.funface.idl.FFFaceModelCloud;

public class FFFaceImageView extends ImageView {

    public ResultCallback2<Bitmap> bitmapCallback;
    public FaceImageInfo imageAspect;
    /**
     * Blue stroke paint, 4 pixels wide, created on every constructor path through initStrokePaint.
     */
    public Paint strokePaint;

    public FFFaceImageView(Context context) {
        this(context, null);
    }

    public FFFaceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FFFaceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initStrokePaint();
    }


    public final void initStrokePaint() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);
        strokePaint.setColor(Color.BLUE);
    }

    public final void drawOverlay(Canvas canvas) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOverlay(canvas);
    }

    private int getDisplayWidth() {
        int w = getMeasuredWidth();
        return w > 0 ? w : getLayoutParams().width;
    }

    private int getDisplayHeight() {
        int h = getMeasuredHeight();
        return h > 0 ? h : getLayoutParams().height;
    }

    /**
     * postInvalidate schedules onDraw and may be called from any thread; the model argument itself
     * is not read.
     */
    public void onFaceModel72Changed(FFFaceModel72 faceModel) {
            postInvalidate();
    }

    public void onFaceModelCloudChanged(FFFaceModelCloud ffFaceModelCloud) {
        postInvalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs before super.onMeasure so the layout params are updated first; on the first pass
        // the measured width is still 0, so nothing changes until a later measure.
        adjustHeightToAspect();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Keeps the view's height matching the bitmap's aspect ratio for the measured width.
    public final void adjustHeightToAspect() {
        int w = getMeasuredWidth();
        if (w > 0 && imageAspect != null) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Multiplying before dividing keeps integer precision: a width of 600 and a 1200x900
            // bitmap give 600*900/1200 = 450.
            layoutParams.height = w * imageAspect.getHeight() / imageAspect.getWidth();
            setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap clears imageAspect, so later measure passes leave the height unchanged.
        if (bm == null) {
            imageAspect = null;
        } else {
            imageAspect = new FaceImageInfo(bm.getWidth(), bm.getHeight());
            adjustHeightToAspect();
        }

        super.setImageBitmap(bm);

        // Runs after super.setImageBitmap, so the callback sees a view already showing the bitmap;
        // it also receives null.
        if (bitmapCallback != null) {
            bitmapCallback.onResult(bm);
        }
    }

    public void setOnBitmapSet(ResultCallback2<Bitmap> cb) {
        bitmapCallback = cb;
    }
}
