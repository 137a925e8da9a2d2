/*
 * Builds an AnimatorSet for an indicator and lets callers drive it by progress rather than by
 * time. update rebuilds the set only when isChanged reports new geometry, and it reads
 * super.duration, so the duration must be set beforehand. The int animators route each frame
 * through applyAnimatedValue, which writes the size into extent and notifies owner. scaleTo,
 * seekProgress and seekTo all place every child animator at the same fraction of the duration.
 */
package app.editor;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.List;

/**
 * Animates an indicator's extent, held in extent, and reports each change to owner.
 */
public class ProgressAnimator extends BoundsAnimator {

    /**
     * Start and end are centerX minus and plus radius, and size is twice radius. A center of 100
     * with radius 20 gives 80, 120 and 40.
     */
    public IndicatorSize extent = new IndicatorSize();

    public ProgressAnimator(IndicatorAnimators.AnimationListener listener) {
        super(listener);
    }

    public static void forwardUpdate(ProgressAnimator animator, ValueAnimator animation) {
        animator.applyAnimatedValue(animation);
    }

    @Override
    public BoundsAnimator update(int centerX, int centerY, int radius, boolean enter) {
        if (isChanged(centerX, centerY, radius, enter)) {
            animator = createAnimator();
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
            this.reversed = enter;

            final int size = radius * 2;
            startValue = centerX - radius;
            endValue = centerX + radius;
            extent.setStart(startValue);
            extent.setEnd(endValue);
            extent.setSize(size);

            final Bounds bounds = computeBounds(enter);

            // With a duration of 1000 ms, the slide and fade each run 800 ms, with the fade
            // starting at 200 ms. Crop runs from 0 to 500 ms and uncrop from 500 to 1000 ms.
            double slideFadeDuration = (long) (0.8 * super.duration);
            double fadeDelay = (long) (0.2 * super.duration);
            double cropDuration = (0.5 * super.duration);
            double uncropDelay = (0.5 * super.duration);

            final ValueAnimator animatorSlide = createValueAnimator(bounds.left, bounds.top, (long) slideFadeDuration, false,
                    extent);
            final ValueAnimator animatorFade = createValueAnimator(bounds.right, bounds.bottom, (long) slideFadeDuration, true,
                    extent);
            animatorFade.setStartDelay((long) fadeDelay);

            // Crop shrinks the size from the full diameter to the radius, and uncrop grows it
            // back.
            final ValueAnimator crop = createIntAnimator(size, radius, (long) cropDuration);
            final ValueAnimator uncrop = createIntAnimator(radius, size, (long) cropDuration);
            uncrop.setStartDelay((long) uncropDelay);

            animator.playTogether(animatorSlide, animatorFade, crop, uncrop);
        }
        return this;
    }

    public final ValueAnimator createIntAnimator(int startValue, int endValue, long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(startValue, endValue);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ProgressAnimator.forwardUpdate(ProgressAnimator.this, animation);
            }
        });

        return animator;
    }

    public final void applyAnimatedValue(ValueAnimator animation) {
        // Expects an Integer value, as produced by ValueAnimator.ofInt in createIntAnimator.
        final int size = (int) animation.getAnimatedValue();
        this.extent.setSize(size);
        if (owner != null) {
            owner.onValueChanged(this.extent);
        }
    }

    @Override
    public BoundsAnimator setDuration2(long duration) {
        applyDuration(duration);
        return this;
    }

    /**
     * Sets the base duration that update and seekTo read through super.duration.
     */
    public ProgressAnimator applyDuration(long duration) {
        super.setDuration2(duration);
        return this;
    }

    @Override
    public ProgressAnimator scaleTo(float progress) {
        seekTo(progress);
        return this;
    }

    @Override
    public BoundsAnimator seekProgress(float progress) {
        seekTo(progress);
        return this;
    }

    public ProgressAnimator seekTo(float progress) {
        if (animator != null) {
            // Progress 0.3 with a duration of 1000 gives 300 ms. Each child then plays 300 minus
            // its start delay, clamped to its own length. So a child delayed 200 ms sits at 100
            // ms, and one delayed 500 ms sits at 0.
            long duration = (long) (progress * super.duration);


            List<Animator> list = animator.getChildAnimations();
            int childCount = list.size();

            for (int i = 0; i < childCount; ++i) {
                ValueAnimator anim = (ValueAnimator) animator.getChildAnimations().get(i);
                long elapsed = duration - anim.getStartDelay();

                long playTime;

                if (elapsed > anim.getDuration()) {
                    playTime = anim.getDuration();
                } else {
                    playTime = elapsed < 0 ? 0 : elapsed;
                }
                // The last animator is not moved at time zero, nor is one without values
                if (i == childCount - 1 && playTime <= 0) continue;
                if (anim.getValues() == null || anim.getValues().length <= 0) continue;
                anim.setCurrentPlayTime(playTime);
            }

        }
        return this;
    }

}
