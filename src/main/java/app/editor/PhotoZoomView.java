/*
 * Image layer for the photo being edited: it handles pan, pinch-zoom and two-finger rotation, and
 * resets the image to a centered, fitted position. transformWith builds separate translate, scale
 * and rotate matrices and hands them to applyMatrices. Scale limits come from the static minScale
 * and maxScale, which canMove recalculates for the current image. canMove also records
 * currentScale, and transformWith divides by it to get the overlay's relative zoom.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.widget.ImageView;

import app.imagelayer.ImageLayer;

public class PhotoZoomView extends ImageLayer
{
	/**
	 * Set only by the four-argument constructor and read through isFrozen.
	 */
	public boolean frozen;
	public boolean rotationEnabled = true;

	/**
	 * The main overlay's X scale, captured at the end of canMove and used as the baseline for
	 * scale limits.
	 */
	public float currentScale;

	/**
	 * Static, so canMove on any instance replaces these values for all instances.
	 */
	public static float minScale = 0.050F; // 这个最小的缩放比例
	public static float maxScale = 4.0F; // 这个最大的缩放比例是相对于第一次手指缩放

	public PhotoZoomView(ImageView imageView, Bitmap bitmap, ImageEditor editor)
	{
		super(imageView, bitmap, editor);
	}

	/**
	 * 按比例缩放图片
	 * 
	 * @param rate
	 *            缩放比例
	 */
	@Override
	public void zoom(float rate)
	{
		// Scales about the image's center as it currently appears on screen, so the center stays
		// in place.
		FloatPoint center = new FloatPoint(imageWidth / 2, imageHeight / 2).transform(matrix);
		matrix.postScale(rate, rate, center.x, center.y); // 缩放图片
	}

	/**
	 * 根据手指的一个或两个触点，进行图片的变换。 一个手指触点 导致图片平移 两个手指触点 导致图片以两指中点为基础，旋转和缩放
	 * 
	 * @param dx
	 *            一个手指触点，或两个手指中点移动的距离
	 * @param dy
	 *            同上
	 * @param rate
	 *            两指的缩放比例。使用默认的算法从两指坐标计算，然后可以被修改
	 * @param twoTouch
	 *            是否有两个手指触点（可以旋转或者缩放）
	 * @param r0
	 *            原 两指触点坐标
	 * @param r1
	 *            新 两指触点坐标
	 * @param fixedRate
	 *            rate 不经过算法计算，使用此参数
	 * @param angle
	 *            图片旋转的角度
	 */
	@Override
	public void transformWith(float dx, float dy, float rate, boolean twoTouch, FloatPoint r0, FloatPoint r1, boolean fixedRate, double angle)
	{
		Matrix m0 = new Matrix(); // 计算图片的移动
		Matrix m1 = new Matrix(); // 计算缩放
		Matrix leftRotateMatrix = new Matrix();

		FloatPoint c0 = new FloatPoint();
		c0.set(imageWidth / 2, imageHeight / 2);
		FloatPoint c1 = c0.transform(matrix); // 求图片中心的位置

		boolean doneScale = false; // 标记是否完成旋转缩放动作。完成了且不是fixedRate时就不再求平移距离

		float[] c = new float[9];
		matrix.getValues(c); // 缩放比例
		// The scale magnitude of a matrix that may also rotate, taken from its first column. For
		// example, a uniform scale of 2 rotated 90 degrees has scaleX 0 and skewX 2, which gives
		// 2.
		float beginScale = (float) Math.sqrt(c[Matrix.MSCALE_X] * c[Matrix.MSCALE_X] + c[Matrix.MSKEW_X] * c[Matrix.MSKEW_X]);

		// 第一次手动缩放后放大最大倍数相对
		float[] _c = new float[9];// 第一次手动缩放后的
		host.getMainOverlay().getMatrix().getValues(_c);
		// How far the main overlay has zoomed since canMove recorded currentScale. The scale
		// limits below are multiplied by it.
		float sp = _c[Matrix.MSCALE_X] / currentScale;

		// 求新的两点的角度
		if (rotatable && twoTouch)
		{
			float oldDis = FloatPoint.distance(c1, r0);
			float newDisplay = FloatPoint.distance(c1, r1);
			// Zoom factor equals the change in distance from the image center to the touch point.
			// For example, a distance going from 100 to 150 gives 1.5.
			float xScale = newDisplay / oldDis;
			if (fixedRate)
				xScale = rate;
			float newScale = xScale * beginScale;
			// A limit blocks only the direction that would break it: over maxScale, further
			// enlarging is refused but shrinking is still allowed, and the reverse applies below
			// minScale.
			if ((newScale > maxScale * sp && xScale > 1.0f) || (newScale < minScale * sp && xScale < 1.0f))
			{
				xScale = 1.0f;
			}
			// An absolute cap: for example, beginScale 2.5 with xScale 1.4 gives 3.5, which is
			// over 3, so this step does not scale.
			if (newScale > 3f)// 缩放后3缩放后100%的大小
			{// 回复原状
				xScale = 1.0f;
			}
			m1.postScale(xScale, xScale, c1.x, c1.y);
			FloatPoint v0 = FloatPoint.unitVectorBetween(r0, r1, c1);
			if (rotationEnabled)
			{
				if (fixedRate)
					leftRotateMatrix.setRotate((float) angle, c1.x, c1.y);
				else
					leftRotateMatrix.setSinCos(v0.x, v0.y, c1.x, c1.y);// 把v0作为单位根
			}
			doneScale = true;
		}

		// A two-finger gesture normally replaces panning. With fixedRate, the pan is still applied
		// alongside the fixed scale.
		if ((fixedRate || !doneScale) && translatable)
			m0.postTranslate(dx, dy);

		// The rate check repeats the two-finger one; a fixed-rate two-finger step has scaled by rate already.
		float newRate = rate * beginScale;

		if ((newRate > maxScale * sp && rate > 1.0f) || (newRate < minScale * sp && rate < 1.0f))
		{
			rate = 1.0f;
		}
		if (newRate > 3f)// 缩放后3缩放后100%的大小
		{// 回复原状
			rate = 1.0f;
		}
		// With fixedRate, a two-finger step has already scaled by rate through xScale, so rate is
		// not applied again. In every other case, rate multiplies onto m1 on top of any
		// distance-based scale.
		if (!(fixedRate && doneScale))
			m1.postScale(rate, rate, c1.x, c1.y);
		applyMatrices(m0, m1, leftRotateMatrix);
	}

	public boolean isFrozen()
	{
		return frozen;
	}

	public PhotoZoomView(ImageView imageView, Bitmap bitmap, ImageEditor editor, boolean frozen)
	{
		super(imageView, bitmap, editor);
		this.frozen = frozen;
	}

	/**
	 * 允许或不允许图片旋转
	 * 
	 * @param enabled
	 */
	public void setRotationEnabled(boolean enabled)
	{
		this.rotationEnabled = enabled;
	}

	/**
	 * 把图片以屏幕中心为基础，变换一定的比例
	 * 
	 * @param rate
	 *            缩放比例
	 */
	public final Matrix scaleMatrixAroundCenter(float rate)
	{
		// Scales about the middle of the view's maximum area, not the image's center, passes the
		// matrix to concat, and returns it to the caller.
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.postScale(rate, rate, maxWidth / 2, maxHeight / 2);
		concat(scaleMatrix);
		return scaleMatrix;
	}

	@Override
	public boolean reset()
	{
		// Offsets that center the bitmap. For example, maxWidth 1080 and a bitmap width of 800
		// give an x offset of 140.
		return canMove((maxWidth - bitmap.getWidth()) / 2, (maxHeight - bitmap.getHeight()) / 2);
	}

	@Override
	public boolean canMove(float x, float y)
	{
		// Stops and returns false when the base class reset fails, leaving the matrix and the
		// limits unchanged.
		if (!super.reset())
			return false;
		matrix.postTranslate(x, y);
		imageView.setImageMatrix(matrix);
		// For example, maxHeight 2000 and scale 1 give 2000 / 1600 = 1.25.
		float sc = (float) maxHeight / 1600f / scale; // 缩放到主屏分辨率是1600时的比例。再算上scale的影响。
		scaleMatrixAroundCenter(sc);

		float x_scale = (float) maxHeight / (float) imageHeight;
		float y_scale = (float) maxWidth / (float) imageWidth;
		// maxScale becomes the smaller of the view-to-image height ratio and the view-to-image
		// width ratio, and minScale is that value times 0.001. For example, a view of 1080 by 1920
		// with an image of 2160 by 3840 gives 0.5 and 0.0005.
		maxScale = x_scale < y_scale ? x_scale : y_scale;
		minScale = x_scale < y_scale ? x_scale * 0.001f : y_scale * 0.001f;

		float[] _c = new float[9];
		host.getMainOverlay().getMatrix().getValues(_c);
		currentScale = _c[Matrix.MSCALE_X] / 1;
		imageView.invalidate();
		return true;
	}

	public PhotoZoomView(ImageView imageView, Bitmap bitmap, Point imageSize, ImageEditor editor)
	{
		super(imageView, bitmap, imageSize, editor);
	}

}
