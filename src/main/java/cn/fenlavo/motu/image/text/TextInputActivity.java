/*
 * Lets the user edit one text string: the caller passes the starting text in the
 * "text_bubble_pre_str" extra, and the same key carries the edited text back. Confirm returns
 * RESULT_OK with that text. Cancel returns RESULT_CANCELED. The clear button empties the field.
 * Releasing a touch on the outside area finishes without setting a result, but only when
 * ClickThrottle.tryAcquire() returns false. onResume calls tryAcquire once, so the throttle's
 * state is updated each time the screen comes back.
 */
package cn.fenlavo.motu.image.text;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.fenlavo.motu.photowonder.BaseWonderActivity;

import app.editor.ClickThrottle;

public class TextInputActivity extends BaseWonderActivity implements View.OnClickListener, View.OnTouchListener {
    public static String KEY_SHOW_CLEAR_BUTTON = "show_clear_button";
    public EditText editText;
    public Button cancelButton;
    public ImageView clearButton;
    public Button confirmButton;
    public String preText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_input_activity);

        Intent i = getIntent();
        // Null when the caller sent no starting text; the field then keeps whatever the layout
        // gives it.
        preText = i.getStringExtra("text_bubble_pre_str");
        i.getBooleanExtra(KEY_SHOW_CLEAR_BUTTON, false);

        editText = (EditText) findViewById(R.id.text_input_edit);
        cancelButton = (Button) findViewById(R.id.text_input_cancel);
        confirmButton = (Button) findViewById(R.id.text_input_confirm);
        clearButton = (ImageView) findViewById(R.id.text_input_clear);
        if (preText != null) {
            editText.setText(preText);
        }
        Editable etextable = editText.getText();

        if (etextable instanceof Editable) {
            // Puts the cursor after the last character, so typing continues the preset text (for
            // "Hi", the cursor sits at index 2).
            Selection.setSelection(etextable, etextable.length());
        }

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The outside area and the content area share one listener; onTouch tells them apart by
        // view id.
        findViewById(R.id.text_input_outside).setOnTouchListener(this);
        findViewById(R.id.text_input_content).setOnTouchListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_input_confirm) {
            Intent i = new Intent();
            // The edited text goes back under the key it arrived with, so the caller reads the
            // result the same way it sent the input.
            i.putExtra("text_bubble_pre_str", editText.getText().toString());
            setResult(RESULT_OK, i);
            finish();
        } else if (v.getId() == R.id.text_input_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.text_input_clear) {
            editText.setText("");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.text_input_content) {
            // Returning false leaves touches inside the content to that view's own handling, so
            // they never reach the close check below.
            return false;
        } else if (v.getId() == R.id.text_input_outside) {
            // Finishing here sets no result, so the caller receives the activity's default
            // RESULT_CANCELED.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Closes only on release, and only if ClickThrottle does not report a rapid repeat.
                if (!ClickThrottle.tryAcquire()) finish();
            }
            // Consuming ACTION_DOWN is what lets the later ACTION_UP arrive at this listener at
            // all.
            return true;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result is discarded. The call is made only for its effect on ClickThrottle's state,
        // which the outside-tap check consults.
        ClickThrottle.tryAcquire();
    }
}
