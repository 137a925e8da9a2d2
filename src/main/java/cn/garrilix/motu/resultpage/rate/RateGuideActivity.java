/*
 * An activity with no history that exists only to host a RateGuideDialog. start launches it in a
 * new task, and onCreate shows the dialog and schedules its dismissal after 3 seconds. Any
 * dismissal, by timer or by touch outside, finishes the activity 500 ms later through the dismiss
 * listener. onDestroy dismisses a dialog that is still showing and nulls the field, so a 3-second
 * callback that fires afterwards returns early.
 */
package cn.garrilix.motu.resultpage.rate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.garrilix.motu.photowonder.MainApplication;

public class RateGuideActivity extends Activity {
    /**
     * guide dialog in activity
     */
    public RateGuideDialog guideDialog;

    public static void start(Context context) {
        Intent starterIntent = new Intent(context, RateGuideActivity.class);
        starterIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Android requires NEW_TASK when an activity is started from a context that is not an
        // Activity, which lets start accept any Context.
        starterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starterIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guideDialog = new RateGuideDialog(this);
        guideDialog.show();

        // dismiss the dialog in 3s
        MainApplication.postMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (guideDialog == null) return;
                guideDialog.dismiss();
            }
        }, 3 * 1000);

        // Set after show; the listener still fires because dismissal only happens later, from the
        // timer or a touch outside.
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // delayed close the guide activity
                MainApplication.postMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);

            }
        });
    }

    @Override
    public void onDestroy() {
        if (guideDialog != null && guideDialog.isShowing()) guideDialog.dismiss();
        super.onDestroy();
        guideDialog = null;
    }
}
