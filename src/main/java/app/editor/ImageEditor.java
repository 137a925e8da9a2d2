/*
 * Edits a photo by touch. A zoomable main image (mainOverlay) sits in contentLayout, and sticker
 * and text layers are kept in accessories, whose order is the stacking order with the last element
 * on top. onTouch turns each MotionEvent into a PointState. dispatchTouch turns consecutive events
 * into a pan offset, a clamped scale ratio, an angle change and a pivot, then hands them to
 * exactly one handler chosen by the mode flags. The handlers share hitIndex, activeIndex and
 * per-gesture latches; negative hit codes stand for indicator controls rather than layers.
 * initialize must run first, since it creates the overlays, the gesture detector and the touch
 * binding.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.imagelayer.ImageLayer;
import cn.fenlavo.motu.effectlib.AddingDecorationEffect;
import cn.fenlavo.motu.effectlib.AddingWatermarkEffect;
import cn.fenlavo.motu.effectlib.Effect;
import cn.fenlavo.motu.effectlib.EffectModal;
import cn.fenlavo.motu.effectlib.FaceCallback;
import cn.fenlavo.motu.effectlib.FaceDetectionTask;
import cn.fenlavo.motu.effectlib.ZoomViewHolder;
import cn.fenlavo.motu.layout.CropBarLayout;
import cn.fenlavo.motu.photowonder.ImageAdapterActivity;
import cn.fenlavo.motu.photowonder.MotuToastDialog;

import java.util.ArrayList;

public class ImageEditor implements View.OnTouchListener {
	/**
	 * Set from ScreenSize on each initialize call; being static, the values are shared by every
	 * editor instance.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	/**
	 * Layers drawn over the image. Index i is what the hit tests return, and handlers move a layer
	 * to the end of the list to put it on top.
	 */
	public ArrayList<ImageLayer> accessories = new ArrayList<ImageLayer>();

	public ZoomImageView2 mainOverlay;
	public ImageLayer secondaryOverlay;

	public RelativeLayout contentLayout;
	public RelativeLayout overlayLayout;
	public StrokeOverlayView layoutOverlay;
	/**
	 * Controls consulted by findHitIndex while isEditing; created by initLeftIndicator.
	 */
	public Magnifier leftIndicator = null;
	/**
	 * Controls consulted by findHitIndex when secondaryEnabled; created by initRightIndicator and
	 * null until then.
	 */
	public MarkerOverlay rightIndicator = null;

	public Activity activity;
	public LayoutController2 editorHost;
	public CropFrame[] faceRects;
	public boolean secondaryEnabled;
	public GestureDetector gestureDetector;
	/**
	 * Flipped each time a handler brings a layer forward, and set back to true when a delete
	 * empties the list.
	 */
	public boolean topOrderFlipped;

	public Effect effect;
	public AccessoryListener accessoryListener;

	/**
	 * Cascading placement offset used by addAccessory; reset sets it back to 0.
	 */
	public int offsetX;

	/**
	 * Checked first in dispatchTouch; set through setMagicMode.
	 */
	public Boolean isEditing;
	public Boolean brushMode;
	public Boolean eraserEnabled;
	public Boolean magicEnabled;

	public Boolean textMode;

	public PhotoZoomView[] stickers;

	/**
	 * True while the event in which a pointer lifts is being handled; handlers run their
	 * end-of-gesture work on it.
	 */
	public Boolean gestureEnded;

	/**
	 * Copy of pendingIndex taken on each event until restoredIndex freezes it. A handler falls
	 * back to it when a non-tap event misses every layer.
	 */
	public int savedIndex;

	public Boolean mirrored;

	/**
	 * noSelection, restoredIndex, deleteAllMode and flipMode act as per-gesture latches. Once set
	 * during a gesture they steer every later event of it, and the sticker, brush and selection
	 * handlers clear them when gestureEnded is seen.
	 */
	public Boolean noSelection;
	public Boolean restoredIndex;
	public Boolean deleteAllMode;
	public Boolean flipMode;
	/**
	 * Lets a gesture reshow all layers only once. It is cleared after showAllAccessories and set
	 * again at gesture end.
	 */
	public Boolean pendingToggle;

	/**
	 * State last set by hideAllAccessories or showAllAccessories; handleZoomTouch reads it to
	 * decide whether a tap hides the layers.
	 */
	public Boolean accessoriesVisible;

	/**
	 * Selected layer index, with -1 for none. A value of -5 makes handleMosaicTouch move only the
	 * main overlay.
	 */
	public int activeIndex;

	public boolean readOnly;

	/**
	 * Layer whose text setEditingText replaces; removeSelectedAccessory sets it to -1.
	 */
	public int editingIndex;
	/**
	 * Set to -1 by the removal methods so a deleted index is not restored through savedIndex.
	 */
	public int pendingIndex;

	public Boolean skipOverlay;
	public EmptyView bottomBar;
	/**
	 * Result of the latest hit test: a layer index, -1 for nothing, or -2, -3 and -4 for indicator
	 * controls.
	 */
	public int hitIndex;
	public Boolean stickerMode;
	public boolean textEditing;

	/**
	 * True only on an event where dispatchTouch re-anchored the pointers; it is passed to the
	 * handlers as registerHit.
	 */
	public Boolean gestureActive;
	/**
	 * Press position, and whether the pointer has since moved past the touchSlop dimension.
	 * handleZoomTouch drags a layer only once that has happened.
	 */
	public FloatPoint startPoint;
	public boolean exceededThreshold;

	public PointPositionListener pointListener;

	/**
	 * Pointer distance and angle of the previous two-pointer event; each new event is measured
	 * against them.
	 */
	public float startSpan;
	public double startAngle;

	public Point[] startPoints;
	public Point[] endPoints;
	/**
	 * Image-space positions of the labelled stickers, with the index matching the label. The
	 * eraser and magic handlers rewrite an entry when its sticker is dragged.
	 */
	public ArrayList<Point> points;

	/**
	 * Pointer count of the previous event. A change, or 0 after a lift, makes the next event an
	 * anchor.
	 */
	public int lastPointerCount;
	public Boolean pendingStart;
	public Boolean pendingFinish;
	/**
	 * Pointer positions carried over from the previous event.
	 */
	public FloatPoint startPos;
	public FloatPoint endPos;

	public FloatPoint prevStart;
	public FloatPoint prevEnd;

	/**
	 * currentStart and lastStart hold the previous positions of pointers one and two, and
	 * currentEnd and lastEnd the new ones. The handlers read them as the from and to points of
	 * each step.
	 */
	public FloatPoint currentStart;
	public FloatPoint currentEnd;

	public FloatPoint lastStart;
	public FloatPoint lastEnd;

	public float currentSpan;
	public double currentAngle;

	/**
	 * Makes the first move after a two-pointer anchor report an angle change of 0.
	 */
	public boolean firstTouch;

	public FaceDetectionTask faceTask;

	public ImageView faceImageView;

	public PlaceholderPanel controller;
	/**
	 * Snapshot of controller.locked. A tap on empty space clears the controller selection only if
	 * the controller was locked.
	 */
	public boolean wasLocked;
	/**
	 * Cleared at the start of every onTouch and set only by setTouchActive. Handlers treat an
	 * event as a tap (deselect, delete, toggle, watermark) only while it is true.
	 */
	public Boolean touchActive;
	/**
	 * Brush previews that handleDefaultTouch keeps on the main overlay's matrix so they stay
	 * aligned with the image.
	 */
	public BrushView previewView;
	/**
	 * zoomActive marks a handleZoomTouch gesture in progress; zoomPending records whether the
	 * layers were visible when that gesture began.
	 */
	public Boolean zoomPending;
	public Boolean zoomActive;

	/**
	 * Image matrix of the last layer removed by a delete tap.
	 */
	public Matrix savedMatrix;

	/**
	 * Turned off at gesture end in brush mode. The next event turns it back on and takes the
	 * wasLocked snapshot.
	 */
	public boolean touchEnabled;
	public BrushView secondaryPreview;

	public FaceBeauty gestureListener;
	
	/**
	 * Gives each boxed Boolean flag a value, because the handlers unbox them and a null would
	 * throw. The eight FloatPoint holders are allocated once here and reused through copyFrom on
	 * every event.
	 */
	public ImageEditor() {
		this.mainOverlay = null;
		this.secondaryOverlay = null;
		this.layoutOverlay = null;
		this.activity = null;
		this.editorHost = null;
		this.faceRects = null;

		isEditing = false;
		brushMode = false;
		skipOverlay = false;
		stickerMode = false;
		textMode = false;
		accessoriesVisible = true;
		readOnly = false;
		gestureEnded = false;
		this.stickers = null; 
		flipMode = false;
		deleteAllMode = false;
		this.noSelection = false;
		restoredIndex = false;
		this.mirrored = false;
		pendingToggle = true;
		gestureActive = false;
		activeIndex = -1;

		this.secondaryEnabled = false;
		this.magicEnabled = false;
		this.eraserEnabled = false;
		zoomActive = false;
		zoomPending = false;

		topOrderFlipped = true;
		this.gestureDetector = null;

		hitIndex = -1;
		textEditing = false;
		this.wasLocked = false;
		exceededThreshold = false;
		points = null;
		startPoints = null;
		endPoints = null;

		offsetX = 0;
		this.accessoryListener = null;
		this.lastPointerCount = 0;
		pendingStart = false;
		pendingFinish = false;
		startPos = new FloatPoint();
		endPos = new FloatPoint();
		prevStart = new FloatPoint();
		prevEnd = new FloatPoint();
		currentStart = new FloatPoint();
		currentEnd = new FloatPoint();
		lastStart = new FloatPoint();
		lastEnd = new FloatPoint();

		firstTouch = true;

		touchActive = false;

		gestureListener = new FaceBeauty(this);
		this.touchEnabled = true;
	}

	/**
	 * Static access used by the anonymous dialog callbacks in showConfirmDialog.
	 */
	public static Activity getActivity(ImageEditor editor) {
		return editor.activity;
	}

	public final void handleDefaultTouch(float dx, float dy, float scale, FloatPoint point) {
		try {
			// Only a tap on an editable image checks the watermark. If the press point lies in the
			// main overlay's overview area, the watermark effect modal opens.
			if (touchActive && !this.readOnly) {
				this.editorHost.deselectBottomItems();
				if (this.mainOverlay.isOverviewHit(currentStart)) {
					String tag = "SaveAndShareCompareActivity";
					String msg = "clicked the watermark";
					Logger.debug(tag, msg);
					EffectModal modal = new EffectModal(this.editorHost.getActivity().getString(R.string.watermark), AddingWatermarkEffect.class.getSimpleName(), "Watermark");
					this.editorHost.applyModal(modal);
				}
			}
			// Pans and scales the main image about the pivot. The overview is refreshed only when
			// the pointer lifts, and not at all while skipOverlay is set.
			this.mainOverlay.zoomTo(dx, dy, scale, false, null, null, point);
			if (gestureEnded && !skipOverlay) {
				this.mainOverlay.updateOverview(); 
			}

			// The brush previews take the main matrix so their strokes stay registered with the
			// image; the main preview is also cleared.
			if (this.previewView != null) {
				this.previewView.setImageMatrix(getMainOverlay().getMatrix());
				this.previewView.clearCanvas();
			}

			if (this.secondaryPreview != null) {
				this.secondaryPreview.setImageMatrix(getMainOverlay().getMatrix());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends raw touches on the main image to onTouch and, through the shared gesture detector,
	 * double taps to the main overlay, with long press turned off. initialize calls it after
	 * gestureDetector is set. Any exception here is ignored, so a call made before initialize does
	 * nothing useful.
	 */
	public void bindTouchListeners() {
		try {
			this.mainOverlay.reset();
			this.mainOverlay.getImageView().setOnTouchListener(this);
			this.gestureDetector.setOnDoubleTapListener(this.mainOverlay);

			this.gestureDetector.setIsLongpressEnabled(false);
		} catch (Exception e) {
		}
	}

	/**
	 * renderCroppedBitmap fills bounds with left, top, width and height inside the rotated bitmap
	 * it returns.
	 */
	public Bitmap getCroppedBitmap() {
		int[] bounds = new int[4];
		Bitmap original = renderCroppedBitmap(bounds);

		Bitmap cropped = Bitmap.createBitmap(original, bounds[0], bounds[1], bounds[2], bounds[3]);

		// Bitmap.createBitmap may return its source when the region covers all of it, so the
		// intermediate bitmap is recycled only when a new one was made.
		if (cropped != original) {
			original.recycle();
		}

		return cropped;
	}

	public void detectFaces(FaceCallback callback) {
		float[] values = new float[9];
		Matrix matrix = getMainOverlay().getMatrix();
		matrix.getValues(values);

		// values[0] is the horizontal scale of the main matrix, capped at 3. A zoom of 4.5 passes
		// 3.0, and a zoom of 1.2 passes 1.2.
		float scale = Math.min(values[0], 3.0F);

		// The wrapper shows the loading and result animations and forwards every event to
		// callback, which may be null.
		this.faceTask = new FaceDetectionTask(new FaceDetectionCallback(this, callback), 
				getHost().getEffectState());
		
		// The task is kept so cancelFaceTask can cancel it. The thread pool executor lets it run
		// alongside the background bitmap load.
		this.faceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, scale);
	}

	/**
	 * Scans from the end of accessories so the topmost layer wins. It skips null, non-touchable
	 * and non-visible layers and uses a tolerance of 10. Returns -1 when nothing is hit, including
	 * for an empty list.
	 */
	public final int findVisibleHit(FloatPoint startPoint) {
		int count = this.accessories.size();
		for (int i = count - 1; i >= 0; i--) {
			ImageLayer accessory = this.accessories.get(i);
			if ((accessory == null) || (!accessory.isTouchable())) {
				continue;
			}
			if ((accessory.getImageView() != null) && (accessory.getImageView().getVisibility() == View.VISIBLE) && (accessory.containsPoint(startPoint, 10))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * In brushMode the controller panel decides first: -2 when the point is on it, and -3 when the
	 * point lies within its bounds (tolerance 10). Outside brushMode it scans the layers top-down
	 * like findVisibleHit, but without the visibility test.
	 */
	public int findTopHitIndex(FloatPoint startPoint) {
		if (this.brushMode) {
			if (this.controller.containsPoint(startPoint, 10)) {
				return -2;
			}
			if (!this.controller.isInsideBounds(startPoint, 10)) {
				this.controller.checkHandleHit(startPoint, 10);
				throw null;
			}
			return -3;
		}

		int count = this.accessories.size();
		for (int i = count - 1; i >= 0; i--) {
			ImageLayer accessory = this.accessories.get(i);
			if ((accessory == null) || (!accessory.isTouchable())) {
				continue;
			}
			if (accessory.containsPoint(startPoint, 10)) {
				return i;
			}
		}
		return -1;
	}

	public void initialize(LayoutController2 editorHost, Bitmap mainBitmap) {
		// Screen size is cached in the static fields before any view work.
		screenWidth = ScreenSize.getScreenWidth();
		screenHeight = ScreenSize.getScreenHeight();

		this.editorHost = editorHost;
		this.activity = editorHost.getActivity();
		final ImageView mainView = (ImageView)this.activity.findViewById(R.id.mainImage);
		this.mainOverlay = new ZoomImageView2(mainView, mainBitmap, this);

		ImageView secondaryView = (ImageView)this.activity.findViewById(R.id.secondaryImage);
		// The secondary overlay starts on the same bitmap as the main one and is taken out of the
		// layout at once; showCroppedPreview puts it back to show a crop.
		this.secondaryOverlay = new ZoomImageView2(secondaryView, this.mainOverlay.getBitmap(), this);

		this.contentLayout = (RelativeLayout)this.activity.findViewById(R.id.contentLayout);
		this.overlayLayout =  (RelativeLayout)this.activity.findViewById(R.id.overlayLayout);

		this.mainOverlay.reset();

		this.contentLayout.removeView(secondaryOverlay.getImageView());

		// The background image view is filled asynchronously from mainBitmap on the thread pool.
		this.faceImageView = (ImageView)this.activity.findViewById(R.id.backgroundImage);
		BitmapLoadTask task = new BitmapLoadTask(this.activity, this.faceImageView);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainBitmap);

		// bindTouchListeners uses gestureDetector, so it must be fetched before that call.
		this.gestureDetector = this.mainOverlay.getGestureDetector();

		bindTouchListeners();
	}

	public void resetSelection() {
		this.hitIndex = -1;
		this.activeIndex = -1;
	}

	/**
	 * Only the left indicator is created here; the right one needs initRightIndicator.
	 */
	public void initIndicators() {
		initLeftIndicator();

	}

	/**
	 * Builds the MarkerOverlay used when secondaryEnabled, from two wrap-content image views drawn
	 * through a matrix that carry the left and right indicator bitmaps.
	 */
	public void initRightIndicator() {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);

		ImageView leftView = new ImageView(activity);
		leftView.setLayoutParams(params);

		leftView.setScaleType(ImageView.ScaleType.MATRIX);
		BitmapDrawable leftDrawable = (BitmapDrawable)activity.getResources().getDrawable(R.drawable.indicatorLeft);
		Bitmap leftBitmap = leftDrawable.getBitmap();

		ImageView rightView = new ImageView(activity);
		rightView.setLayoutParams(params);

		rightView.setScaleType(ImageView.ScaleType.MATRIX);

		BitmapDrawable rightDrawable = (BitmapDrawable)activity.getResources().getDrawable(R.drawable.indicatorRight);
		Bitmap rightBitmap = rightDrawable.getBitmap();

		this.rightIndicator = new MarkerOverlay(leftView, leftBitmap, rightView, rightBitmap, this);
	}

	/**
	 * Same construction as initRightIndicator, but builds the Magnifier that findHitIndex and
	 * handleSelectionTouch use while isEditing.
	 */
	public final void initLeftIndicator() {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);

		ImageView leftView = new ImageView(activity);
		leftView.setLayoutParams(params);

		leftView.setScaleType(ImageView.ScaleType.MATRIX);
		BitmapDrawable leftDrawable = (BitmapDrawable)activity.getResources().getDrawable(R.drawable.indicatorLeft);
		Bitmap leftBitmap = leftDrawable.getBitmap();

		ImageView rightView = new ImageView(activity);
		rightView.setLayoutParams(params);

		rightView.setScaleType(ImageView.ScaleType.MATRIX);

		BitmapDrawable rightDrawable = (BitmapDrawable)activity.getResources().getDrawable(R.drawable.indicatorRight);
		Bitmap rightBitmap = rightDrawable.getBitmap();

		this.leftIndicator = new Magnifier(leftView, leftBitmap, rightView, rightBitmap, this);
	}

	public Boolean isMagicEnabled() {
		return this.magicEnabled;
	}

	public boolean isEraserEnabled() {
		return this.eraserEnabled;
	}

	public void clearTextEditing() {
		this.textEditing = false;
	}

	/**
	 * Each new sticker is offset 40 further than the previous one on both axes. Once the offset
	 * reaches a third of the main view width, it jumps to half the source width minus half the
	 * view width. With a 900 wide view and a 200 wide source the offsets run 40, 80, ..., 280;
	 * then 320 reaches 300 and resets to 100 - 450 = -350, after which it climbs by 40 again. A
	 * null source returns null and leaves the offset unchanged.
	 */
	public PhotoZoomView addAccessory(Bitmap source) {
		if (source == null) return null;

		this.offsetX += 40;
		if (this.offsetX >= getMainOverlay().getImageView().getWidth() / 3) 
			this.offsetX = (source.getWidth() / 2 - getMainOverlay().getImageView().getWidth() / 2);
		return addSticker(source, this.offsetX);
	}

	/**
	 * Ends text editing before anything else, so editing ends even when the index is out of range.
	 * The layer must be a TextSticker; a failed cast is printed and swallowed.
	 */
	public void setEditingText(String text) {
		this.textEditing = false;
		try {
			if ((this.editingIndex < 0) || (this.editingIndex >= this.accessories.size())) {
				return;
			}
			TextSticker stickerAccessory = (TextSticker) this.accessories.get(this.editingIndex);
			stickerAccessory.getTextView().setText(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends a PhotoZoomView for source on a new image view, so it becomes both the topmost and
	 * the active layer, shifted by offset on both axes. Both indicators, when present, select the
	 * new last index. hitIndex is cleared so the next event does not act on a stale hit.
	 */
	public PhotoZoomView addSticker(Bitmap source, int offset) {
		if (source == null) {
			return null;
		}
		ImageView stickerView = new ImageView(this.activity);
		PhotoZoomView sticker = new PhotoZoomView(stickerView, source, this);
		addContentView(stickerView);
		this.accessories.add(sticker);
		sticker.translate(offset, offset);
		if (this.leftIndicator != null) {
			this.leftIndicator.selectItem(this.accessories.size() - 1);
		}
		if (this.rightIndicator != null) {
			this.rightIndicator.selectItem(this.accessories.size() - 1);
		}
		sticker.refreshMatrix();
		this.hitIndex = -1;
		this.activeIndex = (this.accessories.size() - 1);
		return sticker;
	}

	/**
	 * Places the sticker with no horizontal shift. Its vertical shift is half of (main overlay
	 * center y minus half the status bar height): a center y of 800 and a 60 status bar give 770,
	 * so the sticker moves down 385. includeSafeArea is passed to the PhotoZoomView constructor.
	 */
	public PhotoZoomView addStickerWithFlag(Bitmap source, boolean includeSafeArea) {
		if (source == null) {
			return null;
		}
		FloatPoint center = getMainOverlay().getCenter();
		float yPos = center.y - ImageLayer.getStatusBarHeight(this.activity) / 2;

		ImageView stickerView = new ImageView(this.activity);
		PhotoZoomView sticker = new PhotoZoomView(stickerView, source, this, includeSafeArea);
		addContentView(stickerView);
		this.accessories.add(sticker);
		sticker.translate(0.0F, yPos / 2.0F);

		updateIndicatorIndex();
		sticker.refreshMatrix();
		this.hitIndex = -1;
		this.activeIndex = (this.accessories.size() - 1);
		return sticker;
	}

	/**
	 * The first two stickers share bitmap1 and the third uses bitmap2. Each gets a copy of matrix,
	 * pre-translated by its point with half of height subtracted from y, so the offset is applied
	 * before matrix scales it. Point (100, 300) with height 80 gives preTranslate(100, 260); the
	 * halving is integer division, so a height of 81 also subtracts 40.
	 */
	public void addThreeStickers(Bitmap bitmap1, Bitmap bitmap2, Point point1, Point point2, Point point3, Matrix matrix, int height, int r) {
		ImageView stickerView1 = new ImageView(activity);
		ImageView stickerView2 = new ImageView(activity);
		ImageView stickerView3 = new ImageView(activity);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);

		stickerView1.setLayoutParams(params);
		stickerView2.setLayoutParams(params);
		stickerView3.setLayoutParams(params);

		Point zero = new Point();
		zero.x = 0;
		zero.y = 0;

		ImageLayer sticker1 = new PhotoZoomView(stickerView1, bitmap1, zero, this);
		ImageLayer sticker2 = new PhotoZoomView(stickerView2, bitmap1, zero, this);
		ImageLayer sticker3 = new PhotoZoomView(stickerView3, bitmap2, zero, this);

		addContentView(stickerView1);
		addContentView(stickerView2);
		addContentView(stickerView3);

		// The list order is sticker2, sticker1, sticker3, so hit tests reach sticker3 first and
		// then sticker1, while the views stack in the order they were added above.
		accessories.add(sticker2);
		accessories.add(sticker1);
		accessories.add(sticker3);

		Matrix matrix1 = new Matrix();
		matrix1.set(matrix);
		matrix1.preTranslate(point1.x, point1.y - height / 2);
		sticker1.setMatrix(matrix1);
		sticker1.refreshMatrix();

		Matrix matrix2 = new Matrix();
		matrix2.set(matrix);
		matrix2.preTranslate(point2.x, point2.y - height / 2);
		sticker2.setMatrix(matrix2);
		sticker2.refreshMatrix();

		Matrix matrix3 = new Matrix();
		matrix3.set(matrix);
		matrix3.preTranslate(point3.x, point3.y - height / 2);
		sticker3.setMatrix(matrix3);
		sticker3.refreshMatrix();

		// Unlike addSticker, this leaves nothing selected.
		hitIndex = -1;
		activeIndex = -1;
	}

	/**
	 * Does nothing while faceRects is null.
	 */
	public void showFaceRects() {
		for (int i = 0; (this.faceRects != null) && (i < this.faceRects.length); i++) {
			this.faceRects[i].imageView.setVisibility(View.VISIBLE); 
		}
	}

	public void hideFaceRects() {
		for (int i = 0; (this.faceRects != null) && (i < this.faceRects.length); i++) {
			this.faceRects[i].imageView.setVisibility(View.GONE );
		}
	}

	public void showAnimatedView(FloatPoint eventPoint, FloatPoint faceOriginPoint, FloatPoint selectionPoint, MotuToastDialog.ToastDismissListener onAnimationFinished, int statusType){
		try {
			final ImageView imageView = createSelectionView(eventPoint, faceOriginPoint, 
					selectionPoint, statusType);

			// Grows the selection view from 1.0 to 1.2 about its own center over 700 ms while its
			// frame animation plays.
			Animation scaleAnim = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, 
					Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);

			scaleAnim.setDuration(700L);
			addContentView(imageView);
			imageView.setAnimation(scaleAnim);

			AnimationDrawable drawable = (AnimationDrawable)imageView.getDrawable();
			drawable.start();
			scaleAnim.start();
			// When the scale animation finishes, the view is hidden and removed and the dismiss
			// listener is called.
			scaleAnim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					imageView.setVisibility(View.GONE);
					removeContentView(imageView);
					if (onAnimationFinished != null) {
						onAnimationFinished.onToastDialogDismiss();
					}
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});
		} catch (Exception e) {
			// On failure, including running out of memory, the listener is still called so the
			// caller's flow continues.
			e.printStackTrace();

			if (onAnimationFinished != null) {
				onAnimationFinished.onToastDialogDismiss();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();

			if (onAnimationFinished != null) {
				onAnimationFinished.onToastDialogDismiss();
			}
		}
	}

	public final ImageView createSelectionView(FloatPoint eventPoint, FloatPoint faceOriginPoint, FloatPoint selectionPoint, int mode) {
		ImageView imageView = new ImageView(this.activity);
		Point minPoint = new Point();
		Point maxPoint = new Point();

		// Mode 1: the bounding box of eventPoint and faceOriginPoint.
		if (mode == 1)
		{
			minPoint.x = (int)(eventPoint.x < faceOriginPoint.x ? eventPoint.x : faceOriginPoint.x);
			minPoint.y = (int)(eventPoint.y < faceOriginPoint.y ? eventPoint.y : faceOriginPoint.y);
			maxPoint.x = (int)(eventPoint.x > faceOriginPoint.x ? eventPoint.x : faceOriginPoint.x);
			maxPoint.y = (int)(eventPoint.y > faceOriginPoint.y ? eventPoint.y : faceOriginPoint.y);
		}
		else if (mode == 3)
		{
			// Mode 3: x spans the two points, and y is centred on selectionPoint.y with a
			// half-height of a third of its distance from the larger point y. A selection y of 300
			// and a larger y of 240 give (300 - 240) / 3 = 20, so y runs from 280 to 320.
			minPoint.x = (int)(eventPoint.x < faceOriginPoint.x ? eventPoint.x : faceOriginPoint.x);
			minPoint.y = (int)(selectionPoint.y - (selectionPoint.y - (eventPoint.y > faceOriginPoint.y ? eventPoint.y : faceOriginPoint.y)) / 3.0F);
			maxPoint.x = (int)(eventPoint.x > faceOriginPoint.x ? eventPoint.x : faceOriginPoint.x);
			maxPoint.y = (int)(selectionPoint.y + (selectionPoint.y - (eventPoint.y > faceOriginPoint.y ? eventPoint.y : faceOriginPoint.y)) / 3.0F);
		}
		else
		{
			// Other modes: the bounding box of all three points, each coordinate being the min or
			// max of the three.
			minPoint.x = (int)(((eventPoint.x < faceOriginPoint.x ? eventPoint.x : faceOriginPoint.x) > selectionPoint.x ? selectionPoint.x : eventPoint.x < faceOriginPoint.x ? eventPoint.x : faceOriginPoint.x));
			minPoint.y = (int)(((eventPoint.y < faceOriginPoint.y ? eventPoint.y : faceOriginPoint.y) > selectionPoint.y ? selectionPoint.y : eventPoint.y < faceOriginPoint.y ? eventPoint.y : faceOriginPoint.y));
			maxPoint.x = (int)(((eventPoint.x > faceOriginPoint.x ? eventPoint.x : faceOriginPoint.x) < selectionPoint.x ? selectionPoint.x : eventPoint.x > faceOriginPoint.x ? eventPoint.x : faceOriginPoint.x));
			maxPoint.y = (int)(((eventPoint.y > faceOriginPoint.y ? eventPoint.y : faceOriginPoint.y) < selectionPoint.y ? selectionPoint.y : eventPoint.y > faceOriginPoint.y ? eventPoint.y : faceOriginPoint.y));

		}

		// The box is widened by its own width on each side and grown vertically by 0.9 of that
		// width, then clamped to the image. A box with x 100 to 150 and y 200 to 220 gives a diff
		// of 50, so x becomes 50 to 200 and y becomes 155 to 265 (45 each way).
		int diff = maxPoint.x - minPoint.x;
		minPoint.x -= diff;

		if (minPoint.x < 0) {
			minPoint.x = 0;
		}
		maxPoint.x += diff;

		if (maxPoint.x > this.mainOverlay.imageWidth) {
			maxPoint.x = this.mainOverlay.imageWidth;
		}
		minPoint.y -= (int)(diff * 0.9D);

		if (minPoint.y < 0) {
			minPoint.y = 0;
		}
		maxPoint.y += (int)(diff * 0.9D);

		if (maxPoint.y > this.mainOverlay.imageHeight) {
			maxPoint.y = this.mainOverlay.imageHeight;
		}
		// The corners are image coordinates. Mapping them through the main matrix gives screen
		// positions for the view's size and top-left margin.
		Matrix matrix = getMainOverlay().getMatrix();

		Point startPoint = FloatPoint.mapPoint(minPoint, matrix);
		Point endPoint = FloatPoint.mapPoint(maxPoint, matrix);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				endPoint.x - startPoint.x, endPoint.y - startPoint.y);
		params.setMargins(startPoint.x, startPoint.y, 0, 0);
		imageView.setLayoutParams(params);

		// Mode 1 uses the pair animation; every other mode uses the area animation.
		if (mode == 1) {
			imageView.setImageResource(R.drawable.selectionAnimPair);
		} else {
			imageView.setImageResource(R.drawable.selectionAnimArea);
		}

		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		return imageView;
	}

	/**
	 * Converts consecutive pointer states into one step relative to the previous event (dx, dy,
	 * scale ratio, angle change, pivot) and routes it to a handler. An anchor event is the first
	 * after the pointer count changes or after a lift. It only records positions, so its dx and dy
	 * are 0 and no jump occurs.
	 */
	public void dispatchTouch(PointState pointState) {
		float dx = 0.0F;
		float dy = 0.0F;
		float rotation = 1.0F;
		double angle = 1.0D;

		FloatPoint point3 = null;

		// A change in pointer count, for example from 1 to 2, sets both pending flags, which makes
		// this event an anchor.
		if (pointState.mode != this.lastPointerCount) {
			this.lastPointerCount = pointState.mode;
			this.pendingStart = true;
			this.pendingFinish = true;
		}

		// A lift resets lastPointerCount to 0, so the next event, whatever its pointer count,
		// re-anchors.
		if (pointState.visible) {
			this.lastPointerCount = 0;
			this.gestureEnded = true;
		} else {
			this.gestureEnded = false;
		}

		// One pointer: the step is the move since the previous event. Previous (100, 200) and now
		// (110, 195) give dx 10 and dy -5.
		if (pointState.mode == 1) {
			if (this.pendingStart) {
				this.startPos.copyFrom(pointState.start);
			} else {
				dx = pointState.start.x - this.startPos.x;
				dy = pointState.start.y - this.startPos.y;
			}
			this.currentStart.copyFrom(this.startPos);
			this.currentEnd.copyFrom(pointState.start);

			this.startPos.copyFrom(pointState.start);
		} else {
			// Two pointers on an anchor: positions, span and angle are stored as the baseline.
			if (this.pendingFinish) {
				this.firstTouch = true;
				this.startPos.copyFrom(pointState.start);
				this.endPos.copyFrom(pointState.end);

				this.startSpan = FloatPoint.distance(this.startPos, this.endPos);
				this.startAngle = GeometryUtils.angle(this.startPos.x, this.startPos.y, this.endPos.x, this.endPos.y);
			} else {
				this.prevStart.copyFrom(pointState.start);
				this.prevEnd.copyFrom(pointState.end);

				this.currentSpan = FloatPoint.distance(this.prevStart, this.prevEnd);
				this.currentAngle = GeometryUtils.angle(this.prevStart.x, this.prevStart.y, this.prevEnd.x, this.prevEnd.y);

				// The first move after an anchor reports an angle change of 0; later moves report
				// the change since the previous event.
				if (this.firstTouch) {
					this.firstTouch = false;
					angle = 0.0D;	
				}
				else {
					angle = this.currentAngle - this.startAngle;
				}

				// The ratio of the new span to the previous one is used only when the pointers are
				// more than 20 apart, and it is clamped to 0.952381 to 1.05 per event. A span
				// going from 200 to 220 gives 1.1, clamped to 1.05; a span going from 200 to 198
				// gives 0.99.
				if (this.currentSpan > 20.0F) {
					rotation = this.currentSpan / this.startSpan;

					if (rotation > 1.05F) {
						rotation = 1.05F;
					} else if (rotation < 0.952381F) {
						rotation = 0.952381F;
					}
				}
			}
			this.currentStart.copyFrom(this.startPos);
			this.lastStart.copyFrom(this.endPos);
			this.currentEnd.copyFrom(pointState.start);
			this.lastEnd.copyFrom(pointState.end);

			// dx and dy are the movement of the midpoint. Pointers at (100,100) and (200,100)
			// moving to (110,100) and (210,120) shift the midpoint from (150,100) to (160,110),
			// giving dx 10 and dy 10. The new midpoint becomes the pivot point3.
			dx = -(this.currentStart.x + this.lastStart.x) / 2.0F + (this.currentEnd.x + this.lastEnd.x) / 2.0F;

			dy = -(this.currentStart.y + this.lastStart.y) / 2.0F + (this.currentEnd.y + this.lastEnd.y) / 2.0F;

			point3 = new FloatPoint();
			point3.x = ((this.currentEnd.x + this.lastEnd.x) / 2.0F);
			point3.y = ((this.currentEnd.y + this.lastEnd.y) / 2.0F);

			// The new positions, span and angle become the baseline for the next event.
			this.startPos.copyFrom(this.currentEnd);
			this.endPos.copyFrom(this.lastEnd);
			this.startSpan = this.currentSpan;
			this.startAngle = this.currentAngle;
		}
		// gestureActive is true only on an anchor event, so handlers change the selection only at
		// gesture starts and pointer count changes.
		if ((this.pendingStart) || (this.pendingFinish)) {
			this.pendingStart = false;
			this.pendingFinish = false;
			this.gestureActive = Boolean.valueOf(true);
		}
		else {
			this.gestureActive = Boolean.valueOf(false);
		}

		// isEditing outranks brushMode and secondaryEnabled. Inside it, stickerMode, textMode,
		// eraserEnabled and magicEnabled are tried in that order, and both stickerMode and the
		// fallback use handleSelectionTouch.
		if (this.isEditing) {
			if (this.stickerMode) {
				handleSelectionTouch(dx, dy, rotation, this.gestureActive, pointState.mode, pointState, point3, angle);
			} else if (this.textMode) {
				handleZoomTouch(dx, dy, rotation, this.gestureActive, pointState.mode, pointState, point3);
			} else if (this.eraserEnabled) {
				handleSecondaryTouch(dx, dy, rotation, this.gestureActive, pointState.mode, pointState, point3);
			} else if (magicEnabled) {
				handleEffectTouch(dx, dy, rotation, this.gestureActive, pointState.mode, pointState, point3);
			} else {
				try {
					handleSelectionTouch(dx, dy, rotation, this.gestureActive, pointState.mode, pointState, point3, angle);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					ErrorHandler.handleOutOfMemory(this);
				}
			}
		} else if (this.brushMode) {
			handleMosaicTouch(dx, dy, rotation, this.gestureActive, pointState.mode, pointState, point3, angle);
		} else if (this.secondaryEnabled) {
			try {
				handleStickerTouch(dx, dy, rotation, this.gestureActive, pointState.mode, pointState, point3, angle);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				ErrorHandler.handleOutOfMemory(this);
			}
		} else {
			handleDefaultTouch(dx, dy, rotation, point3);
		}
	}

	/**
	 * touchActive is cleared first so a value set for an earlier event does not carry over, and
	 * events the gesture detector consumes stop there. With two or more pointers, only the first
	 * two are used. The up flag is set both when the last pointer lifts and when a secondary
	 * pointer lifts. Returns true in every case, so the view keeps receiving the gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.touchActive = false;
		if (this.gestureDetector.onTouchEvent(event)) {
			return true;
		}
		try {
			// A lifting pointer still counts in getPointerCount.
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			if (event.getPointerCount() == 1) {
				FloatPoint point = new FloatPoint(event.getX(0), event.getY(0));
				PointState pointState = new PointState(1, point, point, (action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP));

				dispatchTouch(pointState);
			} else {
				FloatPoint startPoint = new FloatPoint(event.getX(0), event.getY(0));

				FloatPoint endPoint = new FloatPoint(event.getX(1), event.getY(1));

				PointState pointState = new PointState(event.getPointerCount(), startPoint, endPoint, (action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP));

				dispatchTouch(pointState);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			ErrorHandler.handleOutOfMemory(this);
		}

		return true;
	}

	/**
	 * Touch handling when secondaryEnabled, using the rightIndicator controls: -2 starts flipMode,
	 * -3 deletes the top layer and -4 mirrors it. Hit decisions latch for the whole gesture
	 * through noSelection, deleteAllMode and restoredIndex. On the lift event the tap actions run
	 * and the method returns before any movement is applied.
	 */
	public final void handleStickerTouch(float dx, float dy, float scale, Boolean registerHit, int touchMode, PointState pointState, FloatPoint point, double dAngle) {
		this.hitIndex = findHitIndex(this.currentStart);
		// A tap on empty space is reported to the listener, except while a delete is latched.
		if ((this.hitIndex == -1) && (this.touchActive) && (!this.deleteAllMode)) {
			notifySingleTapped(this.hitIndex);
		}

		// Until restoredIndex freezes it, savedIndex follows pendingIndex; a non-tap event that
		// misses falls back to it.
		if (!this.restoredIndex.booleanValue()) {
			this.savedIndex = this.pendingIndex;
		}
		if ((this.hitIndex == -1) && (!this.touchActive) && (this.savedIndex >= 0)) {
			this.hitIndex = this.savedIndex;
			this.restoredIndex = true;
		}

		// A miss latches noSelection, which forces -1 for the rest of the gesture; a -3 hit
		// likewise latches deleteAllMode.
		if (this.hitIndex == -1) {
			this.noSelection = true;
		}
		if (this.noSelection) {
			this.hitIndex = -1;
		}
		if (this.deleteAllMode) {
			this.hitIndex = -3;
		}
		if (this.hitIndex == -3) {
			this.deleteAllMode = true;
		}
		// The first event of a gesture that hits a layer or a control makes all layers visible
		// again, once.
		if ((this.pendingToggle) && ((this.hitIndex >= 0) || (this.deleteAllMode) || (this.flipMode))) {
			this.pendingToggle = false;

			showAllAccessories();
		}

		// On the lift the latches are cleared and the zoom view is hidden, then a tap is acted on.
		// A tap on empty space toggles the indicator when layers exist, -3 removes the topmost
		// layer, and -4 mirrors its bitmap horizontally.
		if (this.gestureEnded) {
			this.pendingToggle = true;
			this.mirrored = false;
			this.flipMode = false;
			this.deleteAllMode = false;
			this.noSelection = false;
			this.restoredIndex = false;

			if ((this.effect instanceof ZoomViewHolder.ZoomViewCallback)) {
				((ZoomViewHolder.ZoomViewCallback)this.effect).hideZoomView();
			}
			if ((this.hitIndex == -1) && (this.touchActive)) {
				if ((this.accessories.size() > 0) && (!this.stickerMode)) {
					this.rightIndicator.toggleActive();
				}
			}
			if ((this.hitIndex == -3) && (this.touchActive) && (this.accessories.size() > 0)) {
				ImageLayer lastLayer = this.accessories.get(this.accessories.size() - 1);
				ImageView iv = lastLayer.imageView;

				// Removing a frozen PhotoZoomView under AddingDecorationEffect also removes the
				// effect's VIP sticker and reports the effect finished.
				if (((this.effect instanceof AddingDecorationEffect)) && ((lastLayer instanceof PhotoZoomView))) {
					if (((PhotoZoomView)lastLayer).isFrozen()) {
						((AddingDecorationEffect)this.effect).removeVipSticker();
						this.editorHost.onEffectFinished();
					}
				}

				this.savedMatrix = iv.getImageMatrix();

				removeAccessoryAt(this.accessories.size() - 1);

				// Emptying the list resets topOrderFlipped to its initial true.
				if (this.accessories.size() == 0) this.topOrderFlipped = true;
			}
			if ((this.hitIndex == -4) && (this.touchActive) && (this.accessories.size() > 0)) {
				ImageLayer lastLayer = this.accessories.get(this.accessories.size() - 1);

				Bitmap dstBitmap = lastLayer.getBitmap();
				dstBitmap = BitmapUtils2.applyOrientation(ModeConstants.FLIP_HORIZONTAL, dstBitmap, false);
				lastLayer.setBitmap(dstBitmap);

				lastLayer.invalidateView();
				if (this.rightIndicator != null)
					this.rightIndicator.toggleMirrored();
			}

			this.mainOverlay.pushMatrix();
			return;
		}
		if ((this.gestureEnded) && (this.activeIndex >= 0)) {
			showAllAccessories();
		}

		// Only anchor events change the selection: -2 with a selected layer starts flipMode, -1
		// deselects, and a layer index selects that layer.
		if (registerHit) {
			if ((this.hitIndex == -2) && (this.activeIndex >= 0)) {
				this.flipMode = true;
			}
			if (this.hitIndex == -1) {
				this.activeIndex = -1;
			}
			if (this.hitIndex >= 0) {
				this.activeIndex = this.hitIndex;
			}
		}
		// This branch applies when no layer was hit, or two pointers are down, and flipMode is
		// off. Two pointers on a selected layer switch to flipMode with mirrored set, so later
		// steps transform that layer. Otherwise the main image and its children zoom, or with one
		// pointer only pan (scale 1).
		if (((this.hitIndex == -1) || (touchMode == 2)) && (!this.flipMode.booleanValue())) {
			if (touchMode == 2) {
				if (this.activeIndex >= 0)
				{
					this.flipMode = true;
					this.mirrored = true;
				}
				else {
					this.mainOverlay.zoomChildrenAnimated(dx, dy, scale, false, this.currentStart, this.currentEnd, point); }
			}
			if (touchMode == 1) {
				this.mainOverlay.zoomChildrenAnimated(dx, dy, 1.0F, false, this.currentStart, this.currentEnd, null);
			}
		} else {
			if (this.activeIndex == -1) {
				this.activeIndex = (this.accessories.size() - 1);
			}

			// In flipMode the active layer is transformed, including the angle change.
			if (this.flipMode.booleanValue()) {
				PhotoZoomView currentAccessory = (PhotoZoomView)this.accessories.get(this.activeIndex);
				currentAccessory.transformWith(dx, dy, scale, true, this.currentStart, this.currentEnd, this.mirrored, dAngle);

				if ((this.effect instanceof ZoomViewHolder.ZoomViewCallback)) {
					float[] matrixValues = new float[9];
					// The zoom view gets the layer centre in image coordinates: (centre -
					// translation) / scale, with the x scale used for both axes. A centre of (500,
					// 700), translation (50, 100) and scale 2 give (225, 300).
					this.mainOverlay.getMatrix().getValues(matrixValues);

					FloatPoint rotation = currentAccessory.getCenter();
					int mappedX = (int)((rotation.x - matrixValues[2]) / matrixValues[0]);
					int mappedY = (int)((rotation.y - matrixValues[5]) / matrixValues[0]);
					if (!this.gestureEnded) {
						((ZoomViewHolder.ZoomViewCallback)this.effect).showZoomView(mappedX, mappedY, pointState.getStart());
					}
				}
			} else {
				// The active layer is moved to the end of the list and brought to front, so it
				// draws on top and keeps winning hit tests; activeIndex then points at the last
				// slot.
				int totalAccessories = this.accessories.size();
				if ((this.activeIndex >= totalAccessories) || (this.activeIndex < 0)) {
					this.activeIndex = (totalAccessories - 1);
				}

				if (this.activeIndex < 0) {
					return;
				}
				PhotoZoomView currentAccessory = (PhotoZoomView)this.accessories.get(this.activeIndex);
				if (this.activeIndex != totalAccessories - 1)
				{
					this.topOrderFlipped = (!this.topOrderFlipped);
					this.accessories.remove(this.activeIndex);
					this.accessories.add(currentAccessory);
					currentAccessory.imageView.bringToFront();
				}
				this.activeIndex = (totalAccessories - 1);
				currentAccessory = (PhotoZoomView)this.accessories.get(this.activeIndex);

				currentAccessory.transformBy(dx, dy, scale, false, this.currentStart, this.currentEnd);
				if (pointState.getVisible())
					notifyAccessoryMoved(currentAccessory);
				if ((this.effect instanceof ZoomViewHolder.ZoomViewCallback)) {
					float[] matrixValues = new float[9];
					this.mainOverlay.getMatrix().getValues(matrixValues);
					FloatPoint rotation = currentAccessory.getCenter();
					int mappedX = (int)((rotation.x - matrixValues[2]) / matrixValues[0]);
					int mappedY = (int)((rotation.y - matrixValues[5]) / matrixValues[0]);
					if (!this.gestureEnded) {
						((ZoomViewHolder.ZoomViewCallback)this.effect).showZoomView(mappedX, mappedY, pointState.getStart());
					}
				}
				if (this.gestureEnded) {
					this.mainOverlay.pushMatrix();
				}
				if ((pointState.getVisible()) && 
						((this.effect instanceof ZoomViewHolder.ZoomViewCallback))) {
					((ZoomViewHolder.ZoomViewCallback)this.effect).hideZoomView();
				}
			}
		}
		// The right indicator follows the selected layer.
		if (this.activeIndex >= 0) {
			this.rightIndicator.selectItem(this.activeIndex);
		}
	}

	/**
	 * Touch handling in brushMode, with TextSticker layers and the controller panel as the hit
	 * source (findTopHitIndex). It uses the same latches as handleStickerTouch, with flipMode also
	 * forcing -2, but it keeps processing the lift event instead of returning after the reset.
	 */
	public final void handleMosaicTouch(float dx, float dy, float scale, Boolean registerHit, int touchMode, PointState pointState, FloatPoint point, double dAngle) {
		this.hitIndex = findTopHitIndex(this.currentStart);

		// touchEnabled is off after a lift. The next event turns it on and records whether the
		// controller was locked at that point.
		if (this.gestureEnded) {
			this.touchEnabled = false;
		} else if (!this.touchEnabled) {
			this.touchEnabled = true;
			this.wasLocked = this.controller.locked;
		}

		if (!this.restoredIndex.booleanValue()) {
			this.savedIndex = this.pendingIndex;
		}
		if ((this.hitIndex == -1) && (!this.touchActive) && (this.savedIndex >= 0)) {
			this.hitIndex = this.savedIndex;
			this.restoredIndex = true;
		}

		if (this.hitIndex == -1) {
			this.noSelection = true;
		}
		if (this.noSelection) {
			this.hitIndex = -1;
		}
		if (this.flipMode) {
			this.hitIndex = -2;
		}
		if (this.deleteAllMode) {
			this.hitIndex = -3;
		}
		if (this.hitIndex == -3) {
			this.deleteAllMode = true;
		}
		if ((this.pendingToggle) && ((this.hitIndex >= 0) || (this.deleteAllMode) || (this.flipMode))) {
			this.pendingToggle = false;

			showAllAccessories();
		}

		if (this.gestureEnded) {
			this.pendingToggle = true;
			this.mirrored = false;
			this.flipMode = false;
			this.deleteAllMode = false;
			this.noSelection = false;
			this.restoredIndex = false;
		}
		// A tap on empty space with layers present deselects, clears the controller selection if
		// the controller was locked, and stops.
		if ((this.gestureEnded) && (this.hitIndex == -1) && (this.touchActive)) {
			if (this.accessories.size() > 0) {
				if (this.wasLocked) {
					this.controller.clearSelection();
				}
				this.flipMode = false;
				this.deleteAllMode = false;
				this.noSelection = false;
				this.restoredIndex = false;

				this.activeIndex = -1;
				return;
			}
		}

		if ((this.gestureEnded) && (this.activeIndex >= 0)) {
			showAllAccessories();
		}

		if ((this.hitIndex == -3) && (this.touchActive)) {
			if (this.accessories.size() > 0) {
				ImageLayer lastLayer = this.accessories.get(this.accessories.size() - 1);

				this.savedMatrix = lastLayer.imageView.getImageMatrix();

				removeSelectedAccessory(this.accessories.size() - 1);
				throw null;
			}
		}
		// Nothing moves while a delete is latched.
		if (this.deleteAllMode) {
			return;
		}
		if (registerHit) {
			if ((this.hitIndex == -2) && (this.activeIndex >= 0)) {
				this.flipMode = true;
			}
			// While text is being edited, the selection is left as it is.
			if (!this.textEditing)
			{
				if (this.hitIndex == -1) {
					this.activeIndex = -1;
				}
				if (this.hitIndex >= 0) {
					if (this.activeIndex != this.hitIndex) {
						this.activeIndex = this.hitIndex;
					}

					int styleValue = ((TextSticker)this.accessories.get(this.activeIndex)).getStyle().value;
				}

			}

		}

		// Same split as handleStickerTouch, but the main overlay uses zoomChildren and commits its
		// matrix with syncMatrix on the lift.
		if (((this.hitIndex == -1) || (touchMode == 2)) && (!this.flipMode.booleanValue())) {
			if (touchMode == 2) {
				if (this.activeIndex >= 0)
				{
					this.flipMode = true;
					this.mirrored = true;
				}
				else {
					this.mainOverlay.zoomChildren(dx, dy, scale, false, this.currentStart, this.currentEnd, point); }
			}
			if (touchMode == 1) {
				this.mainOverlay.zoomChildren(dx, dy, scale, false, this.currentStart, this.currentEnd, null);
			}

			if (this.gestureEnded) {
				this.mainOverlay.syncMatrix();
			}
		} else if ((this.activeIndex == -5) && (!this.flipMode.booleanValue())) {
			// An activeIndex of -5 scales and moves the main overlay alone.
			this.mainOverlay.scaleAndTranslate(dx, dy, scale, false, this.currentStart, this.currentEnd);
			if (this.gestureEnded) {
				this.mainOverlay.syncMatrix();
			}
		} else {
			if (this.activeIndex == -1) {
				this.activeIndex = (this.accessories.size() - 1);
				int styleValue = ((TextSticker)this.accessories.get(this.activeIndex)).getStyle().value;
			}
			if (this.flipMode.booleanValue()) {
				TextSticker sticker = (TextSticker)this.accessories.get(this.activeIndex);
				sticker.transformWith(dx, dy, scale, true, this.currentStart, this.currentEnd, this.mirrored, dAngle);
			} else {
				int totalAccessories = this.accessories.size();
				if ((this.activeIndex >= totalAccessories) || (this.activeIndex < 0)) {
					this.activeIndex = (totalAccessories - 1);
					int styleValue = ((TextSticker)this.accessories.get(this.activeIndex)).getStyle().value;
				}
				if (this.activeIndex < 0) {
					return;
				}
				TextSticker accessory = (TextSticker)this.accessories.get(this.activeIndex);
				// Moving a TextSticker to the top must raise both its image view and its separate
				// text view.
				if (this.activeIndex != totalAccessories - 1)
				{
					this.topOrderFlipped = (!this.topOrderFlipped);
					this.accessories.remove(this.activeIndex);
					this.accessories.add(accessory);
					accessory.imageView.bringToFront();
					accessory.getTextView().bringToFront();
				}
				this.activeIndex = (totalAccessories - 1);
				TextSticker sticker = (TextSticker)this.accessories.get(this.activeIndex);
				int styleValue = sticker.getStyle().value;
				sticker.transformBy(dx, dy, scale, false, this.currentStart, this.currentEnd);

				if (this.gestureEnded) {
					this.mainOverlay.syncMatrix();
				}
			}
		}
		// The controller shows the selected layer.
		if (this.activeIndex >= 0)
			this.controller.selectItem(this.activeIndex);
	}

	/**
	 * Touch handling with eraserEnabled. It hit-tests only visible layers and has none of the
	 * latches of the other handlers. One pointer on a layer drags it in edited state, two pointers
	 * on a selected layer end its edited state instead of zooming, and anything else pans or zooms
	 * the image. On the lift the dragged sticker's position is written back.
	 */
	public final void handleSecondaryTouch(float dx, float dy, float scale, Boolean registerHit, int touchMode, PointState pointState, FloatPoint point) {
		ZoomViewHolder.ZoomViewCallback callback = null;
		if ((this.effect instanceof ZoomViewHolder.ZoomViewCallback)) {
			callback = (ZoomViewHolder.ZoomViewCallback)this.effect;
		}
		this.hitIndex = findVisibleHit(this.currentStart);

		if (registerHit) {
			if (this.hitIndex == -1) {
				this.activeIndex = -1;
			}
			if (this.hitIndex >= 0) {
				this.activeIndex = this.hitIndex;
			}
		}
		// Two pointers with no selection zoom the image and its children; with a selection, the
		// hit layer leaves edited state.
		if ((this.hitIndex == -1) || (touchMode == 2)) {
			if (touchMode == 2) {
				if (this.activeIndex < 0) {
					this.mainOverlay.zoomChildrenAnimated(dx, dy, scale, false, this.currentStart, this.currentEnd, point);
				} else if ((this.hitIndex >= 0) && (this.hitIndex < this.accessories.size())) {
					PhotoZoomView sticker = (PhotoZoomView)this.accessories.get(this.hitIndex);
					sticker.setEdited(false);
				}
			}
			if (touchMode == 1) {
				this.mainOverlay.zoomChildrenAnimated(dx, dy, 1.0F, false, this.currentStart, this.currentEnd, null);
			}
		} else {
			if (this.activeIndex == -1) {
				this.activeIndex = (this.accessories.size() - 1);
			}

			int totalAccessories = this.accessories.size();
			if ((this.activeIndex >= totalAccessories) || (this.activeIndex < 0)) {
				this.activeIndex = (totalAccessories - 1);
			}

			if (this.activeIndex < 0) {
				return;
			}
			PhotoZoomView currentAccessory = (PhotoZoomView)this.accessories.get(this.activeIndex);
			if (this.activeIndex != totalAccessories - 1)
			{
				this.accessories.remove(this.activeIndex);
				this.accessories.add(currentAccessory);
				currentAccessory.imageView.bringToFront();
			}
			this.activeIndex = (totalAccessories - 1);
			currentAccessory.setEdited(true);
			currentAccessory.transformBy(dx, dy, scale, false, this.currentStart, this.currentEnd);
			if (callback != null) {
				float[] matrixValues = new float[9];
				this.mainOverlay.getMatrix().getValues(matrixValues);
				FloatPoint rotation = currentAccessory.getCenter();
				int mappedX = (int)((rotation.x - matrixValues[2]) / matrixValues[0]);
				int mappedY = (int)((rotation.y - matrixValues[5]) / matrixValues[0]);
				if (!this.gestureEnded) {
					callback.showZoomView(mappedX, mappedY, pointState.getStart());
				}
			}

		}

		// On a one-pointer lift over a layer, the callback is reset and given the layer centre in
		// image coordinates together with the layer index.
		if ((this.gestureEnded) && (touchMode == 1) && 
				(this.hitIndex >= 0) && (this.hitIndex < this.accessories.size())) {
			Matrix matrix = getMainOverlay().getMatrix();
			float[] matrixValues = new float[9];
			matrix.getValues(matrixValues);

			FloatPoint rotation = this.accessories.get(this.hitIndex).getCenter();
			int mappedX = (int)((rotation.x - matrixValues[2]) / matrixValues[0]);
			int mappedY = (int)((rotation.y - matrixValues[5]) / matrixValues[0]);

			if (callback != null) {
				callback.reset();
				callback.changePosition(mappedX, mappedY, this.hitIndex);
				callback.hideZoomView();
			}

			PhotoZoomView currentAccessory = (PhotoZoomView)this.accessories.get(this.hitIndex);
			// Labelled stickers from placeStickers carry their index as the label; an unparsable
			// label falls back to 0.
			String label = currentAccessory.getLabel();
			if (label != null) {
				Integer accessoryIndex = Integer.valueOf(0);
				try {
					accessoryIndex = Integer.valueOf(Integer.parseInt(label));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				// The sticker bitmap centre is mapped through the layer matrix to the screen, then
				// back through the inverse main matrix. The result is the new image-space point
				// that replaces points[label] and goes to pointListener.
				if ((accessoryIndex != null) && (this.points != null) && (accessoryIndex.intValue() >= 0) && (accessoryIndex.intValue() < this.points.size()) && (this.points.get(accessoryIndex) != null))
				{
					Point center = FloatPoint.mapPoint(new Point(this.stickers[accessoryIndex.intValue()].getBitmap().getWidth() / 2, this.stickers[accessoryIndex.intValue()].getBitmap().getHeight() / 2), currentAccessory.getMatrix());

					this.points.remove(accessoryIndex.intValue());
					this.points.add(accessoryIndex.intValue(), FloatPoint.inverseMapPoint(center, getMainOverlay().getMatrix()));

					if (this.pointListener != null)
						this.pointListener.updatePointPosition(accessoryIndex, this.points.get(accessoryIndex));
				}
			}
			currentAccessory.setEdited(false);
		}

		// Every lift clears the selection, hides the zoom view and commits the main matrix.
		if (this.gestureEnded) {
			this.activeIndex = -1;
			if (callback != null) {
				callback.hideZoomView();
			}

			this.mainOverlay.pushMatrix();
		}
	}

	/**
	 * Touch handling in textMode. The ZoomViewCallback is used without a null check, so effect
	 * must implement it in this mode. A layer selected during a gesture stays the target for every
	 * later event of that gesture. The layer moves only after the pointer has travelled beyond
	 * touchSlop from the press point; until then the zoom view is placed at the press point.
	 */
	public final void handleZoomTouch(float dx, float dy, float scale, Boolean registerHit, int touchMode, PointState pointState, FloatPoint point) {
		ZoomViewHolder.ZoomViewCallback callback = null;
		if ((this.effect instanceof ZoomViewHolder.ZoomViewCallback)) {
			callback = (ZoomViewHolder.ZoomViewCallback)this.effect;
		}

		this.hitIndex = findVisibleHit(this.currentStart);
		if ((this.activeIndex < 0) && (this.hitIndex >= 0)) {
			this.activeIndex = this.hitIndex;
		}

		if (this.activeIndex >= 0) {
			this.hitIndex = this.activeIndex;
		}

		// First event of a gesture: the press point is remembered, the threshold is reset, and
		// whether layers were visible is recorded before all of them are shown.
		if (!this.zoomActive.booleanValue()) {
			this.startPoint = pointState.start;
			this.exceededThreshold = false;
			this.zoomActive = true;
			this.zoomPending = this.accessoriesVisible;
			showAllAccessories();
		}

		// With a touchSlop of 24, a move of 10 keeps the layer still. Once the distance passes 24
		// the layer follows the pointer, and keeps doing so until the lift.
		if (!this.exceededThreshold) {
			float threshold = this.activity.getResources().getDimension(R.dimen.touchSlop);
			float gap = FloatPoint.distance(this.startPoint, pointState.start);

			if (gap > threshold) {
				this.exceededThreshold = true;
			}
		}
		// A tap on empty space hides all layers if they were visible when the gesture began.
		// Hidden layers were just shown at the start, so repeated taps toggle them.
		if ((this.zoomPending.booleanValue()) && (this.hitIndex == -1) && (this.touchActive) && (this.gestureEnded))
		{
			hideAllAccessories();
		}

		callback.setLastOperaionTime(System.currentTimeMillis());
		if ((this.hitIndex >= 0) && (touchMode == 1)) {
			Matrix matrix = getMainOverlay().getMatrix();
			FloatPoint inversePoint;
			if (this.exceededThreshold) {
				inversePoint = pointState.getStart().inverseTransform(matrix);
			} else {
				inversePoint = this.startPoint.inverseTransform(matrix);
			}
			if (this.exceededThreshold) {
				((PhotoZoomView)this.accessories.get(this.hitIndex)).transformBy(dx, dy, scale, false, this.currentStart, this.currentEnd);
			}

			if (!this.gestureEnded) {
				callback.showZoomView((int)inversePoint.x, (int)inversePoint.y, pointState.getStart());
			}
		}

		// On the lift over a layer that was dragged, its new centre in image coordinates is
		// reported; the zoom view is hidden either way.
		if ((this.hitIndex >= 0) && (this.gestureEnded)) {
			if (this.exceededThreshold) {
				Matrix matrix = getMainOverlay().getMatrix();

				callback.reset();
				float[] matrixValues = new float[9];
				matrix.getValues(matrixValues);

				FloatPoint rotation = this.accessories.get(this.hitIndex).getCenter();
				int mappedX = (int)((rotation.x - matrixValues[2]) / matrixValues[0]);
				int mappedY = (int)((rotation.y - matrixValues[5]) / matrixValues[0]);
				callback.changePosition(mappedX, mappedY, this.hitIndex);
			}
			callback.hideZoomView();
		}

		// Two pointers zoom with zoomChildrenScaled; one pointer with no layer hit pans.
		if ((this.hitIndex == -1) || (touchMode == 2)) {
			if (touchMode == 2) {
				this.mainOverlay.zoomChildrenScaled(dx, dy, scale, false, this.currentStart, this.currentEnd, point);
			}

			if (touchMode == 1) {
				this.mainOverlay.zoomChildrenAnimated(dx, dy, 1.0F, false, this.currentStart, this.currentEnd, null);
			}
		}

		if (this.gestureEnded) {
			this.exceededThreshold = false;
			this.mainOverlay.pushMatrix();
			this.activeIndex = -1;
			this.zoomActive = false;
		}
	}

	/**
	 * Touch handling with magicEnabled. It follows the same steps as handleSecondaryTouch,
	 * including the point update on lift.
	 */
	public final void handleEffectTouch(float dx, float dy, float scale, Boolean registerHit, int touchMode, PointState pointState, FloatPoint point) {
		ZoomViewHolder.ZoomViewCallback callback = null;
		if ((this.effect instanceof ZoomViewHolder.ZoomViewCallback)) {
			callback = (ZoomViewHolder.ZoomViewCallback)this.effect;
		}
		this.hitIndex = findVisibleHit(this.currentStart);

		if (registerHit) {
			if (this.hitIndex == -1) {
				this.activeIndex = -1;
			}
			if (this.hitIndex >= 0) {
				this.activeIndex = this.hitIndex;
			}
		}
		if ((this.hitIndex == -1) || (touchMode == 2)) {
			if (touchMode == 2) {
				if (this.activeIndex < 0) {
					this.mainOverlay.zoomChildrenAnimated(dx, dy, scale, false, this.currentStart, this.currentEnd, point);
				} else if ((this.hitIndex >= 0) && (this.hitIndex < this.accessories.size())) {
					PhotoZoomView accessory = (PhotoZoomView)this.accessories.get(this.hitIndex);
					accessory.setEdited(false);
				}
			}
			if (touchMode == 1) {
				this.mainOverlay.zoomChildrenAnimated(dx, dy, 1.0F, false, this.currentStart, this.currentEnd, null);
			}
		} else {
			if (this.activeIndex == -1) {
				this.activeIndex = (this.accessories.size() - 1);
			}

			int totalAccessories = this.accessories.size();
			if ((this.activeIndex >= totalAccessories) || (this.activeIndex < 0)) {
				this.activeIndex = (totalAccessories - 1);
			}

			if (this.activeIndex < 0) {
				return;
			}
			PhotoZoomView accessory = (PhotoZoomView)this.accessories.get(this.activeIndex);
			if (this.activeIndex != totalAccessories - 1)
			{
				this.accessories.remove(this.activeIndex);
				this.accessories.add(accessory);
				accessory.imageView.bringToFront();
			}
			this.activeIndex = (totalAccessories - 1);
			accessory.setEdited(true);
			accessory.transformBy(dx, dy, scale, false, this.currentStart, this.currentEnd);
			if (callback != null) {
				float[] matrixValues = new float[9];
				this.mainOverlay.getMatrix().getValues(matrixValues);
				FloatPoint rotation = accessory.getCenter();
				int mappedX = (int)((rotation.x - matrixValues[2]) / matrixValues[0]);
				int mappedY = (int)((rotation.y - matrixValues[5]) / matrixValues[0]);
				if (!this.gestureEnded) {
					callback.showZoomView(mappedX, mappedY, pointState.getStart());
				}
			}

		}

		if ((this.gestureEnded) && (touchMode == 1) && 
				(this.hitIndex >= 0) && (this.hitIndex < this.accessories.size())) {
			Matrix matrix = getMainOverlay().getMatrix();
			float[] matrixValues = new float[9];
			matrix.getValues(matrixValues);

			FloatPoint rotation = this.accessories.get(this.hitIndex).getCenter();
			int mappedX = (int)((rotation.x - matrixValues[2]) / matrixValues[0]);
			int mappedY = (int)((rotation.y - matrixValues[5]) / matrixValues[0]);

			if (callback != null) {
				callback.reset();
				callback.changePosition(mappedX, mappedY, this.hitIndex);
				callback.hideZoomView();
			}

			PhotoZoomView currentAccessory = (PhotoZoomView)this.accessories.get(this.hitIndex);
			String label = currentAccessory.getLabel();
			if (label != null) {
				Integer accessoryIndex = Integer.valueOf(0);
				try {
					accessoryIndex = Integer.valueOf(Integer.parseInt(label));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if ((accessoryIndex != null) && (this.points != null) && (accessoryIndex.intValue() >= 0) && (accessoryIndex.intValue() < this.points.size()) && (this.points.get(accessoryIndex) != null))
				{
					Point center = FloatPoint.mapPoint(new Point(this.stickers[accessoryIndex.intValue()].getBitmap().getWidth() / 2, this.stickers[accessoryIndex.intValue()].getBitmap().getHeight() / 2), currentAccessory.getMatrix());

					this.points.remove(accessoryIndex.intValue());
					this.points.add(accessoryIndex.intValue(), FloatPoint.inverseMapPoint(center, getMainOverlay().getMatrix()));

					if (this.pointListener != null)
						this.pointListener.updatePointPosition(accessoryIndex, this.points.get(accessoryIndex));
				}
			}
			currentAccessory.setEdited(false);
		}

		// Each lift clears the selection, hides the zoom view and commits the main matrix.
		if (this.gestureEnded) {
			this.activeIndex = -1;

			if (callback != null) {
				callback.hideZoomView();
			}

			this.mainOverlay.pushMatrix();
		}
	}

	/**
	 * Touch handling while editing in sticker mode or the fallback mode. It matches
	 * handleStickerTouch step for step, but uses leftIndicator and has no -4 mirror action and no
	 * frozen-sticker handling.
	 */
	public final void handleSelectionTouch(float dx, float dy, float scale, Boolean registerHit, int touchMode, PointState pointState, FloatPoint point, double dAngle) {
		this.hitIndex = findHitIndex(this.currentStart);
		if ((this.hitIndex == -1) && (this.touchActive) && (!this.deleteAllMode)) {
			notifySingleTapped(this.hitIndex);
		}

		if (!this.restoredIndex.booleanValue()) {
			this.savedIndex = this.pendingIndex;
		}
		if ((this.hitIndex == -1) && (!this.touchActive) && (this.savedIndex >= 0)) {
			this.hitIndex = this.savedIndex;
			this.restoredIndex = true;
		}

		if (this.hitIndex == -1) {
			this.noSelection = true;
		}
		if (this.noSelection) {
			this.hitIndex = -1;
		}
		if (this.deleteAllMode) {
			this.hitIndex = -3;
		}
		if (this.hitIndex == -3) {
			this.deleteAllMode = true;
		}
		if ((this.pendingToggle) && ((this.hitIndex >= 0) || (this.deleteAllMode) || (this.flipMode))) {
			this.pendingToggle = false;

			showAllAccessories();
		}

		if (this.gestureEnded) {
			this.pendingToggle = true;
			this.mirrored = false;
			this.flipMode = false;
			this.deleteAllMode = false;
			this.noSelection = false;
			this.restoredIndex = false;

			if ((this.effect instanceof ZoomViewHolder.ZoomViewCallback)) {
				((ZoomViewHolder.ZoomViewCallback)this.effect).hideZoomView();
			}
			if ((this.hitIndex == -1) && (this.touchActive)) {
				if (this.accessories.size() > 0) {
					if (!this.stickerMode) {
						// A tap on empty space toggles the left indicator, except in sticker mode.
						this.leftIndicator.toggleActive();
					}
				}

			}

			if ((this.hitIndex == -3) && (this.touchActive)) {
				if (this.accessories.size() > 0) {
					ImageLayer lastLayer = this.accessories.get(this.accessories.size() - 1);
					this.savedMatrix = lastLayer.imageView.getImageMatrix();

					removeAccessoryAt(this.accessories.size() - 1);

					if (this.accessories.size() == 0) this.topOrderFlipped = true;
				}
			}
			this.mainOverlay.pushMatrix();
			return;
		}
		if ((this.gestureEnded) && (this.activeIndex >= 0)) {
			showAllAccessories();
		}

		if (registerHit) {
			if ((this.hitIndex == -2) && (this.activeIndex >= 0)) {
				this.flipMode = true;
			}
			if (this.hitIndex == -1) {
				this.activeIndex = -1;
			}
			if (this.hitIndex >= 0) {
				this.activeIndex = this.hitIndex;
			}
		}

		if (((this.hitIndex == -1) || (touchMode == 2)) && (!this.flipMode.booleanValue())) {
			if (touchMode == 2) {
				if (this.activeIndex >= 0)
				{
					this.flipMode = true;
					this.mirrored = true;
				}
				else {
					this.mainOverlay.zoomChildrenAnimated(dx, dy, scale, false, this.currentStart, this.currentEnd, point); }
			}
			if (touchMode == 1) {
				this.mainOverlay.zoomChildrenAnimated(dx, dy, 1.0F, false, this.currentStart, this.currentEnd, null);
			}
		} else {
			if (this.activeIndex == -1) {
				this.activeIndex = (this.accessories.size() - 1);
			}

			if (this.flipMode.booleanValue()) {
				PhotoZoomView currentAccessory = (PhotoZoomView)this.accessories.get(this.activeIndex);
				currentAccessory.transformWith(dx, dy, scale, true, this.currentStart, this.currentEnd, this.mirrored, dAngle);

				if ((this.effect instanceof ZoomViewHolder.ZoomViewCallback)) {
					float[] matrixValues = new float[9];
					this.mainOverlay.getMatrix().getValues(matrixValues);

					FloatPoint rotation = currentAccessory.getCenter();
					int mappedX = (int)((rotation.x - matrixValues[2]) / matrixValues[0]);
					int mappedY = (int)((rotation.y - matrixValues[5]) / matrixValues[0]);
					if (!this.gestureEnded) {
						((ZoomViewHolder.ZoomViewCallback)this.effect).showZoomView(mappedX, mappedY, pointState.getStart());
					}
				}
			} else {
				int totalAccessories = this.accessories.size();
				if ((this.activeIndex >= totalAccessories) || (this.activeIndex < 0)) {
					this.activeIndex = (totalAccessories - 1);
				}

				if (this.activeIndex < 0) {
					return;
				}
				PhotoZoomView currentAccessory = (PhotoZoomView)this.accessories.get(this.activeIndex);
				if (this.activeIndex != totalAccessories - 1)
				{
					this.topOrderFlipped = (!this.topOrderFlipped);
					this.accessories.remove(this.activeIndex);
					this.accessories.add(currentAccessory);
					currentAccessory.imageView.bringToFront();
				}
				this.activeIndex = (totalAccessories - 1);
				currentAccessory = (PhotoZoomView)this.accessories.get(this.activeIndex);
				currentAccessory.transformBy(dx, dy, scale, false, this.currentStart, this.currentEnd);
				if (pointState.getVisible())
					notifyAccessoryMoved(currentAccessory);
				if ((this.effect instanceof ZoomViewHolder.ZoomViewCallback)) {
					float[] matrixValues = new float[9];
					this.mainOverlay.getMatrix().getValues(matrixValues);
					FloatPoint rotation = currentAccessory.getCenter();
					int mappedX = (int)((rotation.x - matrixValues[2]) / matrixValues[0]);
					int mappedY = (int)((rotation.y - matrixValues[5]) / matrixValues[0]);
					if (!this.gestureEnded) {
						((ZoomViewHolder.ZoomViewCallback)this.effect).showZoomView(mappedX, mappedY, pointState.getStart());
					}
				}
				if (this.gestureEnded) {
					this.mainOverlay.pushMatrix();
				}
				if ((pointState.getVisible()) && 
						((this.effect instanceof ZoomViewHolder.ZoomViewCallback))) {
					((ZoomViewHolder.ZoomViewCallback)this.effect).hideZoomView();
				}
			}
		}

		// The left indicator follows the selected layer.
		if (this.activeIndex >= 0)
			this.leftIndicator.selectItem(this.activeIndex);
	}

	/**
	 * Controls outrank layers. While editing with leftIndicator active, containsPoint gives -2 and
	 * handleTouch gives -3. With secondaryEnabled and rightIndicator active, containsPoint,
	 * handleTouch and dispatchTouch give -2, -3 and -4. Otherwise the result is the topmost
	 * touchable layer containing the point, visible or not, else -1. leftIndicator must exist
	 * while isEditing.
	 */
	public final int findHitIndex(FloatPoint point) {
		if (this.isEditing) {
			Magnifier indicator = this.leftIndicator;
			if (indicator.active) {
				if (indicator.containsPoint(point, 10)) {
					return -2;
				}

				if (this.leftIndicator.handleTouch(point, 10)) {
					return -3;
				}
			}
		}

		if ((this.secondaryEnabled) && (this.rightIndicator != null) && (this.rightIndicator.active))
		{
			if (this.rightIndicator.containsPoint(point, 10)) {
				return -2;
			}
			if (this.rightIndicator.handleTouch(point, 10)) {
				return -3;
			}
			if (this.rightIndicator.dispatchTouch(point, 10)) {
				return -4;
			}
		}

		for (int i = this.accessories.size() - 1; i >= 0; i--) {
			ImageLayer accessory = this.accessories.get(i);
			if ((accessory == null) || (!accessory.isTouchable())) {
				continue;
			}
			if (accessory.containsPoint(point, 10)) {
				return i;
			}
		}

		return -1;
	}

	public void addOverlayView(View overlayImage) {
		this.overlayLayout.addView(overlayImage);
	}

	/**
	 * Replaces the previous labelled sticker set: the old views are removed, their list entries
	 * dropped and each one destroyed before new ones are built. Both bitmaps are decoded once and
	 * shared by all stickers; the selected one becomes the edited bitmap only when its resource
	 * differs.
	 */
	public PhotoZoomView[] placeStickers(ArrayList<Point> positions, float scale, Matrix baseMatrix, int mode, int regularImageResId, int selectedImageResId)
	{
		if (this.points != null) {
			this.points.clear();
			this.points = null;
		}

		this.points = new ArrayList<Point>();

		if (this.stickers != null) {
			int count = this.stickers.length;
			for (int i = 0; i < count; i++) {
				PhotoZoomView sticker = this.stickers[i];
				if (sticker != null) {
					removeContentView(sticker.getImageView());
					this.accessories.remove(sticker);
					sticker.destroy();
				}
			}
			this.stickers = null;
		}

		this.stickers = new PhotoZoomView[positions.size()];
		Bitmap regularImage = BitmapFactory.decodeResource(this.activity.getResources(), regularImageResId);
		Bitmap selectedImage = BitmapFactory.decodeResource(this.activity.getResources(), selectedImageResId);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < positions.size(); i++) {
			// points keeps each position in image coordinates, with the index matching the sticker
			// and its label.
			this.points.add(new Point(positions.get(i).x, positions.get(i).y));

			ImageView imageView = new ImageView(this.activity);
			imageView.setLayoutParams(params);
			this.stickers[i] = new PhotoZoomView(imageView, regularImage, this);

			if (selectedImageResId != regularImageResId) { 
				this.stickers[i].setEditedBitmap(selectedImage);
			}
			addContentView(imageView);
			Matrix matrix = new Matrix();
			matrix.set(baseMatrix);

			// The bitmap centre and the target are mapped through baseMatrix, and the sticker is
			// shifted by their difference so its centre lands on the target; it is then scaled
			// about that centre. A centre mapped to (60, 60) and a target mapped to (300, 400)
			// shift it by (240, 340).
			Point center = FloatPoint.mapPoint(new Point(regularImage.getWidth() / 2, regularImage.getHeight() / 2), matrix);
			Point target = FloatPoint.mapPoint(new Point(positions.get(i).x, positions.get(i).y), matrix);
			matrix.postTranslate(target.x - center.x, target.y - center.y);

			center = FloatPoint.mapPoint(new Point(regularImage.getWidth() / 2, regularImage.getHeight() / 2), matrix);
			matrix.postScale(scale, scale, center.x, center.y);
			this.stickers[i].setMatrix(matrix);
			this.stickers[i].refreshMatrix();
			// The label is the index as text; the eraser and magic handlers parse it to update
			// points.
			this.stickers[i].setLabel("" + i);
			// Appended after the existing layers, so the set ends up on top.
			this.accessories.add(this.stickers[i]);
			this.hitIndex = -1;
			this.activeIndex = -1;
		}

		return this.stickers;
	}

	/**
	 * Like placeStickers, but the bitmaps are decoded per sticker and depend on the index range.
	 * Indices below count1 use entry 0 of both id arrays, the next count2 use entry 1, the
	 * following two use entry 2, and the rest use entry 3. With count1 3 and count2 2, indices 0-2
	 * use 0, 3-4 use 1, 5-6 use 2, and 7 onward use 3.
	 */
	public PhotoZoomView[] placeStickersByRanges(ArrayList<Point> positions, float scale, Matrix baseMatrix, int mode, int[] regularImageResIds, int[] selectedImageResIds, int count1, int count2)
	{
		if (this.points != null) {
			this.points.clear();
			this.points = null;
		}

		this.points = new ArrayList<Point>();

		if (this.stickers != null) {
			int count = this.stickers.length;
			for (int i = 0; i < count; i++) {
				PhotoZoomView sticker = this.stickers[i];
				if (sticker != null) {
					removeContentView(sticker.getImageView());
					this.accessories.remove(sticker);
					sticker.destroy();
				}
			}
			this.stickers = null;
		}

		this.stickers = new PhotoZoomView[positions.size()];

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < positions.size(); i++) {
			this.points.add(new Point(positions.get(i).x, positions.get(i).y));

			Bitmap regularImage;
			Bitmap selectedImage;

			if (i < count1) {
				regularImage = BitmapFactory.decodeResource(this.activity.getResources(), regularImageResIds[0]);
				selectedImage = BitmapFactory.decodeResource(this.activity.getResources(), selectedImageResIds[0]);
			}
			else if (i < count1 + count2) {
				regularImage = BitmapFactory.decodeResource(this.activity.getResources(), regularImageResIds[1]);
				selectedImage = BitmapFactory.decodeResource(this.activity.getResources(), selectedImageResIds[1]);
			}
			else if (i < count1 + count2 + 2) {
				regularImage = BitmapFactory.decodeResource(this.activity.getResources(), regularImageResIds[2]);
				selectedImage = BitmapFactory.decodeResource(this.activity.getResources(), selectedImageResIds[2]);
			}
			else {
				regularImage = BitmapFactory.decodeResource(this.activity.getResources(), regularImageResIds[3]);
				selectedImage = BitmapFactory.decodeResource(this.activity.getResources(), selectedImageResIds[3]);
			}

			ImageView imageView = new ImageView(this.activity);
			imageView.setLayoutParams(params);
			this.stickers[i] = new PhotoZoomView(imageView, regularImage, this);

			// The id arrays are compared by reference, so the edited bitmap is set unless the same
			// array was passed for both.
			if (selectedImageResIds != regularImageResIds) { 
				this.stickers[i].setEditedBitmap(selectedImage);
			}
			addContentView(imageView);
			Matrix matrix = new Matrix();
			matrix.set(baseMatrix);

			Point center = FloatPoint.mapPoint(new Point(regularImage.getWidth() / 2, regularImage.getHeight() / 2), matrix);
			Point target = FloatPoint.mapPoint(new Point(positions.get(i).x, positions.get(i).y), matrix);
			matrix.postTranslate(target.x - center.x, target.y - center.y);

			center = FloatPoint.mapPoint(new Point(regularImage.getWidth() / 2, regularImage.getHeight() / 2), matrix);
			matrix.postScale(scale, scale, center.x, center.y);
			this.stickers[i].setMatrix(matrix);
			this.stickers[i].refreshMatrix();
			this.stickers[i].setLabel("" + i);
			this.accessories.add(this.stickers[i]);
			this.hitIndex = -1;
			this.activeIndex = -1;
		}

		return this.stickers;
	}

	/**
	 * Returns null before initialize has created the main overlay.
	 */
	public Bitmap getMainBitmap() {
		if (this.mainOverlay == null)
		{
			return null;
		}
		return this.mainOverlay.getBitmap();
	}

	public ImageView getMainView()
	{
		return this.mainOverlay.getImageView();
	}

	public ZoomImageView2 getMainOverlay() {
		return this.mainOverlay;
	}

	public ArrayList<ImageLayer> getAccessories() {
		return this.accessories;
	}  

	public LayoutController2 getHost()
	{
		return this.editorHost;
	}

	public GestureDetector getGestureDetector() {
		return this.gestureDetector;
	}

	public FaceBeauty getGestureListener() {
		return this.gestureListener;
	}

	public ImageLayer getSecondaryOverlay() {
		return this.secondaryOverlay;
	}

	public RelativeLayout getContentLayout() {
		return this.contentLayout;
	}

	/**
	 * Detaches and destroys the labelled stickers, nulling each slot and then the array, and
	 * clears both point arrays.
	 */
	public void releaseStickers() {
		if (this.stickers != null) {
			for (int i = 0; i < this.stickers.length; i++) {
				if (this.stickers[i] != null) {
					this.contentLayout.removeView(this.stickers[i].getImageView());
					this.accessories.remove(this.stickers[i]);
					this.stickers[i].destroy();
					this.stickers[i] = null;
				}
			}
			this.stickers = null;
		}

		if (this.startPoints != null) {
			for (int i = 0; i < this.startPoints.length; i++)
				this.startPoints[i] = null;
			this.startPoints = null;
		}

		if (this.endPoints != null) {
			for (int i = 0; i < this.endPoints.length; i++)
				this.endPoints[i] = null;
			this.endPoints = null;
		}
	}

	/**
	 * Reverses showCroppedPreview: the crop preview is hidden and taken out of the layout, and the
	 * main image, face rectangles and bottom bar come back.
	 */
	public void cancelCrop(CropBarLayout cropBar) {
		this.secondaryOverlay.getImageView().setVisibility(View.GONE);
		this.mainOverlay.getImageView().setVisibility(View.VISIBLE);
		this.contentLayout.removeView(this.secondaryOverlay.getImageView());
		showFaceRects();
		this.bottomBar.setVisibility(View.VISIBLE);

		if (cropBar != null)
			cropBar.setCropMode(false);
	}

	/**
	 * Any failure while cropping, OutOfMemoryError included, goes to ErrorHandler.handleOutOfMemory. Crop
	 * mode is set on the bar either way.
	 */
	public void applyCrop(CropBarLayout cropBar) {
		try {
			Bitmap crop = getCroppedBitmap();
			// The crop is shown in the secondary overlay in place of the main image until
			// cancelCrop.
			showCroppedPreview(crop);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.handleOutOfMemory(this);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			ErrorHandler.handleOutOfMemory(this);
		}

		if (cropBar != null)
			cropBar.setCropMode(true);
	}

	public Bitmap renderCroppedBitmap(int[] bounds) {
		// p1, p2 and p3 are consecutive crop frame corners, taken one step earlier when the corner
		// order is reversed. In either order, p1 and p3 are two apart in the four-corner array, so
		// they are opposite corners, and the p1 to p2 edge gives the frame's tilt.
		int idx1 = CropFrame.getStartCorner();

		FloatPoint p1;
		FloatPoint p2;
		FloatPoint p3;

		if (CropFrame.isReversed())
		{
			p1 = CropFrame.corners[((idx1 + 3) % 4)];
			p2 = CropFrame.corners[idx1];
			p3 = CropFrame.corners[((idx1 + 1) % 4)];
		}
		else
		{
			p1 = CropFrame.corners[idx1];
			p2 = CropFrame.corners[((idx1 + 1) % 4)];
			p3 = CropFrame.corners[((idx1 + 2) % 4)];
		}

		double angle = GeometryUtils.angle(p1.x, p1.y, p2.x, p2.y);
		Bitmap bitmap = this.mainOverlay.getBitmap();
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		Matrix matrix = getMainOverlay().getMatrix();
		// The rotation already in the main matrix is rebuilt with setSinCos and then turned back
		// by the edge angle, so the crop edge becomes horizontal.
		FloatPoint rotation = FloatPoint.fromMatrixRotation(matrix);
		Matrix overlayMatrix = new Matrix();
		overlayMatrix.setSinCos(rotation.x, rotation.y);
		overlayMatrix.postRotate((float)(angle * -1.0D));

		// The corners are first brought into bitmap coordinates by inverting the main matrix.
		FloatPoint inverseP1 = p1.inverseTransform(matrix);
		FloatPoint inverseP2 = p3.inverseTransform(matrix);

		FloatPoint t1 = inverseP1.transform(overlayMatrix);
		FloatPoint t3 = inverseP2.transform(overlayMatrix);

		FloatPoint centerPoint = new FloatPoint(bitmapWidth / 2, bitmapHeight / 2);
		centerPoint = centerPoint.transform(overlayMatrix);
		// Rotating the whole bitmap yields a bitmap whose content is re-centred, so the corners
		// are shifted by the gap between its centre and the rotated old centre.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, 
				overlayMatrix, true);

		t1.x += (bitmap.getWidth() / 2 - centerPoint.x);
		t1.y += (bitmap.getHeight() / 2 - centerPoint.y);
		t3.x += (bitmap.getWidth() / 2 - centerPoint.x);
		t3.y += (bitmap.getHeight() / 2 - centerPoint.y);

		// The box is clamped to the bitmap and floored. t1 (-3.4, 10.7) and t3 (250.2, 180.9) in a
		// 240 by 200 bitmap give bounds 0, 10, 240, 170.
		float left = t1.x <= 0.0F ? 0.0F : t1.x;
		float top = t1.y <= 0.0F ? 0.0F : t1.y;
		float right = t3.x >= bitmap.getWidth() ? bitmap.getWidth() : t3.x;
		float bottom = t3.y >= bitmap.getHeight() ? bitmap.getHeight() : t3.y;
		float width = right - left;
		float height = bottom - top;

		// bounds needs at least four slots: left, top, width, height.
		bounds[0] = (int)Math.floor(left);
		bounds[1] = (int)Math.floor(top);
		bounds[2] = (int)Math.floor(width);
		bounds[3] = (int)Math.floor(height);

		return bitmap;
	}

	/**
	 * The message depends on ImageAdapterActivity.fromCamera. The negative callback closes the
	 * editor, and both other callbacks run the activity's handleBackKey, so the activity must be
	 * an ImageAdapterActivity.
	 */
	public void showConfirmDialog(int fileType) {
		int messageId = ImageAdapterActivity.fromCamera ? R.string.exitConfirmCamera : R.string.exitConfirmAlbum;

		DialogFactory.createConfirmDialog(messageId, new BaseDialogFragment.NegativeCallback()
		{
			public void onAction()
			{
				AppContext.closeEditor();
			}
		}, new BaseDialogFragment.ActionCallback()
		{
			public void onAction() {
				((ImageAdapterActivity)ImageEditor.getActivity(ImageEditor.this)).handleBackKey();
			}
		}, new BaseDialogFragment.PositiveCallback()
		{
			public void onAction() {
				((ImageAdapterActivity)ImageEditor.getActivity(ImageEditor.this)).handleBackKey();
			}
		}).show(this.activity.getFragmentManager(), "");
	}

	public void setTextMode(Boolean flag) {
		this.textMode = flag;
	}

	/**
	 * Loads the crop into the secondary overlay, adds its view back to the content layout, and
	 * hides the main image, face rectangles and bottom bar.
	 */
	public final void showCroppedPreview(Bitmap crop) {
		this.secondaryOverlay.setBitmap(crop);
		this.secondaryOverlay.reset();
		this.secondaryOverlay.getImageView().setVisibility(View.VISIBLE);
		this.contentLayout.addView(this.secondaryOverlay.getImageView());
		hideFaceRects();
		this.bottomBar.setVisibility(View.GONE);
		this.mainOverlay.getImageView().setVisibility(View.GONE);
	}

	public void setSecondaryEnabled(boolean enabled) {
		this.secondaryEnabled = enabled;
	}

	public void setStickerMode(Boolean flag) {
		this.stickerMode = flag;
	}

	/**
	 * Sets isEditing, which dispatchTouch checks first; turning it on also turns brushMode off.
	 * Both overlays resize their height for the mode.
	 */
	public void setMagicMode(Boolean flag) {
		this.isEditing = flag;

		if (this.isEditing) {
			this.brushMode = false;
		}
		this.mainOverlay.resizeHeight(flag);
		this.secondaryOverlay.resizeHeight(flag);
	}

	public void setSkipOverlay(Boolean flag) {
		this.skipOverlay = flag;
	}

	public void setMagicEnabled(Boolean flag) {
		this.magicEnabled = flag;
	}

	public void setEraserEnabled(Boolean flag) {
		this.eraserEnabled = flag;
	}

	/**
	 * Moves one labelled sticker to a new image-space position, updating points before the null
	 * check. The bitmap of stickers[0] is copied only for its size, which serves as the centre for
	 * every sticker. The sticker whose label equals index gets a matrix built as in placeStickers,
	 * but starting from the current main overlay matrix: its centre is shifted onto the mapped
	 * target, then scaled about it.
	 */
	public PhotoZoomView[] updateStickerPositions(int index, Point position, float scale) {
		this.points.remove(index);
		this.points.add(index, position);

		if (this.stickers == null) {
			return this.stickers;
		}
		Bitmap refBitmap = BitmapUtils2.copyBitmap(this.stickers[0].getBitmap(), false);

		for (PhotoZoomView sticker : this.stickers) {
			if (sticker == null) {
				continue;
			}

			Integer accessoryIndex = Integer.valueOf(Integer.parseInt(sticker.getLabel()));
			if (accessoryIndex.intValue() == index)
			{
				Matrix matrix = new Matrix();
				matrix.set(getMainOverlay().getMatrix());
				Point pivot = FloatPoint.mapPoint(new Point(refBitmap.getWidth() / 2, refBitmap.getHeight() / 2), matrix);
				Point target = FloatPoint.mapPoint(new Point(position.x, position.y), matrix);

				matrix.postTranslate(target.x - pivot.x, target.y - pivot.y);

				pivot = FloatPoint.mapPoint(new Point(refBitmap.getWidth() / 2, refBitmap.getHeight() / 2), matrix);
				matrix.postScale(scale, scale, pivot.x, pivot.y);

				this.stickers[accessoryIndex.intValue()].setMatrix(matrix);
				this.stickers[accessoryIndex.intValue()].refreshMatrix();
				this.stickers[accessoryIndex.intValue()].setLabel("" + accessoryIndex);

				this.hitIndex = -1;
				this.activeIndex = -1;
			}
		}

		return this.stickers;
	}

	/**
	 * Builds a full-size overlay that shows resourceId centred on the loading background, padded
	 * at the bottom; FaceDetectionCallback adds it to the overlay layout.
	 */
	public ImageView createLoadingView(int resourceId)
	{
		ImageView loadingOverlayView = new ImageView(this.activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		loadingOverlayView.setLayoutParams(params);
		loadingOverlayView.setImageResource(resourceId);

		loadingOverlayView.setBackgroundResource(R.color.loadingBackground);

		loadingOverlayView.setPadding(0, 0, 0, this.activity.getResources().getDimensionPixelOffset(R.dimen.loadingPaddingBottom));

		loadingOverlayView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		// swallows clicks so they do not reach the views below
		loadingOverlayView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		return loadingOverlayView;
	}

	/**
	 * Records the hidden state in accessoriesVisible for handleZoomTouch and tells the listener.
	 */
	public void hideAllAccessories() {
		this.accessoriesVisible = false;
		if (this.accessories != null) {
			for (ImageLayer accessory : this.accessories) {
				if ((accessory != null) && (accessory.getImageView() != null)) {
					accessory.getImageView().setVisibility(View.GONE);
				}
			}
		}
		notifyHideAll();
	}

	/**
	 * Records the visible state in accessoriesVisible and tells the listener.
	 */
	public void showAllAccessories() {
		this.accessoriesVisible = true;
		if (this.accessories != null) {
			for (ImageLayer accessory : this.accessories) {
				accessory.getImageView().setVisibility(View.VISIBLE);
			}
		}
		notifyShowAll();
	}

	/**
	 * Removes the layer at index and its view, throwing IllegalArgumentException outside 0 to
	 * size-1. pendingIndex is cleared so handlers cannot restore the removed index. The selection
	 * is cleared and both indicators are hidden. The layer must be a PhotoZoomView for the
	 * listener cast.
	 */
	public void removeAccessoryAt(int index) {
		if ((index < 0) || (index >= this.accessories.size())) {
			throw new IllegalArgumentException();
		}

		this.pendingIndex = -1;

		ImageLayer layer = this.accessories.get(index);
		ImageView imageView = layer.imageView;

		this.accessories.remove(index);

		this.contentLayout.removeView(imageView);

		resetSelection();

		if (this.leftIndicator != null) {
			this.leftIndicator.hide();
		}
		if (this.rightIndicator != null) {
			this.rightIndicator.hide();
		}
		notifyAccessoryDeleted((PhotoZoomView)layer);
	}

	/**
	 * Removes the layer by identity. Its view is detached only if the layer was in the list, but
	 * the selection reset, indicator hiding and listener call happen either way.
	 */
	public void removeAccessory(ImageLayer layer) {
		this.pendingIndex = -1;

		ImageView imageView = layer.imageView;

		if (this.accessories.remove(layer)) {
			this.contentLayout.removeView(imageView);
		}

		resetSelection();

		if (this.leftIndicator != null) {
			this.leftIndicator.hide();
		}
		if (this.rightIndicator != null) {
			this.rightIndicator.hide();
		}
		notifyAccessoryDeleted((PhotoZoomView)layer);
	}

	/**
	 * TextSticker counterpart of removeAccessoryAt: it also ends any text editing and removes the
	 * text view alongside the image view.
	 */
	public void removeSelectedAccessory(int index) {
		if ((index < 0) || (index >= this.accessories.size())) {
			throw new IllegalArgumentException();
		}

		this.pendingIndex = -1;

		if (this.textEditing) {
			this.editingIndex = -1;
			clearTextEditing();
		}

		TextSticker sticker = (TextSticker)this.accessories.get(index);
		ImageView imageView = sticker.imageView;

		this.accessories.remove(index);

		this.contentLayout.removeView(imageView);
		this.contentLayout.removeView(sticker.getTextView());

		resetSelection();

		this.controller.hide();
		throw null;
	}

	/**
	 * Points both indicators at the topmost layer; does nothing on an empty list.
	 */
	public void updateIndicatorIndex() {
		if (this.accessories.size() < 1) {
			return;
		}
		if (this.leftIndicator != null) {
			this.leftIndicator.selectItem(this.accessories.size() - 1);
		}
		if (this.rightIndicator != null) {
			this.rightIndicator.selectItem(this.accessories.size() - 1);
		}
	}

	/**
	 * Clears the stickers and both indicators off the image before the original is shown.
	 */
	public void prepareShowOriginal() {
		hideAllAccessories();
		if (this.leftIndicator != null) {
			this.leftIndicator.hide();
		}
		if (this.rightIndicator != null) {
			this.rightIndicator.hide();
		}
	}

	/**
	 * Shows the tips of a string array, one per line.
	 */
	public void showTips(int arrayResId) {
		String[] tips = this.activity.getResources().getStringArray(arrayResId);
		ToastUtils.showShortToastText(android.text.TextUtils.join("\n", tips));
	}

	/**
	 * Concatenates transform onto each layer's matrix, in list order.
	 */
	public void transformAccessories(Matrix transform)
	{
		for (ImageLayer layer : this.accessories)
			layer.concat(transform);
	}

	public void addContentView(View contentView)
	{
		this.contentLayout.addView(contentView);
	}

	public void setMainBitmap(Bitmap bitmap) {
		ZoomImageView2 view = this.mainOverlay;
		if (view == null) {
			return;
		}
		view.setBitmap(bitmap);
	}

	/**
	 * Does nothing when the layout is missing or the view is not one of its children.
	 */
	public void removeContentView(View contentView) {
		RelativeLayout parent = this.contentLayout;
		if (parent == null) {
			return;
		}
		int count = this.contentLayout.getChildCount();
		int index = this.contentLayout.indexOfChild(contentView);
		if ((index < 0) || (index >= count)) {
			return;
		}
		this.contentLayout.removeView(contentView);
	}

	/**
	 * Does nothing when the overlay layout is missing or the view is not one of its children.
	 */
	public void removeOverlayView(View overlayView) {
		RelativeLayout parent = this.overlayLayout;
		if (parent == null) {
			return;
		}
		int count = this.overlayLayout.getChildCount();
		int index = this.overlayLayout.indexOfChild(overlayView);
		if ((index < 0) || (index >= count)) {
			return;
		}
		this.overlayLayout.removeView(overlayView);
	}

	/**
	 * Creates the stroke overlay once and re-initialises its paints on later calls, adds it
	 * hidden, and sizes it to the main overlay's maximum width and height. Layout params are read
	 * after addView because addView gives a view default params when it has none.
	 */
	public StrokeOverlayView showFaceLayer(boolean visible) {
		if (this.layoutOverlay == null)
			this.layoutOverlay = new StrokeOverlayView(this.activity, visible, this);
		else {
			this.layoutOverlay.initPaints();
		}
		getContentLayout().addView(this.layoutOverlay);
		this.layoutOverlay.setVisibility(View.GONE);

		ViewGroup.LayoutParams imageViewParams = this.layoutOverlay.getLayoutParams();
		imageViewParams.height = getMainOverlay().maxHeight;
		imageViewParams.width = getMainOverlay().maxWidth;

		this.layoutOverlay.setLayoutParams(imageViewParams);
		this.layoutOverlay.invalidate();
		return this.layoutOverlay;
	}

	/**
	 * Detaches the stroke overlay and drops it, so the next showFaceLayer creates a new one.
	 */
	public void removeFaceLayer() {
		getContentLayout().removeView(this.layoutOverlay);
		this.layoutOverlay = null;
	}

	public void setAccessoryListener(AccessoryListener listener) {
		this.accessoryListener = listener;
	}

	/**
	 * Each notify method does nothing when no listener is set.
	 */
	public final void notifySingleTapped(int index) {
		if (this.accessoryListener != null) {
			this.accessoryListener.onSingleTapped(index);
		}
	}

	public final void notifyShowAll() {
		if (this.accessoryListener != null) {
			this.accessoryListener.onShowAllAccessories();
		}
	}

	public final void notifyHideAll() {
		if (this.accessoryListener != null) {
			this.accessoryListener.onHideAllAccessories();
		}
	}

	public final void notifyAccessoryMoved(ImageLayer accessory) {
		if (this.accessoryListener != null) {
			this.accessoryListener.onAccessoryMoved(accessory);
		}
	}

	public final void notifyAccessoryDeleted(PhotoZoomView accessory) {
		if (this.accessoryListener != null) {
			this.accessoryListener.onAccessoryDeleted(accessory);
		}
	}

	/**
	 * The only place touchActive becomes true; onTouch clears it on every event.
	 */
	public void setTouchActive() {
		this.touchActive = true;
	}

	/**
	 * Empties the list only; the layer views stay in the layout.
	 */
	public void clearAccessories() {
		this.accessories.clear();
	}

	/**
	 * Removes the indicator views and every other view from the content layout, then re-adds only
	 * the main image. Every layer's bitmap is recycled and the list is cleared. Both indicators
	 * are dropped and must be created again before indicator-based handling.
	 */
	public void reset() {
		try {
			if (this.leftIndicator != null) {
				removeContentView(this.leftIndicator.getImageView());
				this.leftIndicator = null;
			}
			if (this.rightIndicator != null) {
				removeContentView(this.rightIndicator.getImageView());
				this.rightIndicator = null;
			}
			this.contentLayout.removeAllViews();
			this.contentLayout.addView(getMainOverlay().getImageView());
			int count = this.accessories.size();
			for (int i = 0; i < count; i++) {
				ImageLayer layer = this.accessories.get(i);
				layer.getBitmap().recycle();
			}
			clearAccessories();
			this.offsetX = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setPointListener(PointPositionListener listener) {
		this.pointListener = listener;
	}

	/**
	 * cancel(true) may interrupt the running detection.
	 */
	public void cancelFaceTask() {
		if (this.faceTask != null)
			this.faceTask.cancel(true);
	}
	
	/**
	 * Receives the image-space position of a labelled sticker after it is dragged in eraser or
	 * magic mode.
	 */
	public interface PointPositionListener
	{
		void updatePointPosition(int index, Point point);
	}

	/**
	 * Editor events about its layers; onSingleTapped receives -1 for a tap on empty space.
	 */
	public interface AccessoryListener
	{
		void onHideAllAccessories();

		void onShowAllAccessories();

		void onAccessoryMoved(ImageLayer accessory);

		void onAccessoryDeleted(PhotoZoomView accessory);

		void onSingleTapped(int index);
	}

}
