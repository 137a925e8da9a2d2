/*
 * Runs face-shaping edits on the ground image. perform() builds the menu and starts a
 * face-detection task. That task finds the eye and mouth points, or picks rough ones, adds three
 * marker stickers, zooms toward the eyes and starts a timer that hides the markers after 3 seconds
 * of inactivity. Each release of the eye or thin seek bar starts an OperationTask. The task
 * redraws the original bitmap, enlarges both eye regions, warps the cheeks and copies the result
 * into mPerformedBitmap. Marker drags rewrite the shared mLeft, mRight and mMouth points through
 * changePosition, and the next recompute reads them.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.layout.DegreeBarLayout;
import cn.fenlavo.motu.layout.ShapeMenuLayout;
import cn.fenlavo.motu.photowonder.BeautifyGuideActivity;

import java.io.BufferedInputStream;
import java.io.IOException;

import app.editor.AppContext;
import app.editor.FloatPoint;
import app.editor.LayoutController2;
import app.editor.SnapSeekBarController;
import app.editor.ToastUtils;
import app.imagelayer.ImageLayer;

public class PartialShapeEffect extends PartialEffect implements
		ZoomViewHolder.ZoomViewCallback {
	
	/**
	 * In updateThin the outer face points sit half the eye spacing (den / 2.0) beyond each eye,
	 * and inner targets lie 1/18 of the way from a point toward the face centre line.
	 */
	private final static double FACE_WIDTH_COEF = 2.0;
	private final static double FACE_INNER_WIDTH_COEF = 18.0;
	
	private OperationTask mOperationTask;
	private DegreeBarLayout mEyeBar;
	private DegreeBarLayout mThinBar;
	private int mCenterX;
	private int mCenterY;

	public float mEffectRoundFactor = 0;
	private ZoomViewHolder mZoomViewHolder = null;
	private int mProgressEye;
	private int mProgressThin;
	
	/**
	 * Divides the marker sticker scale and offset in addingImageControl and multiplies the initial
	 * zoom in FaceDetectionTask.
	 */
	private final static float SCALE_ADJUST = 2.0f;
	public static final float SCALE_REALTIME_RATE = 2.0f;

	private Point mLeft = new Point();
	private Point mRight = new Point();
	private Point mMouth = new Point();
	
	private Dialog mWaitingDialog;
	
	private ProgressDialog mProgressDialog;

	/**
	 * Set by onOk and onCancel to end the BackProcess polling loop.
	 */
	private boolean mIsTimeStop = false;
	/**
	 * Set by reset so the next successful OperationTask rebinds the ground image to
	 * mPerformedBitmap.
	 */
	private boolean mIsReturnOrinigal = false;
	/**
	 * Time in milliseconds of the last user action; BackProcess hides the markers once it is 3000
	 * ms old.
	 */
	public double mPreOperateTime;
	private double mStartTime;
	private View mBottomMenuLayout = null;

	public PartialShapeEffect(LayoutController2 layoutController) {
		super(layoutController);
		mToastId = 0; // 不弹出toast
		mTouchType = 2;
	}

	// 放大眼睛（鱼眼效果）
	private void enlarge(Bitmap src, int x, int y, int r, int step) {
		// The block is a square of side 2r centred on (x, y); e.g. x=100, y=80, r=30 gives a 60x60
		// block starting at (70, 50). The strength passed is step/280, so step 140 gives 0.5.
		int dim = r * 2;

		int x0 = x - r;
		int y0 = y - r;

		// Pixels outside the bitmap come back transparent, and setFullPixels skips transparent
		// values, so the area past the edges is never written.
		int[] src_pixel = getFullPixels(src, x0, y0, dim);

		CMTProcessor.eyeEnlarge(src_pixel, dim, dim, r, r, r, ((float) step)
				/ 280.0F);
		setFullPixels(src, src_pixel, x0, y0, dim);
	}



	// 获取以(x,y)为左上角、边长为dim的像素，超出图片的部分为透明
	private int[] getFullPixels(Bitmap src, int x, int y, int dim) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] res = new int[dim * dim];
		// Bulk read when the block lies inside the bitmap; the test is strict, so a block ending
		// exactly on the right or bottom edge takes the per-pixel path, which gives the same
		// pixels more slowly.
		if (x >= 0 && y >= 0 && x + dim < w && y + dim < h) {
			src.getPixels(res, 0, dim, x, y, dim, dim);
			return res;
		}

		for (int i = 0; i < dim; i++) {
			for (int j = 0; j < dim; j++) {
				int cur_x = x + j;
				int cur_y = y + i;
				if (cur_x >= 0 && cur_y >= 0 && cur_x < w && cur_y < h) {
					// Row-major index i*dim+j matches the stride dim used by the bulk getPixels
					// call.
					res[i * dim + j] = src.getPixel(cur_x, cur_y);
				} else {
					res[i * dim + j] = Color.TRANSPARENT;
				}
			}
		}
		return res;
	}

	// 和上面类似
	private void setFullPixels(Bitmap src, int[] res, int x, int y, int dim) {
		int w = src.getWidth();
		int h = src.getHeight();
		// The bulk path writes every pixel, while the per-pixel path writes only in-bounds pixels
		// whose value is not Color.TRANSPARENT (0).
		if (x >= 0 && y >= 0 && x + dim < w && y + dim < h) {
			src.setPixels(res, 0, dim, x, y, dim, dim);
			return;
		}
		for (int i = 0; i < dim; i++) {
			for (int j = 0; j < dim; j++) {
				int cur_x = x + j;
				int cur_y = y + i;
				if (cur_x >= 0 && cur_y >= 0 && cur_x < w && cur_y < h
						&& res[i * dim + j] != Color.TRANSPARENT) {
					src.setPixel(cur_x, cur_y, res[i * dim + j]);
				}
			}
		}
	}

	/**
	 * Euclidean distance truncated to int; eyes at (100,200) and (160,280) give 100.
	 */
	private int getEyeDistance() {
		return (int) Math.sqrt((mLeft.x - mRight.x) * (mLeft.x - mRight.x)
				+ (mLeft.y - mRight.y) * (mLeft.y - mRight.y));
	}

	/**
	 * Converts the eye midpoint (mCenterX, mCenterY) to screen units with the current scale
	 * entries. It then translates everything so that point lands at the centre of the smaller of
	 * the overlay bounds and the displayed image size.
	 */
	private void modifyImageRelativePosition(int w, int w_target, int h_target) {
		// 当前位置
		float[] curMatrix = new float[9];
		Rect mainRect;
		float dx;
		float dy;
		int height;
		int width;

		getGroundImage().getMatrix().getValues(curMatrix);
		float h_temp = getGroundImage().imageHeight * curMatrix[8]
				* curMatrix[4];
		float w_temp = getGroundImage().imageWidth * curMatrix[8]
				* curMatrix[0];
		Point mid = new Point();
		mid.x = (int) (mCenterX * curMatrix[8]
				* curMatrix[4]);
		mid.y = (int) (mCenterY * curMatrix[8]
				* curMatrix[4]);

		// 目标位置
		mainRect = getScreenControl().getMainOverlay().getBounds();
		// 目标图像宽度
		width = (int) ((mainRect.width() < w_temp) ? mainRect.width()
				: w_temp);

		// 目标图像高度
		height = (int) ((mainRect.height() < h_temp) ? mainRect.height()
				: h_temp);

		// Adds the current translation (curMatrix[2]) to the midpoint before centring; e.g. width
		// 1000, mid.x 600 and translation 50 give dx = 500 - 600 - 50 = -150.
		dx = (int) (width / 2 - mid.x - curMatrix[2]);
		
		dy = (int) (height / 2 - mid.y - curMatrix[5]);

		// 执行变换
		getGroundImage().getMatrix().postTranslate(dx, dy);
		getGroundImage().refreshMatrix();
		// Accessories get the same translation so the markers stay over the same image points.
		for (ImageLayer layer: getScreenControl().getAccessories()) {
			layer.getMatrix().postTranslate(dx, dy);
			layer.refreshMatrix();
		}
	}

	/**
	 * Scales about the origin, applied to the ground image and every accessory alike to keep them
	 * aligned.
	 */
	private void modifyImageRelativeScale(float scale) {
		getGroundImage().getMatrix().postScale(scale, scale);
		getGroundImage().refreshMatrix();
		for (ImageLayer layer: getScreenControl().getAccessories()) {
			layer.getMatrix().postScale(scale, scale);
			layer.refreshMatrix();
		}
	}

	/**
	 * Mirrors both assets horizontally with filtering, then reuses the same matrix as the sticker
	 * scale.
	 */
	public void addingImageControl(Bitmap accessory_layer_r, Bitmap accessory_layer_m) {
		Matrix matrix = new Matrix();
		matrix.postScale(-1f, 1f);
		Bitmap effect_r = Bitmap.createBitmap(accessory_layer_r, 0, 0,
				accessory_layer_r.getWidth(), accessory_layer_r.getHeight(),
				matrix, true);
		Bitmap effect_m = Bitmap.createBitmap(accessory_layer_m, 0,
				0, accessory_layer_m.getWidth(), accessory_layer_m.getHeight(),
				matrix, true);

		// mask图片的scale
		if (getEyeDistance() != 0) {
			// Makes the sticker width half the eye distance; a distance of 200 and an asset 100 px
			// wide give 200/100/2 = 1.0.
			float scale = (float)getEyeDistance() / accessory_layer_r.getWidth() / SCALE_ADJUST;
			matrix.reset();
			matrix.postScale(scale, scale);
		}

		// preConcat applies the sticker scale to points before the overlay matrix.
		Matrix effectMatrix = new Matrix(getScreenControl().getMainOverlay().getMatrix());
		effectMatrix.preConcat(matrix);
		Point resLeft = new Point();
		Point resRight = new Point();
		Point mouthCenter = new Point();
		// Each point moves left by a quarter of the eye distance; getEyeDistance()/2 is integer
		// division first, so a distance of 201 gives 100/2.0 = 50.
		resLeft.x = (int) (mLeft.x - getEyeDistance() / 2 / SCALE_ADJUST);
		resLeft.y = mLeft.y;
		resRight.x = (int) (mRight.x - getEyeDistance() / 2 / SCALE_ADJUST);
		resRight.y = mRight.y;
		mouthCenter.x = (int) (mMouth.x - getEyeDistance() / 2 / SCALE_ADJUST);
		mouthCenter.y = mMouth.y;
		// Inverse-mapping through the sticker scale gives positions that effectMatrix maps back
		// onto the image points.
		getScreenControl().addThreeStickers(effect_r, effect_m,
				FloatPoint.inverseMapPoint(resLeft, matrix),
				FloatPoint.inverseMapPoint(resRight, matrix),
				FloatPoint.inverseMapPoint(mouthCenter, matrix),
				effectMatrix, accessory_layer_r.getWidth(), accessory_layer_m.getWidth());
	}
	
	public class FaceDetectionTask extends AsyncTask<Object, Void, Boolean> {

		@Override
		public Boolean doInBackground(Object... params) {
			// Runs detection off the UI thread; onPostExecute then reads landmarks on the UI
			// thread.
			return getScreenControl().getGestureListener().ensureBeauty();
		}

		@Override
		public void onPostExecute(final Boolean detect_result) {
			hideFaceDetectionDialog();
			boolean isShowGuide = showGuide();
			if (!detect_result && !isShowGuide) { // 没有检测到人脸
				ToastUtils.showCenterToast(R.string.no_face_detected);
			}

			// A second ensureBeauty call chooses the landmark source. GetEyeCenterPoints fills
			// tmp[0..3] with left x,y and right x,y, and GetMouthCenterPoints reuses tmp[0..1].
			if (getScreenControl().getGestureListener().ensureBeauty()) {
				int tmp[] = new int[4];
				makeup.GetEyeCenterPoints(tmp);
				mLeft.x = tmp[0];
				mLeft.y = tmp[1];
				mRight.x = tmp[2];
				mRight.y = tmp[3];
				makeup.GetMouthCenterPoints(tmp);
				mMouth.x = tmp[0];
				mMouth.y = tmp[1];
			} else { // 未检测到人脸，粗略指定
				int mouthRadius;

				int maxMouthRadius = getScreenControl().getMainBitmap().getHeight();
				if (getScreenControl().getMainBitmap().getHeight() > getScreenControl().getMainBitmap().getWidth()) {
					maxMouthRadius = getScreenControl().getMainBitmap().getWidth();
				}
				// Rough layout from the shorter side / 5, at least 10. For an 800x600 bitmap the
				// radius is 120, the eyes go to (230,340) and (370,340), and the mouth goes to
				// (300,480).
				mouthRadius = maxMouthRadius / 5;
				if (mouthRadius <= 10) {
					mouthRadius = 10;
				}

				mLeft.y = (getScreenControl().getMainBitmap().getHeight() - mouthRadius) / 2;
				mRight.y = mLeft.y;
				mLeft.x = getScreenControl().getMainBitmap().getWidth() / 2 - mouthRadius / 2 - 10;
				mRight.x = getScreenControl().getMainBitmap().getWidth() / 2 + mouthRadius / 2 + 10;

				maxMouthRadius = getScreenControl().getMainBitmap().getHeight();

				if (getScreenControl().getMainBitmap().getHeight() > getScreenControl().getMainBitmap().getWidth()) {
					maxMouthRadius = getScreenControl().getMainBitmap().getWidth();
				}
				mMouth.x = (mLeft.x + mRight.x) / 2;
				mMouth.y = mLeft.y + Math.abs(mLeft.x - mRight.x);
			}

			// The decoded assets go to addingImageControl; on IOException the error is only logged
			// and no markers are added.
			AssetManager assetManager = getLayoutController().getActivity().getAssets();
			try {
				BufferedInputStream tmp = new BufferedInputStream(
						assetManager.open("shape/effect_shape_eye.png"));
				Bitmap accessory_layer_r = BitmapFactory.decodeStream(tmp);
				tmp.close();

				tmp = new BufferedInputStream(assetManager.open("shape/effect_shape_mouth.png"));
				Bitmap accessory_layer_m = BitmapFactory.decodeStream(tmp);
				tmp.close();

				addingImageControl(accessory_layer_r, accessory_layer_m);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Starts the marker-hide countdown.
			mPreOperateTime = System.currentTimeMillis();

			mCenterY = (mLeft.y + mRight.y) / 2;
			mCenterX = (mLeft.x + mRight.x) / 2;
			
			// Initial zoom is width / (2 * eye distance) * 2 / 3, capped at 3; width 1200 and
			// distance 100 give 4, which is capped to 3.
			int distance = getEyeDistance() * 2;
			int w = getScreenControl().getMainBitmap().getWidth();
			float scale = (w / (float) distance) * SCALE_ADJUST / 3.0f;
			if (scale > 3.0f) {
				scale = 3.0f;
			}
			
			// Zooms only when a face was found and a sticker exists. The centre moves down by half
			// the sticker height scaled to eye distance, and pushMatrix records the resulting
			// matrix.
			if (getScreenControl().getGestureListener().ensureBeauty() && getScreenControl().getAccessories().size() > 0) {
				int h = getScreenControl().getAccessories().get(0).imageHeight;
				float eye_scale = (float)getEyeDistance() / getScreenControl().getAccessories().get(0).imageWidth;
				mCenterY += eye_scale * h / 2;
				int h_target = getScreenControl().getMainBitmap().getHeight();
				modifyImageRelativeScale(scale);
				modifyImageRelativePosition(getEyeDistance(), w, h_target);
				getGroundImage().pushMatrix();
			}
			
			
			// The timer runs on the thread pool alongside other tasks; setmIsInit(true) lets onOk
			// and onCancel proceed.
			new BackProcess().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			setmIsInit(true);
		}

	}
	
	/**
	 * The first time, while the guide_shape preference is false, launches the guide activity and
	 * stores the flag with commit. Returning true suppresses the no-face toast.
	 */
	private boolean showGuide() {
		Context c = getLayoutController().getActivity();
		
		SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(c);
		if (!sf.getBoolean("guide_shape", false)) {
			Intent intent = new Intent(c, BeautifyGuideActivity.class);
			intent.putExtra("image_id", R.drawable.shape_guide);
			intent.putExtra("text_id", R.string.shape_guide_text);
			intent.putExtra("tip", true);
			c.startActivity(intent);
			sf.edit().putBoolean("guide_shape", true).commit();
			mToastId = 0;
			return true;
		}
		return false;
	}
	

	public class BackProcess extends AsyncTask<Void, Void, Void> {
		
		@Override
		public Void doInBackground(Void... params) {
			// Polls once a second and publishes only while markers are visible and 3000 ms have
			// passed; onProgressUpdate hides them on the UI thread.
			while (!mIsTimeStop) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (getScreenControl().accessoriesVisible && 
						System.currentTimeMillis() - mPreOperateTime >= 3000) {
					publishProgress();
				}
			}
			return null;
		}
		
		@Override
		public void onProgressUpdate(Void... params) {
			getScreenControl().hideAllAccessories();
		}
		
	}

	/**
	 * Pairs a status code with the rendered bitmap; bm is null for OUT_OF_MEMORY.
	 */
	public class Result {
		public int code;
		public Bitmap bm;

		public Result(int code, Bitmap bm) {
			this.code = code;
			this.bm = bm;
		}
	}

	public class OperationTask extends AsyncTask<Void, Void, Result> {

		private static final int SUCCESSED = 0;
		private static final int OUT_OF_MEMORY = 1;

		private OperationTask() {
		}

		@Override
		public void onPreExecute() {
			showWaitingDialog();
		}

		@Override
		public Result doInBackground(Void... params) {
			try {
				Bitmap bm = Bitmap.createBitmap(mOriginalBitmap.getWidth(),
						mOriginalBitmap.getHeight(), mOriginalBitmap.getConfig());
				if (bm == null) {
					return new Result(OUT_OF_MEMORY, null);
				}
				int progressEye;
				int progressThin;
				// Snapshots the progress values and redoes the whole render if a slider moved
				// meanwhile, so the result matches the latest values even though updateEffect
				// starts no second task.
				do {
					progressEye = mProgressEye;
					progressThin = mProgressThin;
					Canvas canvas = new Canvas(bm);
					// Redraws the original on each pass so effects never accumulate.
					canvas.drawBitmap(mOriginalBitmap, 0, 0, new Paint());
					enlarge(bm, mLeft.x, mLeft.y, getEyeDistance() / 2,
							mProgressEye);
					enlarge(bm, mRight.x, mRight.y, getEyeDistance() / 2,
							mProgressEye);
					updateThin(bm, mProgressThin);
				} while (progressEye != mProgressEye
						|| progressThin != mProgressThin);
				return new Result(SUCCESSED, bm);
			} catch (java.lang.OutOfMemoryError e) {
				e.printStackTrace();
				return new Result(OUT_OF_MEMORY, null);
			}
		}

		// 瘦脸
		private void updateThin(Bitmap bm, int step) {
			// mid lies beyond the mouth by a third of the eye-midpoint-to-mouth offset; eye
			// midpoint (300,340) and mouth (300,480) give (300,526).
			int mid_upper_x = (mLeft.x + mRight.x) / 2;
			int mid_upper_y = (mLeft.y + mRight.y) / 2;
			int mid_x = (mMouth.x * 4 - mid_upper_x) / 3;
			int mid_y = (mMouth.y * 4 - mid_upper_y) / 3;

			// Outer points are pushed past each eye by half the horizontal spacing and shifted by
			// half the vertical difference in opposite directions.
			float den = mRight.x - mLeft.x;
			int upper_left_x = (int) (mLeft.x - den
					/ FACE_WIDTH_COEF);
			int upper_left_y = (int) (mLeft.y + (mLeft.y - mRight.y)
					/ FACE_WIDTH_COEF);

			int upper_right_x = (int) (mRight.x + den
					/ FACE_WIDTH_COEF);
			int upper_right_y = (int) (mRight.y - (mLeft.y - mRight.y)
					/ FACE_WIDTH_COEF);

			int left_x = 0;
			int left_y = 0;
			int right_x = 0;
			int right_y = 0;
			// Cheek points sit where a line through mid parallel to the eye line meets a line
			// through each outer point. Vertical eyes reuse mid's x, level eyes reuse mid's y, and
			// otherwise the two line equations are solved for x.
			if (mLeft.x == mRight.x) {
				left_x = mid_x;
				left_y = upper_left_y;
				right_x = mid_x;
				right_y = upper_right_y;
			} else {
				if (mLeft.y == mRight.y) {
					left_x = upper_left_x;
					left_y = mid_y;
					right_x = upper_right_x;
					right_y = mid_y;
				} else {
					double eyeLineSlope;
					eyeLineSlope = (double) (mLeft.y - mRight.y) / (mLeft.x - mRight.x);
					double midLineSlope;
					if (mid_upper_x == mid_x) {
						midLineSlope = -1 / eyeLineSlope;
					} else {
						midLineSlope = ((float) (mid_upper_y - mid_y))
								/ (mid_upper_x - mid_x);
					}

					int cross_x1 = (int) ((upper_left_y - upper_left_x * midLineSlope
							- mid_y + mid_x * eyeLineSlope) / (eyeLineSlope - midLineSlope));
					int cross_x2 = (int) ((upper_right_y - upper_right_x * midLineSlope
							- mid_y + mid_x * eyeLineSlope) / (eyeLineSlope - midLineSlope));
					int cross_y1 = (int) (eyeLineSlope * cross_x1 + mid_y - mid_x
							* eyeLineSlope);
					int cross_y2 = (int) (eyeLineSlope * cross_x2 + mid_y - mid_x
							* eyeLineSlope);
					left_x = cross_x1;
					right_x = cross_x2;
					left_y = cross_y1;
					right_y = cross_y2;
				}
			}
			// Inner targets lie 1/18 of the way from each cheek point toward mid.
			int left_x2 = (int) (mid_x - (mid_x - left_x)
					/ FACE_INNER_WIDTH_COEF);
			int left_y2 = (int) (mid_y - (mid_y - left_y)
					/ FACE_INNER_WIDTH_COEF);
			int right_x2 = (int) (mid_x - (mid_x - right_x)
					/ FACE_INNER_WIDTH_COEF);
			int right_y2 = (int) (mid_y - (mid_y - right_y)
					/ FACE_INNER_WIDTH_COEF);

			// x_22/y_22 lie about a fifth of the way from the eye midpoint toward mid. left_22 and
			// right_22 lie a quarter of the way from the outer points toward the cheek points and
			// are then pushed outward by 1/18.
			int x_22 = (4 * (mLeft.x + mRight.x) / 2 + mid_x) / 5;
			int y_22 = (4 * (mLeft.y + mRight.y) / 2 + mid_y) / 5;
			int left_22 = (left_x + 3 * upper_left_x) / 4;
			int left_22_y = (left_y + 3 * upper_left_y) / 4;
			int left_22_2_x = (int) (left_22 - (x_22 - left_22)
					/ FACE_INNER_WIDTH_COEF);
			int left_22_2_y = (int) (left_22_y - (y_22 - left_22_y)
					/ FACE_INNER_WIDTH_COEF);
			int right_22 = (right_x + 3 * upper_right_x) / 4;
			int right_22_y = (right_y + 3 * upper_right_y) / 4;
			int right_22_2_x = (int) (right_22 - (x_22 - right_22)
					/ FACE_INNER_WIDTH_COEF);
			int right_22_2_y = (int) (right_22_y - (y_22 - right_22_y)
					/ FACE_INNER_WIDTH_COEF);

			try {
				// Negative strength reflects the target across the cheek point to push outward.
				// Positive strength moves the upper pair at half strength toward points two-thirds
				// of the way to x_22, then pulls the cheek points inward. Any exception is
				// swallowed.
				if (step < 0) {
					thin(bm, left_x, left_y, 2 * left_x - left_x2, 2 * left_y
							- left_y2, -step);
					thin(bm, right_x, right_y, 2 * right_x - right_x2, 2
							* right_y - right_y2, -step);
				} else {
					thin(bm, left_22_2_x, left_22_2_y, (2 * x_22 + left_22_2_x) / 3,
							(2 * y_22 + left_22_2_y) / 3, step / 2);
					thin(bm, right_22_2_x, right_22_2_y,
							(2 * x_22 + right_22_2_x) / 3,
							(2 * y_22 + right_22_2_y) / 3, step / 2);

					thin(bm, left_x, left_y, left_x2, left_y2, step);
					thin(bm, right_x, right_y, right_x2, right_y2, step);
				}
			} catch (Exception ex) {
			}
		}

		// 瘦脸
		private void thin(Bitmap src, int x0, int y0, int x1, int y1, int step) {
			int[] temp_pixel;

			// Block side is twice the larger axis offset, centred on the source. An offset of
			// (-14,0) gives dim 28 and start (12,14), and the strength is step/100*0.8.
			int dis_temp = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));

			int dim = 2 * dis_temp;

			int start_x = (x1 - x0) / 7 + dis_temp;
			int start_y = (y1 - y0) / 7 + dis_temp;

			temp_pixel = getFullPixels(src, x0 - dim / 2, y0 - dim / 2, dim);

			CMTProcessor.thinEffect(temp_pixel, dim, dim, dis_temp,
					dis_temp, start_x, start_y, dim / 2,
					((float) step / 100.0F) * 0.8f, 1);
			setFullPixels(src, temp_pixel, x0 - dim / 2, y0 - dim / 2, dim);
		}

		@Override
		public void onPostExecute(Result result) {
			// Draws into mPerformedBitmap only on success, when not cancelled and when a target
			// exists; the dialog is hidden in every case.
			hideWaitingDialog();
			if ((result.code == SUCCESSED) && !isCancelled()
					&& null != mPerformedBitmap) {
				Canvas canv = new Canvas(mPerformedBitmap);
				canv.drawBitmap(result.bm, 0, 0, new Paint());
				result.bm.recycle();

				// After reset, rebinds the ground image to the performed bitmap.
				if (mIsReturnOrinigal) { // reset
					if (getGroundImage() != null) {
						getGroundImage().setBitmap(mPerformedBitmap);
					}
					mIsReturnOrinigal = false;
				}

				if (getGroundImage() != null) {
					refreshGroundImage();
				}
			}
		}
	}

	/**
	 * Unlike hideWaitingDialog, releases the dialog so the next show creates a new one.
	 */
	private void dismissWaitingDialog() {
		if (null != mWaitingDialog) {
			mWaitingDialog.dismiss();
			mWaitingDialog = null;
		}
	}

	private void hideWaitingDialog() {
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.hide();
		}
	}

	private void showWaitingDialog() {
		if (null == mWaitingDialog) {
			mWaitingDialog = AppContext.getInstance().createWaitingDialog(getLayoutController().getActivity());
		}
		mWaitingDialog.show();
	}

	@Override
	public boolean onCancel() {
		dismissWaitingDialog();
		if (!ismIsInit()) {
			return false;
		}
		getScreenControl().reset();
		getScreenControl().setMagicMode(false);
		getScreenControl().setTextMode(false);
		mIsTimeStop = true;
		if (null != mBottomMenuLayout) {
			removeMenuLayout(mBottomMenuLayout);
		}
		return super.onCancel();
	}

	@Override
	public boolean onOk() {
		dismissWaitingDialog();
		if (!ismIsInit()) {
			return false;
		}
		if (super.onOk()) {
			mIsTimeStop = true;
			if (mModified) {
				getScreenControl().reset();
				getScreenControl().setMagicMode(false);
				getScreenControl().setTextMode(false);
			}
			if (null != mBottomMenuLayout) {
				removeMenuLayout(mBottomMenuLayout);
			}
		}
		return mModified;
	}

	@Override
	public void perform() {
		mToastId = 0;
		mLableResource = 0;
		mTitleResource = R.string.shape_title;

		this.isShowGuide = false;

		super.perform();
		mMenuLayout.setVisibility(View.GONE);
		mUndoRedoLayout.setVisibility(View.GONE);
		getScreenControl().setMagicMode(true);
		getScreenControl().setTextMode(true);
		mZoomViewHolder = new ZoomViewHolder(getLayoutController().getActivity(),
				getScreenControl());
		
		getGroundImage().reset();
		getGroundImage().setScalable(true);
		getGroundImage().setTranslatable(true);

		getScreenControl().initIndicators();
		getScreenControl().resetSelection();
		getScreenControl().clearAccessories();

		getGroundImage().getImageView().setOnTouchListener(getScreenControl());

		// 底部菜单栏
		mBottomMenuLayout = new ShapeMenuLayout(getLayoutController().getActivity(), null);
		addMenuLayout(mBottomMenuLayout);
		
		// 消除底部透传点击事件
		View shape_frame_layout = mBottomMenuLayout.findViewById(R.id.shape_frame_layout);
		// Consuming every touch keeps it from reaching views beneath the menu.
		shape_frame_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// 瘦脸眼睛拖拽条按钮
		mEyeBar = (DegreeBarLayout) mBottomMenuLayout.findViewById(R.id.eye_bar);
		mThinBar = (DegreeBarLayout) mBottomMenuLayout.findViewById(R.id.thin_bar);
		
		mBtnOriginal = mBottomMenuLayout.findViewById(R.id.btn_original);
		mBtnOriginal.setVisibility(View.VISIBLE);
		mBtnOriginal.setOnTouchListener(PartialShapeEffect.this);
		
		// While dragging, only the progress is recorded; release triggers a recompute.
		new SnapSeekBarController(mThinBar, new SnapSeekBarController.ProgressListener() {

			@Override
			public void stopUpdate(int progress, boolean by_user) {
				onBarChanged();
				mProgressThin = progress;
				mPreOperateTime = System.currentTimeMillis();
				updateEffect();
			}
			
			@Override
			public void update(int progress) {
				onBarChanged();
				mProgressThin = progress;
			}
		}, 0);
		new SnapSeekBarController(mEyeBar, new SnapSeekBarController.ProgressListener() {

			@Override
			public void stopUpdate(int progress, boolean by_user) {
				onBarChanged();
				mProgressEye = progress;
				updateEffect();
			}
			
			@Override
			public void update(int progress) {
				onBarChanged();
				mProgressEye = progress;
			}
		}, 0);
		
		mStartTime = System.currentTimeMillis();
		
		showFaceDetectionDialog();
		new FaceDetectionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void hideFaceDetectionDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	public void showFaceDetectionDialog() {
		mProgressDialog = ProgressDialog.show(getLayoutController().getActivity(), null,
				getLayoutController().getActivity().getString(R.string.face_detecting));
	}

	/**
	 * Marks the edit as modified, restarts the hide countdown and hides the markers at once.
	 */
	private void onBarChanged() {
		mModified = true;
		mPreOperateTime = System.currentTimeMillis();
		getScreenControl().hideAllAccessories();
		enterEditMode();
	}

	@Override
	public void reset() {
		mIsReturnOrinigal = true;
		mEyeBar.resetProgress();
		mThinBar.resetProgress();
		mProgressEye = 0;
		mProgressThin = 0;
		updateEffect();
		enterEditMode();
	}
	
	// 异步执行算法
	private void updateEffect() {
		// At most one OperationTask runs; a request made during a run is dropped, but that run's
		// redo loop picks up the new progress values.
		if ((mOperationTask == null)
				|| (mOperationTask.getStatus() == AsyncTask.Status.FINISHED)) {
			mOperationTask = new OperationTask();
			mOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	@Override
	public void changePosition(int x, int y, int index) {
		if (0 == index) {
			mRight.x = x;
			mRight.y = y;
		} else if (1 == index) {
			mLeft.x = x;
			mLeft.y = y;
		} else if (2 == index) {
			mMouth.x = x;
			mMouth.y = y;
		}

	}

	@Override
	public void setLastOperaionTime(long currentTime) {
		mPreOperateTime = currentTime;
	}

	@Override
	public void update(FloatPoint beginPos, FloatPoint currentPos) {
		
	}

	@Override
	public void stopUpdate(int progress, boolean by_user) {
		
	}

	@Override
	public void update(int progress) {
		
	}

	@Override
	public void undo() {
		
	}

	@Override
	public void redo() {
		
	}

	@Override
	public void showZoomView(int color, int screenX, FloatPoint imagePos) {
		// Does nothing before perform creates the zoom holder; otherwise passes the ground image
		// matrix along.
		if (mZoomViewHolder != null) {
			mZoomViewHolder.showZoomView(color, screenX, imagePos, getGroundImage().getMatrix());
		}
	}

	@Override
	public void hideZoomView() {
		if (null != mZoomViewHolder) {
			mZoomViewHolder.hideZoomView();
		}
	}
}
