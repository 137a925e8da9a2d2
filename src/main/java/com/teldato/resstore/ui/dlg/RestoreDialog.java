/*
 * A restore confirmation dialog whose layout and buttons are set up in onCreate. Confirm calls the
 * optional listener, and cancel calls cancel().
 */
package com.teldato.resstore.ui.dlg;

import com.selfie.beautycam.camera.makeup.R;
import android.os.Bundle;
import android.view.View;

import app.editor.ViewClickBinder;

/**
 * 还原对话框
 */
public class RestoreDialog extends BaseDialog {

    @Override
    public String getPageTag() {
        return "rs_rest";
    }

    protected RestoreDialog() {
        super(null, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_restore);
        ViewClickBinder.bindDialogClick(this, R.id.restore_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, confirm does nothing. Confirm never closes the dialog, so
                // onConfirm must dismiss it if needed.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        ViewClickBinder.bindDialogClick(this, R.id.restore_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Set by the caller before the user can press confirm. A null value is allowed.
     */
    public ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm();
    }
}
