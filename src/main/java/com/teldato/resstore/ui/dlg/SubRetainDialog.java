/*
 * A retention dialog. Close dismisses it, and submit passes the submit button's label to the
 * listener. dismiss() notifies the listener only while the dialog is showing. When this object is
 * registered as a dismiss listener, closing also finishes the host activity.
 */
package com.teldato.resstore.ui.dlg;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;


//订阅弹窗保留
public class SubRetainDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    public Button submitButton;

    /**
     * The activity finished in onDismiss. If it is null, nothing is finished.
     */
    public Activity hostActivity;

    @Override
    public String getPageTag() {
        return "rs_reta";
    }

    protected SubRetainDialog() {
        super(null, 0);
    }

    @Override
    public void dismiss() {
        // Repeated dismiss() calls do nothing, so listener.onDismiss fires at most once per
        // showing.
        if (!isShowing()) {
            return;
        }

        if (listener != null) {
            listener.onDismiss();
        }

        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.retain_close) {
            dismiss();
        } else if (id == R.id.retain_submit) {
            // Sends the button's current text, so the receiver identifies the choice by its label.
            listener.onSubmit(submitButton.getText().toString());
        }
    }

    public RetainListener listener;

    public interface RetainListener {
        void onSubmit(String str);
        void onDismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Finishes the host only when it is set and not already finishing, which avoids a second
        // finish call.
        if (!(hostActivity == null) && !(hostActivity.isFinishing())) {
            hostActivity.finish();
        }
    }
}
