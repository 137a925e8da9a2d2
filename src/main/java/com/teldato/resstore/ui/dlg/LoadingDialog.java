/*
 * A full-screen loading dialog whose icon spins for as long as it is showing. The constructor
 * builds a repeating rotation animator. show() starts the animator after the base event logging,
 * and dismiss() ends it after closing.
 */
package com.teldato.resstore.ui.dlg;

import com.selfie.beautycam.camera.makeup.R;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;


public class LoadingDialog extends BaseDialog {

    public View iconView;

    public LoadingDialog(Context context) {
        // Uses the default layout. The other constructor accepts any layout, which must contain a
        // view with id loading_icon.
        this(context, R.layout.dialog_loading);
    }

    @Override
    public String getPageTag() {
        return "rs_ldng";
    }

    public LoadingDialog(Context context, int resId) {
        super(context, R.style.Dialog_loading);

        setContentView(resId);

        iconView = findViewById(R.id.loading_icon);
        // Goes from 0 to 360 every 400 ms, linearly and endlessly. At about 100 ms the icon is
        // rotated 90 degrees.
        rotateAnimator = ValueAnimator.ofInt(0, 360).setDuration(400);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Integer animatedValue = (Integer) animator.getAnimatedValue();
                iconView.setRotation(animatedValue);
            }
        });

        // Touching outside does not close it, so the owner has to call dismiss().
        setCanceledOnTouchOutside(false);

        // MATCH_PARENT on both axes lets the dialog window cover the whole screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }


    public ValueAnimator rotateAnimator;

    @Override
    public void dismiss() {
        super.dismiss();
        // end() stops the infinite repeat. Without it the animator would keep updating the hidden
        // icon.
        rotateAnimator.end();
    }

    @Override
    public void show() {
        super.show();
        rotateAnimator.start();
    }
}
