/*
 * Builds a custom dialog from the alert_dialog layout, in which the title, the message and the
 * three buttons all start hidden. Each part becomes visible only when one of the chainable setters
 * gives it text. All three buttons route through onClick, which drops the tap when
 * CounterDoubleClick.handle() returns true. Otherwise it runs the stored listener, if one was set,
 * and then always dismisses the dialog.
 */
package cn.garrilix.motu.dailog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.garrilix.lib.utils.CounterDoubleClick;

import com.selfie.beautycam.camera.makeup.R;

public class MotuAlertDialog extends Dialog implements View.OnClickListener {

	public TextView mTextTitle;
	public TextView mTextDescription;

	public Button mBtnOk;
	public Button mBtnCancel;
	public Button mBtnNeutral;

	public Context mContext;

	public OnButtonClickListener mOKClickListener;
	public OnButtonClickListener mCancelClickListener;
	public OnButtonClickListener mNeutralClickListener;

	/**
	 * The layout must contain all five ids, because every setter later uses these fields without a
	 * null check.
	 */
	public MotuAlertDialog(Context context) {
		super(context, R.style.update_dialog);
		mContext = context;

		setContentView(R.layout.alert_dialog);

		mTextDescription = (TextView) this.findViewById(R.id.description_tv);
		mBtnOk = (Button) this.findViewById(R.id.btn_ok);
		mBtnCancel = (Button) this.findViewById(R.id.btn_cancel);
		mBtnNeutral = (Button) this.findViewById(R.id.btn_neutral);
		mTextTitle = (TextView) this.findViewById(R.id.dialog_title);

		mBtnOk.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnNeutral.setOnClickListener(this);
		
		mBtnOk.setVisibility(View.GONE);
		mBtnCancel.setVisibility(View.GONE);
		mBtnNeutral.setVisibility(View.GONE);

		mTextTitle.setVisibility(View.GONE);

		mTextDescription.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// When handle() returns true the click is dropped entirely: no listener runs and the
		// dialog stays open.
		if(CounterDoubleClick.handle())
			return;
		
		switch (v.getId()) {
		case R.id.btn_ok:
			// Dismissal comes after the listener, so a button given a null listener still closes
			// the dialog.
			if (mOKClickListener != null) {
				mOKClickListener.onClick();
			}
			dismiss();
			break;
		case R.id.btn_cancel:
			if (mCancelClickListener != null) {
				mCancelClickListener.onClick();
			}
			dismiss();
			break;
		case R.id.btn_neutral:
			if (mNeutralClickListener != null) {
				mNeutralClickListener.onClick();
			}
			dismiss();
			break;
		}
	}

	
	public MotuAlertDialog setMessage(String message) {
		mTextDescription.setVisibility(View.VISIBLE);
		mTextDescription.setText(message);
		
		return this;
	}
	public MotuAlertDialog setMessage(int message) {
		return setMessage(mContext.getString(message));
	}
	
	public MotuAlertDialog setMessageGravity(int gravity) {
		mTextDescription.setGravity(gravity);
		return this;
	}
	
	/**
	 * Resolves the string resource and hands it to setTitle(String), which is the method that
	 * makes the title visible.
	 */
	public MotuAlertDialog setMotuTitle(int resId) {
		return setTitle(mContext.getString(resId));
	}

	/**
	 * Calling this again replaces the earlier text and listener; with a null listener the button
	 * only dismisses.
	 */
	public MotuAlertDialog setNegativeButton(String text, OnButtonClickListener listener) {
		mBtnCancel.setVisibility(View.VISIBLE);
		mBtnCancel.setText(text);
		mCancelClickListener = listener;
		return this;
	}
	
	public MotuAlertDialog setNegativeButton(int id, OnButtonClickListener listener) { 
		return setNegativeButton(mContext.getString(id), listener);
	}

	public MotuAlertDialog setNeutralButton(String text, OnButtonClickListener listener) {
		mBtnNeutral.setVisibility(View.VISIBLE);
		mBtnNeutral.setText(text);
		mNeutralClickListener = listener;

		return this;
	}

	public MotuAlertDialog setNeutralButton(int id, OnButtonClickListener listener) {
		return setNeutralButton(mContext.getString(id), listener);
	}
	
	/**
	 * Only fires when the dialog is cancelled, for example by the back key, and not for the
	 * buttons, which call dismiss.
	 */
	public MotuAlertDialog setOnDialogCancelListener(DialogInterface.OnCancelListener listener) {
		setOnCancelListener(listener);
		
		return this;
	}

	public MotuAlertDialog setPositiveButton(String text, OnButtonClickListener listener) {
		mBtnOk.setVisibility(View.VISIBLE);
		mBtnOk.setText(text);
		mOKClickListener = listener;
		return this;
	}
	
	public MotuAlertDialog setPositiveButton(int id, OnButtonClickListener listener) {
		return setPositiveButton(mContext.getString(id), listener);
	}

	public MotuAlertDialog setTitle(String text) {
		mTextTitle.setVisibility(View.VISIBLE);
		mTextTitle.setText(text);
		return this;
	}

	
	/**
	 * Takes no arguments and runs before the dialog dismisses itself.
	 */
	public interface OnButtonClickListener {
		void onClick();
	}
}
