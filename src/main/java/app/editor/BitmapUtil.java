/*
 * Builds scaled and transformed copies of Android bitmaps. calculateScale yields one uniform
 * factor that fits an image inside a bounding box. Transform collects optional scale, rotation,
 * translation and skew steps, set through public fields or chained setters. build folds the
 * non-null steps into a single Matrix in a fixed order, renders the source through it and, by
 * default, recycles the source.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtil {
    
    /**
     * Returns the factor that fits an image into the given bounds, or 1 if it already fits.
     * 
     * @param maxWidth maximum width
     * @param maxHeight maximum height
     * @param width image width
     * @param height image height
     * @return the scale factor
     */
    public static float calculateScale(int maxWidth, int maxHeight, int width, int height) {
        // The factor stays 1 when either bound is zero or negative, or when the image already
        // fits, so images are never scaled up.
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0 && (width > maxWidth || height > maxHeight)) {
            // Both axes take the smaller ratio, which keeps the aspect ratio: a 2000x1000 image in
            // a 1000x1000 box gives scaleX 0.5 and scaleY 1.0, so 0.5 is returned and the result
            // is 1000x500.
            float scaleX = (float) maxWidth / width;
            float scaleY = (float) maxHeight / height;
            return Math.min(scaleX, scaleY);
        }

        return scale;
    }
    
    /**
     * Each Float field left null skips its step. Paired fields such as scaleX and scaleY act only
     * when both are set, and a rotation pivot is used only when both of its coordinates are set.
     */
    public static class Transform {
        public Float scaleX;
        public Float scaleY;
        public Float postScaleX;
        public Float postScaleY;
        public Float preScaleX;
        public Float preScaleY;

        public Float rotation;
        public Float postRotation;
        public Float preRotation;
        public Float rotationPivotX;
        public Float rotationPivotY;
        public Float postRotationPivotX;
        public Float postRotationPivotY;
        public Float preRotationPivotX;
        public Float preRotationPivotY;

        public Float translateX;
        public Float translateY;
        public Float postTranslateX;
        public Float postTranslateY;
        public Float preTranslateX;
        public Float preTranslateY;

        public Float skewX;
        public Float skewY;
        public Float postSkewX;
        public Float postSkewY;
        public Float preSkewX;
        public Float preSkewY;

        /**
         * When true, build recycles the source once it has made a distinct copy, so callers must
         * not use the bitmap they passed in afterwards.
         */
        public boolean recycleSource = true;
        public Bitmap bitmap;

        public Transform setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Transform setScale(float scaleX, float scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            return this;
        }

        public Transform setPreRotation(float r) {
            this.preRotation = r;
            return this;
        }

        public Bitmap build() {
            // With no source bitmap there is nothing to transform, so build returns null.
            if(bitmap == null) {
                return bitmap;
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Matrix matrix = new Matrix();

            // Each set step (setScale, setRotate, setTranslate, setSkew) replaces the whole
            // matrix, so a later set step discards everything composed before it. Post steps apply
            // after the current matrix and pre steps apply before it.
            if(scaleX != null && scaleY != null) {
                matrix.setScale(scaleX, scaleY);
                int sw = Math.round(w * scaleX);
                int sh = Math.round(h * scaleY);
            }

            if(postScaleX != null && postScaleY != null) {
                matrix.postScale(postScaleX, postScaleY);
                int sw = Math.round(w * postScaleX);
                int sh = Math.round(h * postScaleY);
            }

            if(preScaleX != null && preScaleY != null) {
                matrix.preScale(preScaleX, preScaleY);
                int sw = Math.round(w * preScaleX);
                int sh = Math.round(h * preScaleY);
            }

            if(rotation != null) {
                matrix.setRotate(rotation);
            }

            // Unpivoted post and pre rotations run only when a pivot coordinate is missing. When
            // both coordinates are present, the pivoted call further down is used instead, so each
            // rotation is applied once.
            if(postRotation != null && (postRotationPivotX == null || postRotationPivotY == null)) {
                matrix.postRotate(postRotation);
                if(postRotation != 90 && postRotation != 270){
                    int sw = w;
                    int sh = h;
                }
            }

            if(preRotation != null && (preRotationPivotX == null || preRotationPivotY == null)) {
                matrix.preRotate(preRotation);
                if(preRotation != 90 && preRotation != 270){
                    int sw = w;
                    int sh = h;
                }
            }

            // With both pivots present, rotation is set again about that point, which replaces the
            // matrix built so far.
            if(rotation != null
                    && rotationPivotX != null
                    && rotationPivotY != null) {
                matrix.setRotate(rotation, rotationPivotX, rotationPivotY);
            }

            if(postRotation != null
                    && postRotationPivotX != null
                    && postRotationPivotY != null) {
                matrix.postRotate(postRotation, postRotationPivotX, postRotationPivotY);
            }

            if(preRotation != null
                    && preRotationPivotX != null
                    && preRotationPivotY != null) {
                matrix.preRotate(preRotation, preRotationPivotX, preRotationPivotY);
            }

            if(translateX != null && translateY != null) {
                matrix.setTranslate(translateX, translateY);
                int sw = Math.round(w * translateX);
                int sh = Math.round(h * translateY);
            }

            if(postTranslateX != null && postTranslateY != null) {
                matrix.postTranslate(postTranslateX, postTranslateY);
                int sw = Math.round(w * postTranslateX);
                int sh = Math.round(h * postTranslateY);
            }

            if(preTranslateX != null && preTranslateY != null) {
                matrix.preTranslate(preTranslateX, preTranslateY);
                int sw = Math.round(w * preTranslateX);
                int sh = Math.round(h * preTranslateY);
            }

            if(skewX != null && skewY != null) {
                matrix.setSkew(skewX, skewY);
            }

            if(postSkewX != null && postSkewY != null) {
                matrix.postSkew(postSkewX, postSkewY);
            }

            if(preSkewX != null && preSkewY != null) {
                matrix.preSkew(preSkewX, preSkewY);
            }

            // The matrix is applied to the full source with filtering on. The output's size comes
            // from the mapped bounds, so a 90 degree rotation of a 400x300 image yields 300x400.
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may return the source itself when nothing changes
            if (recycleSource == true && result != bitmap) {
                bitmap.recycle();
            }

            return result;
        }
    }
}
