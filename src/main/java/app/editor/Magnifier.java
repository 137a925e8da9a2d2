/*
 * Manages the selection marker for the host editor's accessory layers. Selecting an accessory
 * places this layer's image centred on the accessory's top-left corner. It also draws a
 * translucent stroked frame over the accessory using the accessory's own matrix, and can show a
 * separate fixed-size loupe layer. host.pendingIndex holds the selected accessory index, or -1
 * once hidden, and active tracks whether refresh should reselect or hide. All added views go into
 * the host's content layout.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import app.imagelayer.ImageLayer;

public class Magnifier extends ImageLayer {
    /**
     * True while a selection is shown; refresh and toggleActive use it to choose between selecting
     * and hiding.
     */
    public boolean active = true;
    /**
     * Gates whether the loupe is positioned and whether handleTouch hit-tests it.
     */
    public boolean enabled = true;
    public ImageLayer loupeView;
    public ImageView overlayView;
    public Bitmap overlayBitmap;
    public RelativeLayout container;

    /**
     * The loupe and this marker both have rotation and scaling turned off. The loupe is added to
     * the container at construction but stays invisible until positionOverlay first runs.
     */
    public Magnifier(ImageView imageView, Bitmap bitmap, ImageView loupeImageView,
                     Bitmap loupeBitmap, ImageEditor host) {
        super(imageView, bitmap, host);
        this.container = host.getContentLayout();
        this.loupeView = new ImageLayer(loupeImageView, loupeBitmap, host);
        this.loupeView.setRotatable(false);
        this.loupeView.setScalable(false);
        this.container.addView(this.loupeView.imageView);
        this.loupeView.imageView.setVisibility(View.INVISIBLE);
        this.setRotatable(false);
        this.setScalable(false);
    }

    /**
     * Centres the loupe on the base layer's translation, with the translation truncated to whole
     * pixels. For example, a translation of (300.7, 120) with a 100x80 loupe moves the loupe to
     * (250, 80).
     */
    public final void positionOverlay(ImageLayer base) {
        float[] floats = new float[9];
        base.getMatrix().getValues(floats);
        Matrix matrix = new Matrix();
        matrix.postTranslate((int) floats[Matrix.MTRANS_X] - this.loupeView.imageWidth / 2,
                (int) floats[Matrix.MTRANS_Y] - this.loupeView.imageHeight / 2);

        this.loupeView.setMatrix(matrix);
        this.loupeView.imageView.bringToFront();
        this.loupeView.imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Bitmap allocation in drawOverlay can fail, so errors are printed and swallowed; the caller's
     * selection still proceeds without a frame.
     */
    public void showOverlay(final ImageLayer base) {
        try {
            this.drawOverlay(base);
            if (this.enabled) {
                this.positionOverlay(base);
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a frame bitmap the size of the base image and displays it with the base matrix, so the
     * frame follows the layer's position, scale and rotation. The frame is inset by one pixel on
     * the right and bottom edges. ARGB_4444 uses half the memory of ARGB_8888.
     */
    public final void drawOverlay(final ImageLayer base) {
        // just stroke
        if (base.imageWidth == 0 || base.imageHeight == 0) {
            return;
        }
        // The first call creates and adds the frame view with MATRIX scale type, which
        // setImageMatrix needs to take effect. Later calls reuse that view and only replace its
        // bitmap.
        if (overlayView == null) {
            overlayView = new ImageView(imageView.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(maxWidth, maxHeight);
            overlayView.setLayoutParams(params);
            overlayView.setScaleType(ImageView.ScaleType.MATRIX);

            overlayBitmap = Bitmap.createBitmap(base.imageWidth,
                    base.imageHeight,
                    Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(this.overlayBitmap);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            Paint paint = createStrokePaint();
            canvas.drawRect(new Rect(0, 0, base.imageWidth - 1, base.imageHeight - 1),
                    paint);

            overlayView.setImageBitmap(overlayBitmap);
            container.addView(overlayView);
        } else {
            overlayBitmap = Bitmap.createBitmap(base.imageWidth,
                    base.imageHeight,
                    Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(this.overlayBitmap);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            float[] values = new float[9];
            base.matrix.getValues(values);
            // Length of the matrix's first row, which is the layer's scale when it is only rotated
            // and uniformly scaled. At scale 2 the stroke becomes 4 bitmap pixels, which still
            // appear 8 pixels wide on screen.
            float xScale = (float) Math.sqrt(
                    values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                            + values[Matrix.MSKEW_X] * values[Matrix.MSKEW_X]);

            Paint paint = createStrokePaint();
            paint.setStrokeWidth(8.0f/xScale);
            canvas.drawRect(new Rect(0, 0, base.imageWidth - 1, base.imageHeight - 1),
                    paint);

            overlayView.setImageBitmap(overlayBitmap);
        }

        overlayView.setImageMatrix(base.matrix);
        overlayView.bringToFront();
        overlayView.setVisibility(View.VISIBLE);
    }

    public final Paint createStrokePaint() {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(0xd8, 0xff, 0xff, 0xff));
        paint.setStrokeWidth(8.0f);

        return paint;
    }

    /**
     * Clears the host's selection index, removes the marker view if the container holds it, and
     * hides the frame and loupe. indexOfChild returns -1 for a view that is not a child.
     */
    public void hide() {
        this.host.pendingIndex = -1;

        final int childCount = container.getChildCount();
        final int index = container.indexOfChild(imageView);

        if (index < 0 || index >= childCount) { // not added
        } else {
            container.removeView(imageView);
        }
        hideOverlay();
        hideLoupeView();
        active = false;
    }

    public final void hideLoupeView() {
        if (loupeView != null) {
            loupeView.imageView.setVisibility(View.GONE);
        }
    }

    public final void hideOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean reset() {
        return super.reset();
    }

    /**
     * Only a visible loupe with the loupe enabled can claim a touch; the hit test is delegated to
     * the loupe layer.
     */
    public boolean handleTouch(FloatPoint point, int pointerId) {
        if (loupeView.getImageView().getVisibility() == View.VISIBLE
                && this.enabled) {
            return loupeView.containsPoint(point, pointerId);
        }
        return false;
    }

    public final void refresh() {
        if (this.active) {
            List<ImageLayer> items = this.host.getAccessories();
            // While active, selects the last accessory; with no accessories nothing is selected.
            if (items.size() > 0) {
                this.selectItem(items.size() - 1);
            }
        } else {
            this.hide();
        }
    }

    /**
     * Adds or removes the loupe view in the container to match the flag.
     */
    public void setLoupeEnabled(boolean loupeEnabled) {
        this.enabled = loupeEnabled;
        if (this.enabled) {
            this.container.addView(this.loupeView.imageView);
        } else {
            this.container.removeView(this.loupeView.imageView);
        }
    }

    /**
     * An index outside the accessory list throws IllegalArgumentException. A hidden accessory
     * returns false and leaves pendingIndex and active unchanged. Otherwise the method shows the
     * frame, then centres the marker on the accessory's top-left corner. For example, a corner at
     * (200, 150) with a 40x40 marker translates the marker to (180, 130).
     */
    public boolean selectItem(int index) {
        if (index < 0 || index >= this.host.getAccessories().size()) {
            throw new IllegalArgumentException();
        }

        ImageLayer item = this.host.getAccessories().get(index);
        if (item.getImageView().getVisibility() != View.VISIBLE) {
            // hidden layers cannot be selected
            return false;
        }
        this.host.pendingIndex = index;
        this.active = true;

        this.showOverlay(item);
        double x = item.getCorners().topLeft.x;
        double y = item.getCorners().topLeft.y;

        this.matrix.reset();
        this.matrix.postTranslate((float) (x - (double) (this.imageWidth / 2)), (float) (y - (double) (this.imageHeight / 2)));
        this.imageView.setImageMatrix(this.matrix);
        // set magnifier to top
        final int childCount = container.getChildCount();
        // The marker is added if it was removed by hide, otherwise raised above the frame that
        // showOverlay just brought to the front.
        final int lastIndex = container.indexOfChild(this.imageView);
        if (lastIndex < 0 || lastIndex >= childCount) { // not added
            container.addView(this.imageView);
        } else {
            this.imageView.bringToFront();
        }
        this.imageView.invalidate();
        return true;
    }

    /**
     * The label is copied from the view even when the view turns out not to be an accessory and
     * false is returned.
     */
    public boolean selectView(ImageLayer view) {
        setLabel(view.getLabel());
        List<ImageLayer> items = this.host.getAccessories();
        if (items == null || items.size() <= 0) {
            return false;
        }

        int index = items.indexOf(view);
        if (index >= 0 && index < items.size()) {
            return selectItem(index);
        }
        return false;
    }

    /**
     * Turning off hides everything; turning on reselects the last accessory.
     */
    public void toggleActive() {
        active = !active;
        refresh();
    }
}
