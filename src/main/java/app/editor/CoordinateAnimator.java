/*
 * Animates one integer coordinate with a ValueAnimator that uses a 350 ms accelerate-decelerate
 * curve, and reports each frame to an owner listener. setCoordinates installs a new int
 * PropertyValuesHolder only when the animator field is set and the endpoints differ from the
 * stored ones. seek and scaleTo move the play time to a fraction of the duration instead of
 * letting the animation run freely. Each update goes through dispatchUpdate into
 * applyAnimatedValue, which writes the value into the shared CoordinateValue and passes that same
 * object to the owner.
 */
package app.editor;

import android.animation.IntEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

public class CoordinateAnimator extends AnimatorWrapper<ValueAnimator> {
    /**
     * A value of -1 marks endpoints that are not yet set, so the first setCoordinates call with
     * any other pair counts as a change.
     */
    public int startValue = -1;
    public int endValue = -1;

    public CoordinateValue currentValue;

    public CoordinateAnimator(IndicatorAnimators.AnimationListener
                                      owner) {
        super(owner);
        currentValue = new CoordinateValue();
    }

    public static void dispatchUpdate(CoordinateAnimator animator, ValueAnimator valueAnimator) {
        animator.applyAnimatedValue(valueAnimator);
    }

    @Override
    public AnimatorWrapper scaleTo(float scaleFactor) {
        // Scaling is treated as seeking to that fraction of the duration.
        return seek(scaleFactor);
    }

    @Override
    public ValueAnimator createAnimator() {
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(350);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dispatchUpdate(CoordinateAnimator.this, animation);
            }
        });
        return animator;
    }

    public final PropertyValuesHolder createValuesHolder() {
        PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofInt(
                "ANIMATION_COORDINATE", startValue,endValue);
        valuesHolder.setEvaluator(new IntEvaluator());

        return valuesHolder;
    }

    public final boolean isChanged(int start, int end) {
        return startValue != start
                || endValue != end;
    }

    public final void applyAnimatedValue(ValueAnimator animator) {
        // The cast relies on the int holder built in createValuesHolder. The same CoordinateValue
        // instance is changed on every frame, so the owner receives one object that is updated in
        // place.
        int value = (Integer) animator.getAnimatedValue("ANIMATION_COORDINATE");

        currentValue.setCoordinate(value);

        // update the owner
        IndicatorAnimators.AnimationListener owner = this.owner;
        if (owner != null) {
            owner.onValueChanged(currentValue);
        }
    }

    public CoordinateAnimator seek(float scrollFraction) {
        // if the animator is exist
        if (this.animator != null) {
            // Turns the fraction into a play time, for example 0.4 with a duration of 350 gives
            // 140.
            long scrollPlayTime = (long) (scrollFraction * duration);
            ValueAnimator values = this.animator;

            // only seek once the animator has values set
            if (values.getValues() != null && animator.getValues().length > 0) {
                // Setting the play time makes ValueAnimator compute and publish the value for that
                // moment, so the owner hears the seeked coordinate.
                this.animator.setCurrentPlayTime(scrollPlayTime);
            }
        }

        return this;
    }

    public CoordinateAnimator setCoordinates(int from, int to) {
        // if animator is exist and values changed
        if (this.animator != null && isChanged(from, to)) {
           // setup start and end values
            this.startValue = from;
            this.endValue = to;


            //create the new PropertyValuesHolder object
            PropertyValuesHolder valuesHolder = createValuesHolder();
            // Replacing the values resets the animator to the new start and end pair. Calls that
            // pass the same pair as before leave the current holder untouched.
            animator.setValues(valuesHolder);
        }

        return this;
    }
}
