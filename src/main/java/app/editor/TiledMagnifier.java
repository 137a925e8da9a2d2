/*
 * Subclasses StrokeTool2 so that anything drawn with its stroke paint fills with the given tile
 * bitmap, repeated in both directions.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.widget.ImageView;

public class TiledMagnifier extends StrokeTool2 {
    public TiledMagnifier(Bitmap tile, Canvas canvas, ImageView view,
                          Bitmap selectedBitmap, boolean vertical, OperationQueue2 queue) {
        super(canvas, view, selectedBitmap, vertical, queue);

        BitmapShader shader = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.strokePaint.setShader(shader);
    }
}
