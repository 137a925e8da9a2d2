package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.view.View;

/**
 * A drawing layer: a bitmap, the canvas that draws into it and the view that shows it. Finished
 * strokes are merged into it; undo and redo reset it to a saved bitmap.
 */
public class BitmapPair implements BrushTarget {

    public Bitmap bitmap;
    public Canvas canvas;
    public View view;

    public BitmapPair(View view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
        this.canvas = new Canvas(bitmap);
    }

    /**
     * Draws other over the layer.
     */
    public void merge(Bitmap other) {
        canvas.drawBitmap(other, 0, 0, null);
        invalidate();
    }

    /**
     * Replaces the layer's pixels by result's; a null result clears the layer.
     */
    @Override
    public void reset(Bitmap result) {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (result != null) {
            canvas.drawBitmap(result, 0, 0, null);
        }
        invalidate();
    }

    private void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }
}
