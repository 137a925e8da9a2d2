/*
 * Shows an aged version of a face photo and lets the user tune, save or share it. The caller
 * passes a face model and an image URI. onCreate converts the model to a 72-point form and
 * finishes with RESULT_CANCELED if that fails. Glide loads the bitmap, then setupGlPreview stacks
 * a GL surface that renders the photo, an age effect and a face deformation, beneath an ImageView
 * holding a hair-dyed copy. The seek bar drives the intensity of both layers. Save and share hand
 * a callback to the GL thread, which fills it with the next rendered frame composited with the
 * overlay.
 */
package com.zalratec.funface;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenlavo.motu.photowonder.BaseWonderActivity;

import com.zalratec.funface.gl.FFBaseSurfaceView;
import com.zalratec.funface.idl.FFFaceModel72;
import com.zalratec.funface.idl.FFFaceModelBase;
import com.zalratec.funface.idl.FFFaceModelCloud;
import com.zalratec.funface.view.bubbleseekbar.BubbleSeekBar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.editor.AppContext;
import app.editor.BitmapRenderer;
import app.editor.ClickThrottle;
import app.editor.ColorCurves2;
import app.editor.FaceDeformationRenderer;
import app.editor.FaceLandmarks;
import app.editor.FaceModelBase;
import app.editor.FrameBuffer;
import app.editor.GlUtils;
import app.editor.ResultHelper;
import app.editor.DebugConfig;
import app.editor.Logger;
import app.editor.StatsReporter;
import app.editor.TextureDisplay;

import org.json.JSONException;
import org.json.JSONObject;
import cn.garrilix.motu.photowonder.MainApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class OldAgeResultActivity extends BaseWonderActivity implements View.OnClickListener {
/**
 * Receives a finished result bitmap; it is invoked on the GL render thread from inside
 * onDrawFrame, not on the main thread.
 */
public interface BitmapCallback {
  void accept(Bitmap bitmap);
 }

    private Uri mCurrentUri;
    private ViewGroup mContainer;
    private com.zalratec.funface.gl.FFBaseSurfaceView mGLSurfaceView;
    private BubbleSeekBar mBubbleSeekBar;
    private View mSaveBtn;
    private TextView mTitle;
    private TextView mTextSeekTips;
    private boolean bitmapLoaded;
    private FFFaceModelCloud mFaceModelCloud;
    private com.zalratec.funface.idl.FFFaceModel72 mFaceModel72;
    private ResultHelper imageSaver;
    private int levelIndex;
    /**
     * One flag per seek bar level (indices 0 to 50), set once a save has started at that level so
     * that later taps there only show the saved toast.
     */
    private boolean[] mShare = new boolean[51];
    /**
     * The GL objects below are created in onSurfaceCreated and onSurfaceChanged on the GL thread
     * and stay null until then, which is why the seek bar listener checks renderer first.
     */
    private FaceModelBase renderer;
    private TextureDisplay bitmapRenderer;
    private FaceDeformationRenderer deformationRenderer;
    private FrameBuffer frameBuffer;

    /**
     * Pending frame consumer: deliverBitmap sets it and onDrawFrame clears it after a single use,
     * so each save or share gets exactly one frame.
     */
    private BitmapCallback bitmapConsumer;

    private ImageView imageView;

    /**
     * Multiplier on slider progress: 0.5 for subjects aged 60 or more, otherwise 1.
     */
    private float scale;
    /**
     * Starting intensity taken from the slider's initial progress divided by 50; it is applied
     * when the GL objects are created.
     */
    private float effect;

    /**
     * Starts for a result with request code 1001; the model travels as the parcelable extra
     * "face_info" and the image as the intent data.
     */
    public static void launch(Activity activity, FFFaceModelBase model, Uri sourceUri) {
        Intent intent = new Intent(activity, OldAgeResultActivity.class);
        intent.setData(sourceUri);
        intent.putExtra("face_info", model);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.OLDAGE_RESULT_ACTIVITY);
        mCurrentUri = getIntent().getData();
        FFFaceModelBase modelBase = getIntent().getParcelableExtra("face_info");
        mFaceModelCloud = FFFaceModelCloud.fromModel(modelBase);
        // The cloud conversion is preferred unless its model type is "i-err"; otherwise the raw
        // model is converted directly.
        if (mFaceModelCloud != null && !mFaceModelCloud.getModelType().
                equals("i-err")) {
            mFaceModel72 = com.zalratec.funface.idl.FFFaceModel72.convertTo72(mFaceModelCloud);
        } else {
            mFaceModel72 = com.zalratec.funface.idl.FFFaceModel72.convertTo72(modelBase);
        }
        if (mFaceModel72 == null || mFaceModel72.getModelType().equals("i-err")) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        scale = 1;
        // For faces already 60 or older the full slider reaches an intensity of only 0.5.
        if (mFaceModelCloud.getAge() >= 60) {
            scale = 0.5f;
        }
        this.initViews();
        scheduleReveal();
        imageSaver = new ResultHelper(this, null);
    }

    private void initViews() {
        AppContext.showLoading(this);
        mShareBtn = findViewById(R.id.OLDAGE_BTN_SHARE);
        mSaveBtn = findViewById(R.id.OLDAGE_BTN_SAVE);
        mTitle = (TextView) findViewById(R.id.OLDAGE_TITLE);
        mTextSeekTips = (TextView) findViewById(R.id.OLDAGE_TEXT_SEEK_TIPS);
        this.bindButtons();
        this.mBubbleSeekBar = (BubbleSeekBar) this.findViewById(R.id.OLDAGE_SEEK_BAR);
        // For example, a progress of 25 gives 0.5.
        effect = mBubbleSeekBar.getProgress() / 50f;
        this.mContainer = (ViewGroup) this.findViewById(R.id.OLDAGE_GLCONTAINER);
        mBubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            public void onProgressChanged(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(seekBar, progress, progressFloat, fromUser);
                if (renderer != null) {
                    // Worked example: progress 40 with scale 0.5 gives 0.4, which then passes
                    // through adjustScale.
                    float intensity = adjustScale(progress / 50f * scale);
                    levelIndex = progress;
                    renderer.setIntensity(intensity);
                    deformationRenderer.setEffectFactor(intensity);
                    // The render request is queued on the GL thread; with RENDERMODE_WHEN_DIRTY a
                    // frame is drawn only when one is requested.
                    mGLSurfaceView.queueEvent(new Runnable() {
                        public void run() {
                            mGLSurfaceView.requestRender();
                        }
                    });
                    // The hair-dye overlay's alpha follows the same intensity, so it fades in
                    // together with the GL effect.
                    imageView.setAlpha(intensity);
                }
            }
        });
        RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
        request.load(mCurrentUri);
        // The preview is built only when Glide delivers the bitmap; until then mGLSurfaceView is
        // null, and save or share do nothing.
        request.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                OldAgeResultActivity.this.setupGlPreview(resource);
                bitmapLoaded = true;
            }
        });
        // Controls appear before the image has loaded, so taps can arrive while the preview does
        // not yet exist.
        this.showControls();
    }

    private void setupGlPreview(final Bitmap bitmap) {
        imageView = new ImageView(this);
        imageView.setImageBitmap(ColorCurves2.applyHairDye(bitmap));
        // The overlay starts fully transparent and becomes visible only through slider changes.
        imageView.setAlpha(0.0f);
        this.mGLSurfaceView = new FFBaseSurfaceView(this.getApplicationContext());
        this.mGLSurfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.mGLSurfaceView.setEGLContextClientVersion(2);
        BitmapRenderer renderer = new BitmapRenderer() {
            public void onDrawFrame(GL10 gl) {
                super.onDrawFrame(gl);
                // The photo and the age effect are drawn into the offscreen frame buffer first;
                // after bind, the deformation pass samples that buffer's texture, and its output
                // is what the capture below reads.
                frameBuffer.activate();
                bitmapRenderer.drawBitmap(bitmap);
                OldAgeResultActivity.this.renderer.draw();
                frameBuffer.bind();
                deformationRenderer.draw(frameBuffer.textureId, false);
                if (bitmapConsumer != null) {
                    Bitmap bm = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    // The capture uses the surface size, not the size of the source bitmap.
                    Bitmap bitmap = GlUtils.captureBitmap(viewWidth, viewHeight);
                    // The overlay is drawn over the captured frame with its on-screen matrix and
                    // alpha.
                    bitmapConsumer.accept(compositeBitmaps(bitmap, bm));
                    bitmapConsumer = null;
                }
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {
                super.onSurfaceChanged(gl, width, height);
                // A new frame buffer is created for each surface size.
                frameBuffer = FrameBuffer.create(width, height);
                this.viewWidth = width;
                this.viewHeight = height;
            }

            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                super.onSurfaceCreated(gl, config);
                double[][] landmarks = FaceLandmarks.getInstance().computeFaceLandmarks(mFaceModel72);
                OldAgeResultActivity.this.renderer = new FaceModelBase(OldAgeResultActivity.this.getApplicationContext(), mFaceModel72, bitmap);
                OldAgeResultActivity.this.renderer.setFaceLandmarks(landmarks);
                OldAgeResultActivity.this.renderer.setTemplateTriangles(FaceLandmarks.getInstance().getTemplateTriangles());
                // Size and center are normalized to the bitmap's dimensions; for example, a center
                // x of 300 in a 600-pixel-wide bitmap becomes 0.5.
                float[] size = FaceLandmarks.getInstance().getSize();
                size[0] = size[0] / (float) bitmap.getWidth();
                size[1] = size[1] / (float) bitmap.getHeight();
                OldAgeResultActivity.this.renderer.setSize(size);
                float[] center = FaceLandmarks.getInstance().getCenter();
                center[0] = center[0] / (float) bitmap.getWidth();
                center[1] = center[1] / (float) bitmap.getHeight();
                OldAgeResultActivity.this.renderer.setCenter(center);
                OldAgeResultActivity.this.renderer.setLandmarkTemplate(FaceLandmarks.getInstance().getLandmarkTemplate(mFaceModel72.getModelType()));
                OldAgeResultActivity.this.renderer.setImageSize(bitmap.getWidth(), bitmap.getHeight());
                OldAgeResultActivity.this.renderer.setImageSize(bitmap.getWidth(), bitmap.getHeight());
                // The starting intensity is raw progress divided by 50, without scale or
                // adjustScale; those apply from the first slider change onward.
                OldAgeResultActivity.this.renderer.setIntensity(effect);
                bitmapRenderer = new TextureDisplay(OldAgeResultActivity.this.getApplicationContext());
                deformationRenderer = new FaceDeformationRenderer(OldAgeResultActivity.this.getApplicationContext(), mFaceModel72);
                deformationRenderer.setEffectFactor(effect);
            }
        };
        this.mGLSurfaceView.setRenderer(renderer);
        this.mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.mGLSurfaceView.requestRender();
        this.mContainer.addView(this.mGLSurfaceView);
        // The ImageView is added after the surface, so it is layered above the GL output.
        this.mContainer.addView(imageView);
    }

    // Young faces get a stronger effect curve
    private float adjustScale(float scale) {
        // Worked numbers for ages up to 10: an input of 0.1 gives 0.13; 0.5 gives 0.925 times 0.3
        // plus 0.65, which is 0.9275; 1.0 gives 2.04. Both branches give 0.26 at 0.2, so the curve
        // has no jump there.
        if (mFaceModelCloud.getAge() <= 10) {
            float f;
            if (scale < 0.2f) {
                f = scale * 1.3f;
                return f;
            }
            f = scale - 0.2f;
            return 0.925f * f + 1.3f * scale;
        }
        return scale;
    }

    private boolean pendingReveal = false;

    private void scheduleReveal() {
        // The flag is set and checked at once, so the loading indicator is hidden and the page
        // report is sent during onCreate.
        pendingReveal = true;
        revealIfPending();
    }

    private void revealIfPending() {
        if (pendingReveal) {
            AppContext.hideLoading(this);
            reportPageExit();
        }
    }

    // The callback receives the frame captured during the next render pass
    private void deliverBitmap(com.zalratec.funface.gl.FFBaseSurfaceView view, final BitmapCallback callback) {
        // With a null view (the bitmap is not loaded yet) or a null callback nothing is queued,
        // and the callback is never called.
        if (callback != null && view != null) {
            view.queueEvent(new Runnable() {
                public void run() {
                    view.requestRender();
                    // Both steps run on the GL thread, where onDrawFrame also runs, so the
                    // consumer is read on that thread in a later draw pass.
                    bitmapConsumer = callback;
                }
            });
        }
    }

    private View mShareBtn;

    private void backToCamera() {
        SeTakePhotoActivity.launchFromChange(this);
        finish();
    }

    private void bindButtons() {
        ((ImageView) this.findViewById(R.id.OLDAGE_BTN_BACK)).setOnClickListener(this);
        ImageView button = (ImageView) this.findViewById(R.id.OLDAGE_BTN_HOME);
        button.setImageResource(R.drawable.FUNFACE_HOME);
        button.setOnClickListener(this);
    }

    private void showControls() {
        mShareBtn.setVisibility(View.VISIBLE);
        mSaveBtn.setVisibility(View.VISIBLE);
        mShareBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mBubbleSeekBar.setVisibility(View.VISIBLE);
        mTextSeekTips.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // When tryAcquire returns true the click is ignored.
        if (ClickThrottle.tryAcquire()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.OLDAGE_BTN_BACK) {
            trackClick("scb");
            backToCamera();
        } else if (id == R.id.OLDAGE_BTN_HOME) {
            trackClick("scho");
            exitToHome();
        } else if (id == R.id.OLDAGE_BTN_SAVE) {
            if (!mShare[levelIndex]) {
                sendEvent("scs", true);
                saveImage();
                // A save tapped before the preview exists does nothing visible, so it is not
                // recorded as done for this level.
                mShare[levelIndex] = mGLSurfaceView != null;
            } else {
                Toast.makeText(
                        view.getContext(),
                        getString(R.string.JR_IMAGE_SAVED),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.OLDAGE_BTN_SHARE) {
            sendEvent("scsh", true);
            shareImage();
        }
    }

    /**
     * Builds a click event under key "sck"; when the flag is true the current slider level is
     * added as "sca". A JSONException is only logged, and the event is still reported with
     * whatever fields were already put.
     */
    private void sendEvent(String eventName, boolean toast) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "click");
            object.put("sck", eventName);
            if (toast) {
                object.put("sca", levelIndex);
            }
        } catch (JSONException e) {
            if (DebugConfig.loggingEnabled) {
                Logger.debug("OldAgeResultActivity", e.getMessage());
            }
        }
        StatsReporter.reportEvent(MainApplication.getAppInstance(), "ssk", object);
    }

    private void saveImage() {
        // The saver is prepared before the frame is requested, since the bitmap arrives later on
        // the GL thread.
        imageSaver.prepare();
        deliverBitmap(mGLSurfaceView, new BitmapCallback() {
            @Override
            public void accept(Bitmap bitmap) {
                imageSaver.save(bitmap);
            }
        });
    }

    private void trackClick(String eventName) {
        sendEvent(eventName, false);
    }

    /**
     * A null first bitmap gives null. Otherwise the result takes the first bitmap's size, with the
     * second drawn over it using the overlay's image matrix and alpha; the second must not be null.
     */
    private Bitmap compositeBitmaps(Bitmap base, Bitmap overlay) {
        if (base == null) {
            return null;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(base, 0.0F, 0.0F, null);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // The overlay alpha is scaled to 0 to 255; an alpha of 0.4 gives 102.
            paint.setAlpha(Math.min(255, Math.round(imageView.getAlpha() * 255)));
            canvas.drawBitmap(overlay, imageView.getImageMatrix(), paint);
            canvas.save();
            canvas.restore();
            return bitmap;
        }
    }

    private void exitToHome() {
        AppContext.goHome(this);
        finish();
    }

    private void shareImage() {
        deliverBitmap(mGLSurfaceView, new BitmapCallback() {
            @Override
            public void accept(Bitmap bitmap) {
                // onResult may arrive off the main thread, so the share intent is posted to the UI
                // thread.
                ResultHelper.Callback shareCallback = new ResultHelper.Callback() {
                    public void onResult(android.net.Uri uri) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AppContext.shareFile(OldAgeResultActivity.this, uri);
                            }
                        });
                    }
                };
                imageSaver.saveForShare(bitmap, shareCallback);
            }
        });
    }

    @Override
    public void onBackPressed() {
        trackClick("scp");
        backToCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGLSurfaceView != null) {
            // GL resources are released on the GL thread, where they were created; each one is
            // null-checked because the surface may never have been created.
            mGLSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    if (renderer != null) {
                        renderer.release();
                    }
                    if (bitmapRenderer != null) {
                        bitmapRenderer.release();
                    }
                    if (deformationRenderer != null) {
                        deformationRenderer.release();
                    }
                    if (frameBuffer != null) {
                        FrameBuffer.destroy(frameBuffer);
                    }
                }
            });
        }
    }
}
