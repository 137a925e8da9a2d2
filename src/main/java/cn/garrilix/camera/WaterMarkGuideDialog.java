/*
 * A guide dialog that dismisses itself when the system closes dialogs because the user pressed
 * Home or opened recent apps. The constructor registers a receiver for that broadcast and sets the
 * dialog as its own dismiss listener. The dismiss listener then unregisters the receiver exactly
 * once. The guide button reports a click statistic and cancels the dialog.
 */
package cn.garrilix.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import app.editor.StatsReporter;

import com.selfie.beautycam.camera.makeup.R;

public class WaterMarkGuideDialog extends BaseGuideDialog implements DialogInterface.OnDismissListener{
    public View guideButton;
    public Context context;
    public CloseDialogReceiver receiver;
    public WaterMarkGuideDialog(Context context, int theme) {
        super(context, theme, R.layout.watermark_guide_dialog);
        this.context = context;
        if(receiver == null) {
            receiver = new CloseDialogReceiver();
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getContext().registerReceiver(receiver, filter);
        // The dialog listens to its own dismissal so the receiver registered above is always
        // released.
        setOnDismissListener(this);
    }

    public class CloseDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                String reason = intent.getStringExtra("reason");
                // Only these two reasons dismiss the dialog. A missing extra or any other reason
                // leaves it open.
                if(reason != null && (reason.equals("homekey") || reason.equals("recentapps"))
                ) {
                    WaterMarkGuideDialog.this.dismiss();
                }
            }

        }

    }

    @Override
    public void initViews() {
        guideButton = findViewById(R.id.arror_guide_bt);
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.getInstance(context).reportClick("wmgk", "wmgc");
                // cancel() leads to dismiss, so onDismiss still unregisters the receiver.
                cancel();
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the field stops a second dismissal from unregistering again, which would throw
        // IllegalArgumentException.
        if(receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

}
