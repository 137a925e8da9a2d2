/*
 * Draws an image either the normal ImageView way or, when a source bitmap was given and
 * setImageBitmap has been called, through a reusable offscreen bitmap. There the image is painted
 * with the view's image matrix plus a rotation and kept only where the source bitmap is opaque.
 * onDraw then adds overlays by state: a white outline when showBorder is on outside free mode, a
 * highlight on mouseOver or else an edit outline, and in free mode a shadowed frame with a rotate
 * icon when selected. Only some setters call invalidate, so after the others the caller must
 * trigger a redraw.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.selfie.beautycam.camera.makeup.R;

@SuppressLint({"AppCompatCustomView"})
public class BorderImageView extends ImageView {
    // Only stored and returned by its getter; onDraw never reads it.
    public boolean colorFilterEnabled;
    public Context context;
    public boolean editMode = false;
    public boolean freeMode = false;
    public boolean mouseOver = false;
    public boolean selected = false;
    public boolean showBorder = false;
    public Path clipPath = null;
    public Bitmap sourceBitmap = null;
    public Bitmap maskBitmap = null;
    public Canvas maskCanvas = null;
    public AntiAliasPaint3 maskPaint = null;
    public AntiAliasPaint3 alphaPaint = null;
    // Degrees added on top of the image matrix in the masked path, pivoting on the image bitmap's
    // centre.
    public float rotation = 0.0f;
    public Bitmap borderEdit = null;
    public Bitmap chooseHighlight = null;
    public Bitmap imageBitmap = null;
    public boolean imageVisible = true;
    public int alpha = 255;
    // Divides the free-mode stroke width, icon scale and icon size so they stay constant on
    // screen; its default of 0 makes those values infinite, so set it before free-mode drawing.
    public float scaleRate;
    public Bitmap rotateIcon;
    // Size of the free-mode frame in image-matrix coordinates, not view pixels.
    public int boxWidth;
    public int boxHeight;

    public BorderImageView(Context context) {
        super(context);
        this.context = context;
        this.rotateIcon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.pe_flag_rotate_n)).getBitmap();
        // MATRIX scale type makes getImageMatrix the transform used by both drawing paths, so
        // callers position the image by setting that matrix.
        setScaleType(ScaleType.MATRIX);
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    public boolean isFreeMode() {
        return this.freeMode;
    }

    public boolean isShowBorder() {
        return this.showBorder;
    }

    public Bitmap getBorderEdit() {
        return this.borderEdit;
    }

    public Path getClipPath() {
        return this.clipPath;
    }

    public Boolean getColorFilterEnabled() {
        return Boolean.valueOf(this.colorFilterEnabled);
    }

    public float getScaleRate() {
        return this.scaleRate;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public BorderImageView(Context context, Path path) {
        this(context);
        this.clipPath = path;
    }

    public BorderImageView(Context context, Bitmap src, float rotation) {
        this(context);
        this.sourceBitmap = src;
        // The offscreen bitmap matches the source size and is drawn at the view origin, so the
        // masked output covers exactly the source bitmap's area.
        this.maskBitmap = Bitmap.createBitmap(src.getWidth(), this.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.maskCanvas = new Canvas(this.maskBitmap);
        // DST_IN keeps the image pixels already drawn and scales their alpha by the source
        // bitmap's alpha: a source pixel of alpha 128 halves the image pixel's alpha, and alpha 0
        // removes it.
        Xfermode porterduffxfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        this.maskPaint = new AntiAliasPaint3();
        this.maskPaint.setXfermode(porterduffxfermode);
        this.alphaPaint = new AntiAliasPaint3();
        this.rotation = rotation;
    }

    public BorderImageView(Context context, Bitmap src, float rotation, Bitmap borderEdit, Bitmap chooseHighlight) {
        this(context, src, rotation);
        this.rotation = rotation;
        this.borderEdit = borderEdit;
        this.chooseHighlight = chooseHighlight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        AntiAliasPaint3 borderPaint;
        int viewWidth;
        int viewHeight;
        // The clip also applies to the borders, so a 15 px stroke centred on the path shows only
        // its inner half.
        if (this.clipPath != null) {
            canvas.clipPath(this.clipPath);
        }
        if (this.imageBitmap != null && this.sourceBitmap != null) {
            // Copying the matrix keeps preRotate from changing the view's own image matrix; the
            // pivot uses integer halves, so a 101 px wide bitmap pivots at x 50.
            Matrix lastMatrix = new Matrix(getImageMatrix());
            lastMatrix.preRotate(this.rotation, (float) (this.imageBitmap.getWidth() / 2), (float) (this.imageBitmap.getHeight() / 2));
            // The offscreen bitmap is reused between frames, so it is cleared before each draw.
            this.maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            if (this.imageVisible) {
                this.maskCanvas.drawBitmap(this.imageBitmap, lastMatrix, null);
            } else {
                // With the image hidden, filling white turns the masked output into a white
                // silhouette of the source bitmap.
                this.maskCanvas.drawColor(-1);
            }
            // If any of these draws throws a RuntimeException, the masked image is skipped for
            // this frame and the borders below still draw.
            try {
                this.maskCanvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, this.maskPaint);
                this.alphaPaint.setAlpha(this.alpha);
                canvas.drawBitmap(this.maskBitmap, 0.0f, 0.0f, this.alphaPaint);
            } catch (RuntimeException e) {
            }
        } else {
            super.onDraw(canvas);
            if (!this.imageVisible) {
                canvas.drawColor(-1);
            }
        }
        viewWidth = getWidth();
        viewHeight = getHeight();
        borderPaint = new AntiAliasPaint3();
        borderPaint.setStrokeWidth(15.0f);
        borderPaint.setStyle(Paint.Style.STROKE);
        if (isShowBorder() && !isFreeMode()) {
            borderPaint.setColor(-1);
            if (this.clipPath != null) {
                canvas.drawPath(this.clipPath, borderPaint);
            } else if (this.borderEdit != null) {
                // Works on a mutable copy: SRC_IN with white turns every visible pixel white but
                // keeps its alpha, and the original borderEdit keeps its colours for the edit-mode
                // draw below.
                Bitmap map = this.borderEdit.copy(Bitmap.Config.ARGB_8888, true);
                new Canvas(map).drawColor(-1, PorterDuff.Mode.SRC_IN);
                canvas.drawBitmap(map, 0.0f, 0.0f, borderPaint);
            } else {
                canvas.drawRect(new RectF(0.0f, 0.0f, (float) viewWidth, (float) viewHeight), borderPaint);
            }
        }
        // The highlight takes priority over the edit outline and is drawn after the white border,
        // so it covers it.
        if (this.mouseOver) {
            borderPaint.setColor(this.context.getResources().getColor(R.color.jigsaw_choose));
            if (this.clipPath != null) {
                canvas.drawPath(this.clipPath, borderPaint);
            } else {
                Bitmap bitmap = this.chooseHighlight;
                if (bitmap != null) {
                    // A null paint draws the highlight bitmap in its own colours.
                    canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                } else {
                    canvas.drawRect(new RectF(0.0f, 0.0f, (float) viewWidth, (float) viewHeight), borderPaint);
                }
            }
        } else if (isEditMode()) {
            borderPaint.setColor(this.context.getResources().getColor(R.color.jigsaw_edit));
            if (this.clipPath != null) {
                canvas.drawPath(this.clipPath, borderPaint);
            } else {
                Bitmap bitmap = this.borderEdit;
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                } else {
                    canvas.drawRect(new RectF(0.0f, 0.0f, (float) viewWidth, (float) viewHeight), borderPaint);
                }
            }
        }
        if (isFreeMode()) {
            // Concatenating a copy of the image matrix draws the frame in the image's coordinates,
            // so it follows the image's scale, rotation and translation.
            Matrix matrix = new Matrix();
            float[] matrixValues = new float[9];
            getImageMatrix().getValues(matrixValues);
            matrix.setValues(matrixValues);
            // With scaleRate 2 the stroke is 3 image units, which becomes 6 px on screen when the
            // matrix also scales by 2.
            float offset = 6.0f / this.scaleRate;
            borderPaint.setStrokeWidth(offset);
            borderPaint.setColor(-1);
            // Restoring to the saved count undoes the concat, so later drawing on this canvas is
            // not transformed.
            int save = canvas.getSaveCount();
            canvas.save();
            canvas.concat(matrix);
            borderPaint.setStrokeJoin(Paint.Join.ROUND);
            borderPaint.setStrokeMiter(90.0f);
            borderPaint.setStrokeCap(Paint.Cap.ROUND);
            // Each edge gets its own shadow offset, pointing away from the box.
            borderPaint.setShadowLayer(5.0f, 0.0f, 5.0f, -7829368);
            canvas.drawLine((float) this.boxWidth, (float) this.boxHeight, 0.0f, (float) this.boxHeight, borderPaint);
            borderPaint.setShadowLayer(2.0f, 2.0f, 0.0f, -7829368);
            canvas.drawLine((float) this.boxWidth, 0.0f, (float) this.boxWidth, (float) this.boxHeight, borderPaint);
            borderPaint.setShadowLayer(2.0f, -2.0f, 0.0f, -7829368);
            canvas.drawLine(0.0f, (float) this.boxHeight, 0.0f, 0.0f, borderPaint);
            borderPaint.setShadowLayer(1.0f, 0.0f, -1.0f, 16711680);
            canvas.drawLine(0.0f, 0.0f, (float) this.boxWidth, 0.0f, borderPaint);
            // A zero radius removes the shadow layer, so the closing rectangle is drawn without
            // one.
            borderPaint.setShadowLayer(0.0f, 0.0f, 0.0f, 16711680);
            canvas.drawRect(0.0f, 0.0f, (float) this.boxWidth, (float) this.boxHeight, borderPaint);
            if (this.selected) {
                Matrix matrixTemp = new Matrix();
                float rate = 1.0f / this.scaleRate;
                matrixTemp.setScale(rate, rate);
                // With scaleRate 2: rate 0.5, width 45 and halfWidth 22, so the icon's top-left
                // corner sits at boxWidth - 22, boxHeight - 22, near the bottom-right corner.
                int width = (int) (90.0f / this.scaleRate);
                int halfWidth = width / 2;
                matrixTemp.postTranslate((float) (this.boxWidth - halfWidth), (float) (this.boxHeight - halfWidth));
                borderPaint.setColor(this.context.getResources().getColor(R.color.jigsaw_free_frame));
                // Lies one stroke width outside the box on every side.
                canvas.drawRect(-offset, -offset, ((float) this.boxWidth) + offset, ((float) this.boxHeight) + offset, borderPaint);
                canvas.drawBitmap(this.rotateIcon, matrixTemp, borderPaint);
            }
            canvas.restoreToCount(save);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // Kept for the masked path, which applies alpha through alphaPaint.
        this.alpha = alpha;
    }

    public void setClipPath(Path path) {
        // A null or identical path is ignored, so this setter cannot clear an existing clip.
        if (path != null && this.clipPath != path) {
            this.clipPath = path;
            invalidate();
        }
    }

    public void setColorFilterEnabled(boolean isEnabled) {
        this.colorFilterEnabled = isEnabled;
    }

    public void setEditModel(boolean editMode) {
        this.editMode = editMode;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Recording the bitmap lets onDraw take the masked path when a source bitmap also exists.
        this.imageBitmap = bitmap;
    }

    public void setImageVisible(boolean isVisible) {
        // Neither this setter nor the free-mode, border and scale setters call invalidate.
        this.imageVisible = isVisible;
    }

    public void setIsFreeMode(boolean freeMode) {
        this.freeMode = freeMode;
    }

    public void setIsShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setMouseOver(boolean mouseOver) {
        // Redraws only when the value changes.
        if (mouseOver != this.mouseOver) {
            this.mouseOver = mouseOver;
            invalidate();
        }
    }

    public void setScaleRate(float scaleRate) {
        this.scaleRate = scaleRate;
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected != this.selected) {
            // Stored here without calling the superclass; it drives the free-mode selection frame
            // and rotate icon.
            this.selected = selected;
            invalidate();
        }
    }
}
