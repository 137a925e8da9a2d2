package app.editor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the editor's dialog fragments.
 */
public class DialogFactory {

    /**
     * A message with OK and cancel buttons. OK runs positive, cancel runs negative, and leaving the
     * dialog with Back runs action.
     */
    public static BaseDialogFragment createConfirmDialog(int messageId,
            BaseDialogFragment.NegativeCallback negative, BaseDialogFragment.ActionCallback action,
            BaseDialogFragment.PositiveCallback positive) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.messageId = messageId;
        dialog.negative = negative;
        dialog.action = action;
        dialog.positive = positive;
        return dialog;
    }

    public static class ConfirmDialog extends BaseDialogFragment {
        public int messageId;
        public BaseDialogFragment.NegativeCallback negative;
        public BaseDialogFragment.ActionCallback action;
        public BaseDialogFragment.PositiveCallback positive;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            setMessage(messageId, Gravity.CENTER);
            setPositiveButton(android.R.string.ok);
            setNegativeButton(android.R.string.cancel);
            return view;
        }

        @Override
        public void onPositiveClick() {
            if (positive != null) {
                positive.onAction();
            }
            super.onPositiveClick();
        }

        @Override
        public void onNegativeClick() {
            if (negative != null) {
                negative.onAction();
            }
            super.onNegativeClick();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (action != null) {
                action.onAction();
            }
        }
    }
}
