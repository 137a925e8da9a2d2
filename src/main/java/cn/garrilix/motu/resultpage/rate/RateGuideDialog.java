/*
 * A full-width dialog anchored to the bottom of the screen. It places the view built by RateCard
 * inside the layout's rate_card_container and plays the card's hand animation when shown.
 * Construction runs initWindow, sizes the content to the screen width, sets the layout and then
 * adds the card view, in that order. Tapping outside dismisses it.
 */
package cn.garrilix.motu.resultpage.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.RateCard;
import app.editor.ThrowableLogger;

public class RateGuideDialog extends Dialog {
    public Context context;
    public ViewGroup.LayoutParams layoutParams;

    public RateCard cardHelper;

    public RelativeLayout cardContainer;

    public RateGuideDialog(Context context) {
        super(context, R.style.RateDialog);
        this.context = context;
        initViews();
    }

    public final void initWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.rate_popup_anim_style;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public final void initViews() {
        initWindow();

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Built before setContentView, because both overrides pass these params to the content:
        // full screen width, height wrapping the content.
        layoutParams = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.rate_guide_dialog_layout);

        // The cast requires an Activity context; RateGuideActivity passes itself, and any other
        // Context type throws ClassCastException here.
        cardHelper = new RateCard((Activity) context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cardContainer = (RelativeLayout) findViewById(R.id.rate_card_container);
        // Must follow setContentView, because cardContainer is looked up inside that layout.
        cardContainer.addView(cardHelper.createView(inflater));

    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, null), layoutParams);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view, layoutParams);
    }


    @Override
    public void show() {
        try {
            // The isShowing guard makes a repeated show a no-op, so the animation is not
            // restarted. Any exception from showing or animating is logged and does not reach the
            // caller.
            if (isShowing()) return;
            super.show();
            cardHelper.playHandAnimation();
        } catch (Exception e) {
            ThrowableLogger.logThrowable(e);
        }
    }
}
