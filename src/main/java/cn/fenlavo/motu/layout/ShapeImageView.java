/*
 * Draws a magnified view of the editor's state on top of this ImageView's own image. On each draw
 * it reads the main overlay from the ImageEditor and inverts that overlay's matrix. It uses the
 * inverse to place each visible accessory layer and two optional preview bitmaps relative to the
 * main image. It also draws an optional zoom path and point and an optional centered circle from
 * the ZoomViewHolder. The editor must be set through setScreenControl before a draw. scale,
 * offsetX, offsetY, baseOffset and pivot are public fields that are never assigned here and are
 * read on every draw.
 */
package cn.fenlavo.motu.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.fenlavo.motu.effectlib.ZoomViewHolder;

import app.editor.AntiAliasPaint;
import app.editor.FloatPoint;
import app.editor.ImageEditor;

import app.imagelayer.ImageLayer;

public class ShapeImageView extends ImageView {
    public ImageEditor screenControl;
    public AntiAliasPaint borderPaint;
    public AntiAliasPaint fillPaint;
    public ZoomViewHolder zoomHolder = null;
    /**
     * scale multiplies layer positions; offsetX and offsetY shift them in bitmap units before
     * scaling, and baseOffset is added after scaling.
     */
    public float scale;
    public int offsetX;
    public int offsetY;
    /**
     * Refreshed from the main overlay bitmap at the start of every draw.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * Bitmap point that lands at the view center when the zoom path is drawn; it must be non-null
     * whenever the path is shown.
     */
    public FloatPoint pivot;
    /**
     * Both matrices are reset and refilled during each draw, so nothing in them carries over
     * between frames.
     */
    public Matrix inverseMatrix;
    public Matrix layerMatrix;
    public AntiAliasPaint layerPaint;
    public int baseOffset;

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint = new AntiAliasPaint();
        fillPaint = new AntiAliasPaint();
        inverseMatrix = new Matrix();
        layerMatrix = new Matrix();
        layerPaint = new AntiAliasPaint();
        // Border is an opaque white stroke of width 4; the fill is white at alpha 76 of 255.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setARGB(255, 255, 255, 255);
        borderPaint.setStrokeWidth(4);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setARGB(76, 255, 255, 255);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            imageWidth = screenControl.getMainOverlay().getBitmap().getWidth();
            imageHeight = screenControl.getMainOverlay().getBitmap().getHeight();

            float left;
            float top;
            float right;
            float bottom;
            float rate;
            float[] values = new float[9];

            // Layer matrices and the previews are combined with this inverse, so they are placed
            // relative to the main overlay.
            inverseMatrix.reset();
            screenControl.getMainOverlay().getMatrix().invert(inverseMatrix);
            // A null or empty accessory list skips straight to the main-image bounds.
            if (screenControl.getAccessories() != null
                    && screenControl.getAccessories().size() > 0) {
                int size = screenControl.getAccessories().size();

                canvas.restoreToCount(canvas.getSaveCount());


                // Draw each visible accessory layer relative to the main overlay
                for (int i = 0; i < size; i++) {
                    ImageLayer accessory = (ImageLayer) screenControl.getAccessories().get(i);
                    if (accessory.getImageView().getVisibility() == VISIBLE) {
                        int alpha = accessory.getAlpha();
                        layerPaint.setAlpha(alpha);

                        Matrix m = accessory.getMatrix();
                        values = new float[9];
                        m.getValues(values);
                        layerMatrix.reset();
                        layerMatrix.setValues(values);
                        // Applying the layer's matrix and then the inverse expresses the layer
                        // transform in the main bitmap's coordinates.
                        layerMatrix.postConcat(inverseMatrix);
                        layerMatrix.getValues(values);
                        int centerx = (int) (values[0] * 100);
                        // Net x translation is -centerx*scale +
                        // (int)((centerx+tx+offsetX)*scale+baseOffset), so centerx cancels except
                        // for truncation; with values[0]=1.2 (centerx 120), tx=10, offsetX=5,
                        // scale=2 and baseOffset=3, this gives -240+273 = 33 = (10+5)*2+3.
                        layerMatrix.postTranslate(-values[2], -values[5]);
                        layerMatrix.postTranslate(-centerx, -centerx);
                        layerMatrix.postScale(scale, scale);


                        float dx = centerx + values[2] + offsetX;
                        float dy = centerx + values[5] + offsetY;
                        layerMatrix
                                .postTranslate((int) (dx * scale + baseOffset), (int) (dy * scale + baseOffset));
                        canvas.drawBitmap(accessory.getBitmap(), layerMatrix, layerPaint);
                    }
                }
            }

            screenControl.getMainOverlay().getMatrix().getValues(values);
            // The same 1.5 factor appears in canvas.scale and in the circle radius. With
            // values[0]=2, a view width of 600, offsetX=-10 and imageWidth=100, rate is 3, left is
            // 300-30=270 and right is 300+90*3=570.
            rate = values[0] * 1.5f;

            left = getWidth() / 2 + (offsetX) * rate;
            right = getWidth() / 2 + (offsetX + imageWidth) * rate;
            top = getHeight() / 2 + (offsetY) * rate;
            bottom = getHeight() / 2 + (offsetY + imageHeight) * rate;

            // The save lets the clip be undone at the final restoreToCount, after every later draw
            // in this frame.
            final int saveCount = canvas.save();


            // Clip to the magnified bounds of the main image
            canvas.clipRect(left, top, right, bottom);

            if (zoomHolder != null && zoomHolder.isShowPath()) {
                Path path = zoomHolder.getPath();
                AntiAliasPaint paint = zoomHolder.getPathPaint();
                FloatPoint point = zoomHolder.getStartPoint();

                final int restorCount = canvas.save();
                // These steps move pivot to the view center at 1.5x; with pivot (40,50), a point
                // at (50,50) is drawn 15 px right of center.
                canvas.translate(getWidth() / 2, getHeight() / 2);
                canvas.scale(1.5f, 1.5f);
                canvas.translate(-pivot.x, -pivot.y);
                if (point != null) {
                    canvas.drawPoint(point.x, point.y, paint);
                }
                if (path != null) {
                    canvas.drawPath(path, paint);
                }

                // Undoes only the translate and scale, so the clip stays active for the previews
                // and circle.
                canvas.restoreToCount(restorCount);
            }

            // Uses the same placement as the accessories, with the identity as the layer matrix;
            // layerPaint still carries the alpha last set in the accessory loop.
            if (screenControl != null && screenControl.previewView != null) {
                layerMatrix.reset();
                layerMatrix.postConcat(inverseMatrix);
                layerMatrix.getValues(values);
                int centerx = (int) (values[0] * 100);
                layerMatrix.postTranslate(-values[2], -values[5]);
                layerMatrix.postTranslate(-centerx, -centerx);
                layerMatrix.postScale(scale, scale);


                float dx = centerx + values[2] + offsetX;
                float dy = centerx + values[5] + offsetY;
                layerMatrix
                        .postTranslate((int) (dx * scale + baseOffset), (int) (dy * scale + baseOffset));
                canvas.drawBitmap(screenControl.previewView.bitmap, layerMatrix, layerPaint);
            }

            // Drawn after the first preview, so it appears above it.
            if (screenControl != null && screenControl.secondaryPreview != null) {
                layerMatrix.reset();
                layerMatrix.postConcat(inverseMatrix);
                layerMatrix.getValues(values);
                int centerx = (int) (values[0] * 100);
                layerMatrix.postTranslate(-values[2], -values[5]);
                layerMatrix.postTranslate(-centerx, -centerx);
                layerMatrix.postScale(scale, scale);


                float dx = centerx + values[2] + offsetX;
                float dy = centerx + values[5] + offsetY;
                layerMatrix
                        .postTranslate((int) (dx * scale + baseOffset), (int) (dy * scale + baseOffset));
                canvas.drawBitmap(screenControl.secondaryPreview.bitmap, layerMatrix, layerPaint);
            }


            // Fill is drawn before the border so the outline stays visible; the radius uses the
            // same 1.5 factor as the path.
            if (zoomHolder != null && zoomHolder.isShowCircle()) {
                int radius = zoomHolder.getRadius();
                int x = getWidth() / 2;
                int y = getHeight() / 2;
                float circleRadius = radius * 1.5f;
                canvas.drawCircle(x, y, circleRadius, fillPaint);
                canvas.drawCircle(x, y, circleRadius, borderPaint);


            }
            canvas.restoreToCount(saveCount);
        } catch (Exception e) {
            // Any failure, such as a null editor or overlay, is printed and ends this frame's
            // extra drawing; super.onDraw has already run.
            e.printStackTrace();
        }
    }

    /**
     * Must be called before the view draws, because onDraw reads the overlay from this editor.
     */
    public void setScreenControl(ImageEditor screenControl) {
        this.screenControl = screenControl;
    }

    /**
     * When the holder is null, the path, point and circle are all skipped.
     */
    public void setZoomViewHolder(ZoomViewHolder holder) {
        zoomHolder = holder;
    }

}
