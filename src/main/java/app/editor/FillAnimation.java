package app.editor;

import android.animation.IntEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;

/**
 * Fill indicator animation: besides the colours, the selected dot's stroke widens from the stroke
 * width to the radius (filled) while the deselected one's narrows back. The reported Insets hold the
 * radius in left and top and the two stroke widths in right and bottom.
 */
public class FillAnimation extends ColorAnimation {

    public static final String STROKE = "ANIMATION_STROKE";
    public static final String STROKE_REVERSE = "ANIMATION_STROKE_REVERSE";

    public int radius;
    public int stroke;

    public FillAnimation(IndicatorAnimators.AnimationListener listener) {
        super(listener);
    }

    @Override
    public Point2 createValue() {
        return new Insets();
    }

    public FillAnimation setValues(int selectedColor, int unselectedColor, int radius, int stroke) {
        if (animator != null && (this.selectedColor != selectedColor || this.unselectedColor != unselectedColor
                || this.radius != radius || this.stroke != stroke || animator.getValues() == null)) {
            this.selectedColor = selectedColor;
            this.unselectedColor = unselectedColor;
            this.radius = radius;
            this.stroke = stroke;
            PropertyValuesHolder strokeHolder = PropertyValuesHolder.ofInt(STROKE, stroke, radius);
            strokeHolder.setEvaluator(new IntEvaluator());
            PropertyValuesHolder strokeReverse = PropertyValuesHolder.ofInt(STROKE_REVERSE, radius, stroke);
            strokeReverse.setEvaluator(new IntEvaluator());
            animator.setValues(colorHolder(false), colorHolder(true), strokeHolder, strokeReverse);
        }
        return this;
    }

    @Override
    public void applyValues(ValueAnimator animation) {
        super.applyValues(animation);
        Insets insets = (Insets) value;
        insets.setLeft(radius);
        insets.setTop(radius);
        insets.setRight((Integer) animation.getAnimatedValue(STROKE));
        insets.setBottom((Integer) animation.getAnimatedValue(STROKE_REVERSE));
    }
}
