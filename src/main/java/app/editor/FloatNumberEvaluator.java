/*
 * Linearly interpolates two numbers as floats for animators; fraction 0.5 between 2 and 6 gives 4.
 */
package app.editor;

import android.animation.TypeEvaluator;

/**
 *	浮点数估值器。
 */
public class FloatNumberEvaluator implements TypeEvaluator<Number> {
	@Override
	public Float evaluate(float fraction, Number startValue, Number endValue) {
		float start = startValue.floatValue();
		float full = endValue.floatValue();
		return start+ fraction*(full-start);
	}
}
