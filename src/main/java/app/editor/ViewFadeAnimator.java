/*
 * Pops a view up at a given spot. It fades in over 200 ms, shrinks from full size to 0.8 over 200
 * ms, waits 1000 ms, then fades out over 200 ms. One AnimatorSet, built in the constructor, is
 * replayed by showAt. When the set ends, the listener hides the view and restores its scale.
 */
package app.editor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

public class ViewFadeAnimator implements Animator.AnimatorListener {

	public View view;

	// 淡入,缩小到0.8,停留1s后淡出
	public AnimatorSet animatorSet;

	public ViewFadeAnimator(View view) {
		this.view = view;
		ObjectAnimator animAlpha = ObjectAnimator
				.ofFloat(view, "alpha", 0.0f, 1.0f).setDuration(200);
		ValueAnimator animScale = ValueAnimator.ofFloat(1.0f, 0.8f).setDuration(
				200);
		animScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float scale = (Float) animation.getAnimatedValue();

				getView(ViewFadeAnimator.this).setScaleX(scale);
				getView(ViewFadeAnimator.this).setScaleY(scale);

			}
		});
		ObjectAnimator animAlpha1 = ObjectAnimator
				.ofFloat(this.view, "alpha", 1.0f, 0.0f).setDuration(200);
		animAlpha1.setStartDelay(1000);
		animatorSet = new AnimatorSet();
		animatorSet.playSequentially(animAlpha, animScale, animAlpha1);
		animatorSet.addListener(this);

	}

	public static View getView(ViewFadeAnimator animator) {
		return animator.view;
	}

	/**
	 * Ending a running set jumps it to its final values and runs onAnimationEnd, which resets the
	 * view before it is moved, shown and restarted.
	 */
	public void showAt(float x, float y) {
		if (animatorSet.isStarted()) {
			animatorSet.end();
		}
		view.setTranslationX(x);
		view.setTranslationY(y);
		view.setVisibility(View.VISIBLE);
		animatorSet.start();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		view.setScaleX(1.0f);
		view.setScaleY(1.0f);
		view.setVisibility(View.GONE);

	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

}
