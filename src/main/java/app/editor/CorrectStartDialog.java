package app.editor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selfie.beautycam.camera.makeup.R;

/**
 * First step of the camera calibration: says which camera is calibrated. Enter goes on; closing
 * the dialog any other way reports a dismiss.
 */
public class CorrectStartDialog extends CommonDialogFragment {
    public OnDialogDismissListener dismissListener;
    public OnEnterButtonListener enterListener;
    public boolean front;
    /** Set by the enter button, so the dismiss that follows it is not reported. */
    public boolean entered;

    public static CorrectStartDialog newInstance(OnDialogDismissListener dismissListener,
            OnEnterButtonListener enterListener, boolean front) {
        CorrectStartDialog dialog = new CorrectStartDialog();
        dialog.dismissListener = dismissListener;
        dialog.enterListener = enterListener;
        dialog.front = front;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(front ? R.string.camera_correct_front : R.string.camera_correct_back);
        setDescription(R.string.camera_correct_start);
        setEnterButton(R.string.ok);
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
