/*
 * Creates animators for a material CircularRevealWidget. createAnimator animates the widget's
 * reveal circle toward a target center and radius, and on Lollipop and later it also runs the
 * platform's circular reveal clip alongside it. On those versions callers must set a RevealInfo on
 * the widget before calling it. createListener builds the widget's reveal cache when an animation
 * starts and frees it when the animation ends.
 */
package app.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.google.android.material.circularreveal.CircularRevealWidget;

public final class CircularRevealAnimations {

    public static Animator createAnimator(final CircularRevealWidget view,
            float centerX, float centerY, float radius) {
        // Only an end value is given, so the animator starts from the widget's current reveal
        // info.
        ObjectAnimator revealAnimator = ObjectAnimator.ofObject(view,
                CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL,
                CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
                new CircularRevealWidget.RevealInfo(centerX, centerY, radius));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final CircularRevealWidget.RevealInfo revealInfo = view.getRevealInfo();
            if (revealInfo == null) {
                throw new IllegalStateException(
                        "Caller must set a non-null RevealInfo before calling this.");
            }
            // The platform clip starts at the current radius, so both animations begin from the
            // same circle. Its center is truncated to whole pixels.
            float startRadius = revealInfo.radius;
            Animator canvasRevealAnimator = ViewAnimationUtils.createCircularReveal((View) view,
                    (int) centerX, (int) centerY, startRadius, radius);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(revealAnimator, canvasRevealAnimator);
            return set;
        } else {
            return revealAnimator;
        }
    }

    public static Animator.AnimatorListener createListener(final CircularRevealWidget view) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.destroyCircularRevealCache();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                view.buildCircularRevealCache();
            }
        };
    }
}
