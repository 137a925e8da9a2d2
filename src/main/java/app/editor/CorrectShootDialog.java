package app.editor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selfie.beautycam.camera.makeup.R;

/**
 * Calibration step before the shot: asks to hold the phone upright. Enter takes the picture;
 * closing the dialog any other way reports a dismiss.
 */
public class CorrectShootDialog extends CommonDialogFragment {
    public OnDialogDismissListener dismissListener;
    public OnEnterButtonListener enterListener;
    /** Set by the enter button, so the dismiss that follows it is not reported. */
    public boolean entered;

    public static CorrectShootDialog newInstance(OnDialogDismissListener dismissListener,
            OnEnterButtonListener enterListener) {
        CorrectShootDialog dialog = new CorrectShootDialog();
        dialog.dismissListener = dismissListener;
        dialog.enterListener = enterListener;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setDescription(R.string.camera_correct_shoot);
        setEnterButton(R.string.camera_correct_shoot_button);
        setCancelButton(android.R.string.cancel);
        return view;
    }

    @Override
    public void onEnterButton() {
        entered = true;
        if (enterListener != null) {
            enterListener.onEnterClicked();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!entered && dismissListener != null) {
            dismissListener.onDialogDismissed();
        }
    }
}
