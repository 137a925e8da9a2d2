/*
 * Animates an indicator drop: width, height and radius change together, and each new value is
 * written into one shared TripleIntState that is handed to the owner. createDropAnimation builds
 * an AnimatorSet in which width runs for the whole duration. Height and radius move out during the
 * first half and back during the second. seekTo lets a caller scrub to a fraction of that
 * timeline, and the set is rebuilt only when the requested sizes change.
 */
package com.rd.animation.type;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.editor.AnimatorWrapper;
import app.editor.IndicatorAnimators;
import app.editor.TripleIntState;

@SuppressWarnings("all")
public class DropAnimation extends AnimatorWrapper<AnimatorSet> {

    public int widthStart;
    public int widthEnd;
    public int heightStart;
    public int heightEnd;
    public int radius;
    /**
     * Reused for every update (first is width, second is height, third is radius), so the owner
     * receives the same instance each time.
     */
    public TripleIntState animValue = new TripleIntState();

    public DropAnimation(final IndicatorAnimators.AnimationListener listener) {
        super(listener);
    }

    /**
     * Static bridge that lets the anonymous listener in createValueAnimator send each tick to
     * applyValue.
     */
    public static void dispatchUpdate(DropAnimation animation, ValueAnimator animator, AnimationType type) {
        animation.applyValue(animator, type);
    }

    @Override
    public AnimatorWrapper scaleTo(float percent) {
        seekTo(percent);
        return this;
    }

    @Override
    public AnimatorSet createAnimator() {
        AnimatorSet animator = new AnimatorSet();
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }

    /**
     * Each animator tags its ticks with type, which tells applyValue which of the three values to
     * overwrite.
     */
    public final ValueAnimator createValueAnimator(int start, int end, long duration, final DropAnimation.AnimationType type) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dispatchUpdate(DropAnimation.this, animation, type);
            }
        });
        return animator;
    }

    public DropAnimation withDuration(long duration) {
        super.setDuration(duration);
        return this;
    }

    /**
     * Compares with the values from the last build. The fields start at zero, so a first call with
     * all five arguments zero builds nothing.
     */
    public final boolean isChanged(int widthStart, int widthEnd, int heightStart, int heightEnd, int radius) {
        if (this.widthStart != widthStart) {
            return true;
        }
        if (this.widthEnd != widthEnd) {
            return true;
        }
        if (this.heightStart != heightStart) {
            return true;
        }
        if (this.heightEnd != heightEnd) {
            return true;
        }
        if (this.radius != radius) {
            return true;
        }
        return false;
    }

    public final void applyValue(ValueAnimator animation, final DropAnimation.AnimationType type) {
        // The cast from Integer works because every child animator here comes from
        // ValueAnimator.ofInt.
        int value = (int) animation.getAnimatedValue();
        switch (type) {
            case Width:
                animValue.setFirst(value);
                break;

            case Height:
                animValue.setSecond(value);
                break;

            case Radius:
                animValue.setThird(value);
                break;
        }

        if (owner != null) {
            owner.onValueChanged(animValue);
        }
    }

    /**
     * Example with duration 350 and percent 0.8, so just is 280. A 175 ms child met before any
     * full-length one is set to 280, clamped to 175. The 350 ms child gets 280 and switches i to
     * 1. A later 175 ms child gets 280 - 175 = 105, and a child whose result is negative is left
     * where it is.
     */
    public DropAnimation seekTo(float percent) {
        if (animator != null) {
            long just = (long) (percent * duration);
            int i = 0;
            for (Animator animator : animator.getChildAnimations()) {
                ValueAnimator valueAnimator = (ValueAnimator) animator;
                long dur = valueAnimator.getDuration();
                long playTime = i != 0 ? (just - dur) : just;
                if (playTime < 0) {
                    continue;
                }
                if (playTime >= dur) {
                    playTime = dur;
                }
                if (valueAnimator.getValues() != null && valueAnimator.getValues().length > 0) {
                    valueAnimator.setCurrentPlayTime(playTime);
                }

                if (i == 0 && dur >= duration) {
                    i = 1;
                }
            }
        }
        return this;
    }

    public DropAnimation createDropAnimation(int widthStart, int widthEnd, int heightStart, int heightEnd, int radius) {
        if (isChanged(widthStart, widthEnd, heightStart, heightEnd, radius)) {
            animator = createAnimator();

            this.widthStart = widthStart;
            this.widthEnd = widthEnd;
            this.heightStart = heightStart;
            this.heightEnd = heightEnd;
            this.radius = radius;

            // Example: radius 12 gives rHigh 8, the radius reached at the midpoint of the drop.
            int rHigh = (int) (radius / 1.5);

            // The local duration shadows the inherited field. With a field of 350 ms, the width
            // runs 350 ms and each height and radius leg runs 175 ms.
            long doubleDuration = duration;
            long duration = doubleDuration / 2;

            ValueAnimator widthAnimation = createValueAnimator(widthStart, widthEnd, doubleDuration, AnimationType.Width);

            ValueAnimator heightAnimation1 = createValueAnimator(heightStart, heightEnd, duration, AnimationType.Height);
            ValueAnimator radiusAnimation2 = createValueAnimator(radius, rHigh, duration, AnimationType.Radius);

            ValueAnimator heightAnimation2 = createValueAnimator(heightEnd, heightStart, duration, AnimationType.Height);
            ValueAnimator radiusAnimation1 = createValueAnimator(rHigh, radius, duration, AnimationType.Radius);

            // Height and radius move toward heightEnd and rHigh alongside the width. Both reverse
            // legs are placed before-relative to the first height leg, so they start when the
            // first half ends.
            animator.play(heightAnimation1).with(radiusAnimation2).with(widthAnimation).before(heightAnimation2).before(radiusAnimation1);
        }
        return this;
    }

    public enum AnimationType {Width, Height, Radius}

}
