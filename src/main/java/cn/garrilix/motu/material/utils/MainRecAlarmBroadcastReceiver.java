/*
 * Refreshes recommendations each time a broadcast with the "alarm_receiver" action arrives, then
 * schedules that same broadcast again six hours later, so the refresh repeats for as long as the
 * alarm chain keeps firing.
 */
package cn.garrilix.motu.material.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.editor.ProductLoader;

public class MainRecAlarmBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("alarm_receiver".equals(intent.getAction())) {
            // The loader's retry counter is cleared before each scheduled load instead of being
            // carried over from the previous run.
            ProductLoader.getInstance().retryCount = 0;
            ProductLoader.getInstance().loadRecommendations();
            Intent alarmIntent = new Intent(context, MainRecAlarmBroadcastReceiver.class);
            alarmIntent.setAction("alarm_receiver");
            // Request code 0 with FLAG_UPDATE_CURRENT gives an equal PendingIntent every time, so
            // rescheduling replaces the pending alarm rather than adding a second one.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 6 * 3600000 ms is six hours; setExact fires at that exact time on API 19 and up,
                // where plain set may be batched.
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 6 * 3600000L, sender);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 6 * 3600000L, sender);
            }
        }
    }

}
