/*
 * Drives the two corner magnifiers that show an enlarged patch of the main bitmap around a touch
 * point. Only one is visible at a time, and the side switches when the finger moves into the top
 * corner the magnifier would cover. Both ShapeImageViews receive this holder, which keeps the
 * radius and the circle and path flags and passes on the stroke overlay's path, paint and start
 * point. setBeautifyRoundView must be called before getPath, getPathPaint or getStartPoint,
 * because until then they dereference null.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Path;
import android.view.View;

import cn.fenlavo.motu.layout.ShapeImageView;

import app.editor.AntiAliasPaint;
import app.editor.FloatPoint;
import app.editor.ImageEditor;
import app.editor.ScreenSize;
import app.editor.StrokeOverlayView;

public class ZoomViewHolder {
	/**
	 * The magnifier shows the image at 1.5 times its current on-screen scale; e.g. a screen scale
	 * of 2 gives 3.
	 */
	public static final float SCALE_RATE = 1.5f;

	private Activity mActivity;
	
	private ShapeImageView mZoomViewLeft;
	private ShapeImageView mZoomViewRight;
	
	/**
	 * Side of the corner zone, read from a dimension resource, that changePosition tests against.
	 */
	private int mViewLength;
	
	private int mRadius = 0;
	
	private boolean mIsShowCircle = false;
	private boolean mIsShowPath = false;
	
	private StrokeOverlayView mBeautifyRoundView = null;
	
	private View mZoomFrameLeft;
	private View mZoomFrameRight;
	
	private ImageEditor mScreenControl;
	
	/**
	 * Persists between calls, so the side changes only when the pivot enters the opposite corner
	 * zone.
	 */
	private boolean mIsLeft = true;
	
	public ZoomViewHolder(Activity activity, ImageEditor screenControl) {
		mActivity = activity;
		mScreenControl = screenControl;
		init(activity);
	}
	
	private void init(Activity activity) {
		mZoomViewLeft = (ShapeImageView) activity.findViewById(R.id.zoomViewLeft);
		mZoomViewLeft.setScreenControl(mScreenControl);
		mZoomViewLeft.setZoomViewHolder(this);
		mZoomViewRight = (ShapeImageView) activity.findViewById(R.id.zoomViewRight);
		mZoomViewRight.setScreenControl(mScreenControl);
		mZoomViewRight.setZoomViewHolder(this);
		
		mZoomFrameLeft = activity.findViewById(R.id.zoomFrameLeft);
		mZoomFrameRight = activity.findViewById(R.id.zoomFrameRight);
		mViewLength = (int) mActivity.getResources().getDimension(R.dimen.zoomViewLength);
	}
	
	public void setBeautifyRoundView(StrokeOverlayView beautifyRoundView) {
		this.mBeautifyRoundView = beautifyRoundView;
	}
	
	public Path getPath() {
		return mBeautifyRoundView.mainPath;
	}
	
	public int getRadius() {
		return mRadius;
	}
	
	public AntiAliasPaint getPathPaint() {
		return mBeautifyRoundView.dotPaint;
	}
	
	public FloatPoint getStartPoint() {
		return mBeautifyRoundView.startPoint;
	}
	
	public void hideZoomView() {
		mZoomFrameLeft.setVisibility(View.GONE);
		mZoomFrameRight.setVisibility(View.GONE);
	}
	
	public boolean isShowCircle() {
		return mIsShowCircle;
	}
	
	public boolean isShowPath() {
		return mIsShowPath;
	}
	
	public void setRadius(int radius) {
		mRadius = radius;
	}
	
	public void setShowCircle(boolean isShowCircle) {
		mIsShowCircle = isShowCircle;
	}
	
	public void setShowPath(boolean isShowPath) {
		mIsShowPath = isShowPath;
	}
	
	/**
	 * Acts only when the pivot is in the top band, y <= mViewLength. With mViewLength 200 and a
	 * width of 1080, the pivot (100,150) moves the magnifier right, (950,150) moves it left, and
	 * (500,150) keeps the previous side.
	 */
	private void changePosition(FloatPoint pivot) {
		if (pivot.y <= mViewLength) {
			if (pivot.x <= mViewLength) {
				mIsLeft = false;
			} else if (ScreenSize.getActivityWidth(mActivity)
					- pivot.x < mViewLength) {
				mIsLeft = true;
			}
		}
	}
	
	/**
	 * The image matrix moves (x,y) to the origin, scales it, and then shifts it to the view
	 * centre, so (x,y) appears in the middle. Example: x=300, screen scale 2 and a view width of
	 * 240 give scale 3 and offset 120, so bitmap x 310 lands at 30+120 = 150. Only MSCALE_X is
	 * read; skew and translation are ignored. The same values are copied into the view's public
	 * fields.
	 */
	public void showZoomView(int x, int y, FloatPoint pivot, Matrix matrix) {
		
		changePosition(pivot);

		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);
		
		ShapeImageView tmpShapeImageView;
		if (mIsLeft) {
			tmpShapeImageView = mZoomViewLeft;
			mZoomFrameLeft.setVisibility(View.VISIBLE);
			mZoomFrameRight.setVisibility(View.GONE);
		} else {
			tmpShapeImageView = mZoomViewRight;
			mZoomFrameLeft.setVisibility(View.GONE);
			mZoomFrameRight.setVisibility(View.VISIBLE);
		}

		tmpShapeImageView.setImageBitmap(null);
		
		Matrix mTempMBAS = tmpShapeImageView.getImageMatrix();
		mTempMBAS.reset();
		int baseOffset = tmpShapeImageView.getWidth() / 2;
		mTempMBAS.postTranslate(-x, -y);
		mTempMBAS.postScale(matrixValues[Matrix.MSCALE_X] * SCALE_RATE, matrixValues[Matrix.MSCALE_X] * SCALE_RATE);
		mTempMBAS.postTranslate(baseOffset, baseOffset);
		tmpShapeImageView.setImageMatrix(mTempMBAS);
		
		tmpShapeImageView.scale = matrixValues[Matrix.MSCALE_X] * SCALE_RATE;
		tmpShapeImageView.offsetX = -x;
		tmpShapeImageView.offsetY = -y;
        tmpShapeImageView.baseOffset = baseOffset;
		tmpShapeImageView.setImageBitmap(mScreenControl.getMainBitmap());
		tmpShapeImageView.invalidate();
	}
	
	/**
	 * Same as the other overload, told apart by the argument order, but it also stores the pivot
	 * on the view.
	 */
	public void showZoomView(int x, int y, Matrix matrix, FloatPoint pivot) {
		changePosition(pivot);
		
		ShapeImageView tmpShapeImageView;
		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);
		if (mIsLeft) {
			tmpShapeImageView = mZoomViewLeft;
			mZoomFrameLeft.setVisibility(View.VISIBLE);
			mZoomFrameRight.setVisibility(View.GONE);
		} else {
			tmpShapeImageView = mZoomViewRight;
			mZoomFrameLeft.setVisibility(View.GONE);
			mZoomFrameRight.setVisibility(View.VISIBLE);
		}

		tmpShapeImageView.setImageBitmap(null);
		
		Matrix mTempMBAS = tmpShapeImageView.getImageMatrix();
		mTempMBAS.reset();
		int baseOffset = tmpShapeImageView.getWidth() / 2;
		mTempMBAS.postTranslate(-x, -y);
		mTempMBAS.postScale(SCALE_RATE * matrixValues[Matrix.MSCALE_X], SCALE_RATE * matrixValues[Matrix.MSCALE_X]);
		mTempMBAS.postTranslate(baseOffset, baseOffset);
		tmpShapeImageView.setImageMatrix(mTempMBAS);
		
		tmpShapeImageView.scale = matrixValues[Matrix.MSCALE_X] * SCALE_RATE;
		tmpShapeImageView.offsetX = -x;
		tmpShapeImageView.offsetY = -y;
        tmpShapeImageView.baseOffset = baseOffset;
        tmpShapeImageView.pivot = pivot;
		tmpShapeImageView.setImageBitmap(mScreenControl.getMainBitmap());
		tmpShapeImageView.invalidate();
	}
	
	public interface ZoomViewCallback {
		public void showZoomView(int x, int y, FloatPoint pivot);
		public void hideZoomView();
		public void changePosition(int x, int y, int round);
		public void reset();
		public void setLastOperaionTime(long lastTime);
	}
}
