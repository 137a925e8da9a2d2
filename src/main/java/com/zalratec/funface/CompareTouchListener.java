/*
 * Touch handler for the compare button of EmotionMakerActivity. Pressing fades the activity's
 * current effect surface from alpha 1 to 0 over 200 ms so the photo beneath shows through.
 * Releasing or cancelling sets touchReleased, restores full opacity and reports a compare action.
 * The flag is shared with CompareAnimatorListener, which ignores animation frames once it is true.
 */
package com.zalratec.funface;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import com.zalratec.funface.gl.FFBaseSurfaceView;

/**
 * 长按查看原图监听
 */
public class CompareTouchListener implements View.OnTouchListener {
    public final EmotionMakerActivity activity;
    //是否已松开
    public boolean touchReleased;

    public CompareTouchListener(EmotionMakerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // 按住露出原图
            case MotionEvent.ACTION_DOWN: {
                // Cleared before the fade starts so the new animator's frames are applied.
                touchReleased = false;
                if (activity.glSurface != null) {
                    FFBaseSurfaceView surface = activity.glSurface;
                    ValueAnimator fade = ValueAnimator.ofFloat(1f, 0f);
                    fade.setDuration(200);
                    fade.addUpdateListener(new CompareAnimatorListener(this, surface));
                    fade.start();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Set before alpha is reset so any later frame of the fade is ignored instead of
                // hiding the layer again.
                touchReleased = true;
                if (activity.glSurface != null) {
                    activity.glSurface.setVisibility(View.VISIBLE);
                    activity.glSurface.setAlpha(1f);
                }
                EmotionMakerActivity.logAction(activity, "compare");
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
