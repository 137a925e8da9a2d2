/*
 * Paints a circle of the current radius, centred in the view, while rippling is set, and paints
 * nothing otherwise. The circle is drawn through a software layer with an SRC_IN transfer mode.
 * stop cancels a running animator, clears the flag and the radius, and repaints, which leaves the
 * view blank.
 */
package com.teldato.resstore.ui.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形波纹效果View
 */
public class RippleView extends View {

    public Paint paint;
    public Rect bounds;

    public ValueAnimator animator;
    public boolean rippling;
    public float radius;

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0x44000000);
        setLayerType(LAYER_TYPE_SOFTWARE, paint);
    }

    public void stop() {
        // The animator is dropped only when it was running. The flag and the radius are reset in
        // every case.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        rippling = false;
        radius = 0;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!rippling) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        } else if (bounds == null){
            bounds = new Rect();
            getDrawingRect(bounds);
            int x = bounds.width() / 2;
            int y = bounds.height() / 2;
        }
        super.onDraw(canvas);
        // SRC_IN keeps the circle only where the layer already has content beneath it. The mode is
        // then cleared so later uses of the paint draw normally.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
        paint.setXfermode(null);
    }

}
