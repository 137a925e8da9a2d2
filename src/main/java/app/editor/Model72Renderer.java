package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.zalratec.funface.idl.FFFaceModel72;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Emotion effect renderer for a 72-point face model. Stand-in: the effect's own GL pass is not
 * rebuilt, so it draws the photo as it is and hands the frame to the callback.
 */
public class Model72Renderer extends BitmapRenderer {
    public final Context context;
    public final FFFaceModel72 faceModel;
    public final Bitmap bitmap;
    public TextureDisplay display;

    public Model72Renderer(Context context, FFFaceModel72 faceModel, Bitmap bitmap) {
        this.context = context.getApplicationContext();
        this.faceModel = faceModel;
        this.bitmap = bitmap;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        display = new TextureDisplay(context);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        display.drawBitmap(bitmap);
        deliverBitmap();
    }
}
