package app.editor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selfie.beautycam.camera.makeup.R;

/**
 * Builds the dialog the filter camera shows when it can't go on with the camera.
 */
public class ExitDialogFactory {

    public static CommonDialogFragment create(CommonDialogFragment.OnDialogDismissListener dismissListener,
            CommonDialogFragment.OnCancelButtonListener cancelListener) {
        ExitDialog dialog = new ExitDialog();
        dialog.dismissListener = dismissListener;
        dialog.cancelListener = cancelListener;
        return dialog;
    }

    /**
     * Says the camera failed; its only button reports a cancel, any other close a dismiss.
     */
    public static class ExitDialog extends CommonDialogFragment {
        public OnDialogDismissListener dismissListener;
        public OnCancelButtonListener cancelListener;
        public boolean cancelled;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            setDescription(R.string.camera_unavailable);
            setCancelButton(R.string.ok);
            return view;
        }

        @Override
        public void onCancelButton() {
            cancelled = true;
            if (cancelListener != null) {
                cancelListener.onCancelClicked();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (!cancelled && dismissListener != null) {
                dismissListener.onDialogDismissed();
            }
        }
    }
}
