package cn.garrilix.motu.alarmNotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.editor.AlarmNotifier;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        AlarmNotifier.handleAlarm();
        // Below API 19 the alarm is handled but no next alarm is scheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AlarmNotifier.scheduleNextAlarm();
        }
    }
}
