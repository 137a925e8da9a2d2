/*
 * Blends a face from a foreground image onto the face in a background image, with both URLs
 * supplied as intent extras. The work runs as a strict chain. First the background is loaded, its
 * face detected, and its annotated view added. Only then is the foreground loaded, detected and
 * added before the background view, followed by a GL view that draws the background with the
 * foreground face textured onto the background's landmark geometry. Any load or detection error is
 * only logged and stops the chain at that step, leaving whatever views were already added.
 */
package com.zalratec.funface;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalratec.funface.gl.FFCropSurfaceView;
import com.zalratec.funface.idl.FFFaceModel72;
import com.zalratec.funface.view.FFFaceImageView;

import app.editor.BitmapUtils3;
import app.editor.DisplayUtil;
import app.editor.FaceDetectHelper;
import app.editor.FaceVertexUtil;
import app.editor.Logger;
import app.editor.ResultCallback2;
import app.editor.TextureRenderer;

public class FaceMixActivity extends Activity {

    private static final String TAG = "FFSDK-MixAct";

    /**
     * The bitmaps, models and layout params carry state from the background step into the
     * foreground step. The foreground step reads backgroundBitmap, backgroundModel and
     * backgroundLayoutParams, so those must be set before loadForeground runs.
     */
    public Bitmap foregroundBitmap;
    public Bitmap backgroundBitmap;

    public FFFaceModel72 foregroundModel;
    public FFFaceModel72 backgroundModel;

    public LinearLayout container;

    public String foregroundUrl;
    public String backgroundUrl;

    public ViewGroup.LayoutParams foregroundLayoutParams;
    public ViewGroup.LayoutParams backgroundLayoutParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityFaceMix);

        container = (LinearLayout) findViewById(R.id.mixContainer);

        Intent intent = getIntent();
        foregroundUrl = intent.getStringExtra("extra_fg_img_url");
        backgroundUrl = intent.getStringExtra("extra_bg_img_url");

        // Both URLs are required. If either is null or empty, the activity closes before any
        // loading starts.
        if (TextUtils.isEmpty(foregroundUrl) || TextUtils.isEmpty(backgroundUrl)) {
            finish();
            return;
        }

        Toast.makeText(this, "Loading image", Toast.LENGTH_SHORT).show();

        loadBackground();
    }

    /**
     * Loads and detects the background image, then adds it and starts the foreground step from
     * inside the posted runnable. This order guarantees the background fields are filled when the
     * foreground step needs them.
     */
    public final void loadBackground() {
        BitmapUtils3.loadBitmap(this, backgroundUrl, new ResultCallback2<Bitmap>() {
            @Override
            public void onError(Throwable throwable) {
                Logger.logError(TAG, "load error", throwable);
            }

            @Override
            public void onResult(final Bitmap bitmap) {
                backgroundBitmap = bitmap;
                Toast.makeText(FaceMixActivity.this, "Parsing background", Toast.LENGTH_SHORT).show();
                FaceDetectHelper.detectFaces(FaceMixActivity.this, bitmap, new ResultCallback2<FFFaceModel72>() {
                    @Override
                    public void onError(Throwable throwable) {
                        Logger.logError(TAG, "detect error", throwable);
                    }

                    @Override
                    public void onResult(final FFFaceModel72 model72) {
                        Logger.info(TAG, "lm: %S", model72);
                        backgroundModel = model72;
                        int screenWidth = DisplayUtil.screenWidth;
                        // The view is scaled to the full screen width while keeping the image's
                        // aspect ratio, using integer math with the multiply done before the
                        // divide. For example, a 1000x1500 image on a 1080-pixel-wide screen gives
                        // a height of 1500*1080/1000 = 1620. An image width of zero would throw
                        // ArithmeticException.
                        backgroundLayoutParams = new ViewGroup.LayoutParams(screenWidth,
                                model72.getImageSize().getHeight() * screenWidth / model72.getImageSize().getWidth());
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                FFFaceImageView imageView = new FFFaceImageView(getApplicationContext());
                                imageView.setLayoutParams(backgroundLayoutParams);
                                imageView.setImageBitmap(backgroundBitmap);
                                imageView.onFaceModel72Changed(backgroundModel);
                                container.addView(imageView);

                                // The foreground step is started here, on the UI thread after the
                                // background view is added, so the two steps never run
                                // concurrently.
                                loadForeground();
                            }
                        });
                    }
                });
            }
        });
    }

    public final void loadForeground() {
        BitmapUtils3.loadBitmap(this, foregroundUrl, new ResultCallback2<Bitmap>() {
            @Override
            public void onError(Throwable throwable) {
                Logger.logError(TAG, "load error", throwable);
            }

            @Override
            public void onResult(final Bitmap bitmap) {
                foregroundBitmap = bitmap;
                Toast.makeText(FaceMixActivity.this, "Parsing foreground", Toast.LENGTH_SHORT).show();
                FaceDetectHelper.detectFaces(FaceMixActivity.this, bitmap, new ResultCallback2<FFFaceModel72>() {
                    @Override
                    public void onError(Throwable throwable) {
                        Logger.logError(TAG, "detect error", throwable);
                    }

                    @Override
                    public void onResult(final FFFaceModel72 model72) {
                        Logger.info(TAG, "lm: %S", model72);
                        foregroundModel = model72;
                        int screenWidth = DisplayUtil.screenWidth;
                        // Uses the same aspect-ratio sizing as the background, based on the
                        // foreground image's own size.
                        foregroundLayoutParams = new ViewGroup.LayoutParams(screenWidth,
                                model72.getImageSize().getHeight() * screenWidth / model72.getImageSize().getWidth());
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                FFFaceImageView imageView = new FFFaceImageView(getApplicationContext());
                                imageView.setLayoutParams(foregroundLayoutParams);
                                imageView.setImageBitmap(foregroundBitmap);
                                imageView.onFaceModel72Changed(foregroundModel);
                                // Index 0 places the foreground view before the background view
                                // that was already added.
                                container.addView(imageView, 0);

                                GLSurfaceView view = new FFCropSurfaceView(getApplicationContext());
                                // The GL view takes the background's layout params because it
                                // renders in background image space, with vertices taken from the
                                // background landmarks.
                                view.setLayoutParams(backgroundLayoutParams);
                                // foreground face texture mapped onto the background face geometry
                                TextureRenderer.TextureRendererBuilder builder = new TextureRenderer.TextureRendererBuilder();
                                // The background bitmap is added as a plain layer first, and the
                                // face entry is drawn over it.
                                builder.addBitmap(backgroundBitmap);
                                builder.addEntry(
                                        foregroundBitmap,
                                        FaceVertexUtil.landmarksToNormalized(foregroundModel),
                                        FaceVertexUtil.landmarksToVertices(backgroundModel));
                                view.setRenderer(builder.build());
                                container.addView(view);
                            }
                        });
                    }
                });
            }
        });
    }
}
