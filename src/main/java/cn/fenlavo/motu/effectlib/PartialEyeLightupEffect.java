/*
 * Brightens eyes either along a path the user draws or, in auto mode, over the whole photo with a
 * slider-controlled blend. Each update runs as a task on AsyncTask's serial executor, so updates
 * never overlap and their results are applied in order on the UI thread. In auto mode the first
 * pass saves the current image as a stage bitmap and a lightened copy as the auto bitmap. Later
 * slider moves only re-blend those two bitmaps, which sets the pending-operation flag that decides
 * when undo checkpoints are taken.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.os.AsyncTask;

import app.editor.AntiAliasPaint;
import app.editor.AppSettings;
import app.editor.BitmapUtils2;
import app.editor.LayoutController2;
import app.editor.ToastUtils;

import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.photowonder.MotuToastDialog;

/**
 * 亮眼效果
 * 
 */
public class PartialEyeLightupEffect extends PartialIntelligentEffect {

	public String TAG = "PartialSkinSmoothEffect_OK";
	private int modifyColor =1;
	private Bitmap mAutoBitmap, mStageBitmap;
	/** 自动效果的混合比例 */
	private int mMergeRatio = 50;

	/** 原始图片像素 */
	private int[] mOriPixels = null;

	public PartialEyeLightupEffect(LayoutController2 layoutController) {
		super(layoutController);
		mToastId = R.string.eye_lightup_toast;
		mToastDrawable = R.drawable.eye_lightup_toast;
		mEffectRoundFactor = 1.0f;
		MAX_FINGER_ROUND = layoutController.getActivity().getResources()
				.getInteger(R.integer.eye_lightup_max_round);
		MIN_FINGER_ROUND = layoutController.getActivity().getResources()
				.getInteger(R.integer.eye_lightup_min_round);
		MID_FINGER_ROUND = (MAX_FINGER_ROUND + MIN_FINGER_ROUND) / 2;
		mLableResource = R.string.eye_lightup_toast;
		mTitleResource = R.string.eye_lightup_title;
		isShowGuide = false;

        mKey = "guide_lightupeye";
        mDrawableId=R.drawable.eye_lightup_guide;
        mReportType="bright_eye";
	}

	@Override
	public void addForUndoRedo() {
		// Checkpoints the current ground bitmap through the mosaic helper rather than the
		// superclass path.
		this.getLayoutController()
        .getMosaicHelper()
        .addCheckPoint(getGroundImageBitmap(), false);
	}

	@Override
	public void doAutoEffect() {
		super.doAutoEffect();
		// The auto bitmap is allocated at the original bitmap's size before the animation starts;
		// the auto pass itself waits for the animation to be dismissed.
		mAutoBitmap = Bitmap.createBitmap(mOriginalBitmap.getWidth(),
				mOriginalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		getScreenControl()
				.showAnimatedView(mLeftEyeCenter, mRightEyeCenter, null,new MotuToastDialog.ToastDismissListener() {

					@Override
					public void onToastDialogDismiss() {
						 update(new Path(), new AntiAliasPaint());
					}
				},1);
	}

	@Override
	public boolean onOk() {
		AppSettings.setSkinWhiteLevel(DEFAULT_POSITION);
		return super.onOk();
	}

	
	@Override
	public void perform() {
		// The default slider position is loaded from the stored skin-white level, the same setting
		// onOk writes back.
		DEFAULT_POSITION = AppSettings.getSkinWhiteLevel();
		mIsShowPathView = true;
		super.perform();
		setNewStateBack();
	}


	@Override
	public void prepare() {
		super.prepare();
		setEnableZoomView(true);
		int width = this.getGroundImage().imageWidth;
		int height = this.getGroundImage().imageHeight;
		mOriPixels = new int[width * height];
		getGroundImageBitmap().getPixels(mOriPixels, 0, width, 0, 0, width,
				height);
		reportShow("compare");
	}


	@Override
	public void setAutoProgress(int progress) {
		// For example, progress 50 gives a ratio of 60, blended in as 0.6.
		mMergeRatio = (int) (progress * 1.2);
	}

	@Override
	public void setNewStateBack() {
	}

	@Override
	public void update(Path path, AntiAliasPaint paint) {
		// Pixel work runs one task at a time in the background, and the result is shown in
		// onPostExecute on the UI thread.
		new LightupPerformTask().executeOnExecutor(
				AsyncTask.SERIAL_EXECUTOR, path, paint);
	}

	@Override
	public void updateAutoEffect() {
		update(new Path(), new AntiAliasPaint());
	}

	public class LightupPerformTask extends AsyncTask<Object, Void, Void> {
		private boolean isOutOfMemory;

		private LightupPerformTask() {
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// If the previous auto result was never checkpointed, a manual stroke saves it before
			// drawing over it.
			if (!ismIsAutoEffect() && mIsHasUnsavedOperation)
				addForUndoRedo();
		}

		@Override
		public Void doInBackground(Object... params) {
			isOutOfMemory = false;
			try {
				Path linePath = null;
				AntiAliasPaint paint = null;
				if (params[0] != null)
					linePath = (Path) params[0];

				if (params[1] != null)
					paint = (AntiAliasPaint) params[1];

				Bitmap performedBitmap = getGroundImageBitmap();
				int imgWidth = performedBitmap.getWidth();
				int imgHeight = performedBitmap.getHeight();
				int[] tempPixels = new int[imgWidth * imgHeight];
				performedBitmap.getPixels(tempPixels, 0, imgWidth, 0, 0,
						imgWidth, imgHeight);

				if (!ismIsAutoEffect()) {
					
					
					// Lightens pixels in place, limited to the mask rasterized from the drawn path
					// and paint at image size.
					makeup.LightUpEffect(tempPixels, tempPixels,
							BitmapUtils2.rasterizePathBytes(imgWidth, imgHeight, linePath,  paint), (byte) 1, imgWidth,
							imgHeight, modifyColor, 1);
					
					performedBitmap.setPixels(tempPixels, 0, imgWidth, 0, 0,
							imgWidth, imgHeight);
				} else {
					// The stage and auto bitmaps are rebuilt only on the first auto pass or when
					// either is missing; otherwise the saved pair is reused so the effect is not
					// stacked again.
					if (!mIsHasUnsavedOperation || mStageBitmap == null
							|| mAutoBitmap == null) {
						if (mStageBitmap == null)
							mStageBitmap = Bitmap.createBitmap(imgWidth,
									imgHeight, Bitmap.Config.ARGB_8888);
						
						performedBitmap.getPixels(tempPixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
						
						mStageBitmap.setPixels(tempPixels, 0, imgWidth, 0, 0,
								imgWidth, imgHeight);
						
						makeup.LightUpEyes(tempPixels, tempPixels, 
								imgWidth, imgHeight, 2,1f);
						if (mAutoBitmap == null)
							mAutoBitmap = Bitmap.createBitmap(imgWidth,
									imgHeight, Bitmap.Config.ARGB_8888);

					mAutoBitmap.setPixels(tempPixels, 0, imgWidth, 0, 0,
							imgWidth, imgHeight);
					}
					double dRatio = mMergeRatio;
					dRatio /= 100;
					// Blends stage and auto with weight dRatio, e.g. 0.6 for a ratio of 60.
					int[] pixels = BitmapUtils2.blendPixels(mStageBitmap,
							mAutoBitmap, dRatio);
					performedBitmap.setPixels(pixels, 0, imgWidth, 0, 0,
							imgWidth, imgHeight);
					// Marks the auto result as unsaved, so the next pass only re-blends and a
					// later manual stroke or undo checkpoints it.
					mIsHasUnsavedOperation=true;
				}
			} catch (OutOfMemoryError oom) {
				oom.printStackTrace();
				isOutOfMemory = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// Runs on the UI thread whether or not the background work failed; exceptions other
			// than running out of memory end with the ground image refreshed but unchanged.
			setmIsInit(true);
			mModified=true;
			LayoutController2 controller = getLayoutController();
			if (controller == null)
				return;
			if (getGroundImage() == null)
				return;
			if (isOutOfMemory) {
				ToastUtils.showLongToastRes(R.string.out_of_memory);
				// Running out of memory shows a toast and closes the activity.
				getLayoutController().finishActivity();
			} else {
				refreshGroundImage();
				if (!ismIsAutoEffect()) {
					// Only manual strokes are checkpointed here; auto results wait until the
					// pending flag triggers a checkpoint.
					addForUndoRedo();
					resetAutoProgress();
				}
			}
		}
	}
}
