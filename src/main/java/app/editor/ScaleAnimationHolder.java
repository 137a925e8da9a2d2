package app.editor;

import android.animation.IntEvaluator;
import android.animation.PropertyValuesHolder;

/**
 * Scale-down indicator animation: like ColorAnimation2 with the sizes the other way round, the
 * selected dot shrinks to radius * scale and the deselected one grows back to radius.
 */
public class ScaleAnimationHolder extends ColorAnimation2 {

    public ScaleAnimationHolder(IndicatorAnimators.AnimationListener listener) {
        super(listener);
    }

    @Override
    public PropertyValuesHolder scaleHolder(boolean reverse) {
        int scaled = (int) (radius * scale);
        PropertyValuesHolder holder = reverse
                ? PropertyValuesHolder.ofInt(SCALE_REVERSE, scaled, radius)
                : PropertyValuesHolder.ofInt(SCALE, radius, scaled);
        holder.setEvaluator(new IntEvaluator());
        return holder;
    }
}
