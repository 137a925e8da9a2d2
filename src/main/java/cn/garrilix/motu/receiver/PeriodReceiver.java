/*
 * Runs a batch of periodic reports when the period action arrives: pending stats, a sign report,
 * the watermark switch state, app status, permission status, and connection and store statistics.
 */
package cn.garrilix.motu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.garrilix.motu.photowonder.MainApplication;

import app.editor.AppConfig;
import app.editor.Logger;
import app.editor.AppPrefs;
import app.editor.AppUtils;
import app.editor.ConnectionStats;
import app.editor.PermissionUtils;
import app.editor.StatsReporter;
import app.editor.StatusReporter;
import app.editor.StoreSdk;

public class PeriodReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        if (AppConfig.periodAction.equals(action)) {
            // While the app is not ready the wait is at least 20 seconds: a remaining time of
            // 5,000 ms becomes 20,000 ms, while 60,000 ms stays as it is.
            long delay = AppUtils.getRemainingMillis();
            if (!MainApplication.isAppReady()) {
                delay = Math.max(delay, 20 * 1000);
            }

            MainApplication.postMainDelayed(new Runnable() {
                @Override
                public void run() {
                    // If startup is still unfinished when the delay ends, the action is broadcast
                    // again, so onReceive schedules another wait and the reports run only once the
                    // app is ready.
                    if (!MainApplication.isAppReady()) {
                        Logger.debug("PeriodReceiver", "PhotoWonderApplication初始化未完成");

                        Intent i = new Intent(AppConfig.periodAction);
                        context.sendBroadcast(i);
                        return;
                    }

                    StatsReporter.getInstance(context).sendPendingEvents();
                    StatsReporter.getInstance(context).reportSign();

                    StatsReporter.getInstance(context).reportEvent("wm_sw_status", AppPrefs.isWatermarkAdded() ? "wm_sw_on" : "wm_sw_off" );

                    StatusReporter.reportStatus(context);
                    PermissionUtils.reportPermissionStatus(context);

                    ConnectionStats.reportStats(context);
                    StoreSdk.reportStoreStat();
                }
            }, delay);
        }
    }
}
