/*
 * Receives the bitmap loaded into the face image view and starts face detection on it, handing the
 * bitmap onward through a ModelCallback.
 */
package com.zalratec.funface;

import android.graphics.Bitmap;

import app.editor.FaceDetectHelper;
import app.editor.ResultCallback2;

public class BitmapCallback implements ResultCallback2<Bitmap> {
    public final FacePredictionActivity activity;

    public BitmapCallback(FacePredictionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Bitmap bitmap) {
        // A null bitmap ends the chain here, so no detection or GL setup follows.
        if (bitmap == null) return;
        FaceDetectHelper.detectFaces(activity, bitmap, new ModelCallback(this, bitmap));
    }

    @Override
    public void onError(Throwable e) {

    }
}
