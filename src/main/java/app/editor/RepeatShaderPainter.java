/*
 * A stroke renderer whose brush paints a texture: bitmap is tiled in both directions through a
 * BitmapShader on brushPaint, and the other arguments go to the superclass. With no local matrix,
 * the tiles line up with canvas coordinates, not with the stroke.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.widget.ImageView;

public class RepeatShaderPainter extends StrokeRenderer {
    public RepeatShaderPainter(Bitmap bitmap, Canvas canvas, ImageView view,
                               Bitmap targetBitmap, boolean debugPoints,
                               UndoRedoQueue undoRedoQueue) {
        super(canvas, view, targetBitmap, debugPoints, undoRedoQueue);
        brushPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }
}
