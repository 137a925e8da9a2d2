package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One image layer of the garrilix editor's screen: a bitmap shown in an ImageView through a
 * matrix that maps bitmap pixels into the screen. The ground image is one (GroundImage); the
 * filter preview and the blur mask are others, laid over the ground image with its matrix.
 */
public class FaceFrame {

    public ScreenControl screenControl;
    public ImageView imageView;
    public Bitmap bitmap;
    /**
     * Maps bitmap pixels into the view.
     */
    public Matrix imageMatrix = new Matrix();
    public int imageWidth;
    public int imageHeight;
    /**
     * The area the layer is fitted into.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * The bitmap's size, as imageWidth and imageHeight.
     */
    public int width;
    public int height;
    /**
     * The larger side of the bitmap, for square handle images.
     */
    public int size;
    /**
     * The view group the layer's view sits in, when known.
     */
    public ViewGroup container;

    public boolean scaleEnabled = true;
    public boolean translateEnabled = true;
    public boolean rotateEnabled = true;
    public boolean touchEnabled = true;
    public boolean frameVisible = true;

    /**
     * A layer in the given view, fitted into viewWidth x viewHeight by initialize().
     */
    public FaceFrame(ImageView imageView, Bitmap bitmap, int viewWidth, int viewHeight, ScreenControl screen) {
        this.imageView = imageView;
        this.screenControl = screen;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        if (imageView.getParent() instanceof ViewGroup) {
            container = (ViewGroup) imageView.getParent();
        }
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        setImage(bitmap);
    }

    /**
     * A layer in the given view, placed by setMatrix (handles, flags).
     */
    public FaceFrame(ImageView imageView, Bitmap bitmap, ScreenControl screen) {
        this(imageView, bitmap, 0, 0, screen);
        refresh();
    }

    /**
     * A layer with its own view, placed by the given matrix (copied), usually the ground image's.
     */
    public FaceFrame(Context context, Bitmap bitmap, Matrix matrix, ScreenControl screen) {
        this(new ImageView(context), bitmap, 0, 0, screen);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (matrix != null) {
            imageMatrix.set(matrix);
        }
        refresh();
    }

    /**
     * Shows the bitmap in the view; false when there is none.
     */
    public boolean initialize() {
        if (bitmap == null) {
            return false;
        }
        imageMatrix.reset();
        refresh();
        return true;
    }

    public View getView() {
        return imageView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The bitmap's handle for releasing it through the screen.
     */
    public Bitmap getHandle() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        setImage(bitmap);
    }

    /**
     * Takes a new bitmap, keeping the matrix.
     */
    public void setImage(Bitmap img) {
        bitmap = img;
        if (img != null) {
            imageWidth = img.getWidth();
            imageHeight = img.getHeight();
        }
        width = imageWidth;
        height = imageHeight;
        size = Math.max(imageWidth, imageHeight);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            imageView.setImageBitmap(img);
        } else {
            // the one-tap filters hand their result over from their worker thread
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(img);
                }
            });
        }
    }

    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                imageView.setImageBitmap(null);
                bitmap.recycle();
            } else {
                // off the main thread the view lets go of the bitmap first, on the main thread
                final Bitmap old = bitmap;
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(null);
                        old.recycle();
                    }
                });
            }
        }
        bitmap = null;
    }

    /**
     * A copy of the matrix that maps the bitmap into the view.
     */
    public Matrix getImageMatrix() {
        return new Matrix(imageMatrix);
    }

    /**
     * A copy of the layer's matrix.
     */
    public Matrix getMatrix() {
        return new Matrix(imageMatrix);
    }

    public void setMatrix(Matrix matrix) {
        imageMatrix.set(matrix);
        refresh();
    }

    /**
     * The layer moved by matrix, applied after its own.
     */
    public void onMatrixChanged(Matrix matrix) {
        imageMatrix.postConcat(matrix);
        refresh();
    }

    /**
     * The view's area changed.
     */
    public void onViewChanged() {
        refresh();
    }

    /**
     * Moves the layer by (dx, dy) and scales it by scale about its centre, as far as moving and
     * scaling are enabled. offset and viewport are not used by a plain layer.
     */
    public void transform(float dx, float dy, float scale, boolean rotate, Vec2 offset, Vec2 viewport) {
        if (scaleEnabled && scale != 1) {
            float[] centre = {imageWidth / 2f, imageHeight / 2f};
            imageMatrix.mapPoints(centre);
            imageMatrix.postScale(scale, scale, centre[0], centre[1]);
        }
        if (translateEnabled) {
            imageMatrix.postTranslate(dx, dy);
        }
        refresh();
    }

    /**
     * Fits the bitmap into the view's area, centred.
     */
    public void prepareMatrix() {
        imageMatrix.reset();
        if (imageWidth <= 0 || imageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float scale = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((viewWidth - imageWidth * scale) / 2, (viewHeight - imageHeight * scale) / 2);
    }

    /**
     * Fits the layer into its area again.
     */
    public void reset() {
        prepareMatrix();
        refresh();
    }

    /**
     * Shows the current bitmap through the current matrix.
     */
    public void refresh() {
        imageView.setImageBitmap(bitmap);
        imageView.setImageMatrix(imageMatrix);
        imageView.invalidate();
    }

    /**
     * Whether the view point lies on the bitmap or within tolerance view pixels of it.
     */
    public boolean contains(Vec2 point, int tolerance) {
        Matrix inverse = new Matrix();
        if (!imageMatrix.invert(inverse)) {
            return false;
        }
        float[] p = {point.x, point.y};
        inverse.mapPoints(p);
        float t = tolerance * inverse.mapRadius(1f);
        return p[0] >= -t && p[1] >= -t && p[0] <= imageWidth + t && p[1] <= imageHeight + t;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    public void setTranslateEnabled(boolean enabled) {
        translateEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * The same as setScaleEnabled, under the name the filter tools use.
     */
    public void setScalable(boolean enabled) {
        setScaleEnabled(enabled);
    }

    /**
     * The same as setTranslateEnabled, under the name the filter tools use.
     */
    public void setMovable(boolean enabled) {
        setTranslateEnabled(enabled);
    }

    /**
     * The same as setTouchEnabled, under the name the filter menu uses.
     */
    public void setTouchable(boolean enabled) {
        setTouchEnabled(enabled);
    }

    /**
     * Whether a frame is drawn around the layer; a plain layer draws none.
     */
    public void setFrameVisible(boolean visible) {
        frameVisible = visible;
    }
}
