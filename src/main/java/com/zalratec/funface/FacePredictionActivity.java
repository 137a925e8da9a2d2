/*
 * Hosts the face prediction screen: it loads the image from the intent's URI into the face image
 * view, and once that view has a bitmap, BitmapCallback starts a detection chain that later adds a
 * GL surface and a recolored fade image to the container. The GL objects, matrices and mesh
 * framebuffer held in its fields are created by FaceRenderer on the GL thread and read by it each
 * frame. The toggle button and seek bar change shared state and then queue a render request onto
 * the GL thread. On destroy, the GL resources are released on that same thread.
 */
package com.zalratec.funface;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zalratec.funface.gl.FFBaseSurfaceView;
import com.zalratec.funface.view.FFFaceImageView;

import app.editor.FaceDeformationRenderer;
import app.editor.FaceModelBase;
import app.editor.FrameBuffer;
import app.editor.LandmarkRenderer;
import app.editor.TextureDisplay;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class FacePredictionActivity extends Activity{
    public FFFaceImageView faceImageView;
    public FFBaseSurfaceView glView;
    public FaceModelBase faceDrawer;
    public FaceDeformationRenderer backgroundDrawer;
    public ImageView fadeImage;
    public FrameLayout container;
    public TextureDisplay overlayDrawer;
    public LandmarkRenderer landmarkDrawer;

    /**
     * Filled by FaceRenderer.onSurfaceChanged as projection times view, and passed to the landmark
     * drawer when the mesh is shown.
     */
    public final float[] mvpMatrix = new float[16];
    public final float[] projectionMatrix = new float[16];
    public final float[] viewMatrix = new float[16];
    /**
     * Recreated at the surface size on each surface change; it is destroyed on the GL thread in
     * onDestroy.
     */
    public FrameBuffer meshData;
    /**
     * Read by FaceRenderer on every frame to decide whether the landmark mesh is drawn.
     */
    public boolean showMesh;
    public Button toggleButton;

    public SeekBar seekBar;

    public FFFaceImageView getFaceImageView() {
        return faceImageView;
    }

    public FFBaseSurfaceView getGlView() {
        return glView;
    }

    public void setGlView(FFBaseSurfaceView glView) {
        this.glView = glView;
    }

    public FaceModelBase getFaceDrawer() {
        return faceDrawer;
    }

    public void setFaceDrawer(FaceModelBase faceDrawer) {
        this.faceDrawer = faceDrawer;
    }

    public FaceDeformationRenderer getBackgroundDrawer() {
        return backgroundDrawer;
    }

    public void setBackgroundDrawer(FaceDeformationRenderer backgroundDrawer) {
        this.backgroundDrawer = backgroundDrawer;
    }

    public ImageView getFadeImage() {
        return fadeImage;
    }

    public void setFadeImage(ImageView fadeImage) {
        this.fadeImage = fadeImage;
    }

    public FrameLayout getContainer() {
        return container;
    }

    public TextureDisplay getOverlayDrawer() {
        return overlayDrawer;
    }

    public void setOverlayDrawer(TextureDisplay overlayDrawer) {
        this.overlayDrawer = overlayDrawer;
    }

    public LandmarkRenderer getLandmarkDrawer() {
        return landmarkDrawer;
    }

    public void setLandmarkDrawer(LandmarkRenderer landmarkDrawer) {
        this.landmarkDrawer = landmarkDrawer;
    }

    public float[] getMvpMatrix() {
        return mvpMatrix;
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    public float[] getViewMatrix() {
        return viewMatrix;
    }

    public FrameBuffer getMeshData() {
        return meshData;
    }

    public void setMeshData(FrameBuffer meshData) {
        this.meshData = meshData;
    }

    public boolean isShowMesh() {
        return showMesh;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facePrediction);
        faceImageView = findViewById(R.id.faceImageView);
        LinearLayout bottomLayout = findViewById(R.id.bottomLayout);
        container = findViewById(R.id.container);
        // The image to edit arrives as the intent's data URI; Glide decodes it as a bitmap
        // straight into faceImageView.
        Uri uri = getIntent().getData();
        RequestBuilder<Bitmap> ir = Glide.with(this).asBitmap();
        ir.load(uri);
        ir.into(faceImageView);
        toggleButton = findViewById(R.id.toggleButton);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is chosen from the selection state before it flips, and the flipped
                // state then becomes showMesh.
                toggleButton.setText(!toggleButton.isSelected() ? "show mesh" : "close mesh");
                toggleButton.setSelected(!toggleButton.isSelected());
                showMesh = toggleButton.isSelected();
                if(glView != null) {
                    // The render mode is RENDERMODE_WHEN_DIRTY, so a change only appears once a
                    // render is requested; the request is queued to run on the GL thread.
                    glView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            glView.requestRender();
                        }
                    });
                }
            }
        });
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // faceDrawer is only set in FaceRenderer.onSurfaceCreated, so moving the bar
                // before the GL surface exists changes nothing.
                if(faceDrawer != null) {
                    // Progress maps to a 0..1 factor, e.g. progress 50 gives 0.5, which is shared
                    // by the face drawer intensity, the deformation factor and the fade alpha.
                    float val = ((float)progress) / 100.0f;
                    faceDrawer.setIntensity(val);
                    backgroundDrawer.setEffectFactor(val);
                    glView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            glView.requestRender();
                        }
                    });
                    // The same factor fades in the recolored copy laid over the GL view, so at 0
                    // it is invisible.
                    if(fadeImage != null) {
                        fadeImage.setAlpha(val);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // From here the chain runs BitmapCallback, detection, ModelCallback, then
        // ModelSetupRunnable, once the view reports its bitmap.
        faceImageView.setOnBitmapSet(new BitmapCallback(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The release calls are queued so that they run on the GL thread that owns these objects.
        if(glView != null) {
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Each object is checked because the surface may never have been created,
                    // leaving it unset.
                    if(faceDrawer != null) {
                        faceDrawer.release();
                    }
                    if(overlayDrawer != null) {
                        overlayDrawer.release();
                    }
                    if(backgroundDrawer != null) {
                        backgroundDrawer.release();
                    }
                    if(meshData != null) {
                        FrameBuffer.destroy(meshData);
                    }
                }
            });
        }
    }
}
