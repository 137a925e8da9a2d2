/*
 * Shows the big-picture guide dialog and closes it when the user leaves with the home or
 * recent-apps key. The constructor registers a receiver for the system close-dialogs broadcast and
 * makes this dialog its own dismiss listener. onDismiss unregisters the receiver, so any path that
 * dismisses, including the cancel from the guide button, releases it.
 */
package cn.garrilix.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.StatsReporter;

public class BigPicGuideDialog extends BaseGuideDialog implements DialogInterface.OnDismissListener {

    public View gestureButton;
    public Context context;
    /**
     * Registered from construction until the first dismiss. Set to null after unregistering, so a
     * later dismiss does not unregister it a second time.
     */
    public CloseDialogReceiver closeReceiver;

    public BigPicGuideDialog(Context context, int theme) {
        super(context, theme, R.layout.big_picture_guide_dialog);
        this.context = context;
        if (closeReceiver == null) {
            closeReceiver = new CloseDialogReceiver();
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getContext().registerReceiver(closeReceiver, filter);
        // Setting another dismiss listener later would replace this one and leave the receiver
        // registered.
        setOnDismissListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
        gestureButton = findViewById(R.id.gesture_guide_bt);

        gestureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() also dismisses, so onDismiss runs and unregisters the receiver.
                cancel();
                StatsReporter.getInstance(context).reportClick("srgk", "srgc");
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (closeReceiver != null) {
            getContext().unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    public class CloseDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Dismiss when the home key or the recent apps key is pressed
                if (reason != null && (reason.equals("homekey") || reason.equals("recentapps"))) {
                    BigPicGuideDialog.this.dismiss();
                }
            }
        }
    }
}
