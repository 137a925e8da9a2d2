/*
 * A button that spins counterclockwise without stopping while its window is visible. Attaching the
 * view builds a looping animator with a four-second turn. Visibility changes start or cancel it,
 * and detaching ends it. rotateAnimator is non-null only after onAttachedToWindow, so the other
 * two callbacks depend on attach running first.
 */
package com.zalratec.funface.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatButton;

public class RotateButtonView extends AppCompatButton {

    public ObjectAnimator rotateAnimator;

    public RotateButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startRotation(long duration) {
        // Animates the rotation property from 0 to -360 degrees; the negative end angle gives
        // counterclockwise motion.
        rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, -360);

        rotateAnimator.setDuration(duration);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        // Linear timing with RESTART keeps the speed constant, and since -360 and 0 degrees look
        // the same, each restart shows no jump.
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Each attach replaces the animator with a new one.
        startRotation(4000);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        rotateAnimator.end();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == View.VISIBLE) {
            rotateAnimator.start();
        } else {
            // cancel leaves the button at its current angle, and a later start runs again from 0.
            rotateAnimator.cancel();
        }
    }
}
