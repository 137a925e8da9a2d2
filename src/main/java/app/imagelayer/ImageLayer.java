/*
 * Holds one editable image layer: a bitmap shown in an ImageView whose image matrix places it on
 * screen, plus the bounds it is fitted into. initLayout derives maxWidth and maxHeight from the
 * screen size, the host's top and bottom bars, padding dimensions and the status bar height. reset
 * then sizes the view to those bounds and restarts from an identity matrix. Gesture methods build
 * scale, translation and rotation matrices about the layer's on-screen centre and post-concatenate
 * them onto that matrix, and refreshMatrix pushes it to the view. composite maps other layers
 * through their own matrices and this layer's inverse to paint them into this layer's bitmap.
 */
package app.imagelayer;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.editor.AntiAliasPaint;
import app.editor.FloatPoint;
import app.editor.ImageEditor;
import app.editor.QuadPoints;
import app.editor.ScreenSize;

public class ImageLayer {
	/**
	 * Supplies the top and bottom bars whose heights bound the layout.
	 */
	public ImageEditor host;
	public ImageView imageView = null;
	public Bitmap bitmap = null;
	public boolean edited = false;
	/**
	 * Shown instead of bitmap while edited is true and this is non-null; getBitmap follows the
	 * same rule.
	 */
	public Bitmap editedBitmap= null;
	/**
	 * Maps image pixels to view coordinates. It is null until reset or the matrix constructor
	 * runs; translate skips a null matrix, while the other transform methods expect it set.
	 */
	public Matrix matrix = null;
	
	/**
	 * Image-space extents taken from the bitmap, used for the centre, corners and hit tests.
	 */
	public int imageWidth;
	public int imageHeight;
	public ViewGroup.LayoutParams topParams;
	public ViewGroup.LayoutParams bottomParams;
	/**
	 * Size of the view area, used for layout params, the corner-margin test and clampMatrix.
	 */
	public int maxWidth;
	public int maxHeight;
	//borders
	public int horizontalPadding;
	public int verticalPadding;
	
	//flags
	public Boolean translatable = true;
	public Boolean scalable = true;
	public Boolean rotatable = true;
	
	public float scale = 1;
	public int alpha = 255;
	public boolean touchable = true;	// 是否可以触摸
	public String label = null;		// 图层的名字
	public boolean mirrored = false;	// 是否镜像
	public ImageControlSize sizeMode = ImageControlSize.NORMAL_SIZE;
	
	/**
	 * initLayout must run before reset, because reset sizes the view from maxWidth and maxHeight.
	 */
	public ImageLayer(ImageView imageView, Bitmap bitmap, ImageEditor host) {
		initLayout(imageView.getContext(), host);
		this.imageView = imageView;
		this.bitmap = bitmap;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		reset();
	}
	
	/**
	 * Keeps the given Matrix object itself, so later edits also change the caller's instance. Any
	 * exception during setup is printed and leaves the layer partly set.
	 */
	public ImageLayer(Context context, Bitmap bitmap, Matrix matrix, ImageEditor host){
		try {
			initLayout(context, host);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(maxWidth, maxHeight);
			this.imageView = new ImageView(context);
			this.imageView.setLayoutParams(layoutParams);
			this.imageView.setImageBitmap(bitmap);
			this.imageView.setScaleType(ImageView.ScaleType.MATRIX);
			this.bitmap = bitmap;
			this.imageWidth = bitmap.getWidth();
			this.imageHeight = this.bitmap.getHeight();
			this.imageView.invalidate();
			this.matrix = matrix;
			this.imageView.setImageMatrix(matrix);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Example: a 1080x1920 screen, top bar 150, bottom bar 200, vertical padding 20 and status bar
	 * 60 give maxHeight 1920-150-200-20-60 = 1490. Horizontal padding 30 gives maxWidth 1080-60 =
	 * 1020.
	 */
	public final void initLayout(Context context, ImageEditor host){
		this.host = host;
		
		topParams = host.getHost().getTopBar().getLayoutParams();
		bottomParams = this.host.getHost().getBottomBar().getLayoutParams();
		int hBorder = context.getResources().getDimensionPixelSize(R.dimen.horizontalPadding);
		int vBorder = context.getResources().getDimensionPixelSize(R.dimen.verticalPadding);
		int statusBarHeight = getStatusBarHeight(context);
		this.horizontalPadding = hBorder;
		this.verticalPadding = vBorder;
		this.maxHeight = ScreenSize.getScreenHeight() - topParams.height - bottomParams.height - vBorder - statusBarHeight;
		this.maxWidth = ScreenSize.getScreenWidth() - hBorder * 2;
	}
	
	public ImageLayer(ImageView imageView, Bitmap bitmap, Point size, ImageEditor host){
		initLayout(imageView.getContext(), host);
		this.imageView = imageView;
		this.bitmap = bitmap;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		reset();
		canMove(size.x, size.y);
	}
	
	/**
	 * Looks up the platform's internal status bar dimension by reflection. Any failure is printed
	 * and 0 is returned, so heights are then computed without a status bar.
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			Class<?> rClass = Class.forName("com.android.internal.R$dimen");
			Object dimenInstance = rClass.newInstance();
			Field field = rClass.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(dimenInstance).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}
	
	/**
	 * Clears the view before recycling so it never draws a recycled bitmap. Nulling the field
	 * makes a second call a no-op for the bitmap.
	 */
	public void release() {
		if (imageView != null) imageView.setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	/**
	 * x is used as the sine and y as the cosine, pivoting on the current on-screen centre. Like
	 * zoom and translate, this only changes the matrix; the view shows it after refreshMatrix.
	 */
	public void rotate(float x, float y) {
		FloatPoint center = new FloatPoint(imageWidth / 2, imageHeight / 2).transform(matrix);
		Matrix rotateMatrix = new Matrix();
		rotateMatrix.setSinCos(x, y, center.x, center.y);
		matrix.postConcat(rotateMatrix);
	}
	
	public void zoom(float scale) {
		FloatPoint center = new FloatPoint(imageWidth / 2, imageHeight / 2).transform(matrix);
		matrix.postScale(scale, scale, center.x, center.y);
	}
	
	/**
	 * In small mode the top bar height is dropped. Unlike initLayout, no vertical padding is
	 * subtracted, and reset discards the current matrix.
	 */
	public void resizeHeight(boolean smallMode) {
		int statusBarHeight = getStatusBarHeight(imageView.getContext());
		int toolBarHeight = smallMode ? 0 : topParams.height;
		maxHeight = ScreenSize.getScreenHeight() - toolBarHeight - bottomParams.height - statusBarHeight;
		reset();
	}
	
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		this.imageView.setAlpha(alpha);
	}
	
	public void setBitmap(Bitmap bitmap) {
		if (bitmap == null) return;
		
		this.bitmap = bitmap;
		this.imageWidth = bitmap.getWidth();
		this.imageHeight = this.bitmap.getHeight();
		imageView.setImageBitmap(this.bitmap);
		imageView.invalidate();
	}
	
	public boolean canMove(float x, float y) {
		return true;
	}
	
	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}
	
	public void setTranslatable(Boolean translatable) {
		this.translatable = translatable;
	}
	
	public void setRotatable(Boolean rotatable) {
		this.rotatable = rotatable;
	}
	
	public void setScalable(Boolean scalable) {
		this.scalable = scalable;
	}
	
	public void setMatrix(Matrix m) {
		matrix.set(m);
		refreshMatrix();
	}
	
	/**
	 * The assignment inside the condition stores the flag and then tests it. True with an edited
	 * bitmap shows that bitmap; every other case shows the original.
	 */
	public void setEdited(boolean edited) {
		if(this.edited = edited)
			if (editedBitmap != null) { 
				imageView.setImageBitmap(editedBitmap);
				return;
			}
		
		imageView.setImageBitmap(bitmap);
	}
	
	public void setEditedBitmap(Bitmap editedBitmap) {
		this.editedBitmap = editedBitmap;
	}
	
	/**
	 * Does nothing when the mode is unchanged. Each mode subtracts the verticalPadding dimension
	 * (held in statusBarHeight): BIG leaves out the bottom bar and SMALL uses smallBottomBarHeight
	 * instead. The reset afterwards discards the matrix.
	 */
	public void setSizeMode(ImageControlSize mode) {
		if (sizeMode == mode) return;
		
		Resources r = imageView.getContext().getResources();
		int statusBarHeight = r.getDimensionPixelSize(R.dimen.verticalPadding);
		sizeMode = mode;
		switch (mode) {
			case BIG_SIZE:
				maxHeight = ScreenSize.getScreenHeight() - topParams.height - statusBarHeight;
				break;
			case NORMAL_SIZE:
				maxHeight = ScreenSize.getScreenHeight() - topParams.height - bottomParams.height - statusBarHeight;
				break;
			case SMALL_SIZE:
				int pixelSize = r.getDimensionPixelSize(R.dimen.smallBottomBarHeight);
				maxHeight = ScreenSize.getScreenHeight() - topParams.height - pixelSize - statusBarHeight;
				break;
			default:
		}
		
		reset();
	}
	
	public void setScale(float scale) {
		this.scale = scale;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void toggleMirrored() {
		this.mirrored = !this.mirrored;
	}
	
	public void translate(float dx, float dy) {
		if (matrix != null) {
			matrix.postTranslate(dx, dy);
		}
	}
	
	public void transformBy(float dx, float dy, float da, boolean rotate, FloatPoint fix, FloatPoint mov) {
		transformWith(dx, dy, da, rotate, fix, mov, false, 0);
	}
	
	/**
	 * da is a uniform scale factor about the current centre. The rotation pivot is also taken from
	 * the matrix before this gesture's scale and translation, and a disabled flag leaves its
	 * matrix as identity.
	 */
	public void transformWith(float dx, float dy, float da, boolean rotate, FloatPoint fix, FloatPoint mov, boolean onlyRotate, double angle) {
		Matrix dm = new Matrix();
		Matrix sm = new Matrix();
		Matrix rm = new Matrix();
		
		if (scalable) {
			FloatPoint center = new FloatPoint(imageWidth / 2, imageHeight / 2).transform(matrix);
			sm.postScale(da, da, center.x, center.y);
		}

		if (rotatable && rotate) {
			FloatPoint center = new FloatPoint(imageWidth / 2, imageHeight / 2).transform(matrix);
			// The x and y of this vector are passed as sine and cosine.
			FloatPoint u = FloatPoint.unitVectorBetween(fix, mov, center);
			rm.setSinCos(u.x, u.y, center.x, center.y);
		}
		
		if (translatable)
			dm.postTranslate(dx, dy);
		
		applyMatrices(dm, sm, rm);
	}
	
	/**
	 * Post-concatenation applies scale, then translation, then rotation after the existing
	 * transform. Reordering would shift the pivots, which were computed from the pre-gesture
	 * centre.
	 */
	public void applyMatrices(Matrix dm, Matrix sm, Matrix rm) {
		matrix.postConcat(sm);
		matrix.postConcat(dm);
		matrix.postConcat(rm);
		refreshMatrix();
	}
	
	/**
	 * The gesture is tried on a copy and kept only when isWithinBounds reports false, that is,
	 * when not all four corners would lie past one 40px margin. Otherwise the matrix is left
	 * untouched.
	 */
	public void applyIfInBounds(Matrix dm, Matrix sm, Matrix rm) {
		Matrix tempMatrix = new Matrix();
		tempMatrix.set(matrix);
		tempMatrix.postConcat(sm);
		tempMatrix.postConcat(dm);
		tempMatrix.postConcat(rm);
		
		if (!isWithinBounds(tempMatrix)) {
			matrix.postConcat(sm);
			matrix.postConcat(dm);
			matrix.postConcat(rm);
			refreshMatrix();
		}
	}
	
	// true when all four corners lie beyond the same 40px margin of the view
	public final boolean isWithinBounds(Matrix mtx) {
		float[] pts = new float[9];
		mtx.getValues(pts);
		
		// Each corner is mapped as x' = a*x + b*y + c, ignoring perspective terms. Example: with
		// maxWidth 1000, every x above 960 returns true.
		float x0 = pts[0] * 0 + pts[1] * 0+ pts[2];
		float y0 = pts[3] * 0 + pts[4] * 0+ pts[5];
		
		float x1 = pts[0] * imageWidth + pts[1] * 0+ pts[2];
		float y1 = pts[3] * imageWidth + pts[4] * 0+ pts[5];
		
		float x2 = pts[0] * 0 + pts[1] * imageHeight+ pts[2];
		float y2 = pts[3] * 0 + pts[4] * imageHeight+ pts[5];
		
		float x3 = pts[0] * imageWidth + pts[1] * imageHeight+ pts[2];
		float y3 = pts[3] * imageWidth + pts[4] * imageHeight+ pts[5];
		

		if ((x0 < 40 && x1 < 40 && x2 < 40 && x3 < 40)
		||  (x0 > this.maxWidth-40 && x1 > this.maxWidth - 40 && x2 > this.maxWidth - 40 && x3 > this.maxWidth - 40)
		||  (y0 < 40 && y1 < 40 && y2 < 40 && y3 < 40)
		||	(y0 > this.maxHeight -40 && y1 > this.maxHeight-40  && y2 > this.maxHeight - 40 && y3 > this.maxHeight - 40))
		{
			return true;
		} else
			return false;
	}

	public void concat(Matrix m) {
		matrix.postConcat(m);
		refreshMatrix();
	}
	
	public Boolean containsPoint(FloatPoint p, int padding) {
		// The screen point is mapped back into image pixels; ranges are half-open. Example: for a
		// 100x100 image under identity, (100, 50) is outside.
		FloatPoint r = p.inverseTransform(matrix);
		boolean outside = (r.x < 0) || (r.x >= this.imageWidth) || (r.y < 0) || (r.y >= this.imageHeight);
		
		return !outside;
	}
	
	public int getAlpha() {
		return alpha;
	}
	
	public Bitmap getBitmap() {
		return isEdited() && editedBitmap!=null?editedBitmap : bitmap;
	}
	
	public Matrix getMatrix() {
		return matrix;
	}

	/**
	 * Image corners mapped through the matrix into view coordinates.
	 */
	public QuadPoints getCorners() {
		QuadPoints corners = new QuadPoints();
		
		corners.topLeft = new FloatPoint(0, 0);
		corners.topRight = new FloatPoint(imageWidth, 0);
		corners.bottomRight = new FloatPoint(imageWidth, imageHeight);
		corners.bottomLeft = new FloatPoint(0, imageHeight);
		
		return corners.transform(matrix);
	}
	
	public ImageView getImageView() {
		return this.imageView;
	}

	public boolean isMirrored() { return this.mirrored; }
	
	/**
	 * Returns the verticalPadding dimension in pixels.
	 */
	public int getBorderSize() {
		Resources r = imageView.getContext().getResources();
		return r.getDimensionPixelSize(R.dimen.verticalPadding);
	}
	
	public FloatPoint getCenter() {
		FloatPoint center = new FloatPoint();
		center.set(imageWidth / 2, imageHeight / 2);
		return center.transform(matrix);
	}
	
	public String getLabel() {
		return label;
	}
	
	public void refreshMatrix() {
		if (imageView != null) {
			imageView.setImageMatrix(matrix);
			imageView.invalidate();
		}
	}
	
	/**
	 * The matrix is replaced first, so even a failed reset leaves identity. A null bitmap makes
	 * the size read throw, and reset returns false. The new matrix reaches the view only through
	 * refreshMatrix.
	 */
	public boolean reset() {
		this.matrix = new Matrix();
		boolean ret = true;
		
		try {
			imageView.setImageBitmap(bitmap);
			
			this.imageWidth = bitmap.getWidth();
			this.imageHeight = bitmap.getHeight();
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			if (lp == null) lp = new ViewGroup.LayoutParams(maxWidth, maxHeight);
			else {
				lp.height = maxHeight;
				lp.width = maxWidth;
			}
			imageView.setLayoutParams(lp);
			imageView.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} 
		
		return ret;
	}
	
	public boolean isTouchable() {
		return this.touchable;
	}
	
	public boolean isEdited() {
		return this.edited;
	}
	
	/**
	 * With no other layer, the own bitmap is returned unchanged.
	 */
	public Bitmap drawOnto(ImageLayer other) {
		if(other == null)
			return getBitmap();
		
		List<ImageLayer> layers = new ArrayList<ImageLayer>();
		layers.add(other);
		return composite(layers);
	}
	
	/**
	 * Paints the other layers into this layer's current bitmap in place. Each layer's matrix
	 * followed by this inverse maps its pixels into this bitmap's space. Example: this matrix
	 * scales by 2 and another is identity, so screen point (100, 100) lands at (50, 50) here, and
	 * the other layer is drawn at half size.
	 */
	public Bitmap composite(List<ImageLayer> layers) {
		if (layers == null || layers.isEmpty()) return getBitmap();
		
		// A Canvas needs a mutable bitmap, so an immutable one is returned without drawing.
		if(getBitmap().isMutable() == false){
			return getBitmap();
		}
		Canvas c = new Canvas(getBitmap());
		Paint p = new AntiAliasPaint();
		Matrix inverseMatrix = new Matrix();
		this.getMatrix().invert(inverseMatrix);
		
		for (int i = 0; i < layers.size(); i++) {
			try {
				ImageLayer imgLayer = layers.get(i);
				if (imgLayer == this) continue;
				
				ImageView iView = imgLayer.getImageView();
				if (iView.getVisibility() != View.VISIBLE) continue;
				
				// Each layer is drawn with its own alpha.
				p.setAlpha(imgLayer.getAlpha());
				
				Matrix m = new Matrix(imgLayer.getMatrix());
				m.postConcat(inverseMatrix);
				c.drawBitmap(imgLayer.getBitmap(), m, p);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return getBitmap();
	}
	
	/**
	 * Adjusts only the translation, using the MSCALE entries as the scaled size. Horizontally and
	 * vertically, an image smaller than the bounds is centred, and one larger than the bounds is
	 * pulled so it leaves no gap at the overflowing side.
	 */
	public void clampMatrix() {
		float[] values = new float[9];
		matrix.getValues(values);
		double scalX = values[Matrix.MSCALE_X];
		double scalY = values[Matrix.MSCALE_Y];
		double matrixX = values[Matrix.MTRANS_X];
		double matrixY = values[Matrix.MTRANS_Y];
		double changedPointX = matrixX;
		double changedPointY = matrixY;
		
		// reset overflow 
		if (matrixX > 0 && imageWidth * scalX + matrixX > maxWidth) {
			if (imageWidth * scalX > maxWidth) changedPointX = 0;
			else changedPointX = (maxWidth - imageWidth * scalX) / 2;
		}
		if (matrixX < 0 && imageWidth * scalX + matrixX < maxWidth) {
			// Example: scaled width 1200, x -500 gives 700 < 1000, so x becomes 1000-1200 = -200,
			// aligning the right edge.
			if (imageWidth * scalX > maxWidth) changedPointX = maxWidth - imageWidth * scalX;
			else changedPointX = (maxWidth - imageWidth * scalX) / 2;
		}
		if (matrixY > 0 && imageHeight * scalY + matrixY > maxHeight) {
			if (imageHeight * scalY > maxHeight) changedPointY = 0;
			else changedPointY = (maxHeight - imageHeight * scalY) / 2;
		}
		if (matrixY < 0 && imageHeight * scalY + matrixY < maxHeight) {
			if (imageHeight * scalY > maxHeight) changedPointY = maxHeight - imageHeight * scalY;
			else changedPointY = (maxHeight - imageHeight * scalY) / 2;
		}
		
		// hold overflow
		if (matrixX>0 && imageWidth * scalX + matrixX < maxWidth) changedPointX = (maxWidth - imageWidth * scalX) / 2;
		if (matrixY>0 && imageHeight * scalY + matrixY < maxHeight) changedPointY = (maxHeight - imageHeight * scalY) / 2;
		
		values[Matrix.MTRANS_X] = (float)changedPointX;
		values[Matrix.MTRANS_Y] = (float)changedPointY;
		matrix.setValues(values);
		refreshMatrix();
	}
	
	public void invalidateView(){
		if (this.imageView == null) return;
		// postInvalidate may be called off the UI thread.
		this.imageView.postInvalidate();
	}
	
	/**
	 * The view is nulled before release, so release skips its view step, and the layer cannot show
	 * anything afterwards.
	 */
	public void destroy() {
		imageView.setImageBitmap(null);
		imageView = null;
		release();
	}
	
	/**
	 * 图像编辑摸式，大图，正常图，小图
	 */
	public static enum ImageControlSize{
		BIG_SIZE, 
		NORMAL_SIZE, 
		SMALL_SIZE
	}
}
