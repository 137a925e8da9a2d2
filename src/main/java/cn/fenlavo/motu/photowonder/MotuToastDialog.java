/*
 * Full-screen translucent toast: a dialog with an optional message and icon that closes itself
 * after a set duration. createAndShow stores the content, duration and listener, then calls
 * show(). show() runs onCreate, which finds the views and starts the timer through showTimed. The
 * listener is told on every dismiss. It is also told when creating or showing the dialog throws,
 * so a caller waiting on it is not left hanging.
 */
package cn.fenlavo.motu.photowonder;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.motu.photowonder.MainApplication;

import java.util.Timer;
import java.util.TimerTask;


public class MotuToastDialog extends Dialog {
	public static interface ToastDismissListener {
		public void onToastDialogDismiss();
	}

	public TextView messageView;

	public ImageView iconView;

	public int messageResId;

	public int iconResId;

	public int durationMs;

	public ToastDismissListener listener;

	public MotuToastDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	/**
	 * Returns null if the constructor threw, or a dialog that may not be showing if a later step
	 * threw. setContent takes the icon first, while this method takes the message first.
	 */
	public static MotuToastDialog createAndShow(Context context, int messageResId, int iconResId, int durationMs, ToastDismissListener listener) {
		MotuToastDialog dialog = null;
		try {
			dialog = new MotuToastDialog(context);
			dialog.setContent(iconResId, messageResId);
			dialog.setDuration(durationMs);
			dialog.setListener(listener);
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onToastDialogDismiss();
			}
		}
		return dialog;
	}

	public static MotuToastDialog showToast(Context context, int messageResId, int iconResId, int durationMs) {
		return createAndShow(context, messageResId, iconResId, durationMs, null);
	}

	public void setDuration(int durationMs) {
		this.durationMs = durationMs;
	}

	public void setListener(ToastDismissListener listener) {
		this.listener = listener;
	}

	public final void setContent(int iconResId, int messageResId) {
		this.messageResId = messageResId;
		this.iconResId = iconResId;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs on each dismiss call, including the timed one.
		if (listener != null) {
			listener.onToastDialogDismiss();
		}
	}

	/**
	 * Needs the views from onCreate. durationMs is read when the timer is scheduled, so
	 * setDuration must come before show. For example, durationMs 1500 closes the toast about 1.5 s
	 * after onCreate.
	 */
	public void showTimed(int iconResId, int messageResId) {
		setContent(iconResId, messageResId);
		updateViews();
		// Timer runs the task on its own thread, so the dismissal, and the listener with it, is
		// posted to the main thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				MainApplication.postMain(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				});
			}
		}, durationMs);
	}

	public final void updateViews() {
		// A zero id hides the view, as a zero icon id does below.
		if (messageResId == 0) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(messageResId);
		}

		if (iconResId != 0) {
			iconView.setImageResource(iconResId);
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toast_dialog);
		messageView = (TextView) findViewById(R.id.dialog_message);
		iconView = (ImageView) findViewById(R.id.dialog_icon);
		setCanceledOnTouchOutside(false);
		// Each onCreate starts one timer with the stored content and duration.
		showTimed(iconResId, messageResId);
	}
}
