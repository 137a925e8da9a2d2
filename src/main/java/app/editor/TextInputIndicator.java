/*
 * Manages the error and helper captions under a TextInputLayout and tracks which one is shown as a
 * state number: 0 none, 1 error, 2 helper. Enabling a caption creates its TextView and puts it in
 * a shared frame inside a lazily built horizontal row. Setting or clearing text picks a nextState
 * and hands the move from activeState to updateIndicator. That either runs a fade-and-slide
 * animation, committing activeState when it ends, or switches visibility at once. Each text change
 * first cancels any running animation.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.legacy.widget.Space;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public final class TextInputIndicator {
	public final Context context;
	public final TextInputLayout inputLayout;

	/**
	 * Horizontal row added to inputLayout by the first addIndicatorView call; it holds
	 * indicatorFrame followed by a weighted spacer.
	 */
	@Nullable
	public LinearLayout indicatorRow;
	/**
	 * Stacks the error and helper views on top of each other so one can fade into the other in the
	 * same place.
	 */
	@Nullable
	public FrameLayout indicatorFrame;
	/**
	 * Counts indicator views added through addIndicatorView, including those in the frame; the row
	 * is hidden when it drops to zero.
	 */
	public int childCount;

	/**
	 * The running transition, or null; the animation's end listener clears it.
	 */
	@Nullable
	public Animator currentAnimator;

	/**
	 * Pixel distance above its resting place that an incoming caption slides down from.
	 */
	public final float translationYOffset;

	public boolean errorEnabled;
	@Nullable
	public TextView errorView;
	@Nullable
	public CharSequence errorText;
	public int errorTextAppearance;

	public boolean helperEnabled;
	@Nullable
	public TextView helperView;
	@Nullable
	public CharSequence helperText;
	public int helperTextAppearance;
	public Typeface typeface;

	/**
	 * Requested state and displayed state (0 none, 1 error, 2 helper); they differ while an
	 * animated transition is running.
	 */
	public int nextState;
	public int activeState;
	/**
	 * Views currently in indicatorFrame; the frame is hidden when this drops to zero.
	 */
	public int frameChildCount;

	public TextInputIndicator(TextInputLayout inputLayout) {
		this.context = inputLayout.getContext();
		this.inputLayout = inputLayout;
		this.translationYOffset = this.context.getResources().getDimensionPixelSize(R.dimen.captionTranslateY);
	}

	/**
	 * Stored so an error view created later by setErrorEnabled gets the same appearance.
	 */
	public void setErrorTextAppearance(int errorTextAppearance) {
		this.errorTextAppearance = errorTextAppearance;
		if(this.errorView != null) {
			this.inputLayout.w(this.errorView, errorTextAppearance);
		}

	}

	public void setErrorViewTextColor(@Nullable ColorStateList textColor) {
		if(this.errorView != null) {
			this.errorView.setTextColor(textColor);
		}

	}

	public void setHelperTextAppearance(int helperTextAppearance) {
		this.helperTextAppearance = helperTextAppearance;
		if(this.helperView != null) {
			TextViewHelper.setTextAppearance(this.helperView, helperTextAppearance);
		}

	}

	/**
	 * Acts only on a real change. Enabling builds the helper view in frame slot 1. Disabling first
	 * clears helper text so the state can leave 2, then detaches the view and drops the reference.
	 */
	public void setHelperTextEnabled(boolean helperTextEnabled) {
		if(this.helperEnabled != helperTextEnabled) {
			this.cancelCurrentAnimation();
			if(helperTextEnabled) {
				this.helperView = new AppCompatTextView(this.context);
				this.helperView.setId(R.id.helperText);
				if(this.typeface != null) {
					this.helperView.setTypeface(this.typeface);
				}

				// Starts invisible; a transition into state 2 makes it visible.
				this.helperView.setVisibility(View.INVISIBLE);
				ViewHelper.setAccessibilityLiveRegion(this.helperView, 1);
				this.setHelperTextAppearance(this.helperTextAppearance);
				this.addIndicatorView(this.helperView, 1);
			} else {
				this.clearHelperText();
				this.removeIndicatorView(this.helperView, 1);
				this.helperView = null;
				this.inputLayout.z();
				this.inputLayout.G();
			}

			this.helperEnabled = helperTextEnabled;
		}

	}

	public void setHelperViewTextColor(@Nullable ColorStateList textColor) {
		if(this.helperView != null) {
			this.helperView.setTextColor(textColor);
		}

	}

	public final void applyTypeface(@Nullable TextView view, Typeface typeface) {
		if(view != null) {
			view.setTypeface(typeface);
		}

	}

	/**
	 * Compared by reference; the stored typeface is also applied to caption views created later.
	 */
	public void setTypefaces(Typeface typeface) {
		if(typeface != this.typeface) {
			this.typeface = typeface;
			this.applyTypeface(this.errorView, typeface);
			this.applyTypeface(this.helperView, typeface);
		}

	}

	/**
	 * Only hides; addIndicatorView is what makes a group visible again.
	 */
	public final void hideGroupIfEmpty(ViewGroup group, int childCount) {
		if(childCount == 0) {
			group.setVisibility(View.GONE);
		}

	}

	/**
	 * Animates only when inputLayout is laid out and enabled and something changes: the state, a
	 * missing view, or the shown text. Example: setErrorText while the error is already active has
	 * set the view text first and keeps state 1, so this returns false and the new text appears
	 * without animation.
	 */
	public final boolean shouldAnimateChange(@Nullable TextView textView, @Nullable CharSequence text) {
		return ViewHelper.isLaidOut(this.inputLayout) && this.inputLayout.isEnabled() && (this.nextState != this.activeState || textView == null || !TextUtils.equals(textView.getText(), text));
	}

	/**
	 * Needs errorView, so setErrorEnabled(true) must come first. The text is put on the view
	 * before the transition so the incoming caption fades in already showing it.
	 */
	public void setErrorText(@Nullable CharSequence errorText) {
		this.cancelCurrentAnimation();
		this.errorText = errorText;
		this.errorView.setText(errorText);
		if(this.activeState != 1) {
			this.nextState = 1;
		}

		this.updateIndicator(this.activeState, this.nextState, this.shouldAnimateChange(this.errorView, errorText));
	}

	/**
	 * Same flow as setErrorText for state 2; needs helperView from setHelperTextEnabled(true).
	 */
	public void setHelperText(@Nullable CharSequence helperText) {
		this.cancelCurrentAnimation();
		this.helperText = helperText;
		this.helperView.setText(helperText);
		if(this.activeState != 2) {
			this.nextState = 2;
		}

		this.updateIndicator(this.activeState, this.nextState, this.shouldAnimateChange(this.helperView, helperText));
	}

	/**
	 * Builds animators only for the outgoing and incoming captions. Visibility changes happen in
	 * the listener: the new view becomes visible at start, and at the end the old view is hidden,
	 * its error text is dropped, and activeState is committed.
	 */
	public final void updateIndicator(final int prevState, final int newState, boolean animated) {
		if(animated) {
			AnimatorSet indicatorAnimatorSet = new AnimatorSet();
			this.currentAnimator = indicatorAnimatorSet;
			ArrayList<Animator> animators = new ArrayList<>();
			this.addAnimators(animators, this.helperEnabled, this.helperView, 2, prevState, newState);
			this.addAnimators(animators, this.errorEnabled, this.errorView, 1, prevState, newState);
			AnimatorSetHelper.playTogether(indicatorAnimatorSet, animators);
			final TextView prevView = this.getIndicatorView(prevState);
			final TextView newView = this.getIndicatorView(newState);
			indicatorAnimatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					activeState = newState;
					currentAnimator = null;
					if(prevView != null) {
						prevView.setVisibility(View.INVISIBLE);
						// errorView is read from the field when the animation ends, and
						// setErrorEnabled(false) may have nulled it since the animation began.
						if(prevState == 1 && errorView != null) {
							errorView.setText(null);
						}
					}

				}

				@Override
				public void onAnimationStart(Animator animation) {
					if(newView != null) {
						newView.setVisibility(View.VISIBLE);
					}

				}
			});
			indicatorAnimatorSet.start();
		} else {
			this.setIndicatorStateImmediately(prevState, newState);
		}

		// These inputLayout calls run after every transition, whether animated or immediate.
		this.inputLayout.z();
		this.inputLayout.C(animated);
		this.inputLayout.G();
	}

	/**
	 * The first call builds the row (the frame plus a spacer of weight 1 that takes the leftover
	 * width) and adds it to inputLayout at full width. Slots 0 and 1 go into the frame and bump
	 * frameChildCount. Any other index is inserted into the row at that position.
	 * removeIndicatorView keeps both counts in step.
	 */
	public void addIndicatorView(TextView view, int index) {
		if(this.indicatorRow == null && this.indicatorFrame == null) {
			this.indicatorRow = new LinearLayout(this.context);
			this.indicatorRow.setOrientation(LinearLayout.HORIZONTAL);
			this.inputLayout.addView(this.indicatorRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			this.indicatorFrame = new FrameLayout(this.context);
			this.indicatorRow.addView(this.indicatorFrame, -1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			Space spacer = new Space(this.context);
			LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0, 0, 1.0F);
			this.indicatorRow.addView(spacer, spacerParams);
			if(this.inputLayout.getEditText() != null) {
				// Matches the row's start and end padding to the EditText so captions line up with
				// the typed text; this is skipped while there is no EditText.
				this.adjustIndicatorPadding();
			}
		}

		if(this.isIndicatorSlot(index)) {
			this.indicatorFrame.setVisibility(View.VISIBLE);
			this.indicatorFrame.addView(view);
			++this.frameChildCount;
		} else {
			this.indicatorRow.addView(view, index);
		}

		this.indicatorRow.setVisibility(View.VISIBLE);
		++this.childCount;
	}

	public void adjustIndicatorPadding() {
		if(this.canAdjustIndicatorPadding()) {
			EditText editText = this.inputLayout.getEditText();
			int editTextStart = ViewHelper.getPaddingStart(editText);
			ViewHelper.setPaddingRelative(this.indicatorRow, editTextStart, 0, ViewHelper.getPaddingEnd(editText), 0);
		}

	}

	public final boolean canAdjustIndicatorPadding() {
		return this.indicatorRow != null && this.inputLayout.getEditText() != null;
	}

	/**
	 * Cancelling a started Animator also invokes onAnimationEnd, so the interrupted transition
	 * commits its activeState and hides its outgoing view before the caller picks the next state.
	 */
	public void cancelCurrentAnimation() {
		if(this.currentAnimator != null) {
			this.currentAnimator.cancel();
		}

	}

	/**
	 * Adds nothing unless the view exists, is enabled and is one side of the transition. Example,
	 * going from error (1) to helper (2): the helper gets a fade to 1 and a slide, while the error
	 * only gets a fade to 0.
	 */
	public final void addAnimators(List<Animator> animators, boolean enabled, TextView indicator, int index, int prevState, int newState) {
		if(indicator != null && enabled && (index == newState || index == prevState)) {
			boolean shouldBeVisible = index == newState;
			animators.add(this.createAlphaAnimator(indicator, shouldBeVisible));
			if(index == newState) {
				animators.add(this.createTranslationYAnimator(indicator));
			}
		}

	}

	/**
	 * With one value given, the fade runs from the view's current alpha; it lasts 167 ms, 50 ms
	 * less than the slide.
	 */
	public final ObjectAnimator createAlphaAnimator(TextView indicator, boolean visible) {
		float endAlpha = visible ? 1.0F : 0.0F;
		ObjectAnimator animator = ObjectAnimator.ofFloat(indicator, View.ALPHA, new float[]{endAlpha});
		animator.setDuration(167L);
		animator.setInterpolator(Interpolators.FADE);
		return animator;
	}

	/**
	 * Slides from translationYOffset above its place down to 0.
	 */
	public final ObjectAnimator createTranslationYAnimator(TextView errorText) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(errorText, View.TRANSLATION_Y, new float[]{-this.translationYOffset, 0.0F});
		animator.setDuration(217L);
		animator.setInterpolator(Interpolators.SLIDE);
		return animator;
	}

	/**
	 * Reads nextState, so it reports an error as soon as one is requested, before any fade-in
	 * ends, and only while the error text is non-empty.
	 */
	public boolean isErrorShowing() {
		return this.isErrorState(this.nextState);
	}

	@Nullable
	public final TextView getIndicatorView(int indicatorState) {
		switch(indicatorState) {
			case 1:
				return this.errorView;
			case 2:
				return this.helperView;
			default:
				return null;
		}
	}

	@Nullable
	public CharSequence getErrorText() {
		return this.errorText;
	}

	/**
	 * Returns -1 when no error view exists.
	 */
	public int getErrorViewCurrentTextColor() {
		return this.errorView != null ? this.errorView.getCurrentTextColor() : -1;
	}

	@Nullable
	public ColorStateList getErrorViewTextColors() {
		return this.errorView != null ? this.errorView.getTextColors() : null;
	}

	@Nullable
	public CharSequence getHelperText() {
		return this.helperText;
	}

	public int getHelperViewCurrentTextColor() {
		return this.helperView != null ? this.helperView.getCurrentTextColor() : -1;
	}

	/**
	 * Leaving the error state falls back to the helper if it is enabled and has text, otherwise to
	 * 0. Comparing the view's old text with null counts as a change, so the fade-out animates
	 * whenever the layout is laid out and enabled.
	 */
	public void clearErrorText() {
		this.errorText = null;
		this.cancelCurrentAnimation();
		if(this.activeState == 1) {
			if(this.helperEnabled && !TextUtils.isEmpty(this.helperText)) {
				this.nextState = 2;
			} else {
				this.nextState = 0;
			}
		}

		this.updateIndicator(this.activeState, this.nextState, this.shouldAnimateChange(this.errorView, null));
	}

	/**
	 * Moves to 0 only when the helper is the active caption; otherwise the pending state is kept.
	 */
	public void clearHelperText() {
		this.cancelCurrentAnimation();
		if(this.activeState == 2) {
			this.nextState = 0;
		}

		this.updateIndicator(this.activeState, this.nextState, this.shouldAnimateChange(this.helperView, null));
	}

	/**
	 * An error counts only with an existing view and non-empty text.
	 */
	public final boolean isErrorState(int indicatorState) {
		return indicatorState == 1 && this.errorView != null && !TextUtils.isEmpty(this.errorText);
	}

	public boolean isErrorEnabled() {
		return this.errorEnabled;
	}

	public boolean isHelperTextEnabled() {
		return this.helperEnabled;
	}

	/**
	 * Mirrors addIndicatorView by decrementing the frame or row count and hiding a group that
	 * becomes empty; it does nothing before the row exists.
	 */
	public void removeIndicatorView(TextView view, int slot) {
		if(this.indicatorRow != null) {
			if(this.isIndicatorSlot(slot) && this.indicatorFrame != null) {
				--this.frameChildCount;
				this.hideGroupIfEmpty(this.indicatorFrame, this.frameChildCount);
				this.indicatorFrame.removeView(view);
			} else {
				this.indicatorRow.removeView(view);
			}

			--this.childCount;
			this.hideGroupIfEmpty(this.indicatorRow, this.childCount);
		}
	}

	/**
	 * Non-animated counterpart of the listener in updateIndicator. It shows the incoming view at
	 * full alpha, hides the outgoing one, clears the error text when leaving state 1, then commits
	 * activeState. State 0 has no view.
	 */
	public final void setIndicatorStateImmediately(int prevState, int newState) {
		if(prevState != newState) {
			if(newState != 0) {
				TextView indicator = this.getIndicatorView(newState);
				if(indicator != null) {
					indicator.setVisibility(View.VISIBLE);
					indicator.setAlpha(1.0F);
				}
			}

			if(prevState != 0) {
				TextView indicator = this.getIndicatorView(prevState);
				if(indicator != null) {
					indicator.setVisibility(View.INVISIBLE);
					if(prevState == 1) {
						indicator.setText(null);
					}
				}
			}

			this.activeState = newState;
		}
	}

	/**
	 * Enabling builds the error view invisible in slot 0, with the stored typeface and appearance.
	 * Disabling clears the error text first so the state moves off 1 while the view is still
	 * attached, then removes the view and nulls the field.
	 */
	public void setErrorEnabled(boolean enabled) {
		if(this.errorEnabled != enabled) {
			this.cancelCurrentAnimation();
			if(enabled) {
				this.errorView = new AppCompatTextView(this.context);
				this.errorView.setId(R.id.errorText);
				if(this.typeface != null) {
					this.errorView.setTypeface(this.typeface);
				}

				this.setErrorTextAppearance(this.errorTextAppearance);
				this.errorView.setVisibility(View.INVISIBLE);
				ViewHelper.setAccessibilityLiveRegion(this.errorView, 1);
				this.addIndicatorView(this.errorView, 0);
			} else {
				this.clearErrorText();
				this.removeIndicatorView(this.errorView, 0);
				this.errorView = null;
				this.inputLayout.z();
				this.inputLayout.G();
			}

			this.errorEnabled = enabled;
		}

	}

	// Slots 0 and 1 are placed in the shared frame
	public boolean isIndicatorSlot(int slot) {
		return slot == 0 || slot == 1;
	}

}
