/*
 * Brush-style skin smoothing: each touch point passes to update, which smooths a square patch
 * around it with CMTProcessor.skinSmoothPointEffect. perform reads the level from AppSettings and
 * onOk saves it back, so it carries over to the next use.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;

import app.editor.AppSettings;
import app.editor.ErrorHandler;
import app.editor.FloatPoint;
import app.editor.LayoutController2;

public class PartialSkinSmoothEffect extends PartialEffect {

	public String TAG = "PartialSkinSmoothEffect_OK";

	private int mRadius;

	/**
	 * Margin in bitmap pixels around the smoothing disc. It is added to the patch radius and
	 * subtracted again from the radius passed to the smoother.
	 */
	private int FIX_BOUND = 10;

	public PartialSkinSmoothEffect(LayoutController2 controller) {
		super(controller);

		mToastId = R.string.skin_smooth_toast;
		mTouchType = 1;
		mEffectRoundFactor = 1.0f;
		MAX_FINGER_ROUND = controller.getActivity().getResources().getInteger(R.integer.smooth_max_finger_round);
		MIN_FINGER_ROUND = controller.getActivity().getResources().getInteger(R.integer.smooth_min_finger_round);
		MID_FINGER_ROUND = (MAX_FINGER_ROUND+MIN_FINGER_ROUND)/2;
		mLableResource = R.string.skin_smooth_label;
		mTitleResource = R.string.skin_smooth_title;
		isShowGuide = true;
		mKey = "guide_skinsmooth";
		mDrawableId = R.drawable.skin_smooth_guide;
        mReportType = "anti_acne";
	}

	@Override
	public boolean onOk() {
		AppSettings.setSkinSmoothLevel(DEFAULT_POSITION);
		return super.onOk();
	}

	@Override
	public void perform() {
		DEFAULT_POSITION = AppSettings.getSkinSmoothLevel();
		super.perform();
		setEnableZoomView(true);
		reportShow("compare");
	}

	/**
	 * Left empty, so setting the state back does nothing for this effect.
	 */
	@Override
	public void setNewStateBack() {
	}

	@Override
	public void update(FloatPoint point) {
		Bitmap groundBmp = getGroundImageBitmap();

		float[] myMatrix = new float[9];
		getGroundImage().getMatrix().getValues(myMatrix);
		double ratio = Math.sqrt(myMatrix[0] * myMatrix[0] + myMatrix[1]
				* myMatrix[1]);
		int imageWidth = groundBmp.getWidth();
		int imageHeight = groundBmp.getHeight();
		// Brush size over display scale plus the margin; e.g. 45 at scale 1.5 gives 40, an 80x80
		// patch and a smoothing radius of 30.
		int radius = (int) (mEffectRound / ratio) + FIX_BOUND;
		mRadius = radius;
		int ground_x = (int) point.x - radius;
		int ground_y = (int) point.y - radius;
		int ground_x_right = (int) point.x + radius;
		int ground_y_bottom = (int) point.y + radius;
		// A touch whose patch would cross any bitmap edge is ignored; there is no partial
		// handling.
		if (ground_x < 0) {
			return;
		}
		if (ground_y < 0) {
			return;
		}
		if (ground_x_right >= imageWidth) {
			return;
		}
		if (ground_y_bottom >= imageHeight) {
			return;
		}
		// Both equal radius, so the disc is centered in the patch.
		int radiusX = (int) point.x - ground_x;
		int radiusY = (int) point.y - ground_y;
		int pixelHeight = radius * 2;
		int pixelWidth = radius * 2;
		try {
			int[] mPixels = new int[pixelWidth * pixelHeight];
			groundBmp.getPixels(mPixels, 0, pixelWidth, ground_x, ground_y,
					pixelWidth, pixelHeight);

			CMTProcessor.skinSmoothPointEffect(mPixels, pixelWidth, pixelHeight,
					radiusX, radiusY, mRadius - FIX_BOUND);
			groundBmp.setPixels(mPixels, 0, pixelWidth, ground_x, ground_y,
					pixelWidth, pixelHeight);
			refreshGroundImage();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			ErrorHandler.handleOutOfMemory(getScreenControl());
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

}
