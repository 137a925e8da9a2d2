/*
 * Shows a modal loading dialog with two dots sliding in opposite directions, which can switch to
 * an ok or error icon or be cancelled. The int status field drives the dialog. updateView maps it
 * to which views are visible and whether the dots animate. cancel acts only while loading, and
 * back or touch input offers a cancel prompt only when the dialog's own cancelable flag is set and
 * it is still loading. Views are bound in onCreate, which show() runs the first time, so
 * updateView does nothing before then. A main-looper handler carries the delayed close after an
 * error, and dismiss clears it.
 */
package cn.garrilix.motu.photowonder;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.motu.dailog.MotuAlertDialog;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.Logger;
import cn.garrilix.lib.utils.DisplayUtils;

/**
 * 进度对话框
 */
public class MotuProgressDialog extends Dialog {

    /**
     * Current pair of dot animators: startDotAnimation rebuilds it when it is absent or no longer
     * started, and stopDotAnimation cancels it.
     */
    public AnimatorSet animatorSet;
    public ImageView dotOneView;
    public ImageView dotTwoView;
    public TextView textView;
    public TextView titleView;
    public ImageView statusView;
    public ViewGroup animContainer;
    public View rootView;
    
    /**
     * Holds one of the STATUS_ constants below; it starts at loading, so a freshly shown dialog
     * animates its dots.
     */
    public int status = STATUS_LOADING;
    /**
     * String resource ids for the two text lines; 0 means updateView hides that line.
     */
    public int titleResId;
    public int textResId;
    
    /**
     * Set in onCreate once the views are found; until then updateView returns early because every
     * view field is still null.
     */
    public boolean created = false;
    /**
     * A flag of this class, separate from Dialog.setCancelable; only it gates the back-key and
     * touch prompts. All three factories set it false, so their dialogs never offer the cancel
     * prompt.
     */
    public boolean cancelable;
    
    public MotuProgressListener listener;
    
    /**
     * Wait before showResultAndDismiss closes the dialog. The factories set 2000 ms; a dialog
     * built with the constructor alone keeps 0, so its close is posted with no delay.
     */
    public int delayMillis;
    public Handler handler;
    
    /**
     * Kept so that repeated touches reuse the confirmation already on screen instead of stacking
     * new ones.
     */
    public MotuAlertDialog alertDialog;

    /**
     * 获取loading对话框，但不显示
     */
    public static MotuProgressDialog createLoadingDialog(Context context) {
        // Same setup as showLoading but without show(), so onCreate has not run yet and the caller
        // decides when the dialog appears.
        MotuProgressDialog dialog = new MotuProgressDialog(context);
        dialog.cancelable = false;
        dialog.setTitleAndText(0, R.string.common_loading);
        dialog.delayMillis = 2000;
        return dialog;
    }
    
    /**
     * 显示带标题和文字的加载对话框
     */
    public static MotuProgressDialog showWithMessage(Context context, int titleResId, int textResId) {
        MotuProgressDialog dialog = new MotuProgressDialog(context);
        dialog.cancelable = false;
        dialog.setTitleAndText(titleResId, textResId);
        dialog.delayMillis = 2000;
        // show() runs onCreate synchronously the first time, so a chained showResultAndDismiss
        // finds the views bound; e.g. a text id of 0 shows only the title.
        dialog.show();
        return dialog;
    }
    
    /**
     * 显示加载对话框
     */
    public static MotuProgressDialog showLoading(Context context) {
        MotuProgressDialog dialog = new MotuProgressDialog(context);
        dialog.cancelable = false;
        dialog.setTitleAndText(0, R.string.common_loading);
        dialog.delayMillis = 2000;
        dialog.show();
        return dialog;
    }
    
    public MotuProgressDialog(Context context) {
        super(context, R.style.Dialog_loading);
    }
    
    public void completeSuccess() {
        // Status leaves loading before dismissing, so a later cancel() is a no-op; the listener
        // hears onConfirm only after the dialog is gone.
        status = STATUS_OK;
        this.dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
    }
    
    /** 显示失败结果，延时后自动消失 */
    public void showResultAndDismiss(int titleResId, int textResId) {
        // Switches to the error icon and the given strings, then posts the close. With the
        // factories' 2000 ms, the error stays two seconds, then dismiss runs and
        // listener.onDismiss fires. If this is called before the dialog is created, updateView
        // skips, and onCreate renders the error state later.
        status = STATUS_ERR;
        setTitleAndText(titleResId, textResId);
        updateView();
        // The handler is null when dismiss has cleared it or onCreate has not run yet.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        }, delayMillis);
    }
    
    @Override
    public void cancel() {
        // Only a loading dialog can be cancelled; once it shows ok or error, cancel() leaves it
        // alone, including a confirm tapped late. super.cancel() is not called, so the dialog goes
        // straight to dismiss.
        if (status == STATUS_LOADING) {
            status = STATUS_CANCEL;
            this.dismiss();
        }
    }
    
    @Override
    public void dismiss() {
        // Stops the infinite dot animators before the views are hidden.
        stopDotAnimation();
        // Clears every pending callback, including the delayed auto-dismiss. Nulling the handler
        // means a post after this point needs a new handler to be created.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // super.dismiss() can throw IllegalArgumentException when the dialog's window is no longer
        // attached, for example after its activity is gone; that case is swallowed.
        try {
            super.dismiss();
        } catch (IllegalArgumentException ignore) {
        }
    }
    
    public void setListener(MotuProgressListener listener) {
        this.listener = listener;
    }

    /** 设置标题和文字 */
    public final void setTitleAndText(int titleResId, int textResId) {
        this.titleResId = titleResId;
        this.textResId = textResId;
    }

    /** 弹出取消确认框 */
    public final void showCancelConfirm() {
        // dispatchTouchEvent calls this for every event of a gesture, so a new alert is built only
        // when none is showing.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = new MotuAlertDialog(getContext())
                    .setMessage(R.string.if_save_net_cancel)
                    .setPositiveButton(R.string.setting_image_save_yes, new MotuAlertDialog.OnButtonClickListener() {

                        @Override
                        public void onClick() {
                            // Confirming goes through cancel(), which acts only if the dialog is
                            // still loading at that moment.
                            cancel();
                        }
                    })
                    .setNegativeButton(R.string.setting_image_save_no, null);
            alertDialog.show();
        }
    }
    
    public final void startDotAnimation() {
        // A cancelled AnimatorSet no longer reports started, so a fresh set is built after
        // stopDotAnimation; while one runs, repeated calls do nothing.
        if (animatorSet == null || !animatorSet.isStarted()) {
            animatorSet = new AnimatorSet();
            // Half the root's inner width minus half a dot, capped at 15dp below. Example: a width
            // of 300px with 20px padding on each side gives 260/2 - 20/2 = 120 for a 20px dot; at
            // 3x density 15dp is 45px, so each dot swings between -45 and +45. Before layout every
            // width is 0, the distance comes out 0 and the dots stay put, which is why updateView
            // posts this call.
            int animDist = (rootView.getWidth() - rootView.getPaddingLeft() - rootView.getPaddingRight()) / 2 - dotOneView.getWidth() / 2;
            int anim15Dp = DisplayUtils.dpToPx(15);
            if (anim15Dp <= animDist) {
                animDist = anim15Dp;
            }
            Logger.debug("xxn", "animDist:" + animDist);
            ObjectAnimator anim1, anim2;
            // Both dots use the same 400 ms duration and reverse repeat over mirrored ranges, so
            // they cross each other indefinitely.
            anim1 = ObjectAnimator.ofFloat(dotOneView, "translationX", -animDist, animDist);
            anim1.setDuration(400);
            anim1.setRepeatCount(ValueAnimator.INFINITE);
            anim1.setRepeatMode(ObjectAnimator.REVERSE);
            anim2 = ObjectAnimator.ofFloat(dotTwoView, "translationX", animDist, -animDist);
            anim2.setDuration(400);
            anim2.setRepeatCount(ValueAnimator.INFINITE);
            anim2.setRepeatMode(ObjectAnimator.REVERSE);
            animatorSet.play(anim1).with(anim2);
            animatorSet.start();
        }
    }
    
    public final void stopDotAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }
    
    public final void updateView() {
        if (!created) {
            return;
        }
        switch (status) {
            case STATUS_OK: {
                // Ok and error hide the dots and show the matching icon as the status view's
                // background.
                animContainer.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setBackgroundResource(R.drawable.i_motu_progress_dialog_ok);
            } break;
            case STATUS_ERR: {
                animContainer.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setBackgroundResource(R.drawable.i_motu_progress_dialog_err);
            } break;
            case STATUS_LOADING: {
                animContainer.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
                // Posted so that it runs after the root has been laid out and has real widths for
                // the distance calculation.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        startDotAnimation();
                    }
                });
            } break;
            case STATUS_CANCEL: {
                // Cancel only stops the dots; the container and texts stay as they were.
                stopDotAnimation();
            } break;
        }
        if (titleResId == 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            // A bad title id is caught and the title hidden; the text line has no such guard, so
            // an invalid text id throws here.
            try {
                titleView.setText(titleResId);
            } catch (Exception e) {
                e.printStackTrace();
                titleView.setVisibility(View.GONE);
            }
        }
        if (textResId == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(textResId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created here or in showResultAndDismiss and is cleared in dismiss.
        // show() runs onCreate the first time.
        handler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.motu_progress_dialog);
        
        rootView = findViewById(R.id.root);
        animContainer = (ViewGroup) findViewById(R.id.rlayout_anim);
        titleView = (TextView) findViewById(R.id.title);
        textView = (TextView) findViewById(R.id.text);
        dotOneView = (ImageView) findViewById(R.id.imv_dot_one);
        dotTwoView = (ImageView) findViewById(R.id.imv_dot_two);
        statusView = (ImageView) findViewById(R.id.imv_status);
        
        created = true;
        // Renders whatever status and strings were set before show(), e.g. an error state applied
        // earlier.
        updateView();
        // Outside taps never close the dialog; dispatchTouchEvent consumes touches in any case.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the infinite animation when the window goes away without a dismiss call.
        stopDotAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only opens the confirm prompt; the method returns false without calling super, so
        // the key is reported as unhandled.
        if (cancelable && status == STATUS_LOADING) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                showCancelConfirm();
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns true without calling super, so no touch reaches the dialog's views; while the
        // dialog is cancelable and loading, any touch opens the confirm prompt.
        if (cancelable && status == STATUS_LOADING) {
            showCancelConfirm();
        }
        return true;
    }

    /**
     * These are private and only compared in this class, so they just need to differ; loading is
     * the initial status.
     */
    private static final int STATUS_LOADING = 2;
    private static final int STATUS_OK = 0;
    private static final int STATUS_ERR = 1;
    private static final int STATUS_CANCEL = 3;

    /**
     * onConfirm fires from completeSuccess after dismissing; onDismiss fires only from the delayed
     * close in showResultAndDismiss, not from cancel or a direct dismiss.
     */
    public interface MotuProgressListener {
        void onConfirm();
        void onDismiss();
    }
}
