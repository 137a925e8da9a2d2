/*
 * Marks the selected overlay on screen. select takes the overlay at an index in the screen
 * control's list and records it as selectedIndex. It draws a white outline bitmap sized to that
 * overlay under its matrix, puts a separate handle view at the overlay's origin, and centres this
 * view's own image on the overlay's bounds. hide removes or hides all of these and resets
 * selectedIndex to -1. toggle and refresh switch between the two states, and refresh always picks
 * the last overlay.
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

import app.editor.layer.CropSettings;

public class SelectionOverlay
extends CropSettings {
    public RelativeLayout container;
    public CropSettings handle;
    public Bitmap overlayBitmap;
    public ImageView overlayView;
    public boolean selectionActive = true;

    public SelectionOverlay(ImageView imageView, Bitmap bitmap, ImageView handleView, Bitmap handleBitmap, ScreenControl screenControl) {
        super(imageView, bitmap, screenControl);
        this.container = screenControl.getParentLayout();
        // The handle is its own CropSettings on a separate view, fixed in place so that only
        // positionHandle moves it.
        this.handle = new CropSettings(handleView, handleBitmap, screenControl);
        this.handle.setMovable(false);
        this.handle.setScalable(false);
        this.container.addView(this.handle.imageView);
        // The handle appears only through positionHandle, and hitTest ignores it until then.
        this.handle.imageView.setVisibility(View.INVISIBLE);
        this.setMovable(false);
        this.setScalable(false);
    }

    public final Paint createStrokePaint() {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Alpha 216 of 255 keeps the white outline slightly translucent.
        paint.setColor(Color.argb(216, 255, 255, 255));
        paint.setStrokeWidth(8.0f);
        return paint;
    }

    public final void drawOverlay(CropSettings frame) {
        int width = frame.width;
        // A zero-sized frame is skipped, since Bitmap.createBitmap rejects a width or height of 0.
        if (width == 0) return;
        int height = frame.height;
        if (height == 0) {
            return;
        }
        // The first call builds the view at this overlay's view size and draws the outline at the
        // full 8-pixel width; later calls divide that width by the frame's scale.
        if (this.overlayView == null) {
            this.overlayView = new ImageView(this.imageView.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(this.viewWidth, this.viewHeight);
            this.overlayView.setLayoutParams(params);
            this.overlayView.setScaleType(ImageView.ScaleType.MATRIX);
            this.overlayBitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(this.overlayBitmap);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            Paint paint = this.createStrokePaint();
            // Right and bottom are width-1 and height-1 so the outline stays inside the bitmap.
            canvas.drawRect(new Rect(0, 0, frame.width - 1, frame.height - 1), paint);
            this.overlayView.setImageBitmap(this.overlayBitmap);
            this.container.addView(this.overlayView);
        } else {
            // Later calls allocate a fresh bitmap each time and swap it into the existing view.
            this.overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(this.overlayBitmap);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            float[] values = new float[9];
            frame.imageMatrix.getValues(values);
            // keep the on-screen stroke width constant regardless of the frame's scale
            float scale = (float)Math.sqrt(values[0] * values[0] + values[1] * values[1]);
            Paint paint = this.createStrokePaint();
            paint.setStrokeWidth(8.0f / scale);
            canvas.drawRect(new Rect(0, 0, frame.width - 1, frame.height - 1), paint);
            this.overlayView.setImageBitmap(this.overlayBitmap);
        }
        // Reusing the frame's matrix lays the outline bitmap exactly over the frame.
        this.overlayView.setImageMatrix(frame.imageMatrix);
        this.overlayView.bringToFront();
        this.overlayView.setVisibility(View.VISIBLE);
    }

    public final void hideHandle() {
        if (this.handle != null) {
            this.handle.imageView.setVisibility(View.GONE);
        }
    }

    public final void hideOverlay() {
        if (this.overlayView != null) {
            this.overlayView.setVisibility(View.GONE);
        }
    }

    public final void positionHandle(CropSettings frame) {
        float[] values = new float[9];
        frame.getMatrix().getValues(values);
        Matrix matrix = new Matrix();
        // values[2] and values[5] are the frame's translation. The handle is centred there: an
        // origin at (300, 200) with a 40×40 handle puts its top-left at (280, 180).
        int x = (int)values[2];
        CropSettings handle = this.handle;
        matrix.postTranslate(x - handle.width / 2, (int)values[5] - handle.height / 2);
        this.handle.setMatrix(matrix);
        this.handle.imageView.bringToFront();
        this.handle.imageView.setVisibility(View.VISIBLE);
    }

    public final void refresh() {
        if (this.selectionActive) {
            // When active, refresh selects the last overlay; with an empty list the index is -1
            // and select throws.
            this.select(this.screenControl.getOverlays().size() - 1);
        } else {
            this.hide();
        }
    }

    public void hide() {
        this.screenControl.selectedIndex = -1;
        int childCount = this.container.getChildCount();
        int childIndex = this.container.indexOfChild(this.imageView);
        // indexOfChild returns -1 for a view the container does not hold, so removal runs only
        // when the view was added.
        if (childIndex >= 0 && childIndex < childCount) {
            this.container.removeView(this.imageView);
        }
        this.hideOverlay();
        this.hideHandle();
        this.selectionActive = false;
    }

    public boolean hitTest(Vec2 point, int tolerance) {
        // A hidden handle never reports a hit.
        if (this.handle.getImageView().getVisibility() == View.VISIBLE) {
            return this.handle.contains(point, tolerance);
        }
        return false;
    }

    @Override
    public boolean isEditable() {
        return super.isEditable();
    }

    public void select(int index) {
        // Out-of-range indices throw. A hidden overlay returns early, leaving the previous
        // selection state as it was.
        if (index < 0 || index >= this.screenControl.getOverlays().size()) {
            throw new IllegalArgumentException();
        }
        CropSettings frame = this.screenControl.getOverlays().get(index);
        if (frame.getImageView().getVisibility() != View.VISIBLE) return;
        this.screenControl.selectedIndex = index;
        this.selectionActive = true;
        this.showSelection(frame);
        double centerX = frame.getBounds().center.x;
        double centerY = frame.getBounds().center.y;
        // The halves use integer division. Offsetting by centre minus half size centres the image:
        // a centre of (500, 400) and a 100×60 image give an offset of (450, 370).
        double halfWidth = this.width / 2;
        double halfHeight = this.height / 2;
        this.imageMatrix.reset();
        this.imageMatrix.postTranslate((float)(centerX - halfWidth), (float)(centerY - halfHeight));
        this.imageView.setImageMatrix(this.imageMatrix);
        int childCount = this.container.getChildCount();
        int childIndex = this.container.indexOfChild(this.imageView);
        // Adds the view on first use or after hide removed it, otherwise just raises it above the
        // other children.
        if (childIndex >= 0 && childIndex < childCount) {
            this.imageView.bringToFront();
        } else {
            this.container.addView(this.imageView);
        }
        this.imageView.invalidate();
    }

    public void showSelection(CropSettings frame) {
        // Out-of-memory and other failures are printed and swallowed, so select still finishes
        // with the selection only partly drawn.
        try {
            this.drawOverlay(frame);
            this.positionHandle(frame);
        }
        catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Flips the flag and lets refresh act on it; turning the flag on reselects the last overlay.
     */
    public void toggle() {
        boolean active = !this.selectionActive;
        this.selectionActive = active;
        this.refresh();
    }
}
