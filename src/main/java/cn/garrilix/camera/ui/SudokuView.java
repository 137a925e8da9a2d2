/*
 * Image view that draws a 3 by 3 grid of guide lines over its content, splitting it into thirds.
 * init sets up the paint once, with the grid_line color and a 2 pixel stroke. adjustSize sets the
 * layout params and records the resulting size in static fields. onDraw reads those fields, so the
 * grid uses the size most recently given to adjustSize by any instance.
 */
package cn.garrilix.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.AntiAliasPaint3;

public class SudokuView extends ImageView {

    public AntiAliasPaint3 paint = new AntiAliasPaint3();
    /**
     * Static, so shared by every instance; the values stay 0 until adjustSize runs, which makes
     * the grid lines zero length.
     */
    public static int viewWidth;
    public static int viewHeight;

    public SudokuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        Resources r = getResources();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(r.getColor(R.color.grid_line));
        paint.setStrokeWidth(2.0F);
    }

    public void adjustSize(boolean hwd, int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // true keeps width by height; false swaps them, so 1080 and 1440 become 1440 wide and 1080
        // high.
        if (hwd) {
            lp.width = width;
            if ((double) height / (double) width > 4.0 / 3.0)
                lp.height = (int) (height * 1.0F);
            else
                lp.height = height;
        } else {
            lp.width = height;
            if ((double) width / (double) height > 4.0 / 3.0)
                lp.height = (int) (width * 1.0F);
            else
                lp.height = width;
        }
        viewWidth = lp.width;
        viewHeight = lp.height;
        setLayoutParams(lp);
    }

    // Draws a 3x3 grid over the view
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            canvas.save();
            // Integer division: a height of 1000 puts the horizontal lines at 333 and 666.
            canvas.drawLine(0f, viewHeight / 3, viewWidth, viewHeight / 3, paint);
            canvas.drawLine(0f, viewHeight * 2 / 3, viewWidth, viewHeight * 2 / 3, paint);
            canvas.drawLine(viewWidth / 3, 0f, viewWidth / 3, viewHeight, paint);
            canvas.drawLine(viewWidth * 2 / 3, 0f, viewWidth * 2 / 3, viewHeight, paint);
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
