/*
 * Bottom-anchored, full-width dialog with one confirm button and a reason string that is reported
 * when it appears. The constructor configures the window and inflates the layout, and the
 * overridden setContentView methods apply the stored display-width layout params and wire the
 * confirm button. Confirm and back press each report a click under the sfk event key and hand
 * control to the listener, and back press does not close the dialog itself.
 */
package com.zalratec.funface.dialog;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.fenlavo.motu.photowonder.BaseWonderActivity;

import app.editor.DebugConfig;
import app.editor.Logger;
import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;
import cn.garrilix.motu.photowonder.MainApplication;

public class ScanFailDialog extends Dialog implements View.OnClickListener {

    public BaseWonderActivity activity;
    public ViewGroup.LayoutParams layoutParams;
    public ScanFailListener listener;
    public Button confirmButton;

    public ScanFailDialog(BaseWonderActivity baseWonderActivity, String reason) {
        this(baseWonderActivity, R.style.bottomDialog, reason);
    }

    public ScanFailDialog(BaseWonderActivity activity, int themeResId, String reason) {
        super(activity, themeResId);
        this.activity = activity;
        this.reason = reason;
        // setupLayout runs here because requestFeature in configureWindow must come before any
        // setContentView call.
        setupLayout();
    }

    public String reason;

    public final void configureWindow() {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.windowAnimations = R.style.bottomDialogAnimation;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public final void setupLayout() {
        configureWindow();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width is the display width in pixels and -2 is WRAP_CONTENT; these params must exist
        // before setContentView below, which reads them.
        layoutParams = new ViewGroup.LayoutParams(displayMetrics.widthPixels, -2);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialogScanFail);
    }

    public final void trackClick(String target) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "click");
            object.put("sfc", target);
        } catch (JSONException e) {
            if (DebugConfig.loggingEnabled) {
                Logger.debug("ScanFailDialog", e.getMessage());
            }
        }
        StatsReporter.reportEvent(MainApplication.getAppInstance(), "sfk", object);
    }

    public void setListener(ScanFailListener scanFailListener) {
        this.listener = scanFailListener;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back press leaves the dialog showing unless the listener
        // dismisses it in onCancel.
        trackClick("sfcb");
        if (this.listener != null) {
            this.listener.onCancel(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Ignored when no listener is set; otherwise the dialog is dismissed before onConfirm
        // runs, and the click is reported last.
        if (view == this.confirmButton && this.listener != null) {
            dismiss();
            this.listener.onConfirm();
            trackClick("sfcs");
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so the root's own layout attributes are ignored and the
        // stored layoutParams passed to super apply instead.
        View inflate = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        this.confirmButton = (Button) inflate.findViewById(R.id.scanFailConfirm);
        this.confirmButton.setOnClickListener(this);
        super.setContentView(inflate, this.layoutParams);
    }

    @Override
    public void show() {
        // Shows only while the activity is resumed and the dialog is not already up; otherwise
        // nothing happens and no show event is sent.
        if (this.activity != null && this.activity.isResumed() && !isShowing()) {
            super.show();
            JSONObject object = new JSONObject();
            try {
                object.put("action", "show");
                object.put("sfr", this.reason);
            } catch (JSONException e) {
            }
            // Sent even if putting a field failed, carrying whatever fields were added.
            StatsReporter.reportEvent(MainApplication.getAppInstance(), "sfk", object);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view, this.layoutParams);
    }


    public interface ScanFailListener {
        void onConfirm();

        void onCancel(ScanFailDialog scanFailDialog);
    }
}
