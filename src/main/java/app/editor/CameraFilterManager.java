/*
 * Decides when to post a filter download notification, and records which of five filter slots have
 * been used. tryShow first stores the next unfinished slot, then checks a chain of gates read from
 * FilterDlConfig: the notify switch, three hours since the app was last active, the configured
 * hour interval since the last notification, and a per-day cap. If every gate passes, it reports a
 * stats event, posts the notification and saves the slot and time, so the next search starts after
 * that slot. registerScreenOnReceiver runs tryShow on each screen-on while a network is available,
 * and recordFilterUse marks a slot finished so later searches skip it.
 */
package app.editor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import cn.garrilix.motu.filterdown.FilterDownActivity;
import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;

import java.util.Calendar;
import java.util.Locale;

public class CameraFilterManager {
    private static final int NOTIFICATION_ID = 109;
    /**
     * Created lazily by getInstance with double-checked locking.
     */
    public static CameraFilterManager instance;
    public Context context;
    /**
     * Slot picked by the last tryShow, or -1 when all five are finished; it is stored even if a
     * later gate stops the notification.
     */
    public int slot;

    /**
     * Posts the filter download notification for a slot. Its tap opens FilterDownActivity with the
     * slot as "from"; a new one replaces the one still showing.
     */
    public void onShown(Context ctx, int finalSlot) {
        Intent intent = new Intent(ctx, FilterDownActivity.class);
        intent.putExtra("from", finalSlot);
        // FLAG_CANCEL_CURRENT drops the earlier pending intent, so a tap opens the latest slot.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.deeplink_notification_layout);
        contentView.setTextViewText(R.id.notification_content, ctx.getString(R.string.filter_download_notification_text));
        contentView.setImageViewResource(R.id.notification_icon, R.drawable.lvjing_noti_icon);

        Notification notification = new Notification();
        notification.icon = R.drawable.float_notify_small;
        notification.contentView = contentView;
        notification.contentIntent = pendingIntent;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public static CameraFilterManager getInstance() {
        if (instance == null) {
            synchronized (CameraFilterManager.class) {
                if (instance == null) {
                    instance = new CameraFilterManager();
                }
            }
        }
        return instance;
    }

    public CameraFilterManager() {
        this.slot = 0;
        this.context = MainApplication.getAppInstance();
    }

    public final void tryShow(Context ctx) {
        this.slot = nextAvailableSlot();
        // A negative slot means every slot is finished, so nothing is checked or shown.
        if (this.slot >= 0) {
            long now = System.currentTimeMillis();
            if (!FilterDlConfig.isNotifySwitchOn()) {
                return;
            }
            // Three hours is 10,800,000 ms since the last recorded activity.
            if (now - AppPrefs.getActiveTime() < 3 * 60 * 60 * 1000) {
                return;
            }
            // The interval is in hours; for example an interval of 24 needs 86,400,000 ms since
            // the last notification.
            if (now - FilterDlConfig.getNotiShowTime() < FilterDlConfig.getNotifyInterTime() * 60L * 60 * 1000) {
                return;
            }
            // A daily cap of zero or less turns notifications off.
            if (FilterDlConfig.getNoDayNum() <= 0) {
                return;
            }
            // Field 6 is Calendar.DAY_OF_YEAR; on a new day the count restarts at 1, counting the
            // notification about to be shown.
            int day = Calendar.getInstance(Locale.getDefault()).get(6);
            if (FilterDlConfig.getNotiShowDay() != day) {
                FilterDlConfig.setNotiShowDay(day);
                FilterDlConfig.setNotiShowTimesDay(1);
            } else if (FilterDlConfig.getNotiShowTimesDay() >= FilterDlConfig.getNoDayNum()) {
                return;
            } else {
                FilterDlConfig.setNotiShowTimesDay(FilterDlConfig.getNotiShowTimesDay() + 1);
            }
            countEvent(this.slot);
            onShown(ctx, this.slot);
            // Saving the slot makes nextAvailableSlot start after it next time, so slots are
            // offered in turn.
            FilterDlConfig.setFilterShowNum(this.slot);
            FilterDlConfig.setNotiShowTime(now);
        }
    }

    public int getSlot() {
        return this.slot;
    }

    // Looks at the five slots after the last shown one, wrapping around
    public final int nextAvailableSlot() {
        int start = FilterDlConfig.getFilterShowNum() + 1;
        for (int i = start; i < start + 5; i++) {
            // Maps i back into 0..4; for example after slot 3 was shown, start is 4 and the
            // candidates are 4, 0, 1, 2, 3, with slot 3 checked last.
            int candidate = i >= 5 ? i - 5 : i;
            if (!FilterDlConfig.isFilterFinished(candidate)) {
                return candidate;
            }
        }
        // Every slot is finished.
        return -1;
    }

    public void registerScreenOnReceiver() {
        IntentFilter screenOnOff = new IntentFilter();
        screenOnOff.addAction("android.intent.action.SCREEN_ON");
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver listens only for SCREEN_ON, and tryShow runs only while a network
                // is available.
                if ("android.intent.action.SCREEN_ON".equals(intent.getAction()) && NetworkUtils.isNetworkAvailable(context)) {
                    CameraFilterManager.this.tryShow(context);
                }
            }
        }, screenOnOff);
    }

    /**
     * Maps slots 0 to 4 to their event names; any other value reports nothing.
     */
    public final void countEvent(int num) {
        String name;
        switch (num) {
            case 0:
                name = "f_one_ns";
                break;
            case 1:
                name = "f_two_ns";
                break;
            case 2:
                name = "f_three_ns";
                break;
            case 3:
                name = "f_four_ns";
                break;
            case 4:
                name = "f_five_ns";
                break;
            default:
                return;
        }
        StatsReporter.getInstance(MainApplication.getAppInstance()).reportEvent("n_c", name);
    }

    public void recordFilterUse(int finalSlot) {
        FilterDlConfig.setFilterFinished(finalSlot);
        String finishedSeq = FilterDlConfig.getFilterFinishSeq();
        // Each slot is appended once to the comma-separated sequence; for example "2,0," plus slot
        // 3 becomes "2,0,3,".
        if (!finishedSeq.contains(String.valueOf(finalSlot))) {
            FilterDlConfig.setFilterFinishSeq(finishedSeq + finalSlot + ",");
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        // A missing counter defaults to 1, so the first use stores 2; commit writes synchronously.
        settings.edit().putInt("saved_camera_filter", settings.getInt("saved_camera_filter", 1) + 1).commit();
    }
}
