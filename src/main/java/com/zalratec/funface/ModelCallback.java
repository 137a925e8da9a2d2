/*
 * Receives the detected face model for a bitmap, logs it or the detection error, and posts a
 * ModelSetupRunnable to the face image view to build the GL display.
 */
package com.zalratec.funface;

import android.graphics.Bitmap;

import com.zalratec.funface.idl.FFFaceModel72;

import app.editor.Logger;
import app.editor.ResultCallback2;

public class ModelCallback implements ResultCallback2<FFFaceModel72> {
    public final Bitmap bitmap;
    public final BitmapCallback bitmapCallback;

    public ModelCallback(BitmapCallback bitmapCallback, Bitmap bitmap) {
        this.bitmapCallback = bitmapCallback;
        this.bitmap = bitmap;
    }

    @Override
    public void onError(Throwable e) {
        Logger.logError("FFSDK-Prediction", "detect error", e);
    }

    @Override
    public void onResult(FFFaceModel72 lm) {
        Logger.debug("FFSDK-Prediction", "lm: %S", lm);
        // face model
        bitmapCallback.activity.getFaceImageView().post(new ModelSetupRunnable(this, lm));
    }
}
