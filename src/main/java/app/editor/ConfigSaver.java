package app.editor;

import android.content.Context;

import cn.garrilix.motu.photowonder.MainApplication;

import org.json.JSONObject;

import java.util.List;

/**
 * Entry of the notification SDK. The app hands it the groups of items to promote; the SDK then
 * shows them on screen-on (ScreenReceiver) and on its timed alarm (AlarmNotifier), and reports
 * through the listener, which forwards to the app's stats.
 */
public class ConfigSaver {

    private static final JsonResultListener listener = new JsonResultListener() {
        @Override
        public void onJsonResult(String action, JSONObject json) {
            StatsReporter.getInstance(getContext()).sendEvent(action, json);
        }

        @Override
        public void onErrorCode(int errorCode) {
            StatsReporter.getInstance(getContext()).reportEvent("noti_sdk_err", String.valueOf(errorCode));
        }
    };

    public static Context getContext() {
        return MainApplication.getAppInstance();
    }

    public static JsonResultListener getListener() {
        return listener;
    }

    /**
     * Replaces the groups and arms the timed alarm.
     */
    public static void save(List<ResultGroup> resultGroups) {
        NotificationStore.resultGroups = resultGroups;
        AlarmNotifier.scheduleNextAlarm();
    }
}
