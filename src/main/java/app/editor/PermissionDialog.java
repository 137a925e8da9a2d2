package app.editor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.selfie.beautycam.camera.makeup.R;

/**
 * Tells the user that the storage permission is missing, shown instead of opening the camera.
 */
public class PermissionDialog extends DialogFragment {

    public static PermissionDialog newInstance() {
        return new PermissionDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.permission_dialog_desp_storage)
                .setPositiveButton(R.string.permission_dialog_btn_ok, null)
                .create();
    }
}
