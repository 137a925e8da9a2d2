/*
 * Base for dialogs built on one shared layout with an optional title, a description, a radio
 * group, and enter and cancel text buttons. onCreateView inflates that layout and keeps the
 * inflater and root view. The setters and addRadioButton read those fields, so they only work once
 * the view exists. Subclasses react by overriding onRadioChecked, onButtonClicked, onEnterButton
 * and onCancelButton. show adds the fragment through a transaction that allows state loss, and
 * onSaveInstanceState writes nothing.
 */
package app.editor;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selfie.beautycam.camera.makeup.R;

public abstract class CommonDialogFragment extends DialogFragment implements View.OnTouchListener, DialogInterface.OnCancelListener {

    public View contentView;
    public RadioGroup radioGroup;

    public LayoutInflater inflater;

    /**
     * Set only by setTitle and read by applyDescriptionPadding. setTitle therefore has to run
     * before a description setter for the extra padding to be skipped.
     */
    public boolean titleShown;

    /**
     * Affects only the plain buttons added by addRadioButton with hasColorRank false; the enter
     * and cancel buttons always dismiss.
     */
    public boolean dismissOnClick = true;

    /**
     * Attached to the radio group in onCreateView, so the checked id of any button added later
     * reaches onRadioChecked.
     */
    public RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            onRadioChecked(checkedId);
        }
    };

    /**
     * onButtonClicked receives the id passed to addRadioButton, and the hook runs before any
     * dismissal.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClicked(v.getId());
            if (dismissOnClick)
                dismiss();
        }
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public interface OnRadioSelectedListener {
        public void onRadioSelected(int id);
    }

    public interface OnCancelButtonListener {
        public void onCancelClicked();
    }

    public interface OnEnterButtonListener {
        public void onEnterClicked();
    }

    public interface OnDialogDismissListener {
        public void onDialogDismissed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the platform title bar; the dialog's own title TextView is shown
        // through setTitle instead.
        setStyle(STYLE_NO_TITLE, R.style.more_icon_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        contentView = inflater.inflate(R.layout.common_dialog_fragment_layout, container, false);
        radioGroup = (RadioGroup) contentView.findViewById(R.id.radio_selector_group);
        radioGroup.setOnCheckedChangeListener(radioListener);
        return contentView;
    }

    /**
     * Because super is not called, nothing is written to outState, including what DialogFragment
     * itself would save.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Dismisses and consumes the event only when the touched view is this fragment's root view;
     * any other view's touch is left unhandled.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == this.getView()) {
            dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both kinds of button come from the stored inflater, so this can only be called after
     * onCreateView. They are inflated with no parent, so the group's addView supplies their size:
     * full width, wrapped height. The radio group becomes visible when its first button is added.
     */
    public void addRadioButton(int id, int textResID, boolean hasColorRank) {
        RadioButton button;
        // Radio-style buttons report through the group's check listener, while plain buttons get
        // the click listener that may also dismiss the dialog.
        if (hasColorRank) {
            button = (RadioButton) inflater.inflate(R.layout.common_dialog_radio_button_item, null);
        } else {
            button = (RadioButton) inflater.inflate(R.layout.common_dialog_normal_button_item, null);
            button.setOnClickListener(buttonClickListener);
        }
        button.setId(id);
        button.setText(textResID);
        radioGroup.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        radioGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Default hook does nothing; receives the id given to addRadioButton.
     */
    public void onRadioChecked(int radioButtonID) {

    }

    public void onButtonClicked(int buttonID) {

    }

    /**
     * Default behaviour closes the dialog; overrides that do not call super leave closing to the
     * button's click handler.
     */
    public void onCancelButton() {
        dismiss();
    }

    public void onEnterButton() {
        dismiss();
    }

    /**
     * Returns quietly if the layout lacks the view. It also shows the bottom divider, which
     * setCancelButton does not do.
     */
    public void setEnterButton(int resID) {
        TextView enterButton = (TextView) contentView.findViewById(R.id.custom_dialog_enter_text_view);
        if (enterButton == null) {
            return;
        }
        enterButton.setVisibility(View.VISIBLE);
        enterButton.setText(resID);
        // The hook runs first and the dialog is then dismissed whatever the hook did.
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnterButton();
                dismiss();
            }
        });
        contentView.findViewById(R.id.custom_dialog_bottom_divider).setVisibility(View.VISIBLE);
    }

    /**
     * Unlike setEnterButton, this leaves the button's visibility and the divider as the layout
     * defines them.
     */
    public void setCancelButton(int resID) {
        TextView cancelButton = (TextView) contentView.findViewById(R.id.custom_dialog_cancel_text_view);
        if (cancelButton == null) {
            return;
        }
        cancelButton.setText(resID);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelButton();
                dismiss();
            }
        });
    }

    public void setTitle(int titleResID) {
        TextView dialogTitle = (TextView) contentView.findViewById(R.id.common_dialog_tile_text_view);
        if (dialogTitle != null) {
            dialogTitle.setText(titleResID);
            dialogTitle.setVisibility(View.VISIBLE);
            titleShown = true;
        }
    }

    public void setDescription(int descriptionResID) {
        TextView descriptionTextView = (TextView) contentView.findViewById(R.id.common_dialog_description_text_view);
        if (descriptionTextView != null) {
            descriptionTextView.setText(descriptionResID);
            // show padding as no title exists
            applyDescriptionPadding(descriptionTextView);
            descriptionTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds large_item_spacing above and below the description only while no title has been shown.
     * Calling setTitle afterwards does not remove the padding.
     */
    public final void applyDescriptionPadding(TextView descriptionTextView) {
        if (!titleShown) {
            int padding = (int) getResources().getDimension(R.dimen.large_item_spacing);
            descriptionTextView.setPadding(0, padding, 0, padding);
        }
    }

    /**
     * Same as setDescription, with the text gravity set before the padding is applied.
     */
    public void setDescriptionWithGravity(int descriptionResID, int gravity) {
        TextView descriptionTextView = (TextView) contentView.findViewById(R.id.common_dialog_description_text_view);
        if (descriptionTextView != null) {
            descriptionTextView.setText(descriptionResID);
            descriptionTextView.setGravity(gravity);
            // show padding as no title exists
            applyDescriptionPadding(descriptionTextView);
            descriptionTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns without showing when the manager is null, gives no transaction, or is destroyed.
     * commitAllowingStateLoss lets the add go through even after the host has saved its state.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager == null) {
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        if (ft == null) {
            return;
        }
        // Added only while the host activity's fragment manager is alive; the fragment itself has
        // no activity before it is added.
        if (manager.isDestroyed()) {
            return;
        }
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
