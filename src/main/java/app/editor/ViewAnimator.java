/*
 * Applies alpha, rotation, scale and translation to a view through a zero-duration Animation from
 * the legacy animation framework. forView keeps one animator per view in a weak map and makes a
 * new one when the view's current animation is not the stored one. On each frame
 * applyTransformation copies alpha and builds the matrix in transformMatrix, and setAlpha
 * invalidates the view so a change is drawn.
 */
package app.editor;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewAnimator
extends Animation {
    /**
     * Build.VERSION.SDK is the API level as a string; the flag is true below level 11.
     */
    public static final boolean legacyAnimation = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;
    /**
     * Weak keys let views be collected, and each animator reaches its view only through a
     * WeakReference.
     */
    public static final WeakHashMap<View, ViewAnimator> animators = new WeakHashMap<>();
    public boolean hasPivot;
    public final Camera camera = new Camera();
    public float alpha = 1.0f;
    public float pivotX;
    public float pivotY;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float translationX;
    public float translationY;
    public final WeakReference<View> viewRef;

    public ViewAnimator(View view) {
        new RectF();
        new RectF();
        new Matrix();
        // Zero duration with fill-after keeps the transformation applied after the view takes the
        // animation.
        this.setDuration(0L);
        this.setFillAfter(true);
        view.setAnimation((Animation)this);
        this.viewRef = new WeakReference<View>(view);
    }

    public static ViewAnimator forView(View view) {
        WeakHashMap<View, ViewAnimator> animators = ViewAnimator.animators;
        ViewAnimator viewAnimator = animators.get(view);
        // Replaces the stored animator when the view now carries a different animation, since the
        // view draws with its current one.
        if (viewAnimator == null || viewAnimator != view.getAnimation()) {
            viewAnimator = new ViewAnimator(view);
            animators.put(view, viewAnimator);
        }
        return viewAnimator;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        View view = this.viewRef.get();
        // Once the view is collected, the transformation is left as passed in.
        if (view != null) {
            transformation.setAlpha(this.alpha);
            this.transformMatrix(transformation.getMatrix(), view);
        }
    }

    public void setAlpha(float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = this.viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public final void transformMatrix(Matrix matrix, View view) {
        float width = view.getWidth();
        float height = view.getHeight();
        boolean hasPivot = this.hasPivot;
        // without an explicit pivot the view's center is used
        float pivotX = hasPivot ? this.pivotX : width / 2.0f;
        float pivotY = hasPivot ? this.pivotY : height / 2.0f;
        float rotationX = this.rotationX;
        float rotationY = this.rotationY;
        float rotationZ = this.rotationZ;
        // Camera builds the 3D rotation about the origin, and the pre- and post-translations move
        // that origin to the pivot; getMatrix overwrites matrix, so rotation has to come first.
        if (rotationX != 0.0f || rotationY != 0.0f || rotationZ != 0.0f) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
        float scaleX = this.scaleX;
        float scaleY = this.scaleY;
        if (scaleX != 1.0f || scaleY != 1.0f) {
            matrix.postScale(scaleX, scaleY);
            // Scaling about the origin and then shifting by -(pivot/size)·(scaled size − size)
            // keeps the pivot fixed. With width 100, pivot 50 and scale 2 the shift is -50, so
            // point 50 maps to 100 − 50 = 50.
            matrix.postTranslate(-(pivotX / width) * (scaleX * width - width), -(pivotY / height) * (scaleY * height - height));
        }
        // Translation is applied last, in view pixels, unaffected by scale or rotation.
        matrix.postTranslate(this.translationX, this.translationY);
    }
}
