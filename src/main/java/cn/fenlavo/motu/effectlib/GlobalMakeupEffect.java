/*
 * Drives the makeup editing screen. A face detection task reports whether a face and two eye
 * points were found. Menu taps then pick single makeup units or whole suits, store them with their
 * alpha in the shared MakeupController singleton, and re-render the ground image through a serial
 * AsyncTask. Adjust mode swaps the menu for an adjust panel: point-based types, or any type when
 * there is no face and no manual points, get draggable anchor points with undo/redo, and
 * mask-based types get a brush and eraser that paint a byte mask. exitAdjustMode either keeps the
 * edited points, mask and suit or restores the snapshots taken on entry. Most user handlers return
 * early while face detection runs, and perform must run first because it creates the menu and
 * wires every listener.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.fenlavo.lib.view.BottomSelectorView;
import cn.fenlavo.motu.effectlib.MakeupConstants.MakeupType;
import cn.fenlavo.motu.layout.MakeupAdjustLayout;
import cn.fenlavo.motu.layout.MosaicUndoRedoLayout;
import cn.fenlavo.motu.photowonder.FunctionGuideActivity;
import cn.fenlavo.motu.photowonder.MakeupGuideActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.editor.AntiAliasPaint;
import app.editor.AppContext;
import app.editor.AppSettings;
import app.editor.CommandHistory;
import app.editor.CommonUtils;
import app.editor.FaceBeauty;
import app.editor.FloatPoint;
import app.editor.ImageEditor;
import app.editor.EffectPicker.OnAddingListener;
import app.editor.LayoutController2;
import app.editor.Logger;
import app.editor.MakeupAdapter;
import app.editor.MakeupConfig2;
import app.editor.MakeupConfig2.MakeupUnitInfo;
import app.editor.MakeupPanelView;
import app.editor.MakeupParser;
import app.editor.MotionEventAdapter;
import app.editor.PointCommand;
import app.editor.PointState;
import app.editor.SharedStateHelper;
import app.editor.SnapSeekBarController;
import app.editor.StatsReporter;
import app.editor.StrokeOverlayView;
import app.editor.ToastUtils;
import app.imagelayer.ImageLayer;

import org.json.JSONException;
import org.json.JSONObject;
import cn.garrilix.motu.photowonder.MainApplication;
import android.os.AsyncTask;
import cn.garrilix.lib.ActivityUtil;

/**
 * One object serves as the bottom selector's index listener, the face detection callback, the zoom
 * view callback, the undo/redo listener, the point position listener and, in mask adjust mode, the
 * touch listener of the ground image view.
 */
public class GlobalMakeupEffect extends GlobalEffect implements
		BottomSelectorView.OnIndexClickListener, FaceCallback,
		ZoomViewHolder.ZoomViewCallback, MosaicUndoRedoLayout.UndoRedoListener,
		ImageEditor.PointPositionListener, View.OnTouchListener {
	public static final String TAG = "GMUEffect";

	/**
	 * 妆容配置
	 */
	private MakeupConfig2 mCurMakeupSuit;
	/**
	 * 套妆配置
	 */
	private MakeupConfig2 mPreMakeupSuit; // 预设前
	/**
	 * mPreMakeupSuit is the suit as picked from the list. mPostMakeupSuit is a copy that the
	 * adjust panel's face, eye and lipstick toggles add units to or remove from. mCurMakeupSuit is
	 * the saved state that a cancelled adjust copies back into mPostMakeupSuit.
	 */
	private MakeupConfig2 mPostMakeupSuit; // 预设后

	private ZoomViewHolder mZoomViewHolder = null;

	/**
	 * Index of the selected makeup type, -1 until setMode runs; it is the key into the
	 * controller's progress and operation maps.
	 */
	private int mCurrentMode = -1;
	private MakeupConstants.MakeupType mCurrentMakeupType = MakeupConstants.MakeupType.FOUNDATION;
	/**
	 * 是否检测到人脸
	 */
	private boolean hasFace = false; // 默认无人脸

	/**
	 * 是否使用手动标点
	 */
	private boolean isUseManualPoints = false;

	/**
	 * 是否读取效果结束
	 */
	private boolean mInited;
	/**
	 * 是否正在进行人脸检测
	 */
	private boolean isFaceDetecteing = false;

	/**
	 * Started in perform and cancelled in releaseTask; its onPreExecute and onPostExecute
	 * callbacks toggle isFaceDetecteing.
	 */
	private FaceDetectionTask mFaceDetectionTask;

	/**
	 * 引导页面不同显示标志
	 */
	private String nofaceGuide = "noface_guide";// 无脸引导
	/**
	 * Both strings are AppSettings flag keys, so each adjust guide opens at most once per flag.
	 */
	private String faceGuide = "hasface_guide"; // 有脸引导

	/**
	 * Created in perform; the listeners, setMode and the render task all dereference it, so they
	 * must not run before perform.
	 */
	private MakeupPanelView mMenuLayout;

	/**
	 * 撤销重做
	 */
	private MosaicUndoRedoLayout mUndoRedoLayout = null;
	/**
	 * 调整页
	 */
	private MakeupAdjustLayout mAdjustLayout = null;

	/**
	 * Set true as the last step of enterAdjustMode and false as the first step of exitAdjustMode;
	 * onResumed picks its report name from it.
	 */
	private boolean mIsAdjustMode;

	/**
	 * 是否进入唇彩页时先选中唇彩类型然后再选中唇彩
	 */
	private boolean updateLipsticSelectionFirst = false;

	/**
	 * 保存初始化原图大小,计算手动标点半径用
	 */
	private float mOriginalScale = -1;

	/**
	 * 美妆后的图片效果
	 */
	private Bitmap mPerformedBitmap = null;

	/**
	 * Lipstick type applied to lipstick units tapped in the gallery; changeLipstickType updates
	 * it.
	 */
	private int mLipstickType = 1;

	/**
	 * 所有整套妆的数据
	 */
	public List<MakeupConfig2> mOneKeyMakeupUnits;

	/**
	 * 保存整套妆进度条位置
	 */
	private int mCurrentOneKeySeekBarPostion;

	// 左眼,便于人脸检测失败的时候备用
	private Point mLeft = null;
	// 右眼,便于人脸检测失败的时候备用
	private Point mRight = null;
	// 调整页橡皮擦标志
	private boolean isEraser = false;
	/**
	 * 调整前后的调角点
	 */
	private ArrayList<Point> mPreAdjustPoints = null;
	/**
	 * mPreAdjustPoints is the controller's snapshot taken on entering adjust mode, and
	 * mPostAdjustPoints is the working copy that commands edit; cancelling writes the snapshot
	 * back.
	 */
	private ArrayList<Point> mPostAdjustPoints = null;
	/**
	 * 调整页的mask
	 */
	private byte[] mPreMask = null;
	/**
	 * Same pre/post pairing for the painted mask: the pre array is restored on cancel, and the
	 * post array is what the brush edits and pushes to the controller.
	 */
	private byte[] mPostMask = null;

	/**
	 * 人脸检测动画View
	 */
	private ImageView animView = null;

	/**
	 * 保存方案是否缓存
	 */
	private boolean isFaceCached = false;

	// 调整页撤销,重做
	private CommandHistory mUndoManager = null;

	/**
	 * 标识调角点命令来自用户,而不是人脸检测
	 */
	private boolean isCommandFromUser = false;

	private OnLoadMakeUpListener mOnLoadMakeUpListener;

	// 调整页贴纸缩放倍数
	private float accessoryScale = 1.0f;

	/**
	 * Reused wrapper around each MotionEvent in onTouch, so pointer count, action and coordinates
	 * are read through one object.
	 */
	public MotionEventAdapter mEvent = new MotionEventAdapter();
	private boolean mIsPerformEffect = true;
	/**
	 * Only the value 0 enables the single-finger painting path in onTouch.
	 */
	public int mTouchType = 0;
	public FloatPoint lastPoint = null;
	public boolean canDoEffect = false;
	public boolean justTwoPointerTouched = false;
	public int pointerCnt = 0;
	/**
	 * When true, a touch-down clears canDoEffect, so a later single-finger move does not show the
	 * brush.
	 */
	public boolean mIsGroundOnly = false;
	public StrokeOverlayView mRoundView = null;

	/**
	 * Reads whether face data is already cached, which skips the detection animations, then parses
	 * every one-key suit and starts the one-key seek bar at that type's default alpha.
	 */
	public GlobalMakeupEffect(LayoutController2 layoutController) {
		super(layoutController);
		isFaceCached = SharedStateHelper.isSet();
		mOneKeyMakeupUnits = MakeupParser.parse(MainApplication.getAppInstance());
		mCurrentOneKeySeekBarPostion = MakeupConstants.MakeupType.ONEKEY
				.getAlpha();
	}

	/**
	 * Builds the draggable anchor stickers for point adjust mode. It snapshots the controller's
	 * points for the current type, or the two eye points when there is no face and no manual
	 * points. It then picks marker icons and sizes by mode and places the stickers. With a face,
	 * it also pans and zooms the image so the points are centred.
	 */
	private void addAdjustPoints() {
		float[] values = new float[9];
		getGroundImage().getMatrix().getValues(values);
		// 左右点的距离
		float lrDistance = FloatPoint.distance(mLeft, mRight);
		// Sticker size follows eye spacing; for example, eyes 540 px apart give 540 / 270 = 2.0,
		// and lipstick mode then multiplies that by 0.7 to give 1.4.
		accessoryScale = lrDistance / 270f;

		// The four-entry arrays are only read by the one-key range placement: slots 0–1 carry the
		// eye icons and slots 2–3 the centre icon.
		int[] exceptAccIdsLeft = new int[4];
		int[] exceptAccIdsRight = new int[4];
		int exceptAccIdleft;
		int exceptAccIdright;

		// Fraction of the view width that the anchor points should span after zooming; each mode
		// overrides it below.
		float baseWidthFactor = 0.5f;

		if (hasFace || isUseManualPoints) {
			mPreAdjustPoints = MakeupController.getInstance()
					.getAdjustPoints(mCurrentMakeupType);

			switch (mCurrentMode) {
			case MakeupConstants.ONEKEY_INDEX:
				accessoryScale *= 0.7f;
				exceptAccIdleft = R.drawable.LEFT_EYE_ICON;
				exceptAccIdright = R.drawable.RIGHT_EYE_ICON;
				exceptAccIdsLeft[0] = exceptAccIdleft;
				exceptAccIdsRight[0] = exceptAccIdright;
				exceptAccIdsLeft[1] = exceptAccIdleft;
				exceptAccIdsRight[1] = exceptAccIdright;

				exceptAccIdsLeft[2] = R.drawable.CENTER_ICON;
				exceptAccIdsRight[2] = R.drawable.CENTER_ICON;
				exceptAccIdsLeft[3] = R.drawable.CENTER_ICON;
				exceptAccIdsRight[3] = R.drawable.CENTER_ICON;
				baseWidthFactor = 0.6f;
				break;

			case MakeupConstants.FOUNDATION_INDEX: // foundation
				exceptAccIdleft = exceptAccIdright = R.drawable.DOT_ICON;
				break;

			case MakeupConstants.LIPSTICK_INDEX: // lipstick
				baseWidthFactor = 0.4f;
				accessoryScale *= 0.7f;
				exceptAccIdleft = R.drawable.LEFT_EYE_ICON;
				exceptAccIdright = R.drawable.RIGHT_EYE_ICON;
				break;

			case MakeupConstants.BLUSH_INDEX: // blush
				baseWidthFactor = 0.3f;
				accessoryScale *= 1.5f;
				exceptAccIdleft = exceptAccIdright = R.drawable.CENTER_ICON;
				break;

			case MakeupConstants.EYESHADOW_INDEX: // eyeshadow
			case MakeupConstants.EYELINE_INDEX: // eyeline
			case MakeupConstants.EYELASH_INDEX: // eyelash
				accessoryScale *= 0.7f;
				exceptAccIdleft = R.drawable.LEFT_EYE_ICON;
				exceptAccIdright = R.drawable.RIGHT_EYE_ICON;
				baseWidthFactor = 0.6f;
				break;

			case MakeupConstants.COOLEYE_INDEX: // cool eye
				accessoryScale *= 1.5f;
				exceptAccIdleft = exceptAccIdright = R.drawable.CENTER_ICON;
				break;

			default:
				baseWidthFactor = 1f;
				exceptAccIdleft = 0;
				exceptAccIdright = 0;
				break;
			}

		} else {
			// No face and no manual points: the anchors are the two detected eye points, drawn as
			// plain dots at full-width zoom.
			baseWidthFactor = 1.0f;

			mPreAdjustPoints = new ArrayList<Point>();
			if (isUseManualPoints) {
				mPreAdjustPoints = MakeupController.getInstance()
						.getAdjustPoints(mCurrentMakeupType);
			} else {
				mPreAdjustPoints.add(mLeft);
				mPreAdjustPoints.add(mRight);
			}
			exceptAccIdleft = exceptAccIdright = R.drawable.DOT_ICON;
		}

		// Copies each Point so that dragging edits only the post list and leaves the pre snapshot
		// intact for exitAdjustMode(false).
		mPostAdjustPoints = new ArrayList<Point>();
		for (int i = 0; i < mPreAdjustPoints.size(); i++) {
			mPostAdjustPoints.add(new Point(mPreAdjustPoints.get(i)));
		}

		Point centerP = CommonUtils.centerOf(mPreAdjustPoints);

		int width = getGroundImage().getImageView().getWidth();
		// Extra zoom that makes the points span the chosen share of the view. For example, width
		// 1080, factor 0.5, current scale 1.5 and a point spread of 120 give 1080 × 0.5 / 1.5 /
		// 120 = 3.0.
		float baseScale = width * baseWidthFactor / values[0]
				/ FloatPoint.width(mPreAdjustPoints);

		// A one-key suit covers lips and eyes at once, so its points go through range placement
		// with the controller's lip and eye point counts.
		if (mCurrentMakeupType == MakeupType.ONEKEY
				&& (hasFace || isUseManualPoints)) {
			int lipsPointCount = MakeupController.getInstance()
					.getLipsPointCount();
			int eyePointCount = MakeupController.getInstance()
					.getEyePointCount();
			getScreenControl().placeStickersByRanges(
					mPreAdjustPoints,
					accessoryScale,
					getGroundImage().getMatrix(),
					MakeupController.getInstance().mMakeupAlphaProgress
							.get(mCurrentMode), exceptAccIdsLeft,
					exceptAccIdsRight, lipsPointCount, eyePointCount);
		} else {
			getScreenControl().placeStickers(
					mPreAdjustPoints,
					accessoryScale,
					getGroundImage().getMatrix(),
					MakeupController.getInstance().mMakeupAlphaProgress
							.get(mCurrentMode), exceptAccIdleft,
					exceptAccIdright);
		}

		// Only a detected face moves the view; the dot-only no-face case leaves the image where it
		// is.
		if (hasFace) {

			// fix Scale
			Point cp = FloatPoint
					.mapPoint(centerP, getGroundImage().getMatrix());
			// 底图中心点
			int screenWidth = getGroundImage().getImageView().getWidth();
			int screenHeight = getGroundImage().getImageView().getHeight();
			Point screenCenter = new Point(screenWidth / 2, screenHeight / 2);

			Matrix fixTranslateMatrix = new Matrix();
			// Translation that moves the mapped centre of the points to the middle of the view.
			fixTranslateMatrix.postTranslate(screenCenter.x - cp.x,
					screenCenter.y - cp.y);
			// fix Scale
			float scale = values[0];

			float totalScale = baseScale * scale;

			// If the combined scale would fall below the scale recorded in perform, the method
			// leaves the view unmoved and only runs the first-time guide check.
			if (totalScale < mOriginalScale) {
				showAdjustGuidePage();
				return;
			}
			// A zoom past the image's maximum is replaced by the fit scale divided by the current
			// scale.
			if (!getGroundImage().isScaleBelowMax(totalScale)) {
				baseScale = getGroundImage().getFitScale() / scale;
			}

			fixTranslateMatrix.postScale(baseScale, baseScale,
					screenCenter.x, screenCenter.y);
			// The inverse of the old matrix, concatenated with the clamped new matrix, yields only
			// the change just applied, so the accessories move exactly as the image did.
			Matrix invertMt = new Matrix();
			getGroundImage().getMatrix().invert(invertMt);

			getGroundImage().applyMatrix(fixTranslateMatrix, false);
			getGroundImage().clampMatrix();

			invertMt.postConcat(getGroundImage().getMatrix());
			getScreenControl().transformAccessories(invertMt);
		}
	}

	/**
	 * Wraps a drag into an undoable command holding the old post point and the new one. Without a
	 * history, which is the case outside undo/redo adjust mode, nothing is recorded; otherwise the
	 * undo/redo buttons are refreshed.
	 */
	private void addCheckPoint(int index, Point newPosition) {
		PointCommand command = new PointCommand(index, mPostAdjustPoints
				.get(index), newPosition);
		command.setPositionListener(this);
		if (mUndoManager != null) {
			mUndoManager.add(command);
			mUndoRedoLayout.updateUndoRedo(mUndoManager.canUndo(),
					mUndoManager.canRedo());
		}
	}

	/**
	 * Stores the unit's alpha from the saved percentage, e.g. 60 becomes 0.6, and registers the
	 * unit under the current mode. With no face and no manual points it opens adjust mode instead
	 * of rendering; SetEyePositionAsyncTask later re-adds the unit from the map.
	 */
	private void addMakeupUnit(MakeupUnit unit) {
		final int mode = mCurrentMode;
		unit.setAlpha((float) MakeupController.getInstance().getProgress(
				mCurrentMode) / 100f);
		MakeupController.getInstance().mMakeupOperations.put(mode, unit);
		if (!hasFace && !isUseManualPoints) {
			enterAdjustMode();
		} else {
			// Set by changeLipstickType when it inserts a default lipstick; the menu is reset
			// once, and the flag is cleared first.
			if (updateLipsticSelectionFirst) {
				// 先选中口红类型,然后再选中口红
				updateLipsticSelectionFirst = false;
				mMenuLayout.reset();
			}

			MakeupController.getInstance().addOperation(unit);
			updateMakeupEffect();
		}
		getLayoutController().onEffectFinished();
	}

	/**
	 * Copies the controller's mask so brush strokes edit only mPostMask, shows the round brush
	 * overlay sized from the dimension resource, and routes the image view's touches to onTouch.
	 */
	private void addMaskView() {
		mPreMask = MakeupController.getInstance().getMask(mCurrentMakeupType);
		if (mPreMask != null) {
			mPostMask = Arrays.copyOf(mPreMask, mPreMask.length);
		} else {
			mPostMask = null;
		}
		mRoundView = getScreenControl().showFaceLayer(true);
		mRoundView.setRadius(getLayoutController().getActivity()
				.getResources().getDimensionPixelSize(R.dimen.ROUND_RADIUS));

		mZoomViewHolder.setBeautifyRoundView(mRoundView);
		mZoomViewHolder.setShowPath(true);
		mZoomViewHolder.setRadius(getLayoutController().getActivity()
				.getResources().getDimensionPixelSize(R.dimen.ROUND_RADIUS));

		getGroundImage().getImageView().setOnTouchListener(this);
	}

	/**
	 * A fresh history is created on every entry and released in removeUndoRedoLayout, so undo
	 * never reaches across adjust sessions.
	 */
	private void addUndoRedoLayout() {
		mUndoManager = CommandHistory.create();
		mUndoRedoLayout = new MosaicUndoRedoLayout(getActivity(), null);
		getLayoutController().addUndoRedoLayout(mUndoRedoLayout);
		mUndoRedoLayout.setOnUndoRedoListener(this);
		mUndoRedoLayout.setVisibility(View.VISIBLE);
		mUndoRedoLayout.updateUndoRedo(false, false);
	}

	/**
	 * Replaces all current makeup with the suit's units. Each unit's alpha is stored as a whole
	 * percentage, e.g. 0.8 becomes 80, and each unit is registered and added. The index-0 suit
	 * restores default progress, and any other suit sets the locked-function flag. Without a face
	 * or manual points, adjust mode opens instead.
	 */
	private void applyMakeupSuit(MakeupConfig2 suit) {
		if (suit == null) {
			return;
		}
		if (!hasFace && !isUseManualPoints) {
			enterAdjustMode();
		} else {
			// 重置已有妆容
			MakeupController.getInstance().clearOperation();
			List<MakeupUnit> units = suit.toMakeupUnits();
			for (MakeupUnit unit : units) {
				Logger.debug(TAG,
						"hxy, apply suit unit: id=%d, type=%s", unit.getId(),
						unit.getMakeupType());
				MakeupController.getInstance().mMakeupAlphaProgress.put(unit
						.getMakeupType().getIndex(),
						(int) (unit.getAlpha() * 100));

				MakeupController.getInstance().mMakeupOperations.put(unit
						.getMakeupType().getIndex(), unit);

				MakeupController.getInstance().addOperation(unit);

				if (unit.getMakeupType() == MakeupType.LIPSTICK) {
					// set lipstick type
					MakeupController.getInstance().setSelectedLipstickType(
							unit.getLipstickType());
					// 同时需要改变视图的选中状态
					mMenuLayout.selectLipstickType(unit.getLipstickType());
				}
			}
			if (suit.getIndex() == 0) {
				MakeupController.getInstance().recoveryDefaultProgress();
			} else {
				MakeupController.getInstance().setUseLockedFunction(true);
			}
			updateMakeupEffect();
		}
		getLayoutController().onEffectFinished();
	}

	/**
	 * Re-applies a suit after an adjust toggle and keeps the alpha the user already set for each
	 * type.
	 */
	private void applyMakeupSuitFromAdjust(MakeupConfig2 suit) {
		if (suit == null) {
			return;
		}

		if (!hasFace && !isUseManualPoints) {
			enterAdjustMode();
		} else {
			// make a copy to keep current alpha of makeup units
			SparseIntArray tempProgresses = MakeupController.getInstance().mMakeupAlphaProgress
					.clone();

			// 重置已有妆容
			MakeupController.getInstance().clearOperation();
			List<MakeupUnit> units = suit.toMakeupUnits();
			for (MakeupUnit unit : units) {
				final int makeupIndex = unit.getMakeupType().getIndex();
				int alpha;
				// A type with no saved progress scales the unit's alpha by the one-key bar; for
				// example, 0.8 × 70 gives 56, and the unit alpha becomes 0.56.
				if (tempProgresses.indexOfKey(makeupIndex) < 0) {
					alpha = (int) (unit.getAlpha() * mCurrentOneKeySeekBarPostion);
				} else {
					alpha = tempProgresses.get(makeupIndex);
				}
				MakeupController.getInstance().mMakeupAlphaProgress.put(
						makeupIndex, alpha);
				MakeupController.getInstance().mMakeupOperations.put(
						makeupIndex, unit);

				unit.setAlpha((float) alpha / 100f);
				MakeupController.getInstance().addOperation(unit);

				if (unit.getMakeupType() == MakeupType.LIPSTICK) {
					// set lipstick type
					MakeupController.getInstance().setSelectedLipstickType(
							unit.getLipstickType());
					// 同时需要改变视图的选中状态
					mMenuLayout.selectLipstickType(unit.getLipstickType());
				}
			}
			if (suit.getIndex() == 0) {
				MakeupController.getInstance().recoveryDefaultProgress();
			} else {
				MakeupController.getInstance().setUseLockedFunction(true);
			}
			updateMakeupEffect();
		}
	}

	/**
	 * Switches the screen into adjust mode. It sets the title and magic mode, hides the extra
	 * layout and the back bar, enables the eraser without a face or the magic tool with one, and
	 * swaps the menu for the adjust panel. It then sets up either anchors with undo/redo or the
	 * mask brush, shows the guide once, reports the page, and finally sets the mode flag.
	 */
	private void enterAdjustMode() {
		getLayoutController().setTitle(
				getActivity().getString(R.string.ADJUST_TITLE_FORMAT,
						mMenuLayout.getLipstickTypeText(mCurrentMode)));
		getScreenControl().setMagicMode(true);
		getLayoutController().setBackBarVisible(false);
		if (getLayoutController().extraLayout != null) {
			getLayoutController().extraLayout.setVisibility(View.GONE);
		}
		if (!hasFace && !isUseManualPoints) {
			getScreenControl().setEraserEnabled(true);
		} else {
			getScreenControl().setMagicEnabled(true);
		}
		getLayoutController().setFullscreenMode(true);
		mAdjustLayout = getAdjustLayout();
		removeMenuLayout(mMenuLayout);
		addMenuLayout(mAdjustLayout);

		// 如果是点位调整类型
		if (isUseUndoRedoLayout()) {
			addUndoRedoLayout();
			addAdjustPoints();
		} else {
			// Any exception from mask setup is caught and ignored, and the guide and report still
			// follow.
			try {
				addMaskView();
			} catch (Exception e) {
			}
		}

		showAdjustGuidePage();

		JSONObject j = new JSONObject();
		try {
			j.put("action", "show");
			j.put("from", mCurrentMakeupType.getPath());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StatsReporter.reportEvent(getActivity().getApplicationContext(),
				"adjust_page", j);
		mIsAdjustMode = true;
	}

	/**
	 * Creates the adjust panel once with its listener; every call re-decides which sub-panels are
	 * visible for the current type and face state.
	 */
	private MakeupAdjustLayout getAdjustLayout() {
		if (mAdjustLayout == null) {
			mAdjustLayout = new MakeupAdjustLayout(getActivity());
			mAdjustLayout
					.setListener(new MakeupAdjustLayout.MakeupListener() {

						// The brush and eraser buttons only flip isEraser, which update(Path,
						// AntiAliasPaint) passes on to the mask marking.
						@Override
						public void clickBrush() {
							isEraser = false;
						}

						@Override
						public void clickEraser() {
							isEraser = true;
						}

						// Toggles the foundation, blush and hair entries of mPostMakeupSuit
						// together, then re-renders through applyMakeupSuitFromAdjust.
						@Override
						public void clickFace(boolean enabled) {
							updateMakeupSuit("foundation", enabled);
							updateMakeupSuit("blush", enabled);
							updateMakeupSuit("hair", enabled);
							applyMakeupSuitFromAdjust(mPostMakeupSuit);// 刷新效果
						}

						@Override
						public void clickEye(boolean enabled) {
							// Substring matching on "eye" toggles every unit whose id contains it.
							updateMakeupSuit("eye", enabled);
							applyMakeupSuitFromAdjust(mPostMakeupSuit);// 刷新效果
						}

						@Override
						public void clickLipstick(boolean enabled) {
							updateMakeupSuit("lipstick", enabled);
							applyMakeupSuitFromAdjust(mPostMakeupSuit);// 刷新效果
						}

						public void clickDecoration(boolean enabled) {
						}

						@Override
						public void clickQuestion() {
							JSONObject j = new JSONObject();
							try {
								j.put("action", "click");
								j.put("from", mCurrentMakeupType.getPath());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							StatsReporter.reportEvent(getActivity()
									.getApplicationContext(), "apqb", j);

							startAdjustGuide();
						}
					});
		}
		// The secondary toggle panel exists only for one-key suits with a face or manual points,
		// and it is synced to the current suit state.
		if (mCurrentMakeupType == MakeupType.ONEKEY) {
			if (hasFace || isUseManualPoints) {
				// 显示二级面板
				mAdjustLayout.showSecondaryPanel();
				mAdjustLayout.syncMakeupStates();
			} else {
				mAdjustLayout.hideSecondaryPanel();
			}
		} else {
			// 隐藏二级面板
			mAdjustLayout.hideSecondaryPanel();
		}

		if (mCurrentMakeupType == MakeupType.HAIR) {
			mAdjustLayout.showHintPanel();
		} else {
			mAdjustLayout.hideHintPanel();
		}
		return mAdjustLayout;
	}

	/**
	 * Maps a unit id by its prefix, e.g. "lipstick_3" gives LIPSTICK; an id matching no prefix
	 * gives null.
	 */
	private MakeupType getMakeupTypeByUnitName(String name) {
		if (name.startsWith("foundation")) {
			return MakeupType.FOUNDATION;
		} else if (name.startsWith("lipstick")) {
			return MakeupType.LIPSTICK;
		} else if (name.startsWith("blush")) {
			return MakeupType.BLUSH;
		} else if (name.startsWith("hair")) {
			return MakeupType.HAIR;
		} else if (name.startsWith("eyeshadow")) {
			return MakeupType.EYESHADOW;
		} else if (name.startsWith("eyeline")) {
			return MakeupType.EYELINE;
		} else if (name.startsWith("cooleye")) {
			return MakeupType.COOLEYE;
		} else if (name.startsWith("eyelash")) {
			return MakeupType.EYELASH;
		} else {
			return null;
		}
	}

	/**
	 * Returns the number after the first underscore, e.g. "blush_12" gives 12; an id without an
	 * underscore throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
	 * NumberFormatException.
	 */
	private int getUnitDataId(String idName) {
		String[] dataIds = idName.split("_");
		return Integer.valueOf(dataIds[1]);
	}

	/**
	 * Wires every menu control; it needs mMenuLayout, so perform calls it right after creating the
	 * panel.
	 */
	private void initListeners() {
		// The seek bar controller reports back through update and stopUpdate.
		new SnapSeekBarController(mMenuLayout.getAlphaLayout(), this, 0);
		// Holding the compare button shows the original image, and releasing or cancelling returns
		// to the edited view. The handler returns false so the button still receives its normal
		// touch handling.
		mMenuLayout.getCompareButton().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (isFaceDetecteing) {
							return false;
						}
						int action = event.getAction();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							showOriginMode();
							getLayoutController().setTitleRes(
									R.string.COMPARE_HINT);
							JSONObject j = new JSONObject();
							try {
								j.put("action", "click");
								j.put("from", mCurrentMakeupType.getPath());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							StatsReporter.reportEvent(getActivity()
									.getApplicationContext(), "compare", j);
							break;

						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							enterEditMode();
							getLayoutController().setTitleRes(
									R.string.TITLE_DEFAULT);
							break;

						default:
							break;
						}
						return false;
					}
				});

		mMenuLayout
				.setLipstickTypeChangeListener(new MakeupPanelView.LipstickTypeListener() {

					// If a lipstick unit is already applied, only its type changes and the image
					// re-renders. Otherwise the adapter's default lipstick is added with the new
					// type, and the flag set here makes addMakeupUnit reset the menu.
					@Override
					public void changeLipstickType(int type) {
						if (isFaceDetecteing) {
							return;
						}
						mLipstickType = type;
						boolean isExist = (MakeupController.getInstance()
								.containsMakeupUnit(MakeupType.LIPSTICK) >= 0);
						if (isExist) {
							MakeupController.getInstance().setLipstickType(type);
							updateMakeupEffect();
						} else {
							// add default lipstick by lipstick type;
							MakeupUnit defaultUnit = mMenuLayout
									.getLipstickAdapterDefaultItem();
							updateLipsticSelectionFirst = true;
							defaultUnit.setLipstickType(type);
							addMakeupUnit(defaultUnit);
						}
					}
				});

		// 美妆item选择
		mMenuLayout.getMakeupGallery().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					private MakeupType mPreMakeUpType = null;

					// A one-key tap selects a whole suit: the bar is reset to the one-key default,
					// pre, cur and a post copy are set, each unit's id is marked selected for its
					// type, and the suit is applied. Other types add the unit carried in the item
					// view's tag.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (isFaceDetecteing) {
							return;
						}
						if (mCurrentMakeupType == MakeupType.ONEKEY) {
							MakeupConfig2 curSuit = mOneKeyMakeupUnits
									.get(position);
							mCurrentOneKeySeekBarPostion = MakeupType.ONEKEY
									.getAlpha();
							mPreMakeupSuit = curSuit;
							mCurMakeupSuit = curSuit;
							if (mPreMakeupSuit != null) {
								getLayoutController().setCallback(
										mPreMakeupSuit);
								mPostMakeupSuit = MakeupParser
										.copySuit(mPreMakeupSuit);
							}
							List<MakeupUnit> units = curSuit.toMakeupUnits();
							for (MakeupUnit unit : units) {
								MakeupController.getInstance().setSelected(
										unit.getMakeupType().getIndex(),
										unit.getId());
							}
							applyMakeupSuit(curSuit);
						} else {
							MakeupUnit unit = (MakeupUnit) view.getTag();
							if (unit.getMakeupType() == MakeupType.LIPSTICK) {
								unit.setLipstickType(mLipstickType);
							}
							MakeupConfig2 curSuit = mPostMakeupSuit;
							addMakeupUnit(unit);
						}
						// The selection highlight is updated only for MakeupAdapter-backed
						// galleries.
						if (parent.getAdapter() instanceof MakeupAdapter) {
							((MakeupAdapter) parent.getAdapter())
									.setSelectedIndex(position);
							((MakeupAdapter) parent.getAdapter())
									.notifyDataSetChanged();
						}
						mPreMakeUpType = mCurrentMakeupType;
					}
				});

		// 唇彩类型
		mMenuLayout.getLipstickTypeView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isFaceDetecteing) {
							return;
						}
						mMenuLayout.showMainPanel();
					}
				});

		// item拖动
		mMenuLayout.setOnAddingListener(new OnAddingListener() {
			// Dragging a MakeupUnit onto the image adds it like a tap; every branch returns null,
			// so no image layer is created.
			@Override
			public ImageLayer onAdding(Bitmap itemBitmap, Object tag) {
				if (isFaceDetecteing) {
					return null;
				}
				if (tag instanceof MakeupUnit) {
					MakeupUnit unit = (MakeupUnit) tag;
					addMakeupUnit(unit);
					return null;
				} else {
					return null;
				}
			}
		});

		// 调整按钮
		mMenuLayout.getAdjustButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isFaceDetecteing) {
							return;
						}

						JSONObject j = new JSONObject();
						try {
							j.put("action", "click");
							j.put("from", mCurrentMakeupType.getPath());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						StatsReporter
								.reportEvent(getActivity().getApplicationContext(),
										"adjust", j);
						enterAdjustMode();
					}
				});
		getScreenControl().setPointListener(this);
	}

	/**
	 * True for types that adjust by points, and also for mask types when there is no face and no
	 * manual points, because then only the two eye points can be adjusted.
	 */
	private boolean isUseUndoRedoLayout() {
		return !mCurrentMakeupType.isUseMask()
				|| (!hasFace && !isUseManualPoints);
	}

	/**
	 * Hands the image view's touches back to the screen control, which undoes what addMaskView
	 * redirected.
	 */
	private void removeMaskView() {
		if (mRoundView != null) {
			getScreenControl().removeFaceLayer();
		}
		mZoomViewHolder.setShowPath(false);
		mRoundView = null;
		getGroundImage().getImageView().setOnTouchListener(getScreenControl());
	}

	/**
	 * Releases and drops both the history and its layout, so addCheckPoint, undo and redo do
	 * nothing afterwards.
	 */
	private void removeUndoRedoLayout() {
		if (mUndoManager != null) {
			mUndoManager.release();
			mUndoManager = null;
		}

		if (mUndoRedoLayout != null) {
			getLayoutController().removeUndoRedoLayout(mUndoRedoLayout);
			mUndoRedoLayout = null;
		}
	}

	/**
	 * Stores the index, maps it to a type, sets the report path and shows that type's list, or the
	 * lipstick panel for lipstick. An unknown index changes mCurrentMode but leaves the type as it
	 * was.
	 */
	private void setMode(int index) {
		mCurrentMode = index;
		switch (index) {
		case MakeupConstants.ONEKEY_INDEX: // 完美快手
			mCurrentMakeupType = MakeupType.ONEKEY;
			mReportType = mCurrentMakeupType.getPath();
			mMenuLayout.showAdapterFor(mCurrentMakeupType);
			break;
		case MakeupConstants.FOUNDATION_INDEX: // 粉底
			mCurrentMakeupType = MakeupType.FOUNDATION;
			mReportType = mCurrentMakeupType.getPath();
			mMenuLayout.showAdapterFor(mCurrentMakeupType);
			break;
		case MakeupConstants.LIPSTICK_INDEX:// 唇彩
			mCurrentMakeupType = MakeupType.LIPSTICK;
			mReportType = mCurrentMakeupType.getPath();
			mMenuLayout.showLipstickPanel();
			break;
		case MakeupConstants.BLUSH_INDEX:
			mCurrentMakeupType = MakeupType.BLUSH;
			mReportType = mCurrentMakeupType.getPath();
			mMenuLayout.showAdapterFor(mCurrentMakeupType);
			break;
		case MakeupConstants.HAIR_INDEX:// 发色
			mCurrentMakeupType = MakeupType.HAIR;
			mReportType = mCurrentMakeupType.getPath();
			mMenuLayout.showAdapterFor(mCurrentMakeupType);
			break;
		case MakeupConstants.EYESHADOW_INDEX:
			mCurrentMakeupType = MakeupType.EYESHADOW;
			mReportType = mCurrentMakeupType.getPath();
			mMenuLayout.showAdapterFor(mCurrentMakeupType);
			break;
		case MakeupConstants.EYELINE_INDEX:
			mCurrentMakeupType = MakeupType.EYELINE;
			mReportType = mCurrentMakeupType.getPath();
			mMenuLayout.showAdapterFor(mCurrentMakeupType);
			break;
		case MakeupConstants.EYELASH_INDEX:
			mCurrentMakeupType = MakeupType.EYELASH;
			mReportType = mCurrentMakeupType.getPath();
			mMenuLayout.showAdapterFor(mCurrentMakeupType);
			break;
		case MakeupConstants.COOLEYE_INDEX:
			mCurrentMakeupType = MakeupType.COOLEYE;
			mReportType = mCurrentMakeupType.getPath();
			mMenuLayout.showAdapterFor(mCurrentMakeupType);
			break;
		default:
			break;
		}
		// The alpha bar and adjust button appear for one-key only when the controller holds
		// makeup, reports a nonzero selection at index 0, and says the current suit is in use.
		if (mCurrentMakeupType == MakeupType.ONEKEY
				&& !MakeupController.getInstance().isEmpty()) {
			// 已经使用过整套妆，需要显示调整button和alpha value
			if (MakeupController.getInstance().getSelected(0) != 0) {
				if (MakeupController.getInstance().isSuitUsed(mCurMakeupSuit)) {
					mMenuLayout.showAlphaBar();
					mMenuLayout.showAdjustButton();
					mMenuLayout.getAlphaLayout().getSeekBar()
							.setProgress(mCurrentOneKeySeekBarPostion);
					mMenuLayout.getAlphaTextView().setText(
							mCurrentOneKeySeekBarPostion + "%");
				} else {
					mMenuLayout.hideAlphaBar();
					mMenuLayout.hideAdjustButton();
				}
			} else {
				// 没有使用过整体妆
				mMenuLayout.hideAdjustButton();
				mMenuLayout.hideAlphaBar();
			}

		} else {
			// 单项妆
			if (MakeupController.getInstance().containsMakeupUnit(
					mCurrentMakeupType) != -1) {
				mMenuLayout.showAdjustButton();
				JSONObject j = new JSONObject();
				try {
					j.put("action", "show");
					j.put("from", mCurrentMakeupType.getPath());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatsReporter.reportEvent(getActivity().getApplicationContext(),
						"adjust", j);
				mMenuLayout.showAlphaBar();
				mMenuLayout.getAlphaLayout().getSeekBar()
						.setProgress(MakeupController.getInstance().mMakeupAlphaProgress.get(mCurrentMode));
				mMenuLayout.getAlphaTextView().setText(MakeupController.getInstance().mMakeupAlphaProgress.get(mCurrentMode)+"%");
			} else {
				// 清空已有整套妆
				MakeupController.getInstance().initMakeupEffect(mOriginBitmap,
						mMenuLayout.getContext());

				mMenuLayout.hideAdjustButton();
				mMenuLayout.hideAlphaBar();
			}
		}
	}

	/**
	 * Keeps separate once-only flags for the no-face and face guides, so each variant opens its
	 * guide the first time only.
	 */
	private void showAdjustGuidePage() {
		if (!hasFace && !isUseManualPoints) {
			if (!AppSettings.getFunctionNewFlag(nofaceGuide)) {
				AppSettings.setFunctionNewFlag(nofaceGuide, true);
				startAdjustGuide();
			}
		} else {
			if (!AppSettings.getFunctionNewFlag(faceGuide)) {
				AppSettings.setFunctionNewFlag(faceGuide, true);
				startAdjustGuide();
			}
		}
	}

	/**
	 * The guide receives the mode index and whether points exist, either detected or manual.
	 */
	private void startAdjustGuide() {
		Intent intent = new Intent(getActivity(), MakeupGuideActivity.class);
		intent.putExtra("MAKEUP_TYPE", mCurrentMode);
		intent.putExtra("hasface", hasFace || isUseManualPoints);
		ActivityUtil.tryStartActivity(getActivity(), intent);
	}

	/**
	 * Uses the serial executor so renders finish in request order, and the newest result is the
	 * last one to replace the ground bitmap.
	 */
	private void updateMakeupEffect() {
		Logger.debug(TAG, "updateMakeupEffect");
		new PerformMakeupEffectAsyncTask()
				.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	/**
	 * 更新套妆配置
	 */
	private void updateMakeupSuit(String itemType, boolean enabled) {
		// Enabling copies every unit info from the pre suit whose id contains itemType into the
		// post suit; disabling removes every such info from the post suit. Nothing happens if
		// either suit is null.
		if (mPreMakeupSuit != null && mPostMakeupSuit != null) {
			if (enabled) {
				List<MakeupUnitInfo> infos = mPreMakeupSuit.getUnits();
				for (MakeupUnitInfo unit : infos) {
					String unitId = unit.getId();
					if (unitId.contains(itemType)) {
						mPostMakeupSuit.getUnits().add(unit);
					}
				}
			} else {
				List<MakeupUnitInfo> infos = mPostMakeupSuit.getUnits();
				Iterator<MakeupUnitInfo> iterator = infos.iterator();
				while (iterator.hasNext()) {
					MakeupUnitInfo unit = iterator.next();
					String unitId = unit.getId();
					if (unitId.contains(itemType)) {
						iterator.remove();
					}
				}
			}
		}
	}

	// 在非调整界面下的修改
	private void updatePostMakeupSuit(MakeupUnit unit) {
		// Replaces the post suit's first info of the same type with one converted from the unit;
		// an id of 0 removes it without replacement. Only when no entry matches is the info
		// appended and mCurMakeupSuit re-copied.
		int id = unit.getId();
		Iterator<MakeupUnitInfo> iterator = mPostMakeupSuit.getUnits()
				.iterator();
		while (iterator.hasNext()) {
			MakeupUnitInfo unitData = iterator.next();
			String unitId = unitData.getId();
			MakeupType type = getMakeupTypeByUnitName(unitId);
			if (unit.getMakeupType() == type) {
				iterator.remove();
				if (id != 0) {
					unitData = MakeupController.getInstance()
							.convert2UnitData(unit);
					mPostMakeupSuit.getUnits().add(unitData);
				}
				return;
			}
		}
		MakeupUnitInfo unitData = MakeupController.getInstance()
				.convert2UnitData(unit);
		mPostMakeupSuit.getUnits().add(unitData);
		mCurMakeupSuit = MakeupParser.copySuit(mPostMakeupSuit);
	}

	/**
	 * Applies a point command at index. A user drag has already moved the sticker, so only
	 * undo/redo moves it here. With a face or manual points, the new points go to the controller
	 * and the image re-renders. Otherwise they are stored only as eye positions.
	 */
	public void commandPosition(int index, Point position) {
		mPostAdjustPoints.remove(index);
		mPostAdjustPoints.add(index, position);

		if (isCommandFromUser) {
			isCommandFromUser = false;
		} else {
			getScreenControl().updateStickerPositions(index, position,
					accessoryScale);
		}
		if (isUseManualPoints || hasFace) {
			if (mCurrentMakeupType == MakeupType.ONEKEY) {
				MakeupController.getInstance().setAdjustPointsUnderOneKey(
						mPostAdjustPoints);
			} else {
				MakeupController.getInstance().setAdjustPoints(
						mCurrentMakeupType, mPostAdjustPoints);
			}
			updateMakeupEffect();
		} else {
			MakeupController.getInstance().setEyePosisiton(mPostAdjustPoints);
		}
	}

	/**
	 * Leaves adjust mode and undoes the view changes made by enterAdjustMode. needSave true keeps
	 * the edits; false writes back the pre snapshots. Stickers are released and the image reset in
	 * both cases.
	 */
	public void exitAdjustMode(boolean needSave) {
		mIsAdjustMode = false;
		getLayoutController().setFullscreenMode(false);
		if (getLayoutController().extraLayout != null) {
			getLayoutController().extraLayout.setVisibility(View.VISIBLE);
		}
		getScreenControl().setMagicMode(false);
		getLayoutController().setBackBarVisible(true);
		if (!hasFace && !isUseManualPoints) {
			getScreenControl().setEraserEnabled(false);
		} else {
			getScreenControl().setMagicEnabled(false);
		}
		getLayoutController().setTitleRes(R.string.TITLE_DEFAULT);

		removeMenuLayout(mAdjustLayout);
		addMenuLayout(mMenuLayout);

		// Must pick the same branch as entry did; hasFace and isUseManualPoints are still
		// unchanged at this point.
		if (isUseUndoRedoLayout()) {
			// 移除撤销操作的布局
			removeUndoRedoLayout();
		} else {
			// 移除画笔的布局
			removeMaskView();
		}
		// Saving points without a face switches to manual points and recomputes face data from the
		// edited eye points in the background.
		if (needSave) {
			if (!hasFace && !isUseManualPoints) {
				isUseManualPoints = true;
				new SetEyePositionAsyncTask(mPostAdjustPoints)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			// The edited post suit becomes the current suit, and every type missing from it except
			// one-key gets its selection set to 0.
			if (mCurrentMakeupType == MakeupType.ONEKEY
					&& mPostMakeupSuit != null) {
				mCurMakeupSuit = MakeupParser.copySuit(mPostMakeupSuit);
				for (MakeupType type : MakeupType.values()) {
					boolean hasType = false;
					Iterator<MakeupUnitInfo> iterator = mCurMakeupSuit
							.getUnits().iterator();
					while (iterator.hasNext()) {
						MakeupUnitInfo unit = iterator.next();
						if (type == unit.getMakeupType()) {
							hasType = true;
							break;
						}
					}
					if (!hasType && type != MakeupType.ONEKEY) {
						MakeupController.getInstance().setSelected(
								type.getIndex(), 0);
					}
				}
			}
		} else {
			// 还原
			if (isUseManualPoints || hasFace) {
				// Cancel restores the entry snapshot: the mask for mask types, the one-key points
				// plus the saved suit, or the type's points.
				if (mCurrentMakeupType.isUseMask()) {
					MakeupController.getInstance().setMask(mCurrentMakeupType,
							mPreMask);
				} else {
					if (mCurrentMakeupType == MakeupType.ONEKEY) {
						MakeupController.getInstance()
								.setAdjustPointsUnderOneKey(mPreAdjustPoints);
						mPostMakeupSuit = MakeupParser.copySuit(mCurMakeupSuit);
						applyMakeupSuitFromAdjust(mCurMakeupSuit);
					} else {
						MakeupController.getInstance().setAdjustPoints(
								mCurrentMakeupType, mPreAdjustPoints);
					}

				}
				updateMakeupEffect();
			}
		}

		// A lipstick inserted by changeLipstickType resets the menu only when the adjustment is
		// saved; the flag is cleared either way.
		if (updateLipsticSelectionFirst && mCurrentMode == MakeupConstants.LIPSTICK_INDEX) {
			// 口红
			updateLipsticSelectionFirst = false;
			if (needSave) {
				mMenuLayout.reset();
			}
		}
		getScreenControl().releaseStickers();
		getGroundImage().reset();
	}

	/**
	 * Hides the brush circle and clears its trail after a stroke ends or a second finger lands.
	 */
	public void hideRoundView() {
		if (mRoundView != null) {
			mRoundView.setVisibility(View.GONE);
			mRoundView.resetTrail();
		}
	}

	/**
	 * The zoom loupe is hidden only while a magic or eraser tool is on, which is the same
	 * condition under which it is shown.
	 */
	@Override
	public void hideZoomView() {
		if (mZoomViewHolder != null
				&& (getScreenControl().isMagicEnabled() || getScreenControl()
						.isEraserEnabled())) {
			mZoomViewHolder.hideZoomView();
		}
	}

	public boolean isAdjustMode() {
		return mIsAdjustMode;
	}

	/**
	 * While detecting, cancel is refused. In adjust mode, cancel discards the adjustment and
	 * returns false so the effect stays open. Otherwise a successful parent cancel detaches
	 * listeners, releases the adapters and removes the menu.
	 */
	@Override
	public boolean onCancel() {
		Logger.debug(TAG, "onCancel");

		if (isFaceDetecteing) {
			return false;
		}

		if (getScreenControl() == null) {
			return false;
		}
		if (getScreenControl().isMagicEnabled()
				|| getScreenControl().isEraserEnabled()) {
			exitAdjustMode(false);
		} else {
			if (super.onCancel()) {
				getScreenControl().setAccessoryListener(null);

				if (mMenuLayout != null) {
					mMenuLayout.releaseAdapters();
					removeMenuLayout(mMenuLayout);
				}

				getScreenControl().getGestureListener().setNeedUpdate(true);
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Refused before perform and during detection, and treated as done when the index is already
	 * current. Switching modes reports the page and re-initialises the controller's effect from
	 * the original bitmap.
	 */
	@Override
	public boolean onIndexClick(int index) {
		if (!mInited) { // 数据未读取,不能切换
			return false;
		}
		if (mCurrentMode == index) {
			return true;
		}

		if (isFaceDetecteing) {
			return false;
		}

		setMode(index);
		if (!MakeupController.getInstance().isEmpty()) {
			mMenuLayout.showCompareButton();
		}
		JSONObject j = new JSONObject();
		try {
			j.put("action", "show");
			j.put("from", mCurrentMakeupType.getPath());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (getActivity() != null) {
			StatsReporter.reportEvent(getActivity().getApplicationContext(), "mup",
					j);
		}
		// 清空已有整套妆
		MakeupController.getInstance().initMakeupEffect(mOriginBitmap,
				mMenuLayout.getContext());
		return true;

	}

	/**
	 * In adjust mode, OK saves the adjustment and returns false so the user stays in the makeup
	 * effect; otherwise the parent decides.
	 */
	@Override
	public boolean onOk() {
		Logger.debug(TAG, "onOK");
		if (isFaceDetecteing) {
			return false;
		}
		if (getScreenControl() == null) {
			return false;
		}
		if (getScreenControl().isMagicEnabled()
				|| getScreenControl().isEraserEnabled()) {
			exitAdjustMode(true);
			return false;
		} else {
			if (super.onOk()) {
				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * Face detection finished, so handlers are unlocked. Unless face data was cached, a found or
	 * searching animation plays. After 1300 ms it is removed, the default type is selected and the
	 * load listener notified, and adjust mode opens when no face was found.
	 */
	@Override
	public void onPostExecute() {
		isFaceDetecteing = false;
		// 进行初始化处理

		if (!isFaceCached) {
			int resid;
			if (hasFace) {
				resid = R.drawable.FACE_ANIM_FOUND;
			} else {
				resid = R.drawable.FACE_ANIM_SEARCH;
			}

			animView.setImageResource(resid);
			final AnimationDrawable animation = (AnimationDrawable) animView
					.getDrawable();
			animation.start();
			animView.postDelayed(new Runnable() {

				@Override
				public void run() {
					animation.stop();
					animView.setImageResource(0);
					animView.setVisibility(View.GONE);
					getScreenControl().removeOverlayView(animView);
					mMenuLayout.selectDefaultType();
					if (mOnLoadMakeUpListener != null) {
						mOnLoadMakeUpListener.onLoadMakeUp();
					}
					if (!hasFace) {
						// 默认进入调整页
						enterAdjustMode();
					}
				}
			}, 1300);
		}
	}

	// 启动人脸检测动画
	@Override
	public void onPreExecute() {
		// Locks most handlers until onPostExecute; the loading overlay appears only when no face
		// data is cached.
		isFaceDetecteing = true;
		if (!isFaceCached) {
			animView = getScreenControl().createLoadingView(
					R.anim.LOADING_ANIM);
			final AnimationDrawable loadingAnimation = (AnimationDrawable) animView
					.getDrawable();
			loadingAnimation.start();
			getScreenControl().addOverlayView(animView);
		}
	}

	/**
	 * Keeps the eye points as the fallback anchors for addAdjustPoints and
	 * SetEyePositionAsyncTask, and passes the face flag to the controller.
	 */
	@Override
	public boolean onResult(boolean hasFace, Point left, Point right,
			int faceCount) {
		this.hasFace = hasFace;
		mLeft = left;
		mRight = right;
		MakeupController.getInstance().setHasFace(hasFace);
		return false;
	}

	@Override
	public void onResumed() {
		if (mIsAdjustMode) {
			reportShow("adjust_page");
		} else {
			reportShow("mup");
		}
	}

	public interface OnLoadMakeUpListener {
		/**
		 * 人脸检测完数据全部载入
		 */
		void onLoadMakeUp();
	}

	/**
	 * Renders the controller's current makeup in the background, then swaps it onto the ground
	 * image and refreshes the compare, alpha and adjust controls.
	 */
	public class PerformMakeupEffectAsyncTask extends
			AsyncTask<Object, Integer, Bitmap> {
		private PerformMakeupEffectAsyncTask() {
		}

		/**
		 * Opens the adjust-button guide once, guarded by its AppSettings flag.
		 */
		private void showAdjustButtonGuidePage() {
			if (!AppSettings.getFunctionNewFlag("adjust_button_guide")) {
				AppSettings.setFunctionNewFlag("adjust_button_guide", true);
				Intent intent = new Intent(getActivity(),
						FunctionGuideActivity.class);
				intent.putExtra("layoutResource",
						R.layout.FUNCTION_GUIDE_LAYOUT);
				ActivityUtil.tryStartActivity(getActivity(), intent);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Bitmap doInBackground(Object... params) {
			return getBitmapController().getBeautyBitmap();
		}

		@Override
		public void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			if (bitmap == null) {
				return;
			}

			// The previous result is recycled only when it is neither the original bitmap nor the
			// new one, which keeps the displayed and source bitmaps valid.
			if (mPerformedBitmap != null && mPerformedBitmap != mOriginBitmap
					&& mPerformedBitmap != bitmap
					&& !mPerformedBitmap.isRecycled()) {
				mPerformedBitmap.recycle();
				mPerformedBitmap = null;
			}

			mPerformedBitmap = bitmap;

			setGroundImageBitmap(mPerformedBitmap);
			getGroundImage().invalidateView();
			// The compare button follows whether any makeup is applied; its show event is reported
			// only when it was hidden before.
			boolean isEmpty = MakeupController.getInstance().isEmpty();
			if (isEmpty) {
				mMenuLayout.hideCompareButton();
			} else {
				boolean compareButtonVisible = mMenuLayout.getCompareButton()
						.getVisibility() == View.VISIBLE;
				mMenuLayout.showCompareButton();
				if (!compareButtonVisible) {
					JSONObject j = new JSONObject();
					try {
						j.put("action", "show");
						j.put("from", mCurrentMakeupType.getPath());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					StatsReporter.reportEvent(getActivity()
							.getApplicationContext(), "compare", j);
				}
			}

			// One-key shows the suit bar position; a single type shows its own saved percentage or
			// hides both controls when no unit of that type is applied.
			if (mCurrentMakeupType == MakeupType.ONEKEY
					&& !MakeupController.getInstance().isEmpty()) {
				// 整体妆
				mMenuLayout.showAlphaBar();
				mMenuLayout.getAlphaLayout().getSeekBar()
						.setProgress(mCurrentOneKeySeekBarPostion);
				mMenuLayout.getAlphaTextView().setText(
						mCurrentOneKeySeekBarPostion + "%");
				mMenuLayout.showAdjustButton();
				showAdjustButtonGuidePage();
			} else {
				int index = MakeupController.getInstance()
						.containsMakeupUnit(mCurrentMakeupType);
				if (index == -1) {
					// 未使用过
					mMenuLayout.hideAlphaBar();
					mMenuLayout.hideAdjustButton();
				} else {
					mMenuLayout.showAlphaBar();
					mMenuLayout
							.getAlphaLayout()
							.getSeekBar()
							.setProgress(
									MakeupController.getInstance().mMakeupAlphaProgress
											.get(mCurrentMode));
					mMenuLayout
							.getAlphaTextView()
							.setText(
									MakeupController.getInstance().mMakeupAlphaProgress
											.get(mCurrentMode) + "%");
					boolean adjustVisible = mMenuLayout.getAdjustButton()
							.getVisibility() == View.VISIBLE;
					if (!adjustVisible) {
						JSONObject j = new JSONObject();
						try {
							j.put("action", "show");
							j.put("from", mCurrentMakeupType.getPath());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						StatsReporter.reportEvent(getActivity()
								.getApplicationContext(), "adjust", j);
					}
					mMenuLayout.showAdjustButton();
					showAdjustButtonGuidePage();
				}
			}
		}
	}

	/**
	 * Recomputes face data from user-placed eye points behind a loading dialog. A null list leaves
	 * the empty default, which the background step passes to the array helper.
	 */
	public class SetEyePositionAsyncTask extends
			AsyncTask<Object, Void, Boolean> {
		private List mList = Collections.emptyList();

		private Dialog mDialog = null;

		@SuppressWarnings("unchecked")
		public SetEyePositionAsyncTask(ArrayList list) {
			if (list != null) {
				mList = list;
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mDialog = AppContext.getInstance().createLoadingDialog(
					getLayoutController().getActivity());
			mDialog.show();
		}

		@Override
		public Boolean doInBackground(Object... params) {
			// Returning null, like a failed init, makes onPostExecute show the failure toast.
			if (mOriginBitmap == null) {
				return null;
			}
			final int len = mList.size();
			int[] temp = FloatPoint.toInterleavedArray(mList);
			if (temp == null) {
				return null;
			} else {
				// The array is split into two halves of length len; the first two values of each
				// half become mLeft and mRight.
				int[] left = Arrays.copyOf(temp, len);
				int[] right = Arrays.copyOfRange(temp, len, len + len);
				float[] leftf = MakeupConstants.convertIntArray2FloatArray(left);
				float[] rightf = MakeupConstants
						.convertIntArray2FloatArray(right);
				mLeft = new Point(left[0], left[1]);
				mRight = new Point(right[0], right[1]);
				boolean success = FaceBeauty.initFromEyesSafe(mOriginBitmap,
						leftf, rightf);

				MakeupController.getInstance().setEyePosisiton(mList);

				return success;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null;
			}
			// On success the pending unit of the current mode is re-added, and now that manual
			// points exist it renders instead of reopening adjust mode.
			if (result != null && result) {
				if (MakeupController.getInstance().mMakeupOperations
						.get(mCurrentMode) != null) {
					addMakeupUnit(MakeupController.getInstance().mMakeupOperations
							.get(mCurrentMode));
				}
			} else {
				ToastUtils.showLongToastRes(R.string.SET_EYE_FAILED);
			}
		}
	}

	/**
	 * Mask painting input. The gesture detector gets first claim. A single-finger down stores the
	 * start point and shows the brush and loupe. Moves keep them following the finger, and an up
	 * after a single-finger stroke paints the stroke path into the mask. Two fingers hide both and
	 * pass a two-point state to the screen control, and painting stays blocked until the next
	 * down.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (getScreenControl().getGestureDetector().onTouchEvent(event)) {
			return true;
		}

		mEvent.setEvent(event);
		pointerCnt = mEvent.getPointerCount();
		final int action = mEvent.getAction();
		if (pointerCnt == 1) {
			// Actions 0, 1 and 2 are MotionEvent.ACTION_DOWN, ACTION_UP and ACTION_MOVE.
			if (action == 0) {
				// touch down
				if (lastPoint == null) {
					lastPoint = new FloatPoint(mEvent.getX(0),
							mEvent.getY(0));
				} else {
					lastPoint.setFromDoubles(mEvent.getX(0),
							mEvent.getY(0));
				}
				canDoEffect = true;
				justTwoPointerTouched = false;

				if (mIsGroundOnly) {
					canDoEffect = false;
				}

				FloatPoint curPoint = new FloatPoint(mEvent.getX(0),
						mEvent.getY(0));

				showRoundView(curPoint);
				showZoomView(curPoint);
			} else {
				if (mTouchType == 0) {
					FloatPoint curPoint = new FloatPoint(mEvent.getX(0),
							mEvent.getY(0));
					if (!(canDoEffect && action == 2)) {
						if (action == 1 && !justTwoPointerTouched) {
							// touch up
							hideRoundView();
							hideZoomView();

							if (mRoundView != null
									&& mRoundView.secondaryPath != null
									&& mRoundView.ringPaint != null) {
								update(mRoundView.secondaryPath,
										mRoundView.ringPaint);
							}
							canDoEffect = false;
						}
					} else {
						showRoundView(curPoint);
						showZoomView(curPoint);
						// lastPoint is set only on down, so this measures from the touch-down
						// point; for example, a move from (100,100) to (104,103) gives 4 + 3 = 7,
						// which is under 10 and returns early.
						if ((Math.abs(curPoint.x - lastPoint.x) + Math
								.abs(curPoint.y - lastPoint.y)) < 10.0f) {
							return true;
						}
					}
				}
				if (action == 1) {
					hideRoundView();
					hideZoomView();
				}
			}
		} else {
			hideRoundView();
			hideZoomView();

			FloatPoint point0 = new FloatPoint(mEvent.getX(0),
					mEvent.getY(0));
			FloatPoint point1 = new FloatPoint(mEvent.getX(1),
					mEvent.getY(1));
			PointState state = new PointState(2, point0,
					point1, mEvent.getAction() == MotionEvent.ACTION_UP);
			getScreenControl().dispatchTouch(state);

			canDoEffect = false;
			justTwoPointerTouched = true;
		}

		return true;
	}

	/**
	 * Resets the image, then records the starting scale capped at 3, e.g. 0.8 stays 0.8 and 4.2
	 * becomes 3. It builds the menu with its controls hidden, the zoom holder and the listeners,
	 * starts face detection with that scale, and sets mInited so mode switches are allowed.
	 */
	@Override
	public void perform() {
		super.perform();
		getGroundImage().setTranslatable(true);
		getGroundImage().setScalable(true);
		getGroundImage().reset();

		float[] values = new float[9];
		getGroundImage().getMatrix().getValues(values);
		mOriginalScale = Math.min(values[0], 3f);

		mMenuLayout = new MakeupPanelView(getActivity(), null, this);
		addMenuLayout(mMenuLayout);

		mMenuLayout.hideAdjustButton();
		mMenuLayout.hideCompareButton();
		mMenuLayout.hideAlphaBar();

		mZoomViewHolder = new ZoomViewHolder(getLayoutController().getActivity(),
				getScreenControl());
		initListeners();

		mFaceDetectionTask = new FaceDetectionTask(this, getLayoutController()
				.getEffectState());
		mFaceDetectionTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						mOriginalScale);

		mInited = true;
		addPreView();
	}

	/**
	 * Redo and undo step the point history and refresh the buttons; they do nothing outside
	 * undo/redo adjust mode.
	 */
	@Override
	public void redo() {
		if (mUndoManager != null) {
			if (mUndoManager.canRedo()) {
				mUndoManager.redo();
			}

			mUndoRedoLayout.updateUndoRedo(mUndoManager.canUndo(),
					mUndoManager.canRedo());
		}
	}

	/**
	 * Cancels detection; mFaceDetectionTask is non-null only after perform.
	 */
	@Override
	public void releaseTask() {
		mFaceDetectionTask.cancel(true);
	}

	public void setOnLoadMakeUpListener(
			OnLoadMakeUpListener mOnLoadMakeUpListener) {
		this.mOnLoadMakeUpListener = mOnLoadMakeUpListener;
	}

	/**
	 * Moves the brush circle to the touch point only when the overlay exists, i.e. during mask
	 * adjust mode.
	 */
	public void showRoundView(FloatPoint point) {
		if (mRoundView != null && point != null && getScreenControl() != null
				&& getScreenControl().getMainOverlay() != null) {
			mRoundView.setMidPoint(point);
			mRoundView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showZoomView(int layoutX, int layoutY, FloatPoint gesturePoint) {
		if (mZoomViewHolder != null
				&& (getScreenControl().isMagicEnabled() || getScreenControl()
						.isEraserEnabled())) {
			mZoomViewHolder.showZoomView(layoutX, layoutY, gesturePoint,
					getGroundImage().getMatrix());
		}
	}

	/**
	 * Applies the final slider value once it changed. For example, 45 gives a factor of 0.45.
	 * One-key stores 45 as the bar position and scales the whole post suit. Other types store 45
	 * as the mode's progress, update the operation's alpha and the controller's type alpha. Either
	 * path re-renders.
	 */
	@Override
	public void stopUpdate(int progress, boolean changed) {
		if (!changed || MakeupController.getInstance().mMakeupOperations == null) {
			return;
		}

		mMenuLayout.getAlphaTextView().setText(progress + "%");
		float factor = (float) progress / 100f;
		if (mCurrentMakeupType == MakeupType.ONEKEY && mPostMakeupSuit != null) {
			// treat on key specially
			// make alpha factor
			mCurrentOneKeySeekBarPostion = progress;
			MakeupController.getInstance().setAlphaFactorUnderOneKey(
					mPostMakeupSuit, factor);
		} else {
			MakeupController.getInstance().mMakeupAlphaProgress.put(mCurrentMode, progress);
			if (MakeupController.getInstance().mMakeupOperations
					.get(mCurrentMode) != null) {
				MakeupController.getInstance().mMakeupOperations
						.get(mCurrentMode).setAlpha(factor);
			}
			MakeupController.getInstance().setAlpha(mCurrentMakeupType, factor);
		}
		updateMakeupEffect();
	}

	@Override
	public void undo() {
		if (mUndoManager != null) {
			if (mUndoManager.canUndo()) {
				mUndoManager.undo();
			}

			mUndoRedoLayout.updateUndoRedo(mUndoManager.canUndo(),
					mUndoManager.canRedo());
		}
	}

	/**
	 * Live slider movement only updates the percentage text; stopUpdate applies it.
	 */
	@Override
	public void update(int progress) {
		mMenuLayout.getAlphaTextView().setText(progress + "%");
	}

	/**
	 * Marks the command as coming from a drag so that commandPosition does not move the sticker a
	 * second time.
	 */
	@Override
	public void updatePointPosition(int index, Point newPosition) {
		isCommandFromUser = true;
		addCheckPoint(index, newPosition);
	}

	/**
	 * Paints one finished stroke into the mask at bitmap resolution and pushes it to the
	 * controller. The stroke width is divided by the zoom gained since perform; for example, a
	 * starting scale of 0.5 and a current scale of 1.0 turn width 40 into 20. The width is
	 * restored afterwards.
	 */
	public void update(Path path, AntiAliasPaint paint) {
		if (getGroundImage() == null) {
			return;
		}

		Bitmap bitmap = getGroundImageBitmap();
		if (bitmap == null) {
			return;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

		float[] v = new float[9];
		getGroundImage().getMatrix().getValues(v);
		float scaleDelta = v[0] / mOriginalScale;

		float oldStrokeWidth = paint.getStrokeWidth();

		// abs brush size
		paint.setStrokeWidth(oldStrokeWidth / scaleDelta);

		// The mask must hold one byte per bitmap pixel (width × height), so a missing or
		// mismatched mask is replaced by a new one.
		if (mPostMask == null || mPostMask.length != pixels.length) {
			mPostMask = new byte[pixels.length];
		}
		byte[] result = MakeupConstants.markByteBitmap(w, h, path, paint,
				isEraser, mPostMask);
		// Only a result of matching length is accepted and rendered; anything else leaves the mask
		// and image unchanged.
		if (result != null && result.length == pixels.length) {
			mPostMask = result;
			MakeupController.getInstance().setMask(mCurrentMakeupType,
					mPostMask);
			updateMakeupEffect();
		}
		// revert brush size
		paint.setStrokeWidth(oldStrokeWidth);
	}

	/**
	 * Maps the screen point back through the inverse of the image matrix to get layout coordinates
	 * for the loupe.
	 */
	public void showZoomView(FloatPoint curPoint) {
		if (curPoint != null && getGroundImage() != null) {
			FloatPoint layoutPoint = curPoint.inverseTransform(getGroundImage().getMatrix());
			if (mZoomViewHolder != null
					&& (getScreenControl().isMagicEnabled() || getScreenControl()
							.isEraserEnabled())) {
				mZoomViewHolder.showZoomView((int) layoutPoint.x,
						(int) layoutPoint.y, getGroundImage().getMatrix(),
						curPoint);
			}
		}
	}

	/**
	 * The remaining overrides have empty bodies and do nothing for this effect.
	 */
	@Override
	public void reportShow() {
	}

	@Override
	public void changePosition(int index, int x, int y) {

	}

	@Override
	public void setNewStateBack() {
	}

	@Override
	public void setLastOperaionTime(long time) {

	}

	@Override
	public void setFaceNum(int nums) {

	}

	@Override
	public void reset() {

	}

}
