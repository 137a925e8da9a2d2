package app.editor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selfie.beautycam.camera.makeup.R;

/**
 * Calibration step for the preview: option 0 says the preview is upright, option 1 asks to turn
 * it a quarter. The dialog stays open while the preview is turned; closing it any other way
 * reports a dismiss.
 */
public class PreviewRotationDialog extends CommonDialogFragment {
    public static final int OPTION_UPRIGHT = 0;
    public static final int OPTION_ROTATE = 1;

    public OnRadioSelectedListener optionListener;
    public OnDialogDismissListener dismissListener;
    /** Set once the preview is confirmed upright, so the dismiss that follows is not reported. */
    public boolean confirmed;

    public static PreviewRotationDialog newInstance(OnRadioSelectedListener radioListener,
            OnDialogDismissListener dismissListener) {
        PreviewRotationDialog dialog = new PreviewRotationDialog();
        dialog.optionListener = radioListener;
        dialog.dismissListener = dismissListener;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.camera_correct_preview);
        addRadioButton(OPTION_UPRIGHT, R.string.camera_correct_preview_upright, false);
        addRadioButton(OPTION_ROTATE, R.string.camera_correct_preview_rotate, false);
        return view;
    }

    @Override
    public void onButtonClicked(int buttonID) {
        // Only the confirmation closes the dialog; turning the preview keeps it open.
        dismissOnClick = buttonID == OPTION_UPRIGHT;
        confirmed = dismissOnClick;
        if (optionListener != null) {
            optionListener.onRadioSelected(buttonID);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!confirmed && dismissListener != null) {
            dismissListener.onDialogDismissed();
        }
    }
}
