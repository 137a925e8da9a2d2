/*
 * Brush-style partial editing. perform() copies the displayed bitmap into originalBitmap and a
 * working snapshotBitmap, builds the radius seek bar and undo/redo panel, and registers this
 * object as touch listener on the ground image and the compare label. onTouch sends single-finger
 * events, by touchState, to the subclass hooks applyPoint, applyPath or applyLine, after mapping
 * screen points through the inverse image matrix. Two-finger events go to the screen control.
 * Mosaic-helper checkpoints back undo and redo, and onOk or onCancel tear the views down, with
 * onCancel also putting originalBitmap back.
 */
package cn.garrilix.motu.effectlib;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import cn.garrilix.lib.PwMotion;
import cn.garrilix.lib.PwMotionHigh;
import app.editor.ToastUtils;
import cn.garrilix.lib.utils.CounterDoubleClick;
import cn.garrilix.motu.layout.BeautifySeekLayout;
import cn.garrilix.motu.layout.DegreeBarLayout;
import cn.garrilix.motu.layout.MosaicUndoRedoLayout;
import cn.garrilix.motu.layout.SeekBarLayout;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.EffectTool;
import app.editor.SeekBarBinder;
import app.editor.BrushView2;
import app.editor.ScreenControl;
import app.editor.ScreenEvent;
import app.editor.ViewportRenderer;
import app.editor.ErrorHandler;
import app.editor.LayoutController;
import app.editor.AntiAliasPaint3;
import app.editor.Vec2;

public abstract class PartialEffect extends EffectTool implements View.OnTouchListener, MosaicUndoRedoLayout.UndoRedoListener, SeekBarBinder.ProgressListener, View.OnClickListener {

	/**
	 * Set true by any touch on the image; until then onOk shows a toast and returns false, leaving
	 * the tool open.
	 */
	public boolean confirmed;
	public View beautifyLayout;
	public DegreeBarLayout seekBarLayout;
	public int titleResId;
	public int labelResId;

	public MosaicUndoRedoLayout undoRedoLayout;
	/**
	 * Untouched copy taken in perform; shown while the compare label is held and restored to the
	 * ground image by onCancel.
	 */
	public Bitmap originalBitmap;
	/**
	 * Working bitmap on screen; refreshed from the display when comparing starts and shown again
	 * on release unless keepSnapshot is set.
	 */
	public Bitmap snapshotBitmap;
	public View compareTextView;
	public String logTag = "PartialEffect";
	public BrushView2 cursorView = null;
	/**
	 * When true, single-finger strokes in touchState 0 skip applyPoint and hand the brush guide
	 * path to applyPath on lift, and refreshPreview records nothing.
	 */
	public boolean previewOnly = false;
	public boolean keepSnapshot = false;
	/**
	 * Clears isDrawing right after a down event, so the following moves do not paint.
	 */
	public boolean suppressDrag = false;
	public Button hintButton = null;
	public int guideResId = 0;
	public boolean showGuide = true;

	public PwMotion motion = new PwMotionHigh();
	/**
	 * Stroke mode read by onTouch: 0 paints on every move, 1 applies once at lift, 2 applies a
	 * line from the down point to the lift point.
	 */
	public int touchState = 0;
	public Vec2 downPoint = null;
	public boolean isDrawing = false;
	/**
	 * Set once a second pointer is seen, so the single-finger ACTION_UP that ends a pinch does not
	 * apply in touchState 0.
	 */
	public boolean wasMultiTouch = false;
	public int pointerCount = 0;

	public GestureDetector gestureDetector = null;

	/**
	 * Seek bar position 0-100; stopUpdate snaps it to multiples of 25.
	 */
	public int radiusProgress = 25;
	public int radius = 10;
	/**
	 * Factor applied to radius before it reaches the cursor and the overlay painter.
	 */
	public float radiusScale = 1.0f;

	/**
	 * Radius for progress 50; minRadius belongs to 0 and maxRadius to 100.
	 */
	public int defaultRadius = 10;
	public int maxRadius = 20;
	public int minRadius = 5;

	public ViewportRenderer overlayPainter = null;
	public boolean drawingEnabled = false;

	public PartialEffect(LayoutController layoutController) {
		super(layoutController);
	}

	/*
	 * Reset UI to normal state after compare bitmap clicked.
	 */
	public void resetCompareView() {
		// Clears the pressed look set when the compare touch began.
		compareTextView.setPressed(false);

		if (!keepSnapshot) {
			getScreenControl().setDisplayBitmap(snapshotBitmap);
		}

		// Puts back the title that onTouch replaced with the original-image label.
		getLayoutController().setFilterNameFromRes(titleResId);
	}

	/*
	 * Scale progress (0-100) to radius.
	 */
	public int scaleRadius(int progress) {
		// Two linear pieces meeting at defaultRadius. With 5/10/20: progress 0 gives 5, 25 gives 7
		// (7.5 truncated), 75 gives 10/50*75+0 = 15, 100 gives 20.
		if (progress == 50) {
			return defaultRadius;
		} else if (progress > 50) {
			return (int) ((maxRadius - defaultRadius) * 1.0F / 50 * progress + (2 * defaultRadius - maxRadius));
		} else {
			return (int) ((defaultRadius - minRadius) * 1.0F / 50 * progress + minRadius);
		}
	}

	/**
	 * Resetting the brush path makes the next stroke start from an empty path.
	 */
	public void hideCursor() {
		if (cursorView != null) {
			cursorView.setVisibility(View.GONE);
			cursorView.resetPath();
		}
	}

	public void releasePainter() {
		if (overlayPainter != null) {
			overlayPainter.dismiss();
		}
	}

	public void initMenu() {
		beautifyLayout = new BeautifySeekLayout(getLayoutController().getActivity(), null);
		addMenuLayout(beautifyLayout);
		((BeautifySeekLayout) beautifyLayout).setBeautifyLabel(labelResId);
		((BeautifySeekLayout) beautifyLayout).setSeekbarType(false);
		beautifyLayout.setVisibility(View.VISIBLE);
		seekBarLayout = ((BeautifySeekLayout) beautifyLayout).getmSeekBarLayout();
		// Binds this object as the progress listener, starting at radiusProgress.
		new SeekBarBinder((SeekBarLayout) beautifyLayout, this, radiusProgress, true);
		hintButton = ((BeautifySeekLayout) beautifyLayout).getButton();
		hintButton.setOnClickListener(this);

		undoRedoLayout = new MosaicUndoRedoLayout(getLayoutController().getActivity(), null);
		getLayoutController().addMosaicLayout(undoRedoLayout);
		undoRedoLayout.setOnUndoRedoListener(this);
		undoRedoLayout.setVisibility(View.VISIBLE);
		// Both buttons start disabled.
		undoRedoLayout.setUndoRedoEnabled(false, false);

		// Sends image touches into onTouch.
		getGroundImage().getImageView().setOnTouchListener(this);

		// perform sets the radius on cursorView right after initMenu returns, so that call must
		// come first.
		cursorView = getScreenControl().createBrushView(previewOnly);

		compareTextView = beautifyLayout.findViewById(R.id.layout_compare_text);
		compareTextView.setVisibility(View.VISIBLE);
		compareTextView.setOnTouchListener(this);
	}

	/**
	 * Records the current ground image as an undo step unless in preview-only mode.
	 */
	public void refreshPreview() {
		if (previewOnly) {
			return;
		}
		// Stores the current ground bitmap as a new undo step.
		getLayoutController().getMosaicHelper().addCheckPoint(getGroundImage().getBitmap(), false);
	}
	
	/**
	 * Override this method for custom effect operation.
	 */
	public void applyPoint(Vec2 point) {
	}

	/**
	 * Override this method for custom effect operation.
	 */
	public void applyPath(Path path, AntiAliasPaint3 brush) {
	}

	/**
	 * Override this method for custom effect operation.
	 */
	public void applyLine(Vec2 from, Vec2 to) {
	}

	@Override
	public boolean onCancel() {

		// Removes the brush view, restores the original bitmap, clears undo history and removes
		// both panels; always returns true.
		if (cursorView != null) {
			getScreenControl().removeBrushView();
		}
		cursorView = null;

		if (getGroundImage() != null) {
			getGroundImage().setBitmap(originalBitmap);
		}
		getLayoutController().getMosaicHelper().reset();

		if (beautifyLayout != null) {
			removeMenuLayout(beautifyLayout);
		}
		if (undoRedoLayout != null) {
			getLayoutController().removeMosaicLayout(undoRedoLayout);
			undoRedoLayout.setOnUndoRedoListener(null);
			undoRedoLayout = null;
		}

		releasePainter();

		return true;
	}

	@Override
	public void onClick(View v) {
		// Drops the click when CounterDoubleClick.handle() returns true.
		if (CounterDoubleClick.handle()) {
			return;
		}

		ToastUtils.showTopToast(R.string.double_finger_move_tips);
	}

	@Override
	public boolean onOk() {

		// Same teardown as onCancel but keeps the edited ground bitmap; without confirmation
		// nothing is removed and false is returned.
		if (confirmed) {
			if (cursorView != null) {
				getScreenControl().removeBrushView();
			}
			cursorView = null;

			getLayoutController().getMosaicHelper().reset();

			if (beautifyLayout != null) {
				removeMenuLayout(beautifyLayout);
			}

			if (undoRedoLayout != null) {
				getLayoutController().removeMosaicLayout(undoRedoLayout);
				undoRedoLayout.setOnUndoRedoListener(null);
				undoRedoLayout = null;
			}
		} else {
			ToastUtils.showShortToastRes(R.string.operate_confirm);
		}

		// The painter is dismissed whether or not the tool closes.
		releasePainter();

		return confirmed;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Compare label: a one-finger down shows originalBitmap after saving the current display;
		// up or cancel restores it. Every event on the label is consumed.
		if (v.getId() == R.id.layout_compare_text) {

			motion.setEvent(event);
			int action = motion.getAction();
			pointerCount = motion.getPointerCount();

			if (pointerCount == 1) {
				if (action == MotionEvent.ACTION_DOWN) {
					compareTextView.setPressed(true);

					// Stops pan or zoom gestures so they do not keep running while the original is
					// shown.
					getScreenControl().cancelGestures();
					if (getScreenControl().gestureHandler != null) {
						getScreenControl().gestureHandler.reset();
					}
					snapshotBitmap = getScreenControl().getDisplayBitmap();
					getScreenControl().setDisplayBitmap(originalBitmap);
					getLayoutController().setFilterNameFromRes(R.string.yuan_tu);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					resetCompareView();
				}
			}
			return true;
		}

		ToastUtils.cancelTopToast();
		confirmed = true;
		// Events the gesture detector handles never reach the drawing code.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}

		motion.setEvent(event);
		int action = motion.getAction();
		pointerCount = motion.getPointerCount();

		// one finger
		if (pointerCount == 1) {
			if (action == MotionEvent.ACTION_DOWN) {
				// record down point
				if (downPoint == null) {
					// downPoint is reused across strokes and touchState 2 reads it at lift.
					downPoint = new Vec2(motion.getX(0), motion.getY(0));
				} else {
					downPoint.setFrom(motion.getX(0), motion.getY(0));
				}

				isDrawing = true;
				
				wasMultiTouch = false;

				if (suppressDrag) {
					isDrawing = false;
				}
				
				// Copies downPoint so later cursor moves cannot change it.
				if (drawingEnabled) {
					Vec2 currentPoint = new Vec2(downPoint);
					moveCursor(currentPoint);
					updatePainter(currentPoint);
					
					Log.i(logTag, "==========");
					Log.i(logTag, "down point is: " + downPoint.x + ", " + downPoint.y);
				}
			} else if (touchState == 0) {
				// real point
				Vec2 currentPoint = new Vec2(motion.getX(0), motion.getY(0));

				// touchState 0: each move paints at the bitmap point unless previewOnly; a lift
				// not ending a pinch applies the last point, or the guide path in preview mode.
				if (drawingEnabled 
						&& isDrawing 
						&& action == MotionEvent.ACTION_MOVE) {

					moveCursor(currentPoint);
					updatePainter(currentPoint);
					Log.i(logTag, "move currentPointer point is: " + currentPoint.x + ", " + currentPoint.y);

					// mapByInverse turns view coordinates into bitmap pixel coordinates.
					if (!previewOnly) {
						// map point to original bitmap
						currentPoint = currentPoint.mapByInverse(getGroundImage().getImageMatrix());

						applyPoint(currentPoint);
					}
				} else if (action == MotionEvent.ACTION_UP 
						&& !wasMultiTouch) {

					hideCursor();
					releasePainter();

					if (!previewOnly && drawingEnabled) {
						// map point to original bitmap
						currentPoint = currentPoint.mapByInverse(getGroundImage().getImageMatrix());

						applyPoint(currentPoint);
					} else if (drawingEnabled 
							&& cursorView != null 
							&& cursorView.guidePath != null 
							&& cursorView.outlinePaint != null) {

						// In preview mode the whole stroke collected by the brush view is applied
						// at once.
						applyPath(cursorView.guidePath, cursorView.highlightPaint);
					}
					
					isDrawing = false;
				}
			} else if (touchState == 1) {
				// real point
				Vec2 currentPoint = new Vec2(motion.getX(0), motion.getY(0));

				// touchState 1: moves only follow the finger; the lift applies once, records a
				// checkpoint and returns early so the shared ACTION_UP block below does not record
				// a second one.
				if (drawingEnabled && action == MotionEvent.ACTION_MOVE
						&& !wasMultiTouch) {
					if (isDrawing) {
						moveCursor(currentPoint);
						updatePainter(currentPoint);
					}
				}
				if (drawingEnabled && isDrawing && action == MotionEvent.ACTION_UP) {

					moveCursor(currentPoint);
					updatePainter(currentPoint);

					// map point to original bitmap
					currentPoint = currentPoint.mapByInverse(getGroundImage().getImageMatrix());

					applyPoint(currentPoint);
					isDrawing = false;

					refreshPreview();
					hideCursor();
					releasePainter();
					return true;
				}
			} else if (touchState == 2) {
				// real point
				Vec2 currentPoint = new Vec2(motion.getX(0), motion.getY(0));
				
				// touchState 2: the cursor tracks the finger while a line from downPoint is shown.
				if (drawingEnabled) {
					moveCursor(currentPoint);
					updatePainter(currentPoint);
				}

				if (isDrawing && action == MotionEvent.ACTION_UP
						&& drawingEnabled 
						&& getGroundImage() != null) {

					hideCursor();
					releasePainter();

					// Both ends are mapped into bitmap coordinates before applyLine.
					applyLine(
							downPoint.mapByInverse(getGroundImage().getImageMatrix()),
							currentPoint.mapByInverse(getGroundImage().getImageMatrix()));

					// A lift at exactly the down point returns false after applyLine, without
					// clearing isDrawing or recording a checkpoint.
					if (downPoint.x == currentPoint.x && currentPoint.y == downPoint.y) {
						return false;
					}
					isDrawing = false;

					refreshPreview();
					return true;
				}
			}

			// Any lift in drawing mode that did not return above hides the cursor and records a
			// checkpoint.
			if (action == MotionEvent.ACTION_UP && drawingEnabled) {
				hideCursor();
				releasePainter();
				refreshPreview();
			}
			
		} else {
			// Two or more pointers: drawing stops and the first two points go to the screen
			// control; the flag is whether the action equals ACTION_UP.
			hideCursor();
			releasePainter();

			// first pointer
			Vec2 pPointer0 = new Vec2(motion.getX(0),
					motion.getY(0));
			// second pointer
			Vec2 pPointer1 = new Vec2(motion.getX(1),
					motion.getY(1));
			ScreenEvent twoFingerEvent = new ScreenEvent(2,
					pPointer0, pPointer1,
					motion.getAction() == MotionEvent.ACTION_UP);
			getScreenControl().dispatchEvent(twoFingerEvent);

			isDrawing = false;
			
			wasMultiTouch = true;
		}

		// consume all
		return true;
	}

	public void setDrawing(boolean drawing) {
		this.drawingEnabled = drawing;
	}
	
	@Override
	public void perform() {
		// Order matters: gestureDetector must be set before initMenu installs the listener, and
		// initMenu creates cursorView, used below.
		setNewStateBack();

		getGroundImage().reset();
		gestureDetector = getScreenControl().getGestureDetector();

		initMenu();

		try {
			// Two separate copies, so edits to the shown snapshot leave originalBitmap unchanged;
			// on OutOfMemoryError the error handler is called and setup goes on.
			originalBitmap = Bitmap.createBitmap(getScreenControl().getDisplayBitmap());
			snapshotBitmap = Bitmap.createBitmap(getScreenControl().getDisplayBitmap());
			getScreenControl().setDisplayBitmap(snapshotBitmap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			ErrorHandler.handleOutOfMemory(getScreenControl());
		}

		if (guideResId != 0 && showGuide) {
			ToastUtils.showTopToast(guideResId);
		}

		// Subclasses may set confirmed again after calling super.perform.
		confirmed = false;
		suppressDrag = false;

		// Uses the stored progress, so the first cursor matches the seek bar.
		radius = scaleRadius(radiusProgress);
		cursorView.setRadius((int) (radiusScale * radius));
		overlayPainter = new ViewportRenderer(getLayoutController().getActivity(), getScreenControl());
		overlayPainter.setDrawContent(true);
		overlayPainter.setDrawBrush(true);
		overlayPainter.setBrushView(cursorView);
		overlayPainter.setBrushRadius((int) (radiusScale * radius));

		// Base checkpoint for the first undo.
		getLayoutController().getMosaicHelper().addCheckPoint(getGroundImage().getBitmap(), false);
	}

	/**
	 * Positions and shows the cursor only when a ground view exists.
	 */
	public void moveCursor(Vec2 center) {
		if (cursorView != null && center != null) {
			if (getScreenControl() != null) {
				if (getScreenControl().getGroundView() != null) {
					cursorView.setMidPoint(center);
					cursorView.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * The painter gets the bitmap point, the image matrix and the screen point.
	 */
	public void updatePainter(Vec2 center) {
		if (!drawingEnabled 
				|| center == null 
				|| getGroundImage() == null) {
			return;
		}

		Vec2 point = center.mapByInverse(getGroundImage().getImageMatrix());

		if (overlayPainter != null) {
			overlayPainter.showAt((int) point.x, (int) point.y, 
					getGroundImage().getImageMatrix(), center);
		}
	}

	@Override
	public void redo() {
		getLayoutController().getMosaicHelper().redo();
	}

	@Override
	public void stopUpdate(int progress, boolean fromUser) {
		// Snaps to the nearest step of 25: 12 gives 0, 40 gives 50, 87 gives 100.
		int adjusted = progress;
		if (progress < 13) {
			adjusted = 0;
		} else if (progress >= 13 && progress < 37) {
			adjusted = 25;
		} else if (progress >= 37 & progress < 62) {
			adjusted = 50;
		} else if (progress >= 62 && progress < 87) {
			adjusted = 75;
		} else {
			adjusted = 100;
		}
		radiusProgress = adjusted;
		// Writes to the seek bar only when the value moved.
		if (progress != adjusted) {
			seekBarLayout.getSeekBar().setProgress(adjusted);
		}
		radius = scaleRadius(radiusProgress);
		if (cursorView != null) {
			cursorView.setRadius((int) (radiusScale * radius));
		}
		if (overlayPainter != null) {
			overlayPainter.setBrushRadius((int) (radiusScale * radius));
		}
		// Removes the centred preview cursor that update showed while dragging.
		hideCursor();
	}

	@Override
	public void undo() {
		getLayoutController().getMosaicHelper().undo();
	}

	@Override
	public void update(int progress) {

		// Live radius while dragging, from the unsnapped progress; the cursor shows at screen
		// centre, raised by the title bar height.
		radius = scaleRadius(progress);
		if (cursorView != null) {
			cursorView.setRadius((int) (radiusScale * radius));
			if (overlayPainter != null) {
				overlayPainter.setBrushRadius((int) (radiusScale * radius));
			}

			moveCursor(new Vec2(
					ScreenControl.screenWidth / 2,
					ScreenControl.screenHeight / 2 - getLayoutController().getActivity().getResources().getDimension(R.dimen.title_bar_height)));
		}
	}

}
