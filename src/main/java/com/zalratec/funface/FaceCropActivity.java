/*
 * Shows the image named by the launching intent's data URI and overlays a face-mapped texture
 * rendering of it. Glide loads the URI into the face image view, and that view reports the bitmap
 * back through its bitmap-set callback. Face detection runs on that bitmap. The detected landmarks
 * are then drawn on the image view and used as texture coordinates for a GL surface view, which is
 * appended to the container.
 */
package com.zalratec.funface;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.zalratec.funface.gl.FFCropSurfaceView;
import com.zalratec.funface.idl.FFFaceModel72;
import com.zalratec.funface.view.FFFaceImageView;

import app.editor.FaceDetectHelper;
import app.editor.Logger;
import app.editor.FaceVertexUtil;
import app.editor.ResultCallback2;
import app.editor.TextureRenderer2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class FaceCropActivity extends Activity {

    private static final String TAG = "FFSDK-CropAct";

    public FFFaceImageView imageView;
    public LinearLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityFaceCrop);

        imageView = (FFFaceImageView) findViewById(R.id.faceImageView);
        container = (LinearLayout) findViewById(R.id.cropContainer);
        Uri data = getIntent().getData();

        RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
        request.load(data);
        request.into(imageView);

        // Detection starts from this callback rather than straight after Glide, so it runs on the
        // bitmap the view actually received. A null bitmap ends the flow with nothing detected or
        // added.
        imageView.setOnBitmapSet(new ResultCallback2<Bitmap>() {
            @Override
            public void onResult(final Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                FaceDetectHelper.detectFaces(FaceCropActivity.this, bitmap, new ResultCallback2<FFFaceModel72>() {
                    @Override
                    public void onError(Throwable throwable) {
                        Logger.logError(TAG, "detect error", throwable);
                    }

                    @Override
                    public void onResult(final FFFaceModel72 model72) {
                        Logger.info(TAG, "lm: %S", model72);
                        // View creation and addView are posted to the image view's UI thread
                        // because Android allows view hierarchy changes only on that thread.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.onFaceModel72Changed(model72);

                                GLSurfaceView view = new FFCropSurfaceView(getApplicationContext());
                                // The GL view reuses the image view's layout params, so both
                                // occupy the same size in the container.
                                view.setLayoutParams(imageView.getLayoutParams());
                                // Landmarks are converted to normalized coordinates and serve as
                                // texture coordinates into the bitmap, so the renderer samples the
                                // detected face region.
                                view.setRenderer(TextureRenderer2.ofTexCoords(bitmap, FaceVertexUtil.landmarksToNormalized(model72)));
                                container.addView(view);
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }
}
