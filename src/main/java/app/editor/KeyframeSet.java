package app.editor;

import android.animation.TypeEvaluator;

/**
 * The values an animated property passes through, spaced evenly over the animation's fraction (0
 * at the start, 1 at the end). An evaluator, when set, computes the values between two
 * neighbouring keyframes.
 */
public abstract class KeyframeSet {
    public TypeEvaluator evaluator;

    /**
     * Keyframes for float values; the set is a FloatKeyframes.
     */
    public static KeyframeSet ofFloat(float... values) {
        return new FloatKeyframes(values);
    }

    public void setEvaluator(TypeEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    /**
     * The value at the given fraction of the animation.
     */
    public abstract Object getValue(float fraction);

    /**
     * A copy with its own values, sharing the evaluator.
     */
    public abstract KeyframeSet copy();
}
