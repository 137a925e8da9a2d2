/*
 * Records the install referrer once the application is ready. onReceive stores the intent in a
 * field, and installTask either runs at once or reposts itself every 500 ms until MainApplication
 * reports ready. For the install-referrer action with a non-empty referrer, it saves the code and
 * reports it. It flags the user as organic when the text contains "organic", then starts promotion
 * setup.
 */
package cn.garrilix.motu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.garrilix.motu.photowonder.MainApplication;

import app.editor.AppPrefs;
import app.editor.BackgroundExecutor;
import app.editor.StatsReporter;

public class InstallReceiver extends BroadcastReceiver {

    /**
     * Read later by installTask, so a second broadcast that arrives before the task runs replaces
     * the intent it will process.
     */
    public Intent referrerIntent;

    public Runnable installTask = new Runnable() {
        @Override
        public void run() {
            if (MainApplication.isAppReady()) {
                MainApplication app = MainApplication.getAppInstance();
                String action = referrerIntent.getAction();
                if (action != null && action.equals("com.android.vending.INSTALL_REFERRER")) {
                    String referrer = referrerIntent.getStringExtra("referrer");
                    if (!TextUtils.isEmpty(referrer)) {
                        AppPrefs.setReportCode(referrer);
                        StatsReporter.reportInstallReferrer(app, referrer);

                        if (!TextUtils.isEmpty(referrer) && referrer.contains("organic")) {
                            AppPrefs.setOrganUser(true);
                        } else {
                            AppPrefs.setOrganUser(false);
                        }

                        MainApplication.getAppInstance().initPromotion();
                    }
                }
            } else {
                BackgroundExecutor.postDelayed(installTask, 500);
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        referrerIntent = intent;
        if (MainApplication.isAppReady()) {
            installTask.run();
        } else {
            BackgroundExecutor.postDelayed(installTask, 500);
        }
    }
}
