package app.editor;

import android.animation.ArgbEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Colour indicator animation: the selected dot fades from the selected to the unselected colour
 * (x of the reported Point2) while the other fades the opposite way (y). Subclasses add more
 * animated properties to the same ValueAnimator and report a richer Point2.
 */
public class ColorAnimation extends AnimatorWrapper<ValueAnimator> {

    public static final String COLOR = "ANIMATION_COLOR";
    public static final String COLOR_REVERSE = "ANIMATION_COLOR_REVERSE";

    public int selectedColor;
    public int unselectedColor;
    public Point2 value;

    public ColorAnimation(IndicatorAnimators.AnimationListener listener) {
        super(listener);
        value = createValue();
    }

    /**
     * The value object filled on each frame; subclasses return their own type.
     */
    public Point2 createValue() {
        return new Point2();
    }

    @Override
    public ValueAnimator createAnimator() {
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(350);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyValues(animation);
                if (owner != null) {
                    owner.onValueChanged(value);
                }
            }
        });
        return animator;
    }

    public ColorAnimation setColors(int selectedColor, int unselectedColor) {
        if (animator != null && (this.selectedColor != selectedColor || this.unselectedColor != unselectedColor
                || animator.getValues() == null)) {
            this.selectedColor = selectedColor;
            this.unselectedColor = unselectedColor;
            animator.setValues(colorHolder(false), colorHolder(true));
        }
        return this;
    }

    public final PropertyValuesHolder colorHolder(boolean reverse) {
        PropertyValuesHolder holder = reverse
                ? PropertyValuesHolder.ofInt(COLOR_REVERSE, unselectedColor, selectedColor)
                : PropertyValuesHolder.ofInt(COLOR, selectedColor, unselectedColor);
        holder.setEvaluator(new ArgbEvaluator());
        return holder;
    }

    /**
     * Copies the animated properties of the current frame into value.
     */
    public void applyValues(ValueAnimator animation) {
        value.setX((Integer) animation.getAnimatedValue(COLOR));
        value.setY((Integer) animation.getAnimatedValue(COLOR_REVERSE));
    }

    /**
     * Moves the animation to progress (0..1) of its duration without playing it.
     */
    @Override
    public ColorAnimation scaleTo(float progress) {
        if (animator != null && animator.getValues() != null && animator.getValues().length > 0) {
            animator.setCurrentPlayTime((long) (progress * duration));
        }
        return this;
    }
}
