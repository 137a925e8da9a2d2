package app.editor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Strategy A of the notification SDK (groups of count 0): posts one item of the group, at most
 * AbTestConfig.getNaUpperLimit() times and getNaTimeLimit() hours apart. Each post shows the next
 * item of the group in turn; the show history is kept per strategy in NotifyConfig's preferences.
 */
public class SmallRemoteViewBuilder extends RemoteViewBuilder {
    public static final int NOTIFICATION_ID = 20190601;

    public String getStrategy() {
        return "a";
    }

    public int getUpperLimit() {
        return AbTestConfig.getNaUpperLimit();
    }

    public int getTimeLimitHours() {
        return AbTestConfig.getNaTimeLimit();
    }

    public final int getShowCount() {
        return NotifyConfig.getPrefs().getInt(getStrategy() + "_show_count", 0);
    }

    public final boolean isIntervalPassed() {
        long last = NotifyConfig.getPrefs().getLong(getStrategy() + "_show_time", 0);
        return System.currentTimeMillis() - last >= getTimeLimitHours() * 3600000L;
    }

    @Override
    public boolean isAvailable() {
        return getShowCount() < getUpperLimit() && isIntervalPassed();
    }

    @Override
    public void setItems(List<ResultItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        Context context = ConfigSaver.getContext();
        int count = getShowCount();
        int index = count % items.size();
        ResultItem item = items.get(index);

        Intent intent = new Intent(item.getIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification();
        notification.icon = item.getSmallIconRes();
        notification.contentView = buildRemoteView(index, items);
        notification.contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NOTIFICATION_ID, notification);

        SharedPreferences.Editor editor = NotifyConfig.getPrefs().edit();
        editor.putInt(getStrategy() + "_show_count", count + 1);
        editor.putLong(getStrategy() + "_show_time", System.currentTimeMillis());
        editor.apply();
        JSONObject data = new JSONObject();
        try {
            data.put("stg", getStrategy());
            data.put("idx", index);
        } catch (JSONException ignored) {
        }
        StatsReporter3.logEvent(context, "noti_sdk_show", data);
    }
}
