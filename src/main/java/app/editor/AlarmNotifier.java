package app.editor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.garrilix.motu.alarmNotify.AlarmReceiver;

import com.notification.sdk.receiver.ScreenReceiver;

/**
 * The timed notification of the notification SDK: AlarmReceiver fires every
 * AbTestConfig.getNstTimeLimit() hours and shows the first available group, as a screen-on does.
 */
public class AlarmNotifier {

    public static void handleAlarm() {
        if (NotificationSettings.isEnabled()) {
            ScreenReceiver.tryShowNotification();
        }
    }

    public static void scheduleNextAlarm() {
        schedule(AbTestConfig.getNstTimeLimit() * 3600000L, 0, true);
    }

    /**
     * Arms AlarmReceiver delayMillis from now; a later call with the same request code replaces
     * the pending alarm.
     */
    public static void schedule(long delayMillis, int requestCode, boolean exact) {
        Context context = ConfigSaver.getContext();
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode,
                new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long triggerAt = System.currentTimeMillis() + delayMillis;
        if (exact) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, sender);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, sender);
        }
    }
}
