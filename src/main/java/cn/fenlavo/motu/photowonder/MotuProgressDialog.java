/*
 * Full-screen translucent dialog that shows a spinner while work is loading and, later, a result
 * icon with optional title and message texts. The int state drives updateViews. complete() and
 * showThenAutoDismiss() move it out of loading, and cancel() acts only while it is still loading.
 * State and texts may be set before the views exist: onCreate finds the views, sets viewsReady and
 * then applies them. The main-thread handler lives from onCreate until dismiss. While loading with
 * cancelConfirmEnabled set, the back key or any touch raises a confirmation whose first button
 * calls cancel().
 */
package cn.fenlavo.motu.photowonder;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenlavo.motu.dialog.MotuAlertDialog;


public class MotuProgressDialog extends Dialog {
	public static final int STATE_COMPLETE = 0;
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_LOADING = 2;
	public static final int STATE_CANCELLED = 3;

	public Handler handler;

	public ProgressListener listener;

	/**
	 * Stays false until onCreate has looked up the views, so updateViews can be called earlier and
	 * simply does nothing.
	 */
	public boolean viewsReady = false;

	public TextView titleView;

	public TextView messageView;

	public ImageView iconView;

	public ProgressBar progressBar;

	public int state = STATE_LOADING;

	/**
	 * Delay before showThenAutoDismiss closes the dialog. Only showProgress sets it, to 2000 ms;
	 * otherwise it stays 0.
	 */
	public int autoDismissDelayMs;

	public int titleResId;

	public int messageResId;

	/**
	 * When true, a loading dialog answers the back key and touches with a cancel confirmation.
	 * showProgress turns it off.
	 */
	public boolean cancelConfirmEnabled;

	public MotuAlertDialog confirmDialog;

	public static interface ProgressListener {
		public void onDismissed();

		public void onComplete();
	}

	public MotuProgressDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	/**
	 * show() runs onCreate on first display, which is where the views and handler are created and
	 * the stored texts are applied.
	 */
	public static MotuProgressDialog showProgress(Context context, int titleResId, int messageResId) {
		MotuProgressDialog dialog = new MotuProgressDialog(context);
		dialog.cancelConfirmEnabled = false;
		dialog.setTexts(titleResId, messageResId);
		dialog.autoDismissDelayMs = 2000;
		dialog.show();
		return dialog;
	}

	public void showThenAutoDismiss(int titleResId, int messageResId) {
		state = STATE_SUCCESS;
		setTexts(titleResId, messageResId);
		updateViews();

		// handler is created only in onCreate and set to null by dismiss, so this needs the dialog
		// to be showing. The task calls dismiss first, which also clears any other queued
		// callbacks.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();

				if (getListener(MotuProgressDialog.this) != null) {
					getListener(MotuProgressDialog.this).onDismissed();
				}
			}
		}, autoDismissDelayMs);
	}

	/**
	 * Dismisses before telling the listener, so onComplete sees the dialog already closed and its
	 * handler gone.
	 */
	public void complete() {
		state = STATE_COMPLETE;
		dismiss();

		if (listener != null) {
			listener.onComplete();
		}
	}

	@Override
	public void cancel() {
		// Only a loading dialog can be cancelled. After complete or a success, a late confirm from
		// the confirmation dialog changes nothing.
		if (state == STATE_LOADING) {
			state = STATE_CANCELLED;
			dismiss();
		}
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public static ProgressListener getListener(MotuProgressDialog dialog) {
		return dialog.listener;
	}

	@Override
	public void dismiss() {
		super.dismiss();

		if (handler != null) {
			// A null token removes every pending callback and message, so a queued auto-dismiss
			// cannot fire after a manual dismiss.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	public final void setTexts(int titleResId, int messageResId) {
		this.titleResId = titleResId;
		this.messageResId = messageResId;
	}

	// Shows the spinner or the result icon for the current state, then the texts.
	public final void updateViews() {
		if (!viewsReady) {
			return;
		}

		switch (state) {
			case STATE_COMPLETE:
				progressBar.setVisibility(View.GONE);
				iconView.setVisibility(View.VISIBLE);
				iconView.setBackgroundResource(R.drawable.progress_complete_icon);
				break;
			case STATE_SUCCESS:
				progressBar.setVisibility(View.GONE);
				iconView.setVisibility(View.VISIBLE);
				iconView.setBackgroundResource(R.drawable.progress_success_icon);
				break;
			case STATE_LOADING:
				progressBar.setVisibility(View.VISIBLE);
				iconView.setVisibility(View.GONE);
				break;
			// STATE_CANCELLED lands here and leaves the spinner and icon as they were.
			default:
				break;
		}

		// A zero id means no text and hides the view. For example, setTexts(0, id) shows only the
		// message.
		if (titleResId == 0) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			try {
				titleView.setText(titleResId);
			} catch (Exception e) {
				e.printStackTrace();
				titleView.setVisibility(View.GONE);
			}
		}

		if (messageResId == 0) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(messageResId);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog);
		handler = new Handler(Looper.getMainLooper());

		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_message);
		iconView = (ImageView) findViewById(R.id.dialog_icon);
		progressBar = (ProgressBar) findViewById(R.id.dialog_progress);

		viewsReady = true;
		// Applies whatever state and texts were set before the dialog was first shown.
		updateViews();
		setCanceledOnTouchOutside(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (cancelConfirmEnabled && state == STATE_LOADING) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				showCancelConfirm();
			}
		}
		// Always returns false. The back key only opens the confirmation here; it does not cancel
		// directly.
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (cancelConfirmEnabled && state == STATE_LOADING) {
			showCancelConfirm();
		}
		// Always true and never passed to super, so touches never reach the dialog's content
		// views.
		return true;
	}

	public final void showCancelConfirm() {
		// Repeated touches call this many times, and this check keeps at most one confirmation
		// from this method on screen.
		if (confirmDialog == null || !confirmDialog.isShowing()) {
			MotuAlertDialog dialog = new MotuAlertDialog(getContext());
			dialog.setMessageRes(R.string.cancel_progress_message);
			dialog.setFirstButtonRes(R.string.cancel_progress_confirm, new MotuAlertDialog.ButtonListener() {
				@Override
				public void onConfirm() {
					cancel();
				}
			});
			dialog.setSecondButtonRes(R.string.cancel_progress_dismiss, null);
			confirmDialog = dialog;
			confirmDialog.show();
		}
	}
}
