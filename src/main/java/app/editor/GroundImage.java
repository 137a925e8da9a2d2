/*
 * Manages the base image of an editor view: it fits the bitmap into the view on initialize,
 * applies zoom and pan steps while carrying overlay layers along, and keeps an optional overview
 * layer in a corner of the container. Matrix changes go through applyMatrix into the parent class
 * and, when notify is set, on to screenControl. Overlays receive the same step concatenated onto
 * their own matrices. gestureDetector stays null until initialize succeeds, and initialize,
 * setImage and onViewChanged each re-place the overview.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import app.editor.layer.CropSettings;

public class GroundImage
		extends CropSettings
		implements
		GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener {

	public GestureDetector gestureDetector = null;
	public CropSettings overview = null;
	public float maxScale = 10f;
	/**
	 * Together with maxScale, bounds the displayed image size relative to the view size, not the
	 * raw matrix scale.
	 */
	public float minScale = 1f / 3;
	public SizeMode.ImageControlSize sizeMode = SizeMode.ImageControlSize.NORMAL_SIZE;

	public GroundImage(ImageView control,
			Bitmap image,
			int lWidth,
			int lHeight,
			ScreenControl screen) {
		super(control, image, lWidth, lHeight, screen);
	}

	/**
	 * Captures the inverse of the matrix before prepareMatrix rebuilds it, so combi maps old
	 * screen positions to new ones and screenControl receives only that change.
	 */
	public void applyInverse() {
		Matrix copy = new Matrix(imageMatrix);
		Matrix ground = new Matrix();
		copy.invert(ground);

		prepareMatrix();
		Matrix combi = new Matrix(ground);
		combi.postConcat(imageMatrix);
		screenControl.notifyMatrix(combi);
	}

	public void transformWithOverlays(float horizontal,
			float vertical, float lScaleFactor, Boolean respectOffset,
			Vec2 vOffset,
			Vec2 viewportSize,
			Vec2 pivot) {

		Matrix matOffset, matScale;

		matOffset = new Matrix();
		matScale = new Matrix();
		imageMatrix = imageView.getImageMatrix();
		Matrix copy = new Matrix(imageMatrix);

		if (scaleEnabled) {
			float[] values = new float[9];

			imageMatrix.getValues(values);
			// Length of the matrix's first column (scale combined with skew), times the requested
			// factor, gives the prospective uniform scale for the range check.
			float vScale = (float) (Math.sqrt(values[0] * values[0]
					+ values[1]
							* values[1]) * lScaleFactor);

			// refuse the step if the result would leave the allowed zoom range
			if (!isScaleAboveMin(vScale) || !isScaleBelowMax(vScale)) {
				lScaleFactor = 1f;
			}

			Vec2 tmp = new Vec2();
			tmp.set(imageWidth / 2, imageHeight / 2);
			tmp = tmp.mapBy(copy);

			// without an explicit pivot, scale around the image centre
			if (pivot == null) {
				matScale.postScale(lScaleFactor, lScaleFactor,
						tmp.x, tmp.y);
			} else {
				matScale.postScale(lScaleFactor, lScaleFactor,
						pivot.x,
						pivot.y);
			}
		}

		if (translateEnabled) {
			matOffset.postTranslate(horizontal, vertical);
		}
		// Scale is applied first, then the offset, so a pan is never multiplied by the zoom
		// factor.
		matScale.postConcat(matOffset);
		// Passes false so this step updates only this image and does not notify screenControl.
		applyMatrix(matScale, false);

		for (CropSettings next : screenControl.getOverlays()) {
			Matrix m = next.getMatrix();
			// Appending the ground step keeps each overlay fixed to the same spot on the image.
			// When overlays are enabled, they are then rescaled by the reciprocal factor, so their
			// on-screen size stays the same.
			m.postConcat(matScale);
			next.setMatrix(m);
			if (screenControl.isOverlayEnabled()) {
				next.transform(0, 0, 1 / lScaleFactor, false, vOffset,
						viewportSize);
			}
		}
	}

	/**
	 * True only if both scaled sides reach minScale of the view. Example: image 1000x800, view
	 * 500x500, minScale 1/3 needs vRelativeScale of at least 166.7/800 ≈ 0.208; maxScale 10 caps
	 * it at 5000/1000 = 5.
	 */
	public boolean isScaleAboveMin(float vRelativeScale) {
		return !((imageWidth * vRelativeScale) < viewWidth * minScale || (imageHeight * vRelativeScale) < viewHeight
				* minScale);
	}

	public boolean isScaleBelowMax(float vRelativeScale) {
		return !((imageWidth * vRelativeScale) > viewWidth * maxScale || (imageHeight * vRelativeScale) > viewHeight
				* maxScale);
	}

	public void applyMatrix(Matrix matrix, boolean notify) {
		// Calls the parent's version directly because the override below routes back here, which
		// would recurse endlessly.
		super.onMatrixChanged(matrix);
		if (notify) {
			screenControl.notifyMatrix(matrix);
		}
	}

	public final Bitmap renderOverview(ImageSource overlay) {
		Bitmap vBitmap = getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		Canvas vCanvas = new Canvas(vBitmap);
		AntiAliasPaint vPaint = new AntiAliasPaint();
		Matrix mat = new Matrix();

		float oWidth = overlay.getBitmap().getWidth();
		float oHeight = overlay.getBitmap().getHeight();
		// The width is divided by 4 as an integer before the float division. Example: base 1200
		// wide, overlay 600x400 gives scale 0.5, drawn 300x200 at x 25, bottom edge 25 above the
		// base's bottom.
		float visualScale = vBitmap.getWidth() / 4 / oWidth;

		// draw the overlay at a quarter of the width in the bottom-left corner
		mat.postScale(visualScale, visualScale);
		mat.postTranslate(25, vBitmap.getHeight() - oHeight * visualScale
				- 25);

		// Draws into a copy of the bitmap returned by getBitmap, with a 25 px margin.
		vCanvas.drawBitmap(overlay.getBitmap(), mat, vPaint);
		return vBitmap;
	}

	/**
	 * A new size fits the image into the view again; asking for the current size keeps the matrix.
	 */
	public void setControlSize(SizeMode.ImageControlSize size) {
		if (sizeMode == size) {
			return;
		}
		sizeMode = size;
		reset();
	}

	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	public Bitmap getOverviewBitmap(ImageSource overlay) {
		if (overlay == null) {
			return getBitmap();
		}

		return renderOverview(overlay);
	}

	/**
	 * Releases the overview's handle through screenControl. Clearing the field turns
	 * updateOverview into a no-op.
	 */
	public void releaseOverview() {
		if (overview != null) {
			screenControl.releaseBitmap(overview.getHandle());
			overview = null;
		}
	}

	public final void updateOverview() {
		if (overview == null) {
			return;
		}
		Matrix mat = new Matrix();

		float oWidth = overview.getBitmap().getWidth();
		float oHeight = overview.getBitmap().getHeight();
		// Example: container 800 wide, overview 400x300 gives scale 0.5, drawn 200x150 at x 575,
		// 25 px from the right and bottom edges.
		float quarterWidth = container.getWidth() / 4;
		float visualScale = quarterWidth / oWidth;

		// place the overview in the bottom-right corner of the container
		mat.postScale(visualScale, visualScale);
		mat.postTranslate(container.getWidth() - quarterWidth - 25,
				container.getHeight() - (oHeight * visualScale) - 25);

		overview.setMatrix(mat);
		// Hands the ground matrix to the overview so it follows the current zoom and pan.
		overview.onMatrixChanged(imageMatrix);
	}

	@Override
	public void onMatrixChanged(Matrix matrix) {
		applyMatrix(matrix, true);
	}

	@Override
	public void onViewChanged() {
		super.onViewChanged();
		updateOverview();
	}

	@Override
	public boolean initialize() {
		if (!super.initialize()) {
			return false;
		}

		double vScaleWidth = ((double) viewWidth) / imageWidth;
		double vScaleHeight = ((double) viewHeight) / imageHeight;

		// fit the whole image into the view
		double vScale = (vScaleHeight < vScaleWidth) ? vScaleHeight
				: vScaleWidth;
		float vScaleFactor = (float) vScale;

		imageMatrix.postScale(vScaleFactor, vScaleFactor);
		double sWidth = imageWidth * vScale;
		double sHeight = imageHeight * vScale;
		float centeringX = (float) ((viewWidth - sWidth) / 2);
		float centeringY = (float) ((viewHeight - sHeight) / 2);
		imageMatrix.postTranslate(centeringX, centeringY);

		imageView.setImageMatrix(imageMatrix);
		imageView.invalidate();

		gestureDetector = new GestureDetector(this);
		gestureDetector.setOnDoubleTapListener(this);

		// Gesture scaling, rotation and translation start disabled, so transformWithOverlays
		// applies no scale or pan until they are re-enabled.
		setScaleEnabled(false);
		setRotateEnabled(false);
		setTranslateEnabled(false);

		updateOverview();

		return true;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// Only single-tap-up is forwarded. Every gesture callback returns false, so no gesture is
		// reported as consumed.
		if (screenControl != null) {
			screenControl.onSingleTap();
		}
		return false;
	}

	@Override
	public void setImage(Bitmap img) {
		super.setImage(img);
		updateOverview();
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		return false;
	}

}
