/*
 * A layout that decodes the prompt heart image at construction and keeps its animator references
 * in static fields, so every instance shares them; cancelAnimations ends and clears whichever of
 * them are set.
 */
package com.zalratec.motionstickerlib.cameraui.stickercenter;

import com.selfie.beautycam.camera.makeup.R;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;


public class StickerPromptHeartView extends RelativeLayout {
    /**
     * These fields are static, so cancelling from any instance, or with no instance at all,
     * affects every one.
     */
    public static AnimatorSet heartAnimSet;
    public static AnimatorSet pulseAnimSet;
    public static ObjectAnimator fadeAnimator;

    public StickerPromptHeartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerPromptHeartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int mColor1 = Color.rgb(254, 111, 111);
        int mColor2 = Color.rgb(254, 155, 155);
        int mColor3 = Color.rgb(254, 71, 71);
        preloadBitmap(context);
    }

    public final void preloadBitmap(Context context) {
        BitmapFactory.decodeResource(getResources(), R.drawable.promptHeart);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
    }

    public static void cancelAnimations() {
        if (heartAnimSet != null) {
            // Listeners are removed before end so that ending the animation does not fire their
            // end callbacks.
            heartAnimSet.removeAllListeners();
            heartAnimSet.end();
            // Nulling the field makes repeated calls do nothing.
            heartAnimSet = null;
        }
        if (pulseAnimSet != null) {
            pulseAnimSet.removeAllListeners();
            pulseAnimSet.end();
            pulseAnimSet = null;
        }
        if (fadeAnimator != null) {
            fadeAnimator.removeAllListeners();
            fadeAnimator.end();
            fadeAnimator = null;
        }
    }
}
