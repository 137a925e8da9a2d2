/*
 * Shows a Camera preview on its own surface by registering itself as the holder's callback. It
 * attaches and starts the preview when the surface is created and restarts it on every size or
 * format change. Surface destruction is ignored, and failures are logged rather than thrown.
 */
package app.editor;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraCorrectPreview extends SurfaceView implements SurfaceHolder.Callback {
    public SurfaceHolder mHolder;
    public Camera mCamera;

    public CameraCorrectPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Push buffers is the surface type that older platform versions require for camera
        // preview; newer versions set it automatically.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception error) {
            Logger.logError("CameraCorrectPreview", "Error setting camera preview: " + error.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Without a surface there is nothing to attach the preview to yet.
        if (mHolder.getSurface() == null) {
            return;
        }

        // the preview may not be running yet
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
        }

        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();

        } catch (Exception e) {
            Logger.logError("CameraCorrectPreview", "Error starting camera preview: " + e.getMessage());
        }
    }
}
