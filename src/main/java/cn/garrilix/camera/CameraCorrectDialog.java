/*
 * Dialog that forwards taps on its buttons to up to three client listeners. The first button and
 * the highlight button send BUTTON1, and the second button sends BUTTON2. The cancel button
 * cancels the dialog if it is shown and then also runs the highlight listener.
 */
package cn.garrilix.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.selfie.beautycam.camera.makeup.R;

public class CameraCorrectDialog extends Dialog implements View.OnClickListener, DialogInterface {

    public DialogInterface.OnClickListener firstListener;
    public DialogInterface.OnClickListener secondListener;
    public DialogInterface.OnClickListener highlightListener;


    /**
     * Protected, so only subclasses or classes in this package create it. It sets no content view
     * and attaches no click handlers itself.
     */
    protected CameraCorrectDialog(Context context) {
        super(context);
    }


    @Override
    public void onClick(View view) {

        // A listener left null is skipped, so its button does nothing.
        switch (view.getId()) {
            case R.id.btn_first: {
                if (firstListener != null) {
                    firstListener.onClick(this, DialogInterface.BUTTON1);
                }
                break;
            }

            case R.id.btn_second: {
                if (secondListener != null) {
                    secondListener.onClick(this, DialogInterface.BUTTON2);
                }
                break;
            }

            case R.id.btn_cancel: {
                if (isShowing()) {
                    cancel();
                    dismiss();
                }
                // falls through
            }
            case R.id.btn_highlight: {
                if (highlightListener != null) {
                    highlightListener.onClick(this, DialogInterface.BUTTON1);
                }
                break;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


}
