/*
 * Image view that hands zooming, panning, scale limits and tap listeners to a PhotoViewAttacher
 * built on itself. It keeps the ImageView in matrix scale mode. Most methods simply forward to the
 * attacher, and the image setters call attacher.update() after the drawable changes. ImageView's
 * constructor can set a scale type or image before the attacher field is assigned. Those calls are
 * therefore guarded, and a scale type is held in pendingScaleType until construction finishes.
 * Detaching from the window calls attacher.cleanup().
 */
package cn.fenlavo.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import cn.fenlavo.photoview.PhotoViewAttacher;

public class PhotoView extends RecyclingImageView {

	public interface DisallowInterceptListener{
		public void onDisallowIntercept(boolean disallow);
	}
	
	public final PhotoViewAttacher attacher;

	/**
	 * Set only while attacher is still null, during the super constructor. The field has no
	 * initializer, so the value survives until the check after the attacher is built.
	 */
	public ScaleType pendingScaleType;
	
	public DisallowInterceptListener disallowInterceptListener;

	public PhotoView(Context context, AttributeSet attr) {
		this(context, attr, 0);

	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		// Calls super to bypass the override, which would route the type to the attacher or stash
		// it.
		super.setScaleType(ScaleType.MATRIX);
		super.setClickable(true);

		attacher = new PhotoViewAttacher(this);

		// A scale type set by the super constructor is applied once the attacher exists.
		if (null != pendingScaleType) {
			setScaleType(pendingScaleType);
			pendingScaleType = null;
		}
	}
	
	/**
	 * Forwards to the registered listener and does nothing when none is set.
	 */
	public void dispatchDisallowIntercept(boolean disallow){
		if (disallowInterceptListener != null){
			disallowInterceptListener.onDisallowIntercept(disallow);
		}
	}

	public float getBaseScale() {
		return attacher.getBaseScale();
	}

	public Matrix getDisplayMatrix() {
		return this.attacher.getDisplayMatrix();
	}

	public RectF getDisplayRect() {
		return this.attacher.getDisplayRect();
	}

	public float getMaxScale() {
		return this.attacher.getMaxScale();
	}

	public float getMidScale() {
		return this.attacher.getMidScale();
	}

	public float getMinScale() {
		return this.attacher.getMinScale();
	}

	public float getScale() {
		return this.attacher.getScale();
	}

	/**
	 * Reports the attacher's type, not the ImageView's, which stays MATRIX.
	 */
	public ScaleType getScaleType() {
		return attacher.getScaleType();
	}
	
	@Override
	public void onDetachedFromWindow() {
		attacher.cleanup();
		super.onDetachedFromWindow();
	}

	public void setAllowParentInterceptOnEdge(boolean allowParentIntercept) {
		attacher.setAllowParentInterceptOnEdge(allowParentIntercept);
	}

	public void setMaxScale(float maximumScale) {
		// The argument is a multiple of the current minimum, so set the minimum first. For
		// example, a minimum of 0.5 and setMaxScale(4) give the attacher a maximum of 2.0.
		attacher.setMaxScale(maximumScale * getMinScale());
	}

	public void setMidScale(float mediumScale) {
		attacher.setMidScale(mediumScale);
	}

	public void setMinScale(float minimumScale) {
		attacher.setMinScale(minimumScale);
	}

	public void setOnDisallowInterceptLinstener(
			DisallowInterceptListener listener) {
		disallowInterceptListener = listener;
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		// Registered on the attacher, not passed to View, so the view's own long-click listener is
		// not set here.
		attacher.setOnLongClickListener(listener);
	}

	public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
		attacher.setOnMatrixChangeListener(listener);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	public void setScaleType(ScaleType scaleType) {
		if (null != attacher) {
			attacher.setScaleType(scaleType);
		} else {
			pendingScaleType = scaleType;
		}
	}

	public void setZoomable(boolean zoomable) {
		attacher.setZoomable(zoomable);
	}

	public void setZoomInable(boolean b) {
		attacher.setZoomInable(b);
	}

	public void setZoomOutable(boolean b) {
		attacher.setZoomOutable(b);
	}

	public void setSupportMidZoom(boolean b) {
		attacher.setSupportMidZoom(b);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// attacher is null when the super constructor sets an image from attributes. Otherwise the
		// attacher is told the drawable changed.
		if (null != attacher) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (null != attacher) {
			attacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (null != attacher) {
			attacher.update();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (null != attacher) {
			attacher.update();
		}
	}

}
