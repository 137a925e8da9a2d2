/*
 * Posts a reminder notification that opens the image picker, but only after four checks pass in
 * order: an active network, the switch stored in CameraBroadcastPrefs, a minimum gap since the
 * last showing, and a per-day cap. The last-shown time and today's count are written back before
 * the notification is built, so the next broadcast is measured against this showing.
 */
package cn.garrilix.motu.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.widget.RemoteViews;

import cn.garrilix.motu.imagepicker.ImagePickerActivity;

import com.selfie.beautycam.camera.makeup.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.editor.CameraBroadcastPrefs;
import app.editor.StatsReporter;

public class CameraBroadCastReceiver extends BroadcastReceiver {

    public int intervalHours;
    public int dailyLimit;
    public Boolean notificationEnabled;

    /**
     * True only when an active network exists, is available and is connected; with no active
     * network the result is false.
     */
    public final boolean isNetworkConnected(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            return networkInfo.isConnected();
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!isNetworkConnected(context)) {
            return;
        }

        notificationEnabled = CameraBroadcastPrefs.isSwitchOn();
        if (!notificationEnabled) {
            return;
        }

        intervalHours = CameraBroadcastPrefs.getInterval();
        final long currentTimeMillis = System.currentTimeMillis();
        final long showLastTime = CameraBroadcastPrefs.getShowLastTime();
        // The interval is stored in hours and converted to milliseconds. With 4 hours the gap must
        // exceed 14,400,000 ms, so a showing 3 hours ago ends the call here.
        if (currentTimeMillis - showLastTime <= intervalHours * 60 * 60 * 1000) {
            return;
        }

        dailyLimit = CameraBroadcastPrefs.getMaxShowPerDay();
        int todayShowCount = 0;

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final String currentDate = sdf.format(new Date(currentTimeMillis));
        final String showLastDate = sdf.format(new Date(showLastTime));

        // Dates are compared as local calendar days, so the stored count is used only when the
        // last showing was today; otherwise it counts as zero, which resets the cap each day.
        // Example: limit 2 and last shown yesterday, so the count starts at 0, the notification
        // shows and 1 is stored.
        if (currentDate.equals(showLastDate)) {
            todayShowCount = CameraBroadcastPrefs.getShowTimesToday();
        }
        if (todayShowCount >= dailyLimit) {
            return;
        }

        //更新显示时间及次数
        CameraBroadcastPrefs.setShowLastTime(currentTimeMillis);
        CameraBroadcastPrefs.setShowTimesToday(++todayShowCount);

        // show notification.
        StatsReporter.getInstance(context).reportEvent("n_c", "cbns");
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = new Notification();
        notification.icon = R.drawable.camera_notification;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        final RemoteViews contentRemoteViews = new RemoteViews(context.getPackageName(), R.layout.camera_notification_layout);
        final String contentStr = context.getResources().getString(R.string.camera_notification_content);
        contentRemoteViews.setTextViewText(R.id.notification_content, Html.fromHtml(String.valueOf(contentStr)));
        notification.contentView = contentRemoteViews;
        final Intent mIntent = new Intent(context, ImagePickerActivity.class);
        mIntent.putExtra("cbnc", true);
        mIntent.putExtra("is_from", "from_photo");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras on each showing.
        notification.contentIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The fixed id makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(12345646, notification);

    }
}
