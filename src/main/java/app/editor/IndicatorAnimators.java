/*
 * Keeps one lazily created instance of each indicator animation, all wired to the
 * AnimationListener given at construction. Each getter builds its object on the first call and
 * returns that same object afterwards, so any state an animation holds carries over between uses.
 */
package app.editor;

import com.rd.animation.type.DropAnimation;

public class IndicatorAnimators {

    /**
     * Passed to each animation when it is created; reassigning this field later does not reach
     * animations already built.
     */
    public AnimationListener listener;
    public ColorAnimation colorAnimation;
    public DropAnimation dropAnimation;
    public FillAnimation fillAnimation;
    public ColorAnimation2 colorAnimation2;
    public CoordinateAnimator coordinateAnimator;
    public ScaleDownAnimation scaleDownAnimation;
    public ProgressAnimator progressAnimator;
    public ScaleAnimationHolder scaleAnimationHolder;
    public BoundsAnimator boundsAnimator;

    /**
     * Receives each animated value as a ColorItem; one listener serves all nine animations.
     */
    public interface AnimationListener {
        void onValueChanged(ColorItem data);
    }

    public IndicatorAnimators(AnimationListener listener) {
        this.listener = listener;
    }

    /**
     * The getter names do not match the returned types, here a ColorAnimation, so check the return
     * type when picking a getter.
     */
    public ColorAnimation getScaleAnimation() {
        // The null check and assignment are not synchronized, so first calls should come from one
        // thread to avoid building two instances.
        if (colorAnimation == null){
            colorAnimation = new ColorAnimation(listener);
        }
        return colorAnimation;
    }

    public DropAnimation getDropAnimation() {
        if (dropAnimation == null){
            dropAnimation = new DropAnimation(listener);
        }
        return dropAnimation;
    }

    public FillAnimation getSwapAnimation() {
        if (fillAnimation == null){
            fillAnimation = new FillAnimation(listener);
        }
        return fillAnimation;
    }

    public ColorAnimation2 getColorAnimation() {
        if (colorAnimation2 == null){
            colorAnimation2 = new ColorAnimation2(listener);
        }
        return colorAnimation2;
    }

    public ScaleAnimationHolder getSlideAnimation() {
        if (scaleAnimationHolder == null){
            scaleAnimationHolder = new ScaleAnimationHolder(listener);
        }
        return scaleAnimationHolder;
    }

    public CoordinateAnimator getFillAnimation() {
        if (coordinateAnimator == null){
            coordinateAnimator = new CoordinateAnimator(listener);
        }
        return coordinateAnimator;
    }

    public ScaleDownAnimation getScaleDownAnimation() {
        if (scaleDownAnimation == null){
            scaleDownAnimation = new ScaleDownAnimation(listener);
        }
        return scaleDownAnimation;
    }

    public ProgressAnimator getThinWormAnimation() {
        if (progressAnimator == null){
            progressAnimator = new ProgressAnimator(listener);
        }
        return progressAnimator;
    }

    public BoundsAnimator getWormAnimation() {
        if (boundsAnimator == null){
            boundsAnimator = new BoundsAnimator(listener);
        }
        return boundsAnimator;
    }
}
