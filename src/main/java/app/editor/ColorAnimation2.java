package app.editor;

import android.animation.IntEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;

/**
 * Scale indicator animation: besides the colours, the selected dot grows from radius * scale to
 * radius (primarySize of the reported SizePair) while the deselected one shrinks back (secondarySize).
 */
public class ColorAnimation2 extends ColorAnimation {

    public static final String SCALE = "ANIMATION_SCALE";
    public static final String SCALE_REVERSE = "ANIMATION_SCALE_REVERSE";

    public int radius;
    public float scale;

    public ColorAnimation2(IndicatorAnimators.AnimationListener listener) {
        super(listener);
    }

    @Override
    public Point2 createValue() {
        return new SizePair();
    }

    public ColorAnimation2 setValues(int selectedColor, int unselectedColor, int radius, float scale) {
        if (animator != null && (this.selectedColor != selectedColor || this.unselectedColor != unselectedColor
                || this.radius != radius || this.scale != scale || animator.getValues() == null)) {
            this.selectedColor = selectedColor;
            this.unselectedColor = unselectedColor;
            this.radius = radius;
            this.scale = scale;
            animator.setValues(colorHolder(false), colorHolder(true), scaleHolder(false), scaleHolder(true));
        }
        return this;
    }

    /**
     * The forward holder runs from the scaled radius to the full one; the reverse one back.
     */
    public PropertyValuesHolder scaleHolder(boolean reverse) {
        int scaled = (int) (radius * scale);
        PropertyValuesHolder holder = reverse
                ? PropertyValuesHolder.ofInt(SCALE_REVERSE, radius, scaled)
                : PropertyValuesHolder.ofInt(SCALE, scaled, radius);
        holder.setEvaluator(new IntEvaluator());
        return holder;
    }

    @Override
    public void applyValues(ValueAnimator animation) {
        super.applyValues(animation);
        SizePair size = (SizePair) value;
        size.setPrimarySize((Integer) animation.getAnimatedValue(SCALE));
        size.setSecondarySize((Integer) animation.getAnimatedValue(SCALE_REVERSE));
    }
}
