/*
 * Renders the face effect with OpenGL, reaching the activity, bitmap and detected face model
 * through the chain ModelSetupRunnable, then ModelCallback, then BitmapCallback. When the surface
 * is created, it builds the face, landmark, overlay and deformation drawers from the model's
 * landmarks and stores them on the activity. A size change sets up the camera matrices and a
 * framebuffer of the new size. Each frame draws the overlay, face and optional mesh after
 * activating that framebuffer, then passes its texture to the deformation drawer.
 */
package com.zalratec.funface;

import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.editor.BitmapRenderer;
import app.editor.FaceDeformationRenderer;
import app.editor.FaceModelBase;
import app.editor.FaceLandmarks;
import app.editor.FrameBuffer;
import app.editor.LandmarkRenderer;
import app.editor.TextureDisplay;

public class FaceRenderer extends BitmapRenderer {
    private final ModelSetupRunnable modelSetupRunnable;
    public FaceRenderer(ModelSetupRunnable runnable) {
        modelSetupRunnable = runnable;
    }
    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        // Everything drawn between activate() and bind() goes to meshData, whose textureId is then
        // the input for the background drawer, so reordering these calls changes what each pass
        // sees.
        modelSetupRunnable.callback.bitmapCallback.activity.getMeshData().activate();

        modelSetupRunnable.callback.bitmapCallback.activity.getOverlayDrawer().drawBitmap(modelSetupRunnable.callback.bitmap);
        modelSetupRunnable.callback.bitmapCallback.activity.getFaceDrawer().draw();
        if(modelSetupRunnable.callback.bitmapCallback.activity.isShowMesh()) {
            modelSetupRunnable.callback.bitmapCallback.activity.getLandmarkDrawer().draw(modelSetupRunnable.callback.bitmapCallback.activity.getMvpMatrix());
        }

        modelSetupRunnable.callback.bitmapCallback.activity.getMeshData().bind();
        modelSetupRunnable.callback.bitmapCallback.activity.getBackgroundDrawer().draw(modelSetupRunnable.callback.bitmapCallback.activity.getMeshData().textureId, false);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // The aspect ratio sets the frustum width, e.g. 1080x1920 gives 0.5625, so the horizontal
        // range is -0.5625..0.5625 while the vertical range stays -1..1.
        float ratio = (float) width / height;
        Matrix.frustumM(modelSetupRunnable.callback.bitmapCallback.activity.getProjectionMatrix(), 0, -ratio, ratio, -1, 1, 3, 7);
        // The eye sits at z = -3 looking at the origin, which puts the origin on the frustum's
        // near plane at distance 3; the far plane is at 7.
        Matrix.setLookAtM(modelSetupRunnable.callback.bitmapCallback.activity.getViewMatrix(), 0, 0, 0, -3, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        Matrix.multiplyMM(modelSetupRunnable.callback.bitmapCallback.activity.getMvpMatrix(), 0, modelSetupRunnable.callback.bitmapCallback.activity.getProjectionMatrix(), 0, modelSetupRunnable.callback.bitmapCallback.activity.getViewMatrix(), 0);
        // The framebuffer is rebuilt at each new surface size, so that its texture matches the
        // viewport.
        modelSetupRunnable.callback.bitmapCallback.activity.setMeshData( FrameBuffer.create(width, height) );

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // 顶点数据
        double[][] landmarks = FaceLandmarks.getInstance().computeFaceLandmarks(modelSetupRunnable.model);
        modelSetupRunnable.callback.bitmapCallback.activity.setFaceDrawer(new FaceModelBase(
                modelSetupRunnable.callback.bitmapCallback.activity.getApplicationContext(),
                modelSetupRunnable.model,
                modelSetupRunnable.callback.bitmap) );
        modelSetupRunnable.callback.bitmapCallback.activity.getFaceDrawer().setFaceLandmarks(landmarks);
        modelSetupRunnable.callback.bitmapCallback.activity.getFaceDrawer().setTemplateTriangles(FaceLandmarks.getInstance().getTemplateTriangles());
        // size
        float[] size = FaceLandmarks.getInstance().getSize();
        // Size is converted from pixels into a fraction of the bitmap, e.g. 200 px wide on an 800
        // px bitmap gives 0.25.
        size[0] = size[0] / modelSetupRunnable.callback.bitmap.getWidth();
        size[1] = size[1] / modelSetupRunnable.callback.bitmap.getHeight();
        modelSetupRunnable.callback.bitmapCallback.activity.getFaceDrawer().setSize( size );
        // center
        float[] center = FaceLandmarks.getInstance().getCenter();
        // Center is normalized the same way, e.g. x = 400 on an 800 px bitmap gives 0.5.
        center[0] = center[0] / modelSetupRunnable.callback.bitmap.getWidth();
        center[1] = center[1] / modelSetupRunnable.callback.bitmap.getHeight();
        modelSetupRunnable.callback.bitmapCallback.activity.getFaceDrawer().setCenter(center);
        // landmark template
        String type = modelSetupRunnable.model.getModelType();
        modelSetupRunnable.callback.bitmapCallback.activity.getFaceDrawer().setLandmarkTemplate(FaceLandmarks.getInstance().getLandmarkTemplate(type));

        modelSetupRunnable.callback.bitmapCallback.activity.getFaceDrawer().setImageSize(modelSetupRunnable.callback.bitmap.getWidth(), modelSetupRunnable.callback.bitmap.getHeight());
        modelSetupRunnable.callback.bitmapCallback.activity.getFaceDrawer().setImageSize(modelSetupRunnable.callback.bitmap.getWidth(), modelSetupRunnable.callback.bitmap.getHeight());
        // The starting intensity is taken from the slider's current progress, e.g. 30 gives 0.3,
        // so the first frame matches the bar.
        modelSetupRunnable.callback.bitmapCallback.activity.getFaceDrawer().setIntensity(((float) modelSetupRunnable.callback.bitmapCallback.activity.getSeekBar().getProgress()) / 100.0f);
        modelSetupRunnable.callback.bitmapCallback.activity.setLandmarkDrawer(new LandmarkRenderer(modelSetupRunnable.callback.bitmapCallback.activity.getApplicationContext()));
        modelSetupRunnable.callback.bitmapCallback.activity.getLandmarkDrawer().setIndices(FaceLandmarks.getInstance().getTemplateTriangles());
        modelSetupRunnable.callback.bitmapCallback.activity.getLandmarkDrawer().setVertices(landmarks);
        modelSetupRunnable.callback.bitmapCallback.activity.getLandmarkDrawer().setViewSize(modelSetupRunnable.callback.bitmap.getWidth(), modelSetupRunnable.callback.bitmap.getHeight());
        modelSetupRunnable.callback.bitmapCallback.activity.setOverlayDrawer(new TextureDisplay(modelSetupRunnable.callback.bitmapCallback.activity.getApplicationContext()));
        // Created last in setup; every drawer must exist before onDrawFrame runs, because that
        // method uses each of them without a null check.
        modelSetupRunnable.callback.bitmapCallback.activity.setBackgroundDrawer(new FaceDeformationRenderer(modelSetupRunnable.callback.bitmapCallback.activity.getApplicationContext(), modelSetupRunnable.model));
    }
}
