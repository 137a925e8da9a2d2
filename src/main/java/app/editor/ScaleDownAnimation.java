package app.editor;

import android.animation.IntEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Swap indicator animation: the selected dot moves from one coordinate to the other (start of the
 * reported IndicatorPosition) while the dot it replaces moves the opposite way (end).
 */
public class ScaleDownAnimation extends AnimatorWrapper<ValueAnimator> {

    public static final String COORDINATE = "ANIMATION_COORDINATE";
    public static final String COORDINATE_REVERSE = "ANIMATION_COORDINATE_REVERSE";

    public int from = -1;
    public int to = -1;
    public IndicatorPosition value = new IndicatorPosition();

    public ScaleDownAnimation(IndicatorAnimators.AnimationListener listener) {
        super(listener);
    }

    @Override
    public ValueAnimator createAnimator() {
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(350);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value.setStart((Integer) animation.getAnimatedValue(COORDINATE));
                value.setEnd((Integer) animation.getAnimatedValue(COORDINATE_REVERSE));
                if (owner != null) {
                    owner.onValueChanged(value);
                }
            }
        });
        return animator;
    }

    public ScaleDownAnimation setCoordinates(int from, int to) {
        if (animator != null && (this.from != from || this.to != to)) {
            this.from = from;
            this.to = to;
            PropertyValuesHolder forward = PropertyValuesHolder.ofInt(COORDINATE, from, to);
            forward.setEvaluator(new IntEvaluator());
            PropertyValuesHolder reverse = PropertyValuesHolder.ofInt(COORDINATE_REVERSE, to, from);
            reverse.setEvaluator(new IntEvaluator());
            animator.setValues(forward, reverse);
        }
        return this;
    }

    @Override
    public ScaleDownAnimation scaleTo(float progress) {
        if (animator != null && animator.getValues() != null && animator.getValues().length > 0) {
            animator.setCurrentPlayTime((long) (progress * duration));
        }
        return this;
    }
}
