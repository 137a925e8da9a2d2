/*
 * Builds and scrubs a two-step integer animation around a center point. update records the center,
 * radius and direction, seeds the shared RangeValue, and chains two ValueAnimators in an
 * AnimatorSet, each lasting half the inherited duration. Each frame goes through forwardUpdate
 * into applyValue, which writes the value to the start or end of the RangeValue and notifies the
 * owner. seekProgress sets the children's play time directly, so it does nothing until update has
 * built the set.
 */
package app.editor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.Collection;

public class BoundsAnimator extends AnimatorWrapper<AnimatorSet> {

    /**
     * Set in update to centerX minus and plus radius: center 100 with radius 20 gives 80 and 120.
     */
    public int startValue;
    public int endValue;

    /**
     * Last values given to update; isChanged compares the next call's arguments against them.
     */
    public int centerX;
    public int centerY;
    public int radius;
    public boolean reversed;

    /**
     * Shared by both steps; applyValue writes each frame into it before handing it to the owner.
     */
    public RangeValue state = new RangeValue();


    public BoundsAnimator(IndicatorAnimators.AnimationListener listener) {
        super(listener);
    }

    @Override
    public AnimatorWrapper scaleTo(float progress) {
        return seekProgress(progress);
    }

    @Override
    public AnimatorSet createAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animatorSet;
    }


    public class Bounds {

        public final int left;
        public final int top;
        public final int right;
        public final int bottom;



        public Bounds(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * Square of side 2*radius around the center; reversed swaps the corners. Center (50,60) with
     * radius 10 gives 40,50,60,70, or 60,70,40,50 when reversed.
     */
    public Bounds computeBounds(boolean reversed) {

        int left, top, right, bottom;

        if (reversed) {
            left = centerX + radius;
            top = centerY + radius;

            right = centerX - radius;
            bottom = centerY - radius;
        } else {
            left = centerX - radius;
            top = centerY - radius;
            right = centerX + radius;
            bottom = centerY + radius;
        }


        return new Bounds(left, top, right, bottom);
    }


    /**
     * The reversed flag is passed through unchanged so applyValue can tell which of the two steps
     * produced the frame.
     */
    public ValueAnimator createValueAnimator(int start, int end, long duration, boolean reversed, RangeValue container) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                forwardUpdate(BoundsAnimator.this, container, va, reversed);
            }
        });
        return animator;
    }

    public BoundsAnimator setDuration2(long duration) {
        super.setDuration(duration);
        return this;
    }

    public boolean isChanged(int centerX, int centerY, int radius, boolean reversed) {
        if (this.centerX != centerX) {
            return true;
        } else if (this.centerY != centerY) {
            return true;
        } else if (this.radius != radius) {
            return true;
        }

        return this.reversed != reversed;
    }

    /**
     * With the stored direction forward, the first step writes end and the second writes start;
     * with it reversed, the first writes start and the second writes end.
     */
    public final void applyValue(RangeValue container, ValueAnimator valueAnimator, boolean isReversed) {
        int value = (Integer) valueAnimator.getAnimatedValue();

        if (reversed) {
            if (!isReversed) {
                container.setStart(value);
            } else {
                container.setEnd(value);
            }
        } else {
            if (!isReversed) {
                container.setEnd(value);
            } else {
                container.setStart(value);
            }

        }

        if (owner != null) {
            owner.onValueChanged(container);
        }
    }

    public static void forwardUpdate(BoundsAnimator tr, RangeValue container, ValueAnimator valueAnimator, boolean reversed) {
        tr.applyValue(container, valueAnimator, reversed);
    }


    /**
     * Elapsed time flows through the children in order, each taking up to its own length. Duration
     * 1000 at progress 0.75 gives 750: the first 500 ms step is set to 500 and the second to 250.
     */
    public BoundsAnimator seekProgress(float progress) {
        if (this.animator == null) return this;

        long duration = (long) (progress * this.duration);
        Collection<Animator> childAnimators = this.animator.getChildAnimations();
        for (Animator animator : childAnimators) {
            // update only adds ValueAnimators to the set, so the cast holds.
            ValueAnimator va = (ValueAnimator) animator;
            long targetMillis;
            if (duration > va.getDuration()) {
                targetMillis = va.getDuration();
            } else {
                targetMillis = duration;
            }
            va.setCurrentPlayTime(targetMillis);
            duration -= targetMillis;
        }

        return this;
    }


    public BoundsAnimator update(int centerX, int centerY, int radius, boolean reversed) {
        // Unchanged parameters keep the current set and its play position.
        if (!isChanged(centerX, centerY, radius, reversed)) return this;
        animator = createAnimator();
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.reversed = reversed;
        // Before any frame, end holds the lower value and start holds the higher one.
        this.startValue = centerX - radius;
        this.endValue = centerX + radius;
        this.state.setEnd(startValue);
        this.state.setStart(endValue);
        Bounds bounds = computeBounds(reversed);
        // Integer division: a duration of 301 gives two 150 ms steps.
        long ms = duration / 2;
        ValueAnimator forward = createValueAnimator(bounds.left, bounds.top, ms, false, this.state);
        ValueAnimator backward = createValueAnimator(bounds.right, bounds.bottom, ms, true, this.state);
        animator.playSequentially(forward, backward);
        return this;
    }


}
