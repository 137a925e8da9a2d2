/*
 * A do-nothing EffectRenderer. It reports itself inactive and not ready, handles no touches, draws
 * nothing, and returns the input bitmap unchanged. Its only real work is createOverlay, which
 * builds a fresh BorderImageView.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class NullEffect
implements EffectRenderer {
    public NullEffect() {
    }

    @Override
    public BorderImageView createOverlay(Context context) {
        return new BorderImageView(context, null);
    }

    @Override
    public void drawOverlay(Canvas canvas, Bitmap bitmap, Rect src, Rect dst, AntiAliasPaint3 paint, float alpha) {
    }

    @Override
    public boolean handleTouch(LayerData layerData, int action, int x, int y) {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void prepareMaterial(Context context, ImageSource imageSource, Vec2 point, float scale, int mode) {
    }

    /**
     * The same bitmap instance comes back; nothing is copied or drawn.
     */
    @Override
    public Bitmap renderBitmap(Context context, Bitmap bitmap) {
        return bitmap;
    }

    @Override
    public void release() {
    }
}
