/*
 * Base for dialogs built on one shared layout holding a message, positive and negative buttons and
 * a radio group. Subclasses override onPositiveClick, onNegativeClick and onRadioChecked.
 * onCreateView must run before setMessage, setPositiveButton or setNegativeButton, since each
 * looks its view up in rootView. A button click runs its hook and then dismisses, and a radio
 * change reaches onRadioChecked through checkedListener. show adds the fragment with a transaction
 * that tolerates state loss.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

public abstract class BaseDialogFragment extends DialogFragment implements View.OnTouchListener, DialogInterface.OnCancelListener {

    public RadioGroup radioGroup;
    public View rootView;
    /**
     * When true, applyPadding leaves the message's padding as the layout set it.
     */
    public boolean compactLayout;
    public boolean touchDismissable = true;

    public void onPositiveClick() {
        dismiss();
    }

    public void onNegativeClick() {
        dismiss();
    }

    /**
     * Does nothing if the layout has no message view; stringId must be a string resource id.
     */
    public void setMessage(int stringId, int gravity) {
        TextView textView = rootView.findViewById(R.id.message);
        if (textView != null) {
            textView.setText(stringId);
            textView.setGravity(gravity);
            applyPadding(textView);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public final void applyPadding(TextView textView) {
        if (!compactLayout) {
            // getDimension returns pixels as a float, and the cast drops the fraction; only top
            // and bottom padding change.
            int padding = (int) getResources().getDimension(R.dimen.messagePadding);
            textView.setPadding(0, padding, 0, padding);
        }
    }

    public interface ActionCallback {
        void onAction();
    }
    public interface NegativeCallback {
        void onAction();
    }
    public interface PositiveCallback {
        void onAction();
    }

    public void setPositiveButton(int id) {
        TextView button = rootView.findViewById(R.id.positiveButton);
        if (null == button) {
            return;
        }

        button.setText(id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPositiveClick();
                dismiss();
            }
        });
    }

    public void setNegativeButton(int id) {
        TextView button = rootView.findViewById(R.id.negativeButton);
        if (null == button) {
            return;
        }

        // Unlike setPositiveButton, this also makes the button and the divider visible.
        button.setVisibility(View.VISIBLE);
        button.setText(id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNegativeClick();
                dismiss();
            }
        });

        // The divider lookup has no null check, so the layout must contain buttonDivider.
        rootView.findViewById(R.id.buttonDivider).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Hook that receives the checked button's id from checkedListener; the default does nothing.
     */
    public void onRadioChecked(int optionId) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialogLayout, container, false);

        // The layout must contain radioGroup, or setting the listener throws.
        radioGroup = rootView.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(checkedListener);
        return rootView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touches on the fragment's own root view dismiss it and are consumed; any other view
        // gets false, so its event goes on.
        if (v != getView()) {
            return false;
        }
        dismiss();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // intentionally saves no state
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (null == manager) {
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        if (transaction == null) {
            return;
        }

        transaction.add(this, tag);
        // Unlike commit, this does not throw when the host has already saved its state; the add
        // can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Created with the instance, so it exists before onCreateView attaches it.
     */
    public RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            onRadioChecked(checkedId);
        }
    };
}
