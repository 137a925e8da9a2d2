package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * Stroke tool whose paint fills strokes from a texture instead of a flat colour.
 */
public class ShaderDrawer extends StrokeTool2 {

    /**
     * Instantiates a new shader drawer.
     *
     * @param texture          the texture
     * @param overlayCanvas    the overlay canvas
     * @param overlayImageView the overlay image view
     * @param targetBitmap     the target bitmap
     * @param multiLayer       the multi layer
     * @param editItemQueue        the editItemQueue
     */
    public ShaderDrawer(final Bitmap texture, final Canvas overlayCanvas,
                        final ImageView overlayImageView, final Bitmap targetBitmap,
                        final boolean multiLayer, final OperationQueue2 editItemQueue) {
        super(overlayCanvas, overlayImageView, targetBitmap, multiLayer,
                editItemQueue);
        // CLAMP stretches the texture's edge pixels beyond its bounds instead of repeating it.
        final BitmapShader shader = new BitmapShader(texture, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        strokePaint.setShader(shader);
    }
}
