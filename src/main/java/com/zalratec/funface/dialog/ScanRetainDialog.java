/*
 * Bottom-anchored, full-width dialog with close, cancel and take-photo buttons. Close and cancel
 * just dismiss it, while take photo dismisses it and opens SeTakePhotoActivity through
 * launchFromChange. Every button press and the back press is reported as a click under the srdk
 * event key, each with its own srdc target value. Tapping outside does not close it.
 */
package com.zalratec.funface.dialog;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalratec.funface.SeTakePhotoActivity;

import app.editor.DebugConfig;
import app.editor.Logger;
import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;
import cn.garrilix.motu.photowonder.MainApplication;

public class ScanRetainDialog extends Dialog implements View.OnClickListener {
    public ScanRetainDialog(Context context) {
        super(context, R.style.bottomDialog);
        // Window setup comes before setContentView because requestFeature fails once content has
        // been set.
        configureWindow();
        setContentView(R.layout.dialogScanRetain);
        setCanceledOnTouchOutside(false);
        // Buttons are looked up only after the layout is set, since findViewById would return null
        // before that.
        bindButtons();
    }

    public final void bindButtons() {
        findViewById(R.id.scanRetainClose).setOnClickListener(this);
        findViewById(R.id.scanRetainCancel).setOnClickListener(this);
        findViewById(R.id.scanRetainTakePhoto).setOnClickListener(this);
    }

    public final void configureWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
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

    public final void trackClick(String target) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "click");
            object.put("srdc", target);
        } catch (JSONException e) {
            if (DebugConfig.loggingEnabled) {
                Logger.debug("ScanRetainDialog", e.getMessage());
            }
        }
        StatsReporter.reportEvent(MainApplication.getAppInstance(), "srdk", object);
    }

    public final void openTakePhoto() {
        // Dismisses before starting the activity, so the dialog is not left open over it.
        dismiss();
        SeTakePhotoActivity.launchFromChange(getContext());
    }

    @Override
    public void onBackPressed() {
        // The default handling cancels and closes the dialog, since it stays cancelable; the press
        // is reported afterwards.
        super.onBackPressed();
        trackClick("srdb");
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Each branch closes the dialog first and reports its own target afterwards.
        if (viewId == R.id.scanRetainClose) {
            dismiss();
            trackClick("srdcl");
        } else if (viewId == R.id.scanRetainCancel) {
            dismiss();
            trackClick("srdw");
        } else if (viewId == R.id.scanRetainTakePhoto) {
            openTakePhoto();
            trackClick("srda");
        }
    }


}
