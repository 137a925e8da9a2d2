package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.editor.layer.CropSettings;

import cn.garrilix.lib.PwMotion;
import cn.garrilix.lib.PwMotionHigh;
import cn.garrilix.lib.utils.FaceDetector;
import cn.garrilix.motu.material.model.ImageFilters;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photowonder.ImageAdapterActivity;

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

    /**
     * The index in getOverlays() of the layer a SelectionOverlay marks; -1 when none is.
     */
    public int selectedIndex = -1;

    private LayoutController host;
    private GroundImage groundImage;
    private FaceFrame faceFrame;
    private Bitmap faceFrameSource;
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
        ScreenControl.screenWidth = screenWidth;
        ScreenControl.screenHeight = screenHeight;
        gestureHandler = groundImage;

        faceDetector = new FaceDetector(this);
        faceDetector.setShouldDetectFace(true);
        selectResource(resourceId);
        // Opened on the material's tab: once the editor has opened its first panel (whose first
        // filter the layout controller then drops), the sticker panel opens on the material.
        if (resourceId > 0
                && host.getActivity().getIntent().getBooleanExtra(ImageAdapterActivity.TAB_ID_KEY, false)) {
            container.post(new Runnable() {
                @Override
                public void run() {
                    if (ScreenControl.this.resourceId > 0) {
                        ScreenControl.this.host.showPanelForType(ProductType.STICKER);
                    }
                }
            });
        }
    }

    private static RelativeLayout addLayer(ViewGroup parent, Context context) {
        RelativeLayout layer = new RelativeLayout(context);
        parent.addView(layer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layer;
    }

    /**
     * Remembers the material to select; -1 clears it. A downloaded material pack (a positive id)
     * is named as the sticker picker's tag, as the store's apply names its pack, so the picker
     * opens on it.
     */
    public void selectResource(int resourceId) {
        this.resourceId = resourceId;
        if (resourceId > 0) {
            SdkConfig.setSdkTag(String.valueOf(resourceId));
        }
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
        // stickers not drawn in by OK are dropped
        for (FaceFrame item : pendingItems) {
            frameContainer.removeView(item.getView());
        }
        pendingItems.clear();
        selectedItem = null;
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
        Bitmap current = getCurrentBitmap();
        if (faceFrame == null) {
            faceFrame = new FaceFrame(host.getActivity(), Bitmap.createBitmap(current),
                    groundImage.getImageMatrix(), this);
        } else if (faceFrameSource != current) {
            // menus keep this frame, so it takes a copy of the new picture instead of being replaced
            faceFrame.setBitmap(Bitmap.createBitmap(current));
        }
        faceFrameSource = current;
        // the picture may have been cropped or turned since, so the frame follows its placement
        faceFrame.setMatrix(groundImage.getImageMatrix());
        return faceFrame;
    }

    public ViewGroup getFrameContainer() {
        return frameContainer;
    }

    public ViewGroup getOverlayContainer() {
        return overlayContainer;
    }

    /**
     * Shows imageView as the picture on screen; the filter preview layer over it goes.
     */
    public void showImageView(ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        if (faceFrame != null && faceFrame.getView() != imageView) {
            faceFrame.getView().setVisibility(View.GONE);
        }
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

    // ---- what the editing tools use ----------------------------------------------------------

    /**
     * The size of the editing area, for tools that place previews at its centre.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * The layer whose gestures a tool resets after cancelling them.
     */
    public FaceFrame gestureHandler;

    private BrushView3 brushView;
    private BrushView2 cursorView;
    private CropOverlayView cropView;

    /**
     * The ground image, as the crop view reads it.
     */
    public GroundImage getCropSettings() {
        return groundImage;
    }

    /**
     * The ground image, as the crop tool's other branch reads it.
     */
    public GroundImage getCropResult() {
        return groundImage;
    }

    public GroundImage getMainLayer() {
        return groundImage;
    }

    public GroundImage getImageView() {
        return groundImage;
    }

    public ImageView getGroundView() {
        return groundImage.getImageView();
    }

    /**
     * The layer a tool adds its own picture layers to (the blur mask).
     */
    public RelativeLayout getParentLayout() {
        return frameContainer;
    }

    public Bitmap getDisplayBitmap() {
        return getCurrentBitmap();
    }

    public void setDisplayBitmap(Bitmap bitmap) {
        groundImage.setBitmap(bitmap);
        groundImage.refresh();
    }

    /**
     * A mutable copy of the current picture.
     */
    public Bitmap copyBitmap() {
        return getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Shows bitmap as the picture, fitted into the screen again.
     */
    public void updateBitmap(Bitmap bitmap) {
        groundImage.setBitmap(bitmap);
        groundImage.reset();
    }

    /**
     * Ends a gesture the ground image was following.
     */
    public void cancelGestures() {
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        groundImage.getGestureDetector().onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * The crop box over the picture, in the ground image's container.
     */
    public CropOverlayView getCropView() {
        cropView = new CropOverlayView(host.getActivity());
        container.addView(cropView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        cropView.setCropInfo(this);
        return cropView;
    }

    /**
     * The four corner handles of the crop box (top-left, top-right, bottom-right, bottom-left).
     */
    public ImageCornerEditor[] getCropHandles() {
        ImageCornerEditor[] handles = new ImageCornerEditor[4];
        for (int i = 0; i < handles.length; i++) {
            ImageView view = new ImageView(host.getActivity());
            container.addView(view, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            handles[i] = new ImageCornerEditor(view, getBitmap(2), this);
        }
        return handles;
    }

    /**
     * A crop handle's image: 1 pressed, 2 normal.
     */
    public Bitmap getBitmap(int type) {
        return BitmapFactory.decodeResource(host.getActivity().getResources(),
                type == 1 ? R.drawable.dot_background : R.drawable.dot_icon);
    }

    /**
     * The crop box in screen pixels: left, top, width, height.
     */
    public void fillImageRect(int[] rect) {
        fillRect(rect, ImageCornerEditor.corners, null);
    }

    /**
     * The crop box in picture pixels: left, top, width, height.
     */
    public void getCropRect(int[] rect) {
        fillRect(rect, ImageCornerEditor.corners, groundImage.getImageMatrix());
    }

    private static void fillRect(int[] rect, Vec2[] corners, Matrix toScreen) {
        Vec2[] c = new Vec2[3];
        for (int i = 0; i < 3; i++) {
            c[i] = toScreen == null ? corners[i] : corners[i].mapByInverse(toScreen);
        }
        rect[0] = Math.round(c[0].x);
        rect[1] = Math.round(c[0].y);
        rect[2] = Math.round(Vec2.distance(c[0], c[1]));
        rect[3] = Math.round(Vec2.distance(c[1], c[2]));
    }

    /**
     * The part of the picture inside the crop box, turned upright when the box was turned.
     */
    public Bitmap getCroppedBitmap() {
        Matrix toScreen = groundImage.getImageMatrix();
        float[] src = new float[8];
        for (int i = 0; i < 4; i++) {
            Vec2 p = ImageCornerEditor.corners[i].mapByInverse(toScreen);
            src[2 * i] = p.x;
            src[2 * i + 1] = p.y;
        }
        int[] rect = new int[4];
        getCropRect(rect);
        int width = Math.max(1, rect[2]), height = Math.max(1, rect[3]);
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(getCurrentBitmap(), matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * The cursor of the brush tools over the picture; with previewOnly it also keeps the stroke.
     */
    public BrushView2 createBrushView(boolean previewOnly) {
        removeBrushView();
        cursorView = new BrushView2(host.getActivity(), previewOnly, this);
        // hidden until the tool moves it to a point (it is drawn at that point)
        cursorView.setVisibility(View.GONE);
        overlayContainer.addView(cursorView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return cursorView;
    }

    public void removeBrushView() {
        if (cursorView != null) {
            overlayContainer.removeView(cursorView);
            cursorView = null;
        }
    }

    /**
     * The drawing view of the mosaic and scrawl tools, over the picture, with the scrawl tool's
     * ink layer (drawingLayer) under it. The scrawl tool's strokes and eraser go to the ink layer;
     * the mosaic tool's stay in the view's own bitmap.
     */
    public BrushView3 getBrushView() {
        if (brushView == null || brushView.getParent() == null) {
            Context context = host.getActivity();
            Bitmap ground = getCurrentBitmap();
            ImageView inkView = new ImageView(context);
            inkView.setScaleType(ImageView.ScaleType.MATRIX);
            inkView.setImageMatrix(groundImage.getImageMatrix());
            drawingLayer = new BitmapPair(inkView, Bitmap.createBitmap(ground.getWidth(), ground.getHeight(),
                    Bitmap.Config.ARGB_8888));
            inkView.setImageBitmap(drawingLayer.bitmap);
            boolean scrawl = effect != null && effect.getType() == EffectTool.EFFECT_GRAFFITI;
            brushView = new BrushView3(context, !scrawl, host);
            brushView.setImageMatrix(groundImage.getImageMatrix());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            overlayContainer.addView(inkView, params);
            overlayContainer.addView(brushView, params);
        }
        return brushView;
    }

    public void releaseBrush() {
        if (brushView != null) {
            overlayContainer.removeView(brushView);
            overlayContainer.removeView(drawingLayer.view);
        }
        brushView = null;
        drawingLayer = null;
    }

    /**
     * Draws the ink over the picture, which becomes the new picture.
     */
    public void mergeInkBitmap(Bitmap ink) {
        Bitmap result = getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(ink, 0, 0, null);
        groundImage.setBitmap(result);
        groundImage.refresh();
    }

    private ScreenEvent lastEvent;

    /**
     * Two fingers from a tool move and zoom the picture; lifting them ends the gesture.
     */
    public void dispatchEvent(ScreenEvent event) {
        if (event.up || event.pointerCount < 2) {
            lastEvent = null;
            return;
        }
        if (lastEvent != null) {
            float scale = Vec2.distance(event.first, event.second)
                    / Math.max(1f, Vec2.distance(lastEvent.first, lastEvent.second));
            Vec2 mid = Vec2.midpoint(event.first, event.second);
            Vec2 lastMid = Vec2.midpoint(lastEvent.first, lastEvent.second);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, lastMid.x, lastMid.y);
            matrix.postTranslate(mid.x - lastMid.x, mid.y - lastMid.y);
            groundImage.applyMatrix(matrix, true);
        }
        lastEvent = event;
    }

    // ---- stickers ----------------------------------------------------------------------------

    private final List<FaceFrame> pendingItems = new ArrayList<FaceFrame>();
    private FaceFrame selectedItem;
    private boolean stickerTouchEnabled = true;
    private boolean stickerZoomEnabled = true;
    private final PwMotion stickerMotion = new PwMotionHigh();
    private Vec2 lastTouch;
    private float lastSpan;

    /**
     * The stickers added since the sticker tool opened, bottom first.
     */
    public List<FaceFrame> getPendingItems() {
        return pendingItems;
    }

    /**
     * Draws the stickers into the picture and takes them off the screen.
     */
    public class EffectCommitter {
        public void commit(List<FaceFrame> items) {
            Bitmap result = getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            Matrix toPicture = new Matrix();
            groundImage.getImageMatrix().invert(toPicture);
            for (FaceFrame item : items) {
                Matrix matrix = new Matrix(item.getImageMatrix());
                matrix.postConcat(toPicture);
                canvas.drawBitmap(item.getBitmap(), matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
                frameContainer.removeView(item.getView());
            }
            items.clear();
            selectedItem = null;
            groundImage.setBitmap(result);
            groundImage.refresh();
        }
    }

    public EffectCommitter getEffectCommitter() {
        return new EffectCommitter();
    }

    /**
     * Adds a sticker in the middle of the picture, a third of its shown width, and selects it.
     */
    public void applyBitmap(Bitmap bitmap, boolean fromDisk) {
        if (bitmap == null) {
            return;
        }
        float[] centre = {groundImage.imageWidth / 2f, groundImage.imageHeight / 2f};
        groundImage.getImageMatrix().mapPoints(centre);
        float shown = groundImage.getImageMatrix().mapRadius(groundImage.imageWidth);
        float scale = shown / 3f / Math.max(1, bitmap.getWidth());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(centre[0] - bitmap.getWidth() * scale / 2, centre[1] - bitmap.getHeight() * scale / 2);
        FaceFrame item = new FaceFrame(host.getActivity(), bitmap, matrix, this);
        frameContainer.addView(item.getView());
        pendingItems.add(item);
        selectedItem = item;
    }

    public void clearSelection() {
        selectedItem = null;
    }

    public void setTouchEnabled(boolean enabled) {
        stickerTouchEnabled = enabled;
    }

    public void setZoomEnabled(boolean enabled) {
        stickerZoomEnabled = enabled;
    }

    /**
     * While on, a finger on the picture picks the sticker under it and moves it, and two fingers
     * scale it.
     */
    public void setInteractive(boolean interactive) {
        stickerTouchEnabled = interactive;
        stickerZoomEnabled = interactive;
        groundImage.getImageView().setOnTouchListener(interactive ? new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return moveSticker(event);
            }
        } : null);
    }

    private boolean moveSticker(MotionEvent event) {
        if (!stickerTouchEnabled) {
            return false;
        }
        stickerMotion.setEvent(event);
        Vec2 touch = new Vec2(stickerMotion.getX(0), stickerMotion.getY(0));
        if (stickerMotion.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = pendingItems.size() - 1; i >= 0; i--) {
                if (pendingItems.get(i).contains(touch, 0)) {
                    selectedItem = pendingItems.get(i);
                    break;
                }
            }
            lastTouch = touch;
            lastSpan = 0;
            return true;
        }
        if (selectedItem == null || lastTouch == null || stickerMotion.getAction() != MotionEvent.ACTION_MOVE) {
            lastSpan = 0;
            return true;
        }
        Matrix matrix = selectedItem.getMatrix();
        if (stickerMotion.getPointerCount() >= 2 && stickerZoomEnabled) {
            Vec2 second = new Vec2(stickerMotion.getX(1), stickerMotion.getY(1));
            float span = Vec2.distance(touch, second);
            if (lastSpan > 0) {
                Vec2 mid = Vec2.midpoint(touch, second);
                matrix.postScale(span / lastSpan, span / lastSpan, mid.x, mid.y);
            }
            lastSpan = span;
        } else {
            matrix.postTranslate(touch.x - lastTouch.x, touch.y - lastTouch.y);
            lastSpan = 0;
        }
        selectedItem.setMatrix(matrix);
        lastTouch = touch;
        return true;
    }

    /**
     * Fits the picture into the screen and drops stickers not yet drawn into it.
     */
    public void resetScreen() {
        for (FaceFrame item : pendingItems) {
            frameContainer.removeView(item.getView());
        }
        pendingItems.clear();
        selectedItem = null;
        groundImage.reset();
    }

    /**
     * Hides the filter preview layers while the sticker picker is up.
     */
    public void hideBars() {
        if (faceFrame != null) {
            faceFrame.getView().setVisibility(View.GONE);
        }
    }
}
