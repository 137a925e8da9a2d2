/*
 * Makes the paint brush erase: paint uses PorterDuff CLEAR so strokes become transparent, and a
 * second pass with previewPaint at alpha 153 (60 % of 255) shows where the stroke went.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

public class EraserBrush extends PaintBrush {
    public EraserBrush(Canvas canvas, ImageView view, Bitmap bitmap,
                       UndoRedoQueue undoRedoQueue) {
        super(canvas, view, bitmap, undoRedoQueue);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        previewPaint.setAlpha(153);
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        // setColor also resets alpha, so alpha is set back to 153 after the colour.
        previewPaint.setColor(color);
        previewPaint.setAlpha(153);
    }

    /**
     * Does not call super, so only these two paints get the new width.
     */
    @Override
    public void setStrokeWidth(int size) {
        paint.setStrokeWidth(size);
        previewPaint.setStrokeWidth(size);
    }

    @Override
    public void drawPath(Canvas canvas, Path path, Paint paint) {
        // Only the stroke in progress is drawn. Other paths are skipped, and the passed paint is
        // not used in favour of the brush's own two paints.
        if (path == currentPath) {
            canvas.drawPath(path, this.paint);
            canvas.drawPath(path, previewPaint);
            setTouchRadius(getBrushSize() / 2);
        }
    }
}
