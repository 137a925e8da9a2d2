/*
 * Draws strokes whose paint uses CLEAR mode, so the path erases pixels on the shared canvas to
 * transparent instead of painting colour. When commitOnFinish is false, the brush is twice the set
 * width. When the stroke ends, the last segment is drawn, the view is redrawn, the renderer is
 * notified and the bitmap is recorded as a checkpoint in the host's history.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.widget.ImageView;

public class EraserStroke extends StrokeRenderer {

    public EraserStroke(Canvas wholeCanvas, ImageView view, Bitmap mainBitmap, boolean commitOnFinish, UndoRedoQueue que) {
        super(wholeCanvas, view, mainBitmap, commitOnFinish, que);
        this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

    }

    @Override
    public int getStrokeWidth() {
        // With maxWidth 20, the brush is 20 when commitOnFinish is true and 40 otherwise.
        if (commitOnFinish) {
            return this.maxWidth;
        }

        return this.maxWidth * 2;
    }

    @Override
    public void endStroke(Vec2 v, int action) {
        int newX, newY;
        newX = (int) v.x;
        newY = (int) v.y;
        // Only a finger-up draws the final segment; other actions skip the drawing but still
        // notify the renderer and record a checkpoint.
        if (action == MotionEvent.ACTION_UP) {
            this.path.lineTo(newX, newY);
            this.canvas.drawPath(this.path, this.brushPaint);
            this.imageView.invalidate();
        }

        if (getRenderer() != null) {
            getRenderer().onTouchUp();
        }

        if (this.commitOnFinish) {
            getHost().addCheckPoint(getBitmap(), false);
        } else {
            getHost().addCheckPoint(getBitmap(), false);
        }

    }

    @Override
    public void setStrokeWidth(int width) {
        // The paint width goes through getStrokeWidth so the doubling rule applies to every width
        // set here.
        this.maxWidth = width;
        this.brushPaint.setStrokeWidth(getStrokeWidth());
    }


}
