/*
 * Enlarges eyes by recording each enlargement (center, radius, scale, kind) in fixed slots and
 * rebuilding the picture from the pixels captured in prepare. A manual touch takes one slot. An
 * auto run writes the left and right eye into two adjacent slots and advances mNum only on its
 * first pass, so later passes from the slider overwrite the same pair. undo and redo move mNum
 * across these slots, stepping two at a time over an auto pair, and resetAutoProgress moves the
 * auto pair to the next free slot.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.graphics.Bitmap;
import android.graphics.Point;

import app.editor.AppSettings;
import app.editor.ErrorHandler;
import app.editor.EyeCorrector;
import app.editor.FloatPoint;
import app.editor.LayoutController2;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.fenlavo.motu.photowonder.MotuToastDialog;

public class PartialEyeEnlargeEffect extends PartialIntelligentEffect {
	public String TAG = "PartialEyeEnlargeEffect_OK";

	/**
	 * mWidth and mHeight come from the ground bitmap in prepare; mRadius is the radius used for
	 * manual enlargements.
	 */
	private int mWidth, mHeight,mRadius;
	/**
	 * mOriginalPixels is fixed after prepare and is where every replay starts; mPerformedPixels
	 * receives the replay result that is copied back into the bitmap.
	 */
	private int[] mOriginalPixels;
	private int[] mPerformedPixels;
	private EyeCorrector mEyeCorrector;
	
	/**
	 * Slot capacity; once mNum reaches it, updateBitmap records and draws nothing more.
	 */
	private final static int MAX_OP = 40;
	 /** operation array, which is critical for undo/redo */
    private int[] mEyeOperations;
    /** x-coordinate array  */
    private int[] mX;
    /** y-coordinate array */
	private int[] mY;
	/** radius array */
	private int[] mR;
	/** enlarge scale array */
	private float[] mScale;
	/** current number */
	private int mNum;
	/** manual enlarge */
	private final int MANUAL_OPERATION = 0;
	/** left auto enlarge */
    private final int LEFT_OPERATION = 1;
    /** right auto enlarge */
    private final int RIGHT_OPERATION = 2;
    
	/**
	 * mAutoCurrentEye is the slot being written (pair start for the left eye, pair start + 1 for
	 * the right); mAutoCurrentNum is the pair start; mIsCalcAutoNum says mNum has not yet been
	 * advanced for this pair.
	 */
	private int mAutoCurrentEye;
	private int mAutoCurrentNum;
	private boolean mIsCalcAutoNum = true;
	
	// radius used for auto enlarge
	private int mAutoEnlargeRadius = 40;
	// scale used for auto enlarge
	private float mAutoEnlargeScale = 0.3f;

	public PartialEyeEnlargeEffect(LayoutController2 layoutController) {
		super(layoutController);
		mToastId = R.string.eye_enlarge_toast;
		mToastDrawable = R.drawable.eye_enlarge_toast;
		mTouchType = 1;
		mEffectRoundFactor = 0.7f;

		MAX_FINGER_ROUND = getLayoutController().getActivity().getResources().getInteger(R.integer.eye_enlarge_max_round);
		MIN_FINGER_ROUND = getLayoutController().getActivity().getResources().getInteger(R.integer.eye_enlarge_min_round);
		MID_FINGER_ROUND = (MAX_FINGER_ROUND + MIN_FINGER_ROUND) / 2;
		mLableResource = R.string.eye_enlarge_label;
		mTitleResource = R.string.eye_enlarge_title;
		isShowGuide = false;

        mKey = "guide_eyeenlarge";
        mDrawableId = R.drawable.eye_enlarge_guide;
        mReportType="enlarg_eye";
	}
	
	public void enlarge(Bitmap grayPhoto, Point point) {
		enlarge(grayPhoto, point.x, point.y);
	}
	
	private void enlarge(Bitmap grayPhoto, int x, int y) {
		EyeCorrector.EyeParams leftEyePara = new EyeCorrector.EyeParams();
		// Snaps the touch point to a nearby eye center; with no center found the touch is ignored.
		Point pos = mEyeCorrector.findEyeCenter(grayPhoto, x, y);
        if (pos == null)
            return;
        int eyeCenterX = pos.x;
        int eyeCenterY = pos.y;

        // Nothing is recorded or drawn unless an eye is detected around the snapped center.
        boolean success = EyeCorrector.detectEye(grayPhoto, eyeCenterX, eyeCenterY, mRadius, leftEyePara);
        if (success) {      	
        	updateBitmap(grayPhoto,eyeCenterX, eyeCenterY);
        }
	}
	
	@Override
	public void update(FloatPoint point) {
		update(point, false);
	}

	private void update(FloatPoint point, boolean auto) {
		if (!auto)
			addForUndoRedo();
		Bitmap grayPhoto = getGroundImageBitmap();

        try {
            float enlargeScale = 1f;
            try {
                // The factor is read as a string resource and parsed; if parsing throws, the
                // factor stays 1.
                enlargeScale = Float.valueOf(getLayoutController().getActivity().getResources()
                        .getString(R.string.eye_enlarge_scale));
            } catch (Exception e) {
                // keep the default scale
            }
            // For example, an mEffectRound of 80 with a factor of 1.5 gives a radius of 120.
            mRadius = (int) (mEffectRound * enlargeScale);
            enlarge(grayPhoto, point.toPoint());
            refreshGroundImage();
            mModified=true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ErrorHandler.handleOutOfMemory(getScreenControl());
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Moves the auto pair to the new mNum, so a later auto run cannot overwrite this manual
        // slot.
        if (!auto)
            resetAutoProgress();
	}
	
	@Override
	public boolean onCancel() {
		return super.onCancel();
	}

	@Override
	public boolean onOk() {
		AppSettings.setEyeEnlargeLevel(DEFAULT_POSITION);
		return super.onOk();
	}

	@Override
	public void prepare() {
		super.prepare();
		mEyeCorrector = new EyeCorrector();
		Bitmap grayPhoto = getGroundImageBitmap();
		// Starting radius is a fifth of the shorter side, e.g. 160 for a 1000x800 photo.
		mRadius = Math.min(grayPhoto.getWidth(), grayPhoto.getHeight())
				/ 5;
		mWidth = grayPhoto.getWidth();
		mHeight = grayPhoto.getHeight();
		mOriginalPixels = new int[mWidth * mHeight];
		mPerformedPixels = new int[mWidth * mHeight];
		grayPhoto.getPixels(mOriginalPixels, 0, mWidth, 0, 0, mWidth,
				mHeight);
		System.arraycopy(mOriginalPixels, 0, mPerformedPixels, 0, mWidth * mHeight);
		mX = new int[MAX_OP];
		mY = new int[MAX_OP];
		mR = new int[MAX_OP];
		mEyeOperations = new int[MAX_OP];
		mScale = new float[MAX_OP];
		mNum=0;
		reportShow("compare");
	}

	// an auto enlarge covers two slots (left and right eye), a manual one covers one
	@Override
	public void redo() {
		if (this.mEyeOperations == null) {
			return;
		}
		if (this.mNum < MAX_OP) {
			// A LEFT slot starts an auto pair, so redo steps over both eyes; a manual slot is one
			// step.
			if (this.mEyeOperations[this.mNum] == LEFT_OPERATION) {
				this.mNum += 2;
			} else if (this.mEyeOperations[this.mNum] == MANUAL_OPERATION) {
				this.mNum += 1;
			} else if (this.mEyeOperations[this.mNum] != RIGHT_OPERATION) {
				this.mNum += 1;
			}
		}
		super.redo();
		updatePerformedPixels();
	}

	@Override
	public void release() {
		if (this.mModified) {
			mOriginalPixels = null;
			mPerformedPixels = null;
		}
	}

	@Override
	public void resetAutoProgress() {
		super.resetAutoProgress();
		mAutoCurrentEye = mAutoCurrentNum = mNum;
		mIsCalcAutoNum = true;
	}

	@Override
	public void setAutoProgress(int progress) {
		mAutoEnlargeScale = 1f * progress / 400;
	}

	@Override
	public void setNewStateBack() {
		super.setNewStateBack();
	}

	@Override
	public void undo() {
		if (this.mEyeOperations == null) {
			return;
		}
		if (this.mNum > 0) {
			// A RIGHT slot ends an auto pair, so undo steps back over both eyes.
			if (this.mEyeOperations[this.mNum - 1] == RIGHT_OPERATION) {
				this.mNum -= 2;
			} else if (this.mEyeOperations[this.mNum - 1] == MANUAL_OPERATION) {
				this.mNum -= 1;
			} else if (this.mEyeOperations[this.mNum] != LEFT_OPERATION) {
				this.mNum -= 1;
			}
		}
		// A pending auto result is checkpointed before super.undo runs, and the flag is cleared.
		if (mIsHasUnsavedOperation) {
			addForUndoRedo();
			mIsHasUnsavedOperation = false;
		}
		resetAutoProgress();
		super.undo();
		updatePerformedPixels();
	}
	
	private void autoUpdate() {
		FloatPoint leftEyePoint = mLeftEyeCenter;
		FloatPoint rightEyePoint = mRightEyeCenter;
		if (leftEyePoint != null && rightEyePoint != null) {
			// The left eye writes slot mAutoCurrentNum and the right eye writes mAutoCurrentNum +
			// 1, e.g. slots 3 and 4 when mNum was 3.
			mAutoCurrentEye = mAutoCurrentNum;
			update(leftEyePoint, true);
			mAutoCurrentEye = mAutoCurrentNum + 1;
			update(rightEyePoint, true);
			mIsHasUnsavedOperation = true;
		}
	}
	/** Records the enlarge operation for undo/redo and reapplies the recorded
	 * enlargements to the original pixels.
	 */
	private void updateBitmap(Bitmap bitmap, int x, int y) {
		if (mNum >= MAX_OP)
			return;
		// An auto run needs two free slots, so the right eye's slot must also be below MAX_OP.
		if (ismIsAutoEffect() && mAutoCurrentNum + 1 >= MAX_OP)
			return;
		int temp = mNum;
		// in auto mode the slot of the current eye is used
		if (ismIsAutoEffect()) {
			temp = mAutoCurrentEye;
		}
		// Slots start as manual; in auto mode the kind depends on which eye of the pair is
		// written.
		this.mEyeOperations[temp] = MANUAL_OPERATION;
		if (ismIsAutoEffect()) {
			if (mAutoCurrentEye == mAutoCurrentNum) {
				this.mEyeOperations[temp] = LEFT_OPERATION;
			} else {
				this.mEyeOperations[temp] = RIGHT_OPERATION;
			}
		}

		this.mX[temp] = x;
		this.mY[temp] = y;
		// radius and scale
		if (ismIsAutoEffect() && mAutoEnlargeRadius > 0)
			this.mR[temp] = mAutoEnlargeRadius;
		else
			this.mR[temp] = mRadius;
		if (ismIsAutoEffect())
			this.mScale[temp] = mAutoEnlargeScale;
		else {
			// Manual enlargements use a fixed scale of 0.12; auto ones use the slider-derived
			// scale.
			this.mScale[temp] = 0.12f;
		}

		// Only the first auto pass advances mNum, by 2 (e.g. 3 to 5); later passes overwrite slots
		// 3 and 4 in place.
		if (ismIsAutoEffect() && mIsCalcAutoNum) {
			this.mNum += 2;
			mIsCalcAutoNum = false;
		} else if (!ismIsAutoEffect())
			this.mNum += 1;

		// Passes the original pixels and the first temp + 1 recorded slots, so the native call
		// starts from the unmodified photo rather than stacking onto the last result.
		CMTProcessor.eyeEnlargeWithTags(mOriginalPixels,
				mPerformedPixels, mWidth, mHeight, mX, mY, mR, mScale, temp + 1);

		bitmap.setPixels(mPerformedPixels, 0, mWidth, 0, 0, mWidth, mHeight);

	}
	/** 根据redo undo更新本效果工作图片的数据 */
	private void updatePerformedPixels()
    {
		 Bitmap grayPhoto = getGroundImageBitmap();
		 int width = grayPhoto.getWidth();
	     int height = grayPhoto.getHeight();
	        try
	        {
	            // Copies the bitmap after undo/redo into mPerformedPixels, only when
	            // mPerformedBitmap is non-null.
	            if (mPerformedBitmap != null)
	                grayPhoto.getPixels(mPerformedPixels, 0, width, 0, 0, width, height);
	        }
	        catch (Exception e)
	        {
	           e.printStackTrace();
	        }
    }
	
	@Override
	public String getTag() {
		return TAG;
	}
	@Override
	public void doAutoEffect() {
		super.doAutoEffect();
		// Auto radius is half the distance between the two eye centers, e.g. 60 for centers 120
		// pixels apart.
		mAutoEnlargeRadius = (int) (0.5f * FloatPoint.distance(mLeftEyeCenter,
				mRightEyeCenter));

		getScreenControl().showAnimatedView(mLeftEyeCenter, mRightEyeCenter,
				null,new MotuToastDialog.ToastDismissListener() {

					@Override
					public void onToastDialogDismiss() {
						// The pair starts at the current mNum, and the auto pass runs only after
						// the animated view is dismissed.
						mAutoCurrentNum = mNum;
						autoUpdate();
						mModified=true;
						setmIsInit(true);
					}
				},
				1);
	}
	@Override
	public void updateAutoEffect() {
		autoUpdate();
	}
}
