/*
 * Per-frame listener for the press fade. It copies each animated float onto the effect surface's
 * alpha, but stops once the owning CompareTouchListener records the release.
 */
package com.zalratec.funface;

import android.animation.ValueAnimator;

import com.zalratec.funface.gl.FFBaseSurfaceView;

/**
 * 按下时渐隐效果图层
 */
public class CompareAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final CompareTouchListener listener;
    public final FFBaseSurfaceView surface;

    public CompareAnimatorListener(CompareTouchListener listener, FFBaseSurfaceView surface) {
        this.listener = listener;
        this.surface = surface;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Without this check, a fade still running after release would override the alpha of 1
        // restored on touch-up.
        if (listener.touchReleased) {
            return;
        }
        float alpha = ((Float) animation.getAnimatedValue()).floatValue();
        surface.setAlpha(alpha);
    }
}
