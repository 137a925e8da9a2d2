package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.editor.layer.CropSettings;

import cn.garrilix.lib.utils.FaceDetector;
import cn.garrilix.motu.material.model.ImageFilters;

import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The garrilix editor's screen. setupImage puts the picture being edited into the editor layout's
 * screen area as the ground image; the screen then holds the running tool, the face detector, the
 * filter preview frame and the containers the tools draw into, and answers the tools' questions
 * about the current picture.
 */
public class ScreenControl {

    /**
     * A tool that works on the screen's items (the sticker tool) hears about taps and the items.
     */
    public interface ScreenListener {
        void onSingleTapped(int hitPosition);

        void onHideAllAccessories();

        void onShowAllAccessories();

        void onImageFilters(ImageFilters imageFilters);

        void onFaceFrame(FaceFrame faceFrame);
    }

    /**
     * The tool the layout controller runs; null between tools.
     */
    public EffectTool effect;

    /**
     * Holds the ground image's view.
     */
    public ViewGroup container;

    /**
     * The layer a drawing tool's eraser paints on, set by that tool.
     */
    public BitmapPair drawingLayer;

    private LayoutController host;
    private GroundImage groundImage;
    private FaceFrame faceFrame;
    private FaceDetector faceDetector;
    private RelativeLayout frameContainer;
    private RelativeLayout overlayContainer;
    private final List<CropSettings> overlays = new ArrayList<CropSettings>();
    private ScreenListener screenListener;
    private boolean editing;
    private boolean modified;
    private boolean sessionActive;
    private int resourceId = -1;

    /**
     * Builds the screen inside R.id.screenLayout of the bound layout: the ground image fitted into
     * the screen width and screenHeight, over it the filter preview frames and the tools'
     * overlays. resourceId is the material the editor was opened with.
     */
    public void setupImage(LayoutController host, Bitmap bitmap, int screenHeight, int resourceId) {
        this.host = host;
        Context context = host.getActivity();
        ViewGroup screenLayout = (ViewGroup) host.getRootView().findViewById(R.id.screenLayout);
        screenLayout.removeAllViews();
        container = addLayer(screenLayout, context);
        frameContainer = addLayer(screenLayout, context);
        overlayContainer = addLayer(screenLayout, context);

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        container.addView(imageView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        groundImage = new GroundImage(imageView, bitmap, screenWidth, screenHeight, this);
        groundImage.initialize();

        faceDetector = new FaceDetector(this);
        faceDetector.setShouldDetectFace(true);
        selectResource(resourceId);
    }

    private static RelativeLayout addLayer(ViewGroup parent, Context context) {
        RelativeLayout layer = new RelativeLayout(context);
        parent.addView(layer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layer;
    }

    /**
     * Remembers the material to select; -1 clears it.
     */
    public void selectResource(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * A tool may start once the picture is shown and no other tool is open.
     */
    public boolean canApply(String effectName) {
        return groundImage != null && !editing && effectName != null;
    }

    /**
     * The sticker tool, created by name like the other tools and started at once.
     */
    public EffectTool createEffectTool() {
        try {
            effect = (EffectTool) EffectFactory2.instantiateWithParam(
                    Class.forName("cn.garrilix.motu.decoration.model.AddingDecorationEffect"), host);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            effect = null;
        }
        EffectFactory2.getInstance(null).performEffect(effect, this);
        return effect;
    }

    public void prepareEffectMode() {
        frameContainer.removeAllViews();
        overlayContainer.removeAllViews();
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /**
     * A tool was confirmed or cancelled: the ground image shows alone again.
     */
    public void onEditingFinished() {
        editing = false;
        effect = null;
        overlayContainer.removeAllViews();
        groundImage.getImageView().setVisibility(View.VISIBLE);
        groundImage.refresh();
    }

    public void setModified(boolean modified) {
        this.modified = modified;
        if (modified) {
            editing = true;
        }
    }

    public void resetSession() {
        screenListener = null;
        sessionActive = false;
    }

    public void setSessionActive(boolean active) {
        sessionActive = active;
    }

    /**
     * Fits the ground image into the screen again.
     */
    public void reset() {
        groundImage.reset();
    }

    public LayoutController getHost() {
        return host;
    }

    public LayoutController getLayoutController() {
        return host;
    }

    public View getView() {
        return container;
    }

    public GroundImage getGroundImage() {
        return groundImage;
    }

    public Bitmap getCurrentBitmap() {
        return groundImage.getBitmap();
    }

    public void setBitmap(Bitmap bitmap) {
        groundImage.setBitmap(bitmap);
    }

    public FaceDetector getFaceDetector() {
        return faceDetector;
    }

    public Bitmap getFaceDetectBitmap() {
        return groundImage == null ? null : groundImage.getBitmap();
    }

    /**
     * The filter preview: a frame over the ground image holding a copy of the current picture.
     */
    public FaceFrame getFaceFrame() {
        if (faceFrame == null) {
            faceFrame = new FaceFrame(host.getActivity(), Bitmap.createBitmap(getCurrentBitmap()),
                    groundImage.getImageMatrix(), this);
        }
        return faceFrame;
    }

    public ViewGroup getFrameContainer() {
        return frameContainer;
    }

    public ViewGroup getOverlayContainer() {
        return overlayContainer;
    }

    public void showImageView(ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
    }

    public GestureDetector getGestureDetector() {
        return groundImage.getGestureDetector();
    }

    /**
     * Touches a tool does not use itself go to the ground image.
     */
    public boolean onTouch(View view, MotionEvent event) {
        return groundImage.getGestureDetector().onTouchEvent(event);
    }

    /**
     * A tool ends: it leaves nothing on the screen.
     */
    public void exitEffect() {
        overlayContainer.removeAllViews();
        effect = null;
    }

    public List<CropSettings> getOverlays() {
        return overlays;
    }

    public boolean isOverlayEnabled() {
        return !overlays.isEmpty();
    }

    /**
     * The ground image moved by matrix: the overlays move with it.
     */
    public void notifyMatrix(Matrix matrix) {
        for (CropSettings overlay : overlays) {
            Matrix m = overlay.getMatrix();
            m.postConcat(matrix);
            overlay.setMatrix(m);
        }
    }

    public void releaseBitmap(Bitmap bitmap) {
        if (bitmap != null && bitmap != getCurrentBitmap()) {
            bitmap.recycle();
        }
    }

    public void setEffectListener(ScreenListener listener) {
        screenListener = listener;
    }

    /**
     * A tap on the ground image, which holds no item.
     */
    public void onSingleTap() {
        if (screenListener != null) {
            screenListener.onSingleTapped(-1);
        }
    }
}
