/*
 * A paint brush whose stroke carries a same-colored shadow of radius 15 with no offset, and whose
 * preview paint clears pixels.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

public class ShadowStrokeBrush extends PaintBrush {
    
    public ShadowStrokeBrush(Canvas drawingCanvas, ImageView imageView, Bitmap backBitmap, UndoRedoQueue undoRedoQueue) {
        super(drawingCanvas, imageView, backBitmap, undoRedoQueue);
        paint.setColor(color);
        // The shadow color is set apart from the paint color, so both are set here and again in
        // setColor.
        paint.setShadowLayer(SHADOW_RADIUS, 0, 0, color);
        paint.setStrokeWidth(getBrushSize());
        // Half the padded size: a base size of 9 gives 11, and (int)5.5 = 5.
        previewPaint.setStrokeWidth((int)(getBrushSize() * 0.5f));
        // CLEAR makes the preview stroke erase the pixels it draws over.
        previewPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
    
    private final static int SHADOW_RADIUS = 15;

    @Override
    public int getBrushSize() {
        // Every caller of getBrushSize, including the constructor, gets the base size plus 2.
        return 2 + super.getBrushSize();
    }

    @Override
    public int getShadowRadius() {
        return SHADOW_RADIUS;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        paint.setShadowLayer(SHADOW_RADIUS, 0, 0, color);
    }
    
    @Override
    public void setStrokeWidth(int size) {
        super.setStrokeWidth(size);
        // This uses half the raw size, without the +2 from getBrushSize. A size of 9 gives 4.
        previewPaint.setStrokeWidth((int) (size * 0.5f));
    }
}
