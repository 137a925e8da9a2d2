/*
 * Applies a local enlarging warp to a photo and lets the user lay a second image layer on top of
 * it. perform() takes a snapshot of the ground bitmap into an untouched copy and a working pixel
 * buffer, builds the bottom menu, and places two circular marker layers. Each time the slider is
 * released, stopUpdate rebuilds the working buffer from the snapshot and magnifies a square patch
 * under each marker, so the effect never stacks. In the other mode, a picker supplies a bitmap
 * that onAdding adds as one movable layer; a second slider sets its alpha, and onOk draws it onto
 * the main overlay.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.fenlavo.motu.layout.BoobsEnlargeMenuLayout;
import cn.fenlavo.motu.layout.SeekBarLayout;

import app.editor.AntiAliasPaint;
import app.editor.BitmapCache;
import app.editor.ClickThrottle;
import app.editor.EffectPicker;
import app.editor.ErrorHandler;
import app.editor.FloatPoint;
import app.editor.LayoutController2;
import app.editor.PhotoZoomView;
import app.editor.ImageEditor;
import app.editor.ScreenSize;
import app.editor.SnapSeekBarController;
import app.editor.StatsReporter;

import app.imagelayer.ImageLayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PartialBoobsEnlargeEffect extends PartialEffect implements ImageEditor.AccessoryListener, EffectPicker.OnAddingListener {
	public String TAG = "PartialBoobsEnlargeEffect_OK";
	/**
	 * Working copy of the ground pixels, row-major with stride mWidth; stopUpdate refills it from
	 * mOriginalPixels before each warp.
	 */
	private int[] mPerformedPixels;
	private int[] mOriginalPixels;
	private int mWidth;
	private int mHeight;
	/**
	 * Strength base for the warp: PowValue = (1 + rate) * 0.3, so a rate of 0.5 gives 0.45.
	 */
	private static final float ALG_BASE_SCALE = 0.3f;
	private PhotoZoomView mAccessoryImage1;
	private PhotoZoomView mAccessoryImage2;
	/**
	 * Side in pixels of the marker circle bitmap; enlarge multiplies a marker's relative scale by
	 * it to get the warp diameter.
	 */
	private int mInitialBoobsCircleSize;
	private Point mLeft = new Point();
	private Point mRight = new Point();
	private ImageLayer mCleavageControl = null;
	private View mCleavageView = null;
	private View mBteastEnlargeView = null;
	// 是否使用乳沟
	private boolean mIsCleavage = false;
	private BoobsEnlargeMenuLayout mBottomMenuLayout = null;
	private EffectPicker mAction = null;
	private boolean mShowAccessoryFlag = false;

	public PartialBoobsEnlargeEffect(LayoutController2 layoutController) {
		super(layoutController);
		mToastId = R.string.boobsEnlargeToast;
		mShowToast = false;
		mTouchType = 1;
		mEffectRoundFactor = 0.7f;
		MAX_FINGER_ROUND = layoutController.getActivity().getResources()
				.getInteger(R.integer.maxFingerRound);
		MIN_FINGER_ROUND = layoutController.getActivity().getResources()
				.getInteger(R.integer.minFingerRound);
		MID_FINGER_ROUND = (MAX_FINGER_ROUND + MIN_FINGER_ROUND) / 2;
		mLableResource = 0;
		mTitleResource = R.string.boobsEnlargeTitle;
		isShowGuide = true;
		mKey = "guide_boobs_enlarge";
		mDrawableId = R.drawable.boobsEnlargeGuide;
		mDrawableId2 = R.drawable.boobsEnlargeGuide2;
		mTipsId = R.string.boobsEnlargeTips;
		mShowCommonTips = false;
		mReportType = "breast";
	}

	private void initialAccessory() {
		// Uses the shorter image side s; when both sides are equal the height is kept, which is
		// the same value.
		int initialBoobsCircleSize = getGroundImageBitmap().getHeight();
		if (getGroundImageBitmap().getHeight() > getGroundImageBitmap()
				.getWidth()) {
			initialBoobsCircleSize = getGroundImageBitmap().getWidth();
		}
		mInitialBoobsCircleSize = (initialBoobsCircleSize / 2);
		int minInitialBoobsCircleSize = ScreenSize.getScreenWidth() / 3;
		// The marker bitmap is at least a third of the screen width; tmpScale below then shrinks
		// it relative to s.
		if (mInitialBoobsCircleSize <= minInitialBoobsCircleSize) {
			mInitialBoobsCircleSize = minInitialBoobsCircleSize;
		}
		Bitmap mBitmap = createBoobsCircle(mInitialBoobsCircleSize);
		mAccessoryImage1 = getScreenControl().addAccessory(mBitmap);
		if (mAccessoryImage1 != null) {
			mAccessoryImage1.setRotationEnabled(false);
		}
		mAccessoryImage2 = getScreenControl().addAccessory(mBitmap);
		if (mAccessoryImage2 != null) {
			mAccessoryImage2.setRotationEnabled(false);
		}
		Matrix imageMatrix = new Matrix(getGroundImage().getMatrix());
		Matrix initialMatrix = new Matrix();
		imageMatrix.preConcat(initialMatrix);
		// Example with a 1000x800 image and a 1080-wide screen: s = 800 and
		// mInitialBoobsCircleSize = 400; mLeft = (250, 300), mRight = (550, 300), remappingXY =
		// 100, tmpScale = 0.5.
		mLeft.y = getGroundImageBitmap().getHeight() / 2 - (initialBoobsCircleSize / 8);
		mRight.y = mLeft.y;
		mLeft.x = getGroundImageBitmap().getWidth() / 2 - (initialBoobsCircleSize / 8) / 2 - (initialBoobsCircleSize / 4);
		mRight.x = getGroundImageBitmap().getWidth() / 2 + (initialBoobsCircleSize / 8) / 2;
		int remappingXY = mInitialBoobsCircleSize / 2 - (initialBoobsCircleSize / 8);
		Matrix matrix = new Matrix();
		matrix.set(imageMatrix);
		matrix.preTranslate(mLeft.x - remappingXY, mLeft.y - remappingXY);
		mAccessoryImage1.setMatrix(matrix);
		matrix = new Matrix();
		matrix.set(imageMatrix);
		matrix.preTranslate(mRight.x - remappingXY, mRight.y - remappingXY);
		mAccessoryImage2.setMatrix(matrix);
		// 调整贴图的大小, 使其刚好盖住两个乳房
		float tmpScale = ((float) (initialBoobsCircleSize / 2) / (float) mInitialBoobsCircleSize)
				* 0.5f;
		mAccessoryImage1.zoom(tmpScale);
		mAccessoryImage2.zoom(tmpScale);
		mAccessoryImage1.refreshMatrix();
		mAccessoryImage2.refreshMatrix();
		// Selects the last accessory index, which after clearAccessories in perform is the last
		// marker added.
		getScreenControl().leftIndicator.selectItem(getScreenControl()
				.getAccessories().size() - 1);
	}

	/**
	 * Moving or deleting a marker puts the strength slider back to 0, so the next drag starts
	 * again for the new marker layout.
	 */
	private void resetProgress() {
		if (mBottomMenuLayout != null) {
			mBottomMenuLayout.getSeekBar().setProgress(0);
		}
	}

	@Override
	public void onAccessoryMoved(ImageLayer layer) {
		// The marker layers and the overlay layer each switch the indicator to their own icon.
		if (layer == mAccessoryImage1 || layer == mAccessoryImage2) {
			Bitmap bitmap = BitmapCache.loadBitmap(getLayoutController()
					.getActivity(), R.drawable.boobsIndicator, getScreenControl());
			getScreenControl().leftIndicator.setBitmap(bitmap);
			resetProgress();
		} else if (layer == mCleavageControl) {
			Bitmap bitmap = BitmapCache.loadBitmap(getLayoutController()
					.getActivity(), R.drawable.cleavageIndicator, getScreenControl());
			getScreenControl().leftIndicator.setBitmap(bitmap);
		}
	}

	@Override
	public void onShowAllAccessories() {
		// In overlay mode the circle markers stay hidden even when the screen shows all
		// accessories.
		if (mIsCleavage) {
			setBoobsControlVisibility(View.GONE);
		}
	}

	@Override
	public void onHideAllAccessories() {

	}

	@Override
	public void onSingleTapped(int hitAccessoryId) {
		// In overlay mode a tap toggles whether the overlay layer is selected in the indicator; in
		// marker mode it shows the markers again if update hid them.
		if (mIsCleavage) {
			if (mCleavageControl == null) {
				return;
			}
			mShowAccessoryFlag = !mShowAccessoryFlag;
			if (mShowAccessoryFlag) {
				getScreenControl().leftIndicator.selectView(mCleavageControl);
			} else {
				getScreenControl().leftIndicator.hide();
			}
		} else {
			ImageLayer tmpLayer = mAccessoryImage1 == null ? mAccessoryImage2
					: mAccessoryImage1;
			if (tmpLayer != null
					&& tmpLayer.getImageView().getVisibility() != View.VISIBLE) {
				setBoobsControlVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onAccessoryDeleted(PhotoZoomView accessory) {
		// Clearing the field makes stopUpdate skip the deleted marker; it warps with whichever
		// marker is left.
		if (mAccessoryImage1 == accessory) {
			mAccessoryImage1 = null;
			resetProgress();
		} else if (mAccessoryImage2 == accessory) {
			mAccessoryImage2 = null;
			resetProgress();
		} else if (mCleavageControl == accessory) {
			mCleavageControl = null;
		} 
	}

	/**
	 * Copies the 2r x 2r square whose rows run from x-r to x+r-1 and whose columns run from y-r to
	 * y+r-1 into Result, row by row. Example: with r = 2, x = 10 and y = 20, pixel (9, 19) goes to
	 * index 1*4 + 1 = 5. Returns 1 on success, or 0 with nothing copied if the square would cross
	 * the image edge.
	 */
	private int ForwardAssignment(int[] mainData, int[] Result, int x, int y,
			int r, int Width, int Height) {
		if (x - r >= 0 && x + r < Height && y - r >= 0 && y + r < Width) {
			for (int i = x - r; i < x + r; i++)
				for (int j = y - r; j < y + r; j++)
					Result[(i + r - x) * r * 2 + j + r - y] = mainData[i
							* Width + j];
			return 1;
		}
		return 0;
	}

	/**
	 * Inverse of ForwardAssignment with no bounds check, so it may only follow a copy that
	 * returned 1 for the same x, y and r.
	 */
	public void ReverseAssignment(int[] mainData, int[] Result, int x, int y, int r,
			int Width, int Height) {
		for (int i = x - r; i < x + r; i++)
			for (int j = y - r; j < y + r; j++)
				mainData[i * Width + j] = Result[(i + r - x) * r * 2 + j + r
						- y];
	}

	/**
	 * Hcentre is a row and Wcentre a column. If even the base square of radius FingerRound does
	 * not fit, or the rate is 0, the pixels stay as they are.
	 */
	public void complexMagnify(int[] mainData, int Width, int Height, int Hcentre,
			int Wcentre, int FingerRound, float MagnifyRate) {
		int LocalFinalRadius;
		float PowValue;
		if ((Hcentre - FingerRound) < 0 || (Hcentre + FingerRound) >= Height
				|| Wcentre - FingerRound < 0
				|| Wcentre + FingerRound >= Width)
			return;

		if (MagnifyRate == 0)
			return;
		float localFactor = MagnifyRate;

		// Example: FingerRound 100 with rate 0.5 gives a patch radius of 150.
		LocalFinalRadius = (int) (FingerRound + localFactor * FingerRound);

		PowValue = (1.0f + MagnifyRate) * ALG_BASE_SCALE;

		// 区域超出图片边界时逐步缩小半径
		while (true) {
			// Each pass lowers the factor by 0.1 (radius 150, 140, …). Once the factor reaches 0
			// the radius equals FingerRound, which the first check has already shown to fit, so
			// the loop ends.
			int[] patchData = new int[LocalFinalRadius * 2 * LocalFinalRadius
					* 2];
			if (ForwardAssignment(mainData, patchData, Hcentre, Wcentre,
					LocalFinalRadius, Width, Height) == 1) {
				// The patch is processed around its own centre (r, r) with radius r and strength
				// PowValue, then written back in place.
				CMTProcessor.eyeEnlarge(patchData, LocalFinalRadius * 2,
						LocalFinalRadius * 2, LocalFinalRadius,
						LocalFinalRadius, LocalFinalRadius, PowValue);

				ReverseAssignment(mainData, patchData, Hcentre, Wcentre,
						LocalFinalRadius, Width, Height);
				break;
			}
			localFactor = (float) (localFactor - 0.1);
			LocalFinalRadius = (int) (Math.max(localFactor, 0) * FingerRound + FingerRound);
		}
	}

	@Override
	public void perform() {
		// Set before the superclass setup; it is also the start position handed to the strength
		// slider controller below.
		DEFAULT_POSITION = 0;
		super.perform();

		try {
            Bitmap mainImage = getGroundImageBitmap();

			mWidth = mainImage.getWidth();
			mHeight = mainImage.getHeight();
			// Keeps two full-size buffers: an untouched snapshot and the buffer the warp writes
			// to. Running out of memory here leaves the effect without its menus.
			mOriginalPixels = new int[mWidth * mHeight];
			mPerformedPixels = new int[mWidth * mHeight];
			mainImage.getPixels(mOriginalPixels, 0, mWidth, 0, 0, mWidth, mHeight);
			System.arraycopy(mOriginalPixels, 0, mPerformedPixels, 0, mWidth
					* mHeight);
		} catch (OutOfMemoryError e) {
			ErrorHandler.handleOutOfMemory(getScreenControl());
			return;
		}

		if (mUndoRedoLayout != null) {
			getLayoutController().removeUndoRedoLayout(mUndoRedoLayout);
			mUndoRedoLayout = null;
		}
		mMenuLayout.setVisibility(View.GONE);

		try {
			mBottomMenuLayout = new BoobsEnlargeMenuLayout(getLayoutController()
					.getActivity(), null);
		} catch (OutOfMemoryError e) {
			ErrorHandler.handleOutOfMemory(getScreenControl());
			return;
		}
		mBottomMenuLayout.setSeekbarType(true);
		addMenuLayout(mBottomMenuLayout);
		new SnapSeekBarController(mBottomMenuLayout, this, DEFAULT_POSITION);
		mCleavageView = mBottomMenuLayout.getShowCleavageView();
		mCleavageView.setOnClickListener(this);
		mBteastEnlargeView = mBottomMenuLayout.getShowBreastEnlargeView();
		mBteastEnlargeView.setOnClickListener(this);
		mBottomMenuLayout.findViewById(R.id.compareButton).setOnTouchListener(
				this);
		reportShow("compare");

		SeekBarLayout alphaSeekBarLayout = mBottomMenuLayout.getAlphaLayout();
		// The alpha slider starts at 50 (alpha 155) and is INVISIBLE, so it keeps its space in the
		// layout while hidden.
		new SnapSeekBarController(alphaSeekBarLayout,
				new SnapSeekBarController.ProgressListener() {

					@Override
					public void stopUpdate(int progress, boolean touchInSeekBar) {
						updateCleavageAlpha(progress);
						mBottomMenuLayout.setAlphaText(progress);
					}

					@Override
					public void update(int progress) {
						updateCleavageAlpha(progress);
						mBottomMenuLayout.setAlphaText(progress);
					}

				}, 50);
		alphaSeekBarLayout.setVisibility(View.INVISIBLE);

		mAction = new EffectPicker(AddingEffectType.Cleavage,
				mBottomMenuLayout.getGallery(), this, getLayoutController());

		getScreenControl().setMagicMode(true);
		getScreenControl().setStickerMode(true);
		// Accessories are cleared before initialAccessory, so the two markers start as the only
		// layers and the index chosen there points at a marker.
		getScreenControl().clearAccessories();
		getScreenControl().initIndicators();
		getScreenControl().resetSelection();
		Bitmap bitmap = BitmapCache.loadBitmap(getLayoutController()
				.getActivity(), R.drawable.boobsIndicator, getScreenControl());
		getScreenControl().leftIndicator.setBitmap(bitmap);
		getGroundImage().getImageView().setOnTouchListener(getScreenControl());
		getScreenControl().setAccessoryListener(this);
		initialAccessory();
	}

	private void setImageControlVisibility(ImageLayer imageLayer,
			int visibility) {
		if (imageLayer != null) {
			imageLayer.getImageView().setVisibility(visibility);
		}
	}

	private void setImageControlEnabled(ImageLayer imageLayer, Boolean enabled) {
		if (imageLayer != null) {
			imageLayer.setTouchable(enabled);
		}
	}

	private void setBoobsControlEnabled(boolean enabled) {
		setImageControlEnabled(mAccessoryImage1, enabled);
		setImageControlEnabled(mAccessoryImage2, enabled);
	}

	private void setBoobsControlVisibility(int visibility) {
		setImageControlVisibility(mAccessoryImage1, visibility);
		setImageControlVisibility(mAccessoryImage2, visibility);
	}

	@Override
	public void onClick(View v) {
		// A true result from the throttle drops the click.
		if (ClickThrottle.tryAcquire()) {
			return;
		}
		// Both mode buttons return at once if their mode is already active, so the layers are
		// toggled only on a real change.
		if (v == mBteastEnlargeView) {
			if (!mIsCleavage) {
				return;
			}
			mIsCleavage = false;
			mBottomMenuLayout.hideGallery();
			if (getScreenControl().leftIndicator != null) {
				getScreenControl().leftIndicator.hide();
			}
			Bitmap bitmap = BitmapCache.loadBitmap(getLayoutController()
					.getActivity(), R.drawable.boobsIndicator, getScreenControl());
			getScreenControl().leftIndicator.setBitmap(bitmap);

			setBoobsControlEnabled(true);
			setBoobsControlVisibility(View.VISIBLE);
			setImageControlEnabled(mCleavageControl, false);
			mShowAccessoryFlag = false;
		} else if (v == mCleavageView) {
			if (mIsCleavage) {
				return;
			}
			mIsCleavage = true;
			mBottomMenuLayout.showGallery();
			if (getScreenControl().leftIndicator != null) {
				getScreenControl().leftIndicator.hide();
			}
			setImageControlEnabled(mCleavageControl, true);
			setBoobsControlEnabled(false);
			setBoobsControlVisibility(View.GONE);
			mShowAccessoryFlag = true;

			if (mCleavageControl == null) {
				// The first time overlay mode opens with no layer, the picker is asked to apply
				// its item 0.
				mAction.applyEffect(0);
			} else {
				// 将乳沟贴图移到最上层
				if (getScreenControl().getAccessories().remove(mCleavageControl)) {
					getScreenControl().getAccessories().add(mCleavageControl);
					Bitmap bitmap = BitmapCache.loadBitmap(getLayoutController()
							.getActivity(), R.drawable.cleavageIndicator, getScreenControl());
					getScreenControl().leftIndicator.setBitmap(bitmap);
					getScreenControl().leftIndicator.selectView(mCleavageControl);
				}
				
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void stopUpdate(int progress, boolean touchInSeekBar) {

		if (mAccessoryImage1 == null && mAccessoryImage2 == null) {
			return;
		}
		// Slider progress 0..100 becomes a rate of 0..1; for example, 60 gives 0.6.
		float influenceDegree = (float) progress / 100;
		Bitmap mainImage = getGroundImageBitmap();
		// Restoring the snapshot first means each release applies one warp to the original pixels
		// instead of adding to the last result.
		System.arraycopy(mOriginalPixels, 0, mPerformedPixels, 0, mWidth * mHeight);
		if (mAccessoryImage1 != null) {
			mAccessoryImage1.getCenter();
			Matrix matrix = mAccessoryImage1.getMatrix();
			float[] values = new float[9];
			matrix.getValues(values);
			float[] mainImageValues = new float[9];
			getGroundImage().getMatrix().getValues(mainImageValues);
			// The marker's x scale divided by the ground image's x scale: its size relative to the
			// image, for example 0.5.
			float scale = values[0] / mainImageValues[0];
			enlarge(mainImage, mAccessoryImage1.getCenter(), scale,
					influenceDegree);
		}
		if (mAccessoryImage2 != null) {
			mAccessoryImage2.getCenter();
			Matrix matrix = mAccessoryImage2.getMatrix();
			float[] values = new float[9];
			matrix.getValues(values);
			float[] mainImageValues = new float[9];
			getGroundImage().getMatrix().getValues(mainImageValues);
			float scale = values[0] / mainImageValues[0];
			// The second marker is warped on top of the first one's result in the same buffer.
			enlarge(mainImage, mAccessoryImage2.getCenter(), scale,
					influenceDegree);
		}

		refreshGroundImage();
		mModified = true;
	}

	@Override
	public void update(int progress) {
		// Dragging only hides the markers and indicator; the warp runs when the slider is
		// released.
		setBoobsControlVisibility(View.GONE);
		if (getScreenControl().leftIndicator != null) {
			getScreenControl().leftIndicator.hide();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v != null && event != null) {
			final int viewId = v.getId();
			if (viewId == R.id.compareButton) {
				mEvent.setEvent(event);
				int action = mEvent.getAction();
				// Only single-pointer events toggle the compare view; the compare button's events
				// are always consumed by returning true.
				pointerCnt = mEvent.getPointerCount();
				if (pointerCnt == 1) {
					// While the button is held, the original image is shown with the markers,
					// indicator and overlay layer hidden.
					if (action == MotionEvent.ACTION_DOWN) {
						setBoobsControlVisibility(View.GONE);
						if (getScreenControl().leftIndicator != null) {
							getScreenControl().leftIndicator.hide();
						}
						if (mCleavageControl != null) {
							setImageControlVisibility(mCleavageControl, View.GONE);
						}
						mPerformedBitmap = getGroundImageBitmap();
						showOriginMode();
						getLayoutController().setTitleRes(
								R.string.originalImage);
						v.setPressed(true);
						JSONObject json = new JSONObject();
						try {
							json.put("action", "click");
							json.put(
									"from",
									mReportType);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						StatsReporter.reportEvent(getActivity()
										.getApplicationContext(),
										"compare",
										json);
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						// On release or cancel the edited view comes back and the overlay layer is
						// shown again.
						enterEditMode();
						v.setPressed(false);
						if (mCleavageControl != null) {
							setImageControlVisibility(mCleavageControl, View.VISIBLE);
						}
					}
				}
			} else {
				return super.onTouch(v, event);
			}
		}
		return true;
	}

	public void enlarge(final Bitmap mainImage, FloatPoint center,
			float leftRadius, float influenceDegree) {
		float[] values = new float[9];
        Matrix groundImageMatrix = getGroundImage().getMatrix();
        groundImageMatrix.getValues(values);
		// Maps the screen centre into bitmap pixels by removing translation and dividing by the x
		// scale, which holds only for an even scale with no rotation. Example: centre (400, 300),
		// translation (100, 50) and scale 0.5 give (600, 500).
		int x = (int) ((center.x - values[2]) / values[0]);
		int y = (int) ((center.y - values[5]) / values[0]);
		// With a relative scale of 0.5 and a 400-pixel circle the diameter is 200, so FingerRound
		// is 100, matching the drawn circle's radius in image pixels.
		leftRadius *= mInitialBoobsCircleSize;
		int FingerRound = (int) leftRadius / 2;
		// The row argument is y and the column argument is x, as complexMagnify expects.
		complexMagnify(mPerformedPixels, mWidth, mHeight, y, x, FingerRound,
				influenceDegree);
		// Writes the whole working buffer back, so the bitmap shows every warp applied so far in
		// this pass.
		mainImage.setPixels(mPerformedPixels, 0, mWidth, 0, 0, mWidth, mHeight);
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public boolean onCancel() {
		// Leaves the screen's magic and sticker modes and frees both pixel buffers before the
		// superclass cancels.
		getScreenControl().reset();
		getScreenControl().setMagicMode(false);
		getScreenControl().setStickerMode(false);
		getScreenControl().setAccessoryListener(null);
		removeMenuLayout(mBottomMenuLayout);
		mOriginalPixels = null;
		mPerformedPixels = null;
		return super.onCancel();
	}

	@Override
	public boolean onOk() {
		// The overlay is drawn onto the main overlay and the screen torn down only when something
		// changed.
		if (mModified) {
			getScreenControl().getMainOverlay().drawOnto(mCleavageControl);
			getScreenControl().reset();
			getScreenControl().setMagicMode(false);
			getScreenControl().setStickerMode(false);
			getScreenControl().setAccessoryListener(null);
			removeMenuLayout(mBottomMenuLayout);
			mOriginalPixels = null;
			mPerformedPixels = null;
		}
		return super.onOk();
	}

	private Bitmap createBoobsCircle(int boobsCircleSize) {
		Bitmap mBitmap = null;
		mBitmap = Bitmap.createBitmap(boobsCircleSize, boobsCircleSize,
				Bitmap.Config.ARGB_8888);

		// Example: a 400-pixel bitmap gets a fill inset by 2 pixels and a 5-pixel outline of
		// radius 190.
		int circleRadius = mBitmap.getWidth() / 2;
		double paddingRadius = (mBitmap.getWidth() * 0.95) / 2;
		Canvas canvas = new Canvas(mBitmap);
		Paint mPaint = new AntiAliasPaint();
		mPaint.setStyle(Paint.Style.FILL);
		Resources mRes = getActivity().getResources();
		mPaint.setColor(mRes.getColor(R.color.circleFill));
		canvas.drawOval(new RectF(2.0f, 2.0f, mBitmap.getWidth() - 2,
				mBitmap.getHeight() - 2), mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mRes.getColor(R.color.circleStroke));
		mPaint.setStrokeWidth(5);
		canvas.drawCircle(circleRadius, circleRadius, (int) paddingRadius, mPaint);

		return mBitmap;
	}

	@Override
	public void reportShow() {
		reportShow("pe_mbd");
	}
	
	private void updateCleavageAlpha(int alpha) {
		if (mCleavageControl != null) {
			// Maps progress 0..100 to alpha 55..255; multiplying before dividing keeps it exact,
			// so 50 gives 155 and 33 gives 121.
			mCleavageControl.setAlpha((alpha * 200 / 100) + 55);
		}
	}

	@Override
	public ImageLayer onAdding(Bitmap bitmap, Object type) {
		Matrix matrix;
		// Replacing a layer reuses the old layer's matrix, so the new bitmap keeps its position
		// and size.
		if (mCleavageControl != null) {
			matrix = mCleavageControl.getMatrix();
			getScreenControl().removeAccessory(mCleavageControl);
			mCleavageControl = null;
		} else {
			// First addition: the main overlay is zoomed by 2, and the bitmap is centred on the
			// ground image. Example: a 300x200 bitmap on a 1000x800 image is offset by (350, 300).
			getScreenControl().getMainOverlay().zoom(2.0f);
			matrix = new Matrix(getScreenControl().getMainOverlay().getMatrix());
			matrix.preTranslate(getGroundImage().getBitmap().getWidth() / 2 - bitmap.getWidth() / 2,
					getGroundImage().getBitmap().getHeight() / 2 - bitmap.getHeight() / 2);
		}
		mCleavageControl = getScreenControl().addAccessory(bitmap);
		mCleavageControl.setMatrix(matrix);
		mCleavageControl.refreshMatrix();
		int count = getScreenControl().getAccessories().size();
		// 记录上一次添加的贴图的位置
		int lastIndex = count - 1;

		Bitmap leftIndicatorBitmap = BitmapCache.loadBitmap(getLayoutController()
				.getActivity(), R.drawable.cleavageIndicator, getScreenControl());
		getScreenControl().leftIndicator.setBitmap(leftIndicatorBitmap);
		getScreenControl().leftIndicator.selectItem(lastIndex);
		// A new layer takes the current alpha slider value instead of its own default.
		updateCleavageAlpha(mBottomMenuLayout.getAlphaLayout().getSeekBar().getProgress());
		mBottomMenuLayout.setAlphaText(mBottomMenuLayout.getAlphaLayout().getSeekBar().getProgress());

		mModified = true;
		return mCleavageControl;
	}

}
