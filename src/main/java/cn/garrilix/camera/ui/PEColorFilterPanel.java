/*
 * A bottom panel with a back button and a filter scroller that slides 110 dp down to hide and up
 * to show by animating translationY over 300 ms. The constructor builds the animators. initViews
 * must run after inflation to find the children, attach the animator listeners and wire the back
 * button to an animated hide. hide sets the hidden flag immediately and makes the panel GONE
 * either at the end of the slide or at once. show cancels any hide in progress before making the
 * panel visible. isShown reports the hidden flag together with this view's own visibility.
 */
package cn.garrilix.camera.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.garrilix.lib.utils.DisplayUtils;

import com.selfie.beautycam.camera.makeup.R;

/**
 * 底部的组合
 * 调色板
 */
public class PEColorFilterPanel extends LinearLayout {

    public PEColorFilterContainer colorFilterContainer;
    public ImageButton backButton;

    public ObjectAnimator hideAnimator;
    public ObjectAnimator showAnimator;

    /**
     * Set when hide is called, not when the slide finishes, so isShown turns false while the panel
     * is still sliding out.
     */
    public boolean hidden = false;
    /**
     * False while either animator runs and true after it ends.
     */
    public boolean animationDone;

    public PEColorFilterPanel(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PEColorFilterPanel(Context context, AttributeSet attributeSet, int styleAttr) {
        super(context, attributeSet, styleAttr);
        initAnimators();
    }

    public final void initAnimators() {
        float colorFilterPaneltHeight = DisplayUtils.dpToPx(110f);

        // The show slide starts 110 dp below the resting place and ends at 0.
        showAnimator = ObjectAnimator.ofFloat(this, "translationY", colorFilterPaneltHeight, 0);
        hideAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, colorFilterPaneltHeight);
        hideAnimator.setDuration(300);
        showAnimator.setDuration(300);
    }

    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.btn_back_main);

        colorFilterContainer = (PEColorFilterContainer) findViewById(R.id.magic_color_filters);
        colorFilterContainer.initViews();

        // Each call to initViews adds another pair of listeners.
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                PEColorFilterPanel.this.animationDone = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                PEColorFilterPanel.this.animationDone = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                PEColorFilterPanel.this.animationDone = true;
                // GONE is applied only after the slide, so the motion stays visible.
                PEColorFilterPanel.this.setVisibility(View.GONE);
                PEColorFilterPanel.this.hidden = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                PEColorFilterPanel.this.animationDone = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PEColorFilterPanel.this.hide(true);
            }
        });
    }

    public void hide(boolean animation) {
        hidden = true;
        if (animation) {
            // The panel stays visible until the end listener hides it.
            hideAnimator.start();
        }
        else {
            // translationY is left unchanged, so a later animated show still starts from 110 dp.
            this.setVisibility(View.GONE);
        }
    }

    public void show(boolean animation) {
        // Cancelling a running animator also calls onAnimationEnd, which sets GONE and hidden. The
        // lines after this undo that, so the cancel must come first.
        hideAnimator.cancel();
        hidden = false;
        if (animation) {
            this.setVisibility(View.VISIBLE);
            // The slide-up starts from 110 dp below even if the panel was resting at 0.
            showAnimator.start();
        }
        else {
            // A finished slide-out left the panel 110 dp down, so it is put back in place.
            this.setTranslationY(0);
            this.setVisibility(View.VISIBLE);
        }
    }

    public ImageButton getBtnBackMain() {
        return this.backButton;
    }

    public PEColorFilterContainer getColorFIlterContainer() {
        return colorFilterContainer;
    }

    @Override
    public boolean isShown() {
        // Unlike View.isShown, this ignores ancestor visibility and turns false as soon as hide is
        // called.
        return !hidden && getVisibility() == View.VISIBLE;
    }

}
