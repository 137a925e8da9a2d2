/*
 * Runs on the UI thread once a face model is detected. It passes the model to the face image view,
 * then creates a GLES 2 surface view sized like the image view, with a FaceRenderer that reads
 * this runnable's model and bitmap. Next it adds a recolored copy of the bitmap on top at zero
 * alpha. The seek bar later fades that copy in.
 */
package com.zalratec.funface;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.widget.ImageView;

import com.zalratec.funface.gl.FFBaseSurfaceView;
import com.zalratec.funface.idl.FFFaceModel72;

import app.editor.ColorCurves2;

public class ModelSetupRunnable implements Runnable {
    public final ModelCallback callback;
    public final FFFaceModel72 model;

    public ModelSetupRunnable(ModelCallback modelCallback, FFFaceModel72 model) {
        callback = modelCallback;
        this.model = model;
    }
    @Override
    public void run() {
        Bitmap.createBitmap(callback.bitmap);
        callback.bitmapCallback.activity.getFaceImageView().onFaceModel72Changed(model);
        FFBaseSurfaceView baseSurfaceView = new FFBaseSurfaceView(callback.bitmapCallback.activity.getApplicationContext());
        callback.bitmapCallback.activity.setGlView(baseSurfaceView);
        baseSurfaceView.setLayoutParams(callback.bitmapCallback.activity.getFaceImageView().getLayoutParams());
        // The client version must be set before setRenderer, since GLSurfaceView rejects the
        // change once a renderer exists.
        baseSurfaceView.setEGLContextClientVersion(2);
        FaceRenderer renderer = new FaceRenderer(this);
        baseSurfaceView.setRenderer(renderer);
        // The surface draws only when asked, so the activity requests renders after each toggle or
        // slider change.
        baseSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        baseSurfaceView.requestRender();
        // The GL view is added before the fade image, so the fade image sits above it in the
        // container.
        callback.bitmapCallback.activity.getContainer().addView(baseSurfaceView);
        callback.bitmapCallback.activity.setFadeImage(new ImageView(callback.bitmapCallback.activity));
        callback.bitmapCallback.activity.getFadeImage().setImageBitmap(ColorCurves2.applyHairDye(callback.bitmap));
        // The fade image starts hidden, and the seek bar's factor becomes its alpha.
        callback.bitmapCallback.activity.getFadeImage().setAlpha(0.0f);
        callback.bitmapCallback.activity.getContainer().addView(callback.bitmapCallback.activity.getFadeImage());
    }
}
