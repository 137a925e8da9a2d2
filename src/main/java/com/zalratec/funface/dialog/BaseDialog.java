/*
 * Dialog base that reports show and click events through StatsReporter, each tagged with the name
 * the subclass returns from getDialogName. Subclasses may override getTracker to add fields to
 * every event. Show and back press are reported after the default handling runs, and dismiss is
 * skipped when the window is not attached.
 */
package com.zalratec.funface.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import app.editor.StatsReporter;

public abstract class BaseDialog extends Dialog {
    public StatsReporter.EventBuilder getTracker() {
        return StatsReporter.newEventBuilder();
    }
    public abstract String getDialogName();
    public void trackClick(String target) {
        StatsReporter.EventBuilder tracker = getTracker();
        tracker.setClick(target);
        tracker.send(getContext(), getDialogName());
    }
    public void trackShow() {
        StatsReporter.EventBuilder tracker = getTracker();
        tracker.setShow();
        tracker.send(getContext(), getDialogName());
    }


    @Override
    public void show() {
        super.show();
        trackShow();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        trackClick("se_bck");
    }

    @Override
    public void dismiss() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        // A missing window or a decor view with no parent means the dialog is not attached, so
        // super.dismiss is not called.
        if (decorView == null || decorView.getParent() == null) {
            return;
        }
        super.dismiss();
    }

    protected BaseDialog(Context context) {
        super(context);
    }
}
