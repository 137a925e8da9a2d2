package app.editor;

import java.util.Arrays;

/**
 * Float keyframes, read as primitive floats so each frame's value needs no boxing.
 */
public class FloatKeyframes extends KeyframeSet {
    public final float[] values;

    public FloatKeyframes(float... values) {
        this.values = values.clone();
    }

    /**
     * Interpolates between the two keyframes around the fraction: with values 0, 10 and 30, 0.25
     * gives 5 and 0.75 gives 20. A fraction outside 0 to 1 (an overshooting interpolator) carries
     * the first or last segment on. A single value is held for the whole animation.
     */
    @SuppressWarnings("unchecked")
    public float getFloatValue(float fraction) {
        if (values.length == 1) {
            return values[0];
        }
        float position = fraction * (values.length - 1);
        int index = Math.max(0, Math.min(values.length - 2, (int) Math.floor(position)));
        float segmentFraction = position - index;
        if (evaluator != null) {
            return ((Number) evaluator.evaluate(segmentFraction, values[index], values[index + 1])).floatValue();
        }
        return values[index] + segmentFraction * (values[index + 1] - values[index]);
    }

    @Override
    public Object getValue(float fraction) {
        return getFloatValue(fraction);
    }

    @Override
    public FloatKeyframes copy() {
        FloatKeyframes copy = new FloatKeyframes(values);
        copy.evaluator = evaluator;
        return copy;
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
