/*
 * Eraser tool built on SmoothPenTool. Its stroke clears pixels to transparency, while a
 * translucent outline of the same path shows where it erases.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

public class EraserBrush2 extends SmoothPenTool {
    public EraserBrush2(Canvas canvas, ImageView imageView, Bitmap bitmap, OperationQueue2 operationQueue) {
        super(canvas, imageView, bitmap, operationQueue);
        // CLEAR mode makes every pixel under the stroke fully transparent instead of painting a
        // color.
        this.strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // An alpha of 153 out of 255 gives the visible outline 60 percent opacity.
        this.outlinePaint.setAlpha(153);
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        this.outlinePaint.setColor(color);
        // The alpha is set again because setting a color also replaces the alpha with the color's
        // own.
        this.outlinePaint.setAlpha(153);
    }

    @Override
    public void setStrokeWidth(int width) {
        // Overrides without calling super. Both paints get the same width, so the outline matches
        // the erased area.
        this.strokePaint.setStrokeWidth((float) width);
        this.outlinePaint.setStrokeWidth((float) width);
    }

    @Override
    public void drawStroke(Canvas canvas, Path path, Paint paint) {
        // Draws only this tool's own drawPath; any other path passed in is ignored.
        if (path == this.drawPath) {
            canvas.drawPath(path, this.strokePaint);
            canvas.drawPath(path, this.outlinePaint);
            // The refresh margin is half the scaled paint width, so a 20-wide stroke gives 10.
            refreshRegion((int) Math.ceil(strokePaint.getStrokeWidth() / 2));
        }
    }
}
