package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

/**
 * Scrawl pen with a white glowing stroke and a core line in the pen's colour (60% of the width).
 */
public class StampBrushState extends PaintBrush {

    public StampBrushState(Canvas canvas, ImageView imageView, Bitmap bitmap, UndoRedoQueue undoRedoQueue) {
        super(canvas, imageView, bitmap, undoRedoQueue);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(10f, 0f, 0f, Color.WHITE);
        previewPaint.setStrokeWidth((int) (getBrushSize() * 0.6f));
        previewPaint.setColor(color);
    }

    /**
     * Only the core line takes the colour; the glow stays white.
     */
    @Override
    public void setColor(int color) {
        this.color = color;
        previewPaint.setColor(color);
    }

    @Override
    public void setStrokeWidth(int width) {
        super.setStrokeWidth(width);
        previewPaint.setStrokeWidth((int) (width * 0.6f));
    }

    @Override
    public int getShadowRadius() {
        return 10;
    }
}
