/*
 * Wraps an Animator that the subclass builds in createAnimator, called from the constructor before
 * any subclass field initializers run. It also keeps a listener and a duration that defaults to
 * 350 ms. start runs only when the animator is not already running, and cancel ends it only once
 * it has started.
 */
package app.editor;

import android.animation.Animator;
import android.animation.ValueAnimator;

public abstract class AnimatorWrapper<T extends Animator>
{
	public IndicatorAnimators.AnimationListener owner;
	public T animator;
	public long duration = 350;

	public AnimatorWrapper(IndicatorAnimators.AnimationListener listener)
	{
		this.owner = listener;
		animator = createAnimator();
	}

	public abstract T createAnimator();

	public AnimatorWrapper setDuration(long duration)
	{
		this.duration = duration;
		// Only a ValueAnimator receives the new duration; for any other animator type the value is
		// kept in the field alone.
		if (animator instanceof ValueAnimator)
			animator.setDuration(duration);
		return this;
	}

	public abstract AnimatorWrapper scaleTo(float value);

	public void cancel()
	{
		if (animator != null && animator.isStarted())
			animator.end();
	}

	public void start()
	{
		if (animator != null && !animator.isRunning())
			animator.start();
	}
}
