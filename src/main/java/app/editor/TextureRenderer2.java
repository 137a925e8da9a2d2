package app.editor;

import android.graphics.Bitmap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the part of a bitmap that texture coordinates pick (the face crop demo). Stand-in: the
 * crop pass is not rebuilt, so it shows the whole bitmap.
 */
public class TextureRenderer2 extends BitmapRenderer {
    private final Bitmap bitmap;
    private final float[] texCoords;
    private TextureDisplay display;

    private TextureRenderer2(Bitmap bitmap, float[] texCoords) {
        this.bitmap = bitmap;
        this.texCoords = texCoords;
    }

    public static TextureRenderer2 ofTexCoords(Bitmap bitmap, float[] texCoords) {
        return new TextureRenderer2(bitmap, texCoords);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        display = new TextureDisplay(AppContext.getContext());
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        display.drawBitmap(bitmap);
    }
}
