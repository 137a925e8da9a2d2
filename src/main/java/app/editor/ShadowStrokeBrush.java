package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

public class ShadowStrokeBrush extends BrushBase {
    
    public ShadowStrokeBrush(Canvas drawingCanvas, ImageView imageView, Bitmap backBitmap, UndoRedoQueue undoRedoQueue) {
        super(drawingCanvas, imageView, backBitmap, undoRedoQueue);
        mPaint.setColor(mColor);
        mPaint.setShadowLayer(SHADOW_RADIUS, 0, 0, mColor);
        mPaint.setStrokeWidth(getPaintWidth());
        // The liner stroke is half the padded paint width, truncated. A padded width of 9 gives 4.
        mPaint4Liner.setStrokeWidth((int)(getPaintWidth() * 0.5f));
        // CLEAR makes the liner erase pixels instead of painting them.
        mPaint4Liner.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
    
    private final static int SHADOW_RADIUS = 15;

    @Override
    public int getPaintWidth() {
        // Adds 2 pixels to the base width, for example 10 becomes 12.
        return 2 + super.getPaintWidth();
    }

    @Override
    public int getShadowRadius() {
        return SHADOW_RADIUS;
    }

    @Override
    public void setColor(int color) {
        mColor = color;
        mPaint.setColor(color);
        // The shadow layer is rebuilt with the new color so the glow matches the stroke: radius
        // 15, no offset.
        mPaint.setShadowLayer(SHADOW_RADIUS, 0, 0, color);
    }
    
    @Override
    public void setPaintWidth(int size) {
        super.setPaintWidth(size);
        // This uses half the raw size, without the +2 from getPaintWidth. A size of 9 gives 4.
        mPaint4Liner.setStrokeWidth((int) (size * 0.5f));
    }
}
