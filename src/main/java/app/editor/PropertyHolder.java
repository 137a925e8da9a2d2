/*
 * Keeps one animated property's name, keyframe set and evaluator, and the latest value computed
 * from a progress fraction. The general path stores keyframes.getValue(fraction) in animatedValue.
 * FloatPropertyHolder, built through ofFloat, keeps a typed FloatKeyframes reference to the same
 * keyframes and stores an unboxed float instead. keyframes starts null, so setFloatValues must run
 * before calculateAnimatedValue, setupEvaluator, toString or clone.
 */
package app.editor;

import android.animation.IntEvaluator;
import android.animation.TypeEvaluator;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 *
 * PropertyHolder 保存动画运行时的属性信息。
 *
 */
public class PropertyHolder implements Cloneable {
    public String propertyName;

    public KeyframeSet keyframes = null;
    // default evaluators for boxed Integer and Float values
    public static final TypeEvaluator INT_EVALUATOR = new IntEvaluator();
    public static final TypeEvaluator FLOAT_EVALUATOR = new FloatNumberEvaluator();
    public TypeEvaluator evaluator;
    // 值类型，通过 values 传入的值类型。
    public Class valueType;
    public GenericBase property;
    public final Object[] values = new Object[1];

    public Object animatedValue;

    public Object getAnimatedValue() {
        return animatedValue;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public static PropertyHolder ofFloat(String propertyName, float... values) {
        return new FloatPropertyHolder(propertyName, values);
    }

    public PropertyHolder(String propertyName) {
        new ReentrantReadWriteLock();
        this.propertyName = propertyName;
    }

    /**
     * float Values
     *
     * @param values values.
     */
    public void setFloatValues(float... values) {
        // valueType becomes the primitive float.class, which is not equal to Float.class, so
        // setupEvaluator picks no default evaluator for holders set up here.
        valueType = float.class;
        keyframes = KeyframeSet.ofFloat(values);
    }

    public void calculateAnimatedValue(float fraction) {
        animatedValue = keyframes.getValue(fraction);
    }

    /**
     * An evaluator that is already set wins. Otherwise a default is chosen only for Integer.class
     * or Float.class, and when none applies the keyframes keep their own evaluator.
     */
    public void setupEvaluator() {
        if (evaluator == null) {
            // pick a default evaluator for boxed Integer / Float values
            evaluator = valueType == Integer.class ? INT_EVALUATOR :
                    valueType == Float.class ? FLOAT_EVALUATOR : null;
        }
        if (evaluator != null) {
            keyframes.setEvaluator(evaluator);
        }
    }

    @Override
    public String toString() {
        return propertyName + ": " + keyframes.toString();
    }

    @Override
    public PropertyHolder clone() {
        try {
            PropertyHolder newPVH = (PropertyHolder) super.clone();
            newPVH.propertyName = propertyName;
            newPVH.property = property;
            newPVH.keyframes = keyframes.copy();
            newPVH.evaluator = evaluator;
            return newPVH;
        } catch (CloneNotSupportedException e) {

        }
        return null;
    }

    public static class FloatPropertyHolder extends PropertyHolder {

        // 保存 Float 类型的动画插值器需要设置的值
        public FloatKeyframes floatKeyframes;

        // 保存 当前动画的属性值
        public float floatAnimatedValue;

        public FloatPropertyHolder(String propertyName, float... values) {
            super(propertyName);
            setFloatValues(values);
        }

        /**
         * 利用这个来获取 Float 类型的 属性值
         * @param fraction 当前动画播放的进度
         */
        @Override
        public void calculateAnimatedValue(float fraction) {
            // Writes floatAnimatedValue and leaves the inherited animatedValue untouched;
            // getAnimatedValue below returns the float boxed.
            floatAnimatedValue = floatKeyframes.getFloatValue(fraction);
        }

        @Override
        public Object getAnimatedValue() {
            return floatAnimatedValue;
        }

        @Override
        public void setFloatValues(float... values) {
            super.setFloatValues(values);
            // Relies on KeyframeSet.ofFloat returning a FloatKeyframes; any other type fails this
            // cast.
            floatKeyframes = (FloatKeyframes) keyframes;
        }

        @Override
        public FloatPropertyHolder clone() {
            // super.clone copies fields shallowly, so without this line the copy would still read
            // the original's keyframes.
            FloatPropertyHolder newPVH = (FloatPropertyHolder) super.clone();
            newPVH.floatKeyframes = (FloatKeyframes) newPVH.keyframes;
            return newPVH;
        }
    }

    static {
        Class<Float> floatType = float.class;
        Class<Double> doubleType = double.class;
        Class<Integer> intType = int.class;
        Class<Double> integerType = double.class;
        new HashMap<>();
        new HashMap<>();
    }
}
