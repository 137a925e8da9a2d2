/*
 * A GLSurfaceView renderer that draws nothing and only keeps the surface size from
 * onSurfaceChanged, so deliverBitmap can capture a bitmap of that size and pass it to a one-shot
 * callback set through setCallback.
 */
package app.editor;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BitmapRenderer implements GLSurfaceView.Renderer
{
    public int viewWidth;
    public int viewHeight;
    public BitmapCallback callback;

    public void deliverBitmap()
    {
        // The callback is cleared after one delivery, so each setCallback yields one bitmap;
        // before onSurfaceChanged runs, the size is still 0 by 0.
        if (callback != null) {
            callback.onBitmap(GlUtils.captureBitmap(viewWidth, viewHeight));
            callback = null;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // 空函数
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // 空函数
    }

    public void setCallback(BitmapCallback callback)
    {
        this.callback = callback;
    }

    public interface BitmapCallback
    {
        void onBitmap(Bitmap bitmap);
    }
}
