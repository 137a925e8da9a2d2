/*
 * Builds a styled alert dialog from a layout with a title, a message and up to three buttons, all
 * hidden at construction. Callers chain the set methods, each of which reveals its view, fills its
 * text and, for a button, stores its listener. A button press runs that listener, if one is set,
 * and then dismisses the dialog.
 */
package cn.fenlavo.motu.dialog;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.editor.ClickThrottle;

/**
 * 仿照系统提示对话框，定义样式
 */
public class MotuAlertDialog extends Dialog implements View.OnClickListener{
	/**
	 * Kept so the Res setters can resolve string resource ids.
	 */
	public Context context;

	/*界面元素*/
	public TextView messageView;
	public Button firstButton;
	public Button secondButton;
	public Button thirdButton;
	public TextView titleView;

	public MotuAlertDialog(Context context) {
		super(context, R.style.motu_alert_dialog);
		this.context = context;
		setContentView(R.layout.motu_alert_dialog);
		messageView = (TextView) findViewById(R.id.alert_message);
		firstButton = (Button)findViewById(R.id.alert_first_button);
		secondButton = (Button)findViewById(R.id.alert_second_button);
		thirdButton = (Button)findViewById(R.id.alert_third_button);
		titleView = (TextView)findViewById(R.id.alert_title);

		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
		thirdButton.setOnClickListener(this);

		// Everything starts hidden so only the parts a caller configures appear; this class has no
		// setter for the title or third button, so callers reach them through the public fields.
		firstButton.setVisibility(View.GONE);
		secondButton.setVisibility(View.GONE);
		thirdButton.setVisibility(View.GONE);
		titleView.setVisibility(View.GONE);
		messageView.setVisibility(View.GONE);
	}


	/**
	 * Resource variants resolve the id with the stored context and delegate to the String setter,
	 * returning this for chaining.
	 */
	public MotuAlertDialog setMessageRes(int resId){
		setMessage(context.getString(resId));
		return this;
	}
	
	public MotuAlertDialog setMessage(String message) {
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(message);
		return this;
	}

	public MotuAlertDialog setSecondButtonRes(int resId, ButtonListener buttonListener){
		setSecondButton(context.getString(resId), buttonListener);
		return this;
	}
	
	public MotuAlertDialog setSecondButton(String text,ButtonListener buttonListener) {
		secondButton.setVisibility(View.VISIBLE);
		secondButton.setText(text);
		secondListener = buttonListener;
		return this;
	}

	public MotuAlertDialog setFirstButtonRes(int resId, ButtonListener buttonListener){
		setFirstButton(context.getString(resId), buttonListener);
		return this;
	}
	
	public MotuAlertDialog setFirstButton(String text, ButtonListener buttonListener) {
		firstButton.setVisibility(View.VISIBLE);
		firstButton.setText(text);
		firstListener = buttonListener;
		return this;
	}




	public interface ButtonListener{
		void onConfirm();
	}

	public ButtonListener firstListener;
	public ButtonListener secondListener;
	public ButtonListener thirdListener;

	@Override
	public void onClick(View v) {
		
		// When the throttle's tryAcquire returns true, the click is dropped entirely: no listener
		// runs and the dialog stays open.
		if (ClickThrottle.tryAcquire()){
			
			return;
		}
		
		int id = v.getId();
		if (id == R.id.alert_first_button) {
			if (firstListener != null){
				firstListener.onConfirm();
			}
			// Dismissal happens after the listener even when none was set, so a button with a null
			// listener just closes the dialog.
			dismiss();
		} else if (id == R.id.alert_second_button) {
			if (secondListener != null){
				secondListener.onConfirm();
			}
			dismiss();
		} else if (id == R.id.alert_third_button) {
			if (thirdListener != null){
				thirdListener.onConfirm();
			}
			dismiss();
		}
	}
}
