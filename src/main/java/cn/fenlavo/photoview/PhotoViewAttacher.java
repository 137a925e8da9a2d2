package cn.fenlavo.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Zoom and pan for an ImageView drawn through its image matrix. The picture is fitted into the
 * view by the scale type (the base matrix, whose scale is the base scale); pinch, drag and double
 * tap change a second matrix on top of it, whose scale (1 = fitted) stays between the min and max
 * scale. A double tap steps from min to mid (when mid zoom is supported) to max and back to min.
 * A view that is not zoomable shows the fitted picture and leaves touches alone.
 */
public class PhotoViewAttacher implements View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Told the picture's rectangle in the view after every change of the matrix.
     */
    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    /**
     * Told a tap on the picture, as fractions (0 to 1) of the picture's width and height.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * Told a tap anywhere in the view, in view pixels.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Holds the drag edges.
     */
    public interface OnPhotoScaleDragListener {

        enum DragEdge {
            /**
             * Each edge takes its own hex digit, so edges combine with OR. ALL is all four digits.
             */
            LEFT(0x0001), TOP(0x0010), RIGHT(0x0100), BOTTOM(0x1000), ALL(0x1111), NONE(0x0);

            public final int dragEdge;

            /**
             * True when every bit of singleEdge is set in target. NONE therefore matches any target.
             */
            public static boolean contains(DragEdge singleEdge, int target) {
                return ((target & (singleEdge.dragEdge)) == singleEdge.dragEdge);
            }

            DragEdge(int edge) {
                dragEdge = edge;
            }
        }
    }

    public ImageView imageView;
    public float minScale = 1.0f;
    public float midScale = 1.75f;
    public float maxScale = 3.0f;
    public boolean zoomable = true;
    public boolean zoomInable = true;
    public boolean zoomOutable = true;
    public boolean supportMidZoom = true;
    public boolean allowParentInterceptOnEdge = true;
    public ScaleType scaleType = ScaleType.FIT_CENTER;

    public final Matrix baseMatrix = new Matrix();
    public final Matrix suppMatrix = new Matrix();
    public final Matrix drawMatrix = new Matrix();
    public final RectF displayRect = new RectF();
    public final float[] matrixValues = new float[9];

    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;

    public View.OnLongClickListener longClickListener;
    public OnMatrixChangedListener matrixChangeListener;
    public OnPhotoTapListener photoTapListener;
    public OnViewTapListener viewTapListener;

    public int lastWidth;
    public int lastHeight;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // a PhotoView hands its scale type to the attacher and draws through its matrix already
        if (!(imageView instanceof PhotoView)) {
            imageView.setScaleType(ScaleType.MATRIX);
        }

        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        if (!scaleDetector.isInProgress()) {
                            drag(-dx, -dy);
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        stepScale(e.getX(), e.getY());
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        tap(e.getX(), e.getY());
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (longClickListener != null && PhotoViewAttacher.this.imageView != null) {
                            longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                        }
                    }
                });
        update();
    }

    /**
     * The scale at which the base matrix fits the picture into the view.
     */
    public float getBaseScale() {
        return matrixScale(baseMatrix);
    }

    /**
     * The zoom on top of the fitted picture; 1 when not zoomed.
     */
    public float getScale() {
        return matrixScale(suppMatrix);
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMidScale() {
        return midScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMidScale(float midScale) {
        this.midScale = midScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        if (scaleType != null && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        update();
    }

    public void setZoomInable(boolean zoomInable) {
        this.zoomInable = zoomInable;
    }

    public void setZoomOutable(boolean zoomOutable) {
        this.zoomOutable = zoomOutable;
    }

    public void setSupportMidZoom(boolean supportMidZoom) {
        this.supportMidZoom = supportMidZoom;
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        this.allowParentInterceptOnEdge = allow;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        this.matrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    /**
     * The base matrix followed by the zoom: what the view draws the picture with.
     */
    public Matrix getDisplayMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /**
     * The picture's rectangle in the view, or null when the view shows no drawable.
     */
    public RectF getDisplayRect() {
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDisplayMatrix().mapRect(displayRect);
        return displayRect;
    }

    /**
     * Fits the current drawable again and drops the zoom.
     */
    public void update() {
        if (imageView != null) {
            updateBaseMatrix();
        }
    }

    /**
     * Lets go of the view; the attacher does nothing after this.
     */
    public void cleanup() {
        if (imageView == null) {
            return;
        }
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        imageView.setOnTouchListener(null);
        imageView = null;
        longClickListener = null;
        matrixChangeListener = null;
        photoTapListener = null;
        viewTapListener = null;
    }

    @Override
    public void onGlobalLayout() {
        if (imageView == null) {
            return;
        }
        // the view's size changed: the picture is fitted into the new size
        if (imageView.getWidth() != lastWidth || imageView.getHeight() != lastHeight) {
            lastWidth = imageView.getWidth();
            lastHeight = imageView.getHeight();
            updateBaseMatrix();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!zoomable || imageView == null || imageView.getDrawable() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                disallowParentIntercept(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // a pinch that ended below the minimum goes back to it
                if (getScale() < minScale) {
                    RectF rect = getDisplayRect();
                    if (rect != null) {
                        scaleTo(minScale, rect.centerX(), rect.centerY());
                    }
                }
                break;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public final void scaleBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        if ((factor > 1 && (!zoomInable || scale >= maxScale))
                || (factor < 1 && (!zoomOutable || scale <= minScale))) {
            return;
        }
        float target = Math.max(minScale, Math.min(maxScale, scale * factor));
        scaleTo(target, focusX, focusY);
    }

    public final void scaleTo(float scale, float focusX, float focusY) {
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndDisplayMatrix();
    }

    /**
     * Moves the zoomed picture; at an edge the parent may take the gesture over (a pager turns
     * its page).
     */
    public final void drag(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        boolean atEdge = checkAndDisplayMatrix();
        if (allowParentInterceptOnEdge && atEdge) {
            disallowParentIntercept(false);
        }
    }

    /**
     * The next scale of the double-tap cycle: min, mid, max, then min again.
     */
    public final void stepScale(float x, float y) {
        float scale = getScale();
        float target;
        if (supportMidZoom && scale < midScale) {
            target = midScale;
        } else if (scale < maxScale) {
            target = maxScale;
        } else {
            target = minScale;
        }
        if (target > scale && !zoomInable) {
            target = minScale;
        }
        scaleTo(target, x, y);
    }

    public final void tap(float x, float y) {
        if (imageView == null) {
            return;
        }
        RectF rect = getDisplayRect();
        if (photoTapListener != null && rect != null && rect.contains(x, y)) {
            photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(),
                    (y - rect.top) / rect.height());
        } else if (viewTapListener != null) {
            viewTapListener.onViewTap(imageView, x, y);
        }
    }

    public final void disallowParentIntercept(boolean disallow) {
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
        if (imageView instanceof PhotoView) {
            ((PhotoView) imageView).dispatchDisallowIntercept(disallow);
        }
    }

    /**
     * Fits the drawable into the view by the scale type and drops the zoom.
     */
    public final void updateBaseMatrix() {
        Drawable drawable = imageView.getDrawable();
        baseMatrix.reset();
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        int width = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int height = drawable == null ? 0 : drawable.getIntrinsicHeight();
        if (width > 0 && height > 0 && viewWidth > 0 && viewHeight > 0) {
            float widthScale = viewWidth / width;
            float heightScale = viewHeight / height;
            float scale;
            switch (scaleType) {
                case CENTER:
                    baseMatrix.postTranslate((viewWidth - width) / 2, (viewHeight - height) / 2);
                    break;
                case CENTER_CROP:
                    scale = Math.max(widthScale, heightScale);
                    baseMatrix.postScale(scale, scale);
                    baseMatrix.postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2);
                    break;
                case CENTER_INSIDE:
                    scale = Math.min(1.0f, Math.min(widthScale, heightScale));
                    baseMatrix.postScale(scale, scale);
                    baseMatrix.postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2);
                    break;
                default:
                    RectF source = new RectF(0, 0, width, height);
                    RectF target = new RectF(0, 0, viewWidth, viewHeight);
                    baseMatrix.setRectToRect(source, target, scaleToFit(scaleType));
                    break;
            }
        }
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    public static Matrix.ScaleToFit scaleToFit(ScaleType scaleType) {
        switch (scaleType) {
            case FIT_START:
                return Matrix.ScaleToFit.START;
            case FIT_END:
                return Matrix.ScaleToFit.END;
            case FIT_XY:
                return Matrix.ScaleToFit.FILL;
            default:
                return Matrix.ScaleToFit.CENTER;
        }
    }

    /**
     * Keeps the picture on screen (centred along a side where it is smaller than the view), shows
     * it and tells the matrix listener. Returns whether the picture touches a left or right edge
     * of the view, where a drag may go on in the parent.
     */
    public final boolean checkAndDisplayMatrix() {
        if (imageView == null) {
            return false;
        }
        boolean atEdge = false;
        RectF rect = getDisplayRect();
        if (rect != null) {
            float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dx = 0;
            float dy = 0;
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
                atEdge = true;
            } else if (rect.left >= 0) {
                dx = -rect.left;
                atEdge = true;
            } else if (rect.right <= viewWidth) {
                dx = viewWidth - rect.right;
                atEdge = true;
            }
            suppMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(getDisplayMatrix());
        if (matrixChangeListener != null) {
            RectF shown = getDisplayRect();
            if (shown != null) {
                matrixChangeListener.onMatrixChanged(shown);
            }
        }
        return atEdge;
    }

    public final float matrixScale(Matrix matrix) {
        matrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float skewY = matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }
}
