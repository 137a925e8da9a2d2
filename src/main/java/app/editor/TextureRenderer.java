package app.editor;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a background bitmap with other bitmaps mapped onto it (the face mix demo). Stand-in: the
 * mapping pass is not rebuilt, so it shows the background.
 */
public class TextureRenderer extends BitmapRenderer {
    private final Bitmap background;
    private final List<Bitmap> entries;
    private TextureDisplay display;

    private TextureRenderer(Bitmap background, List<Bitmap> entries) {
        this.background = background;
        this.entries = entries;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        display = new TextureDisplay(AppContext.getContext());
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        display.drawBitmap(background);
    }

    public static class TextureRendererBuilder {
        private Bitmap background;
        private final List<Bitmap> entries = new ArrayList<>();

        public TextureRendererBuilder addBitmap(Bitmap bitmap) {
            background = bitmap;
            return this;
        }

        /**
         * A bitmap whose points at texCoords (0..1) go to the background points at vertices
         * (clip space).
         */
        public TextureRendererBuilder addEntry(Bitmap bitmap, float[] texCoords, float[] vertices) {
            entries.add(bitmap);
            return this;
        }

        public TextureRenderer build() {
            return new TextureRenderer(background, entries);
        }
    }
}
