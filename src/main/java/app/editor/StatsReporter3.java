package app.editor;

import android.content.Context;

import org.json.JSONObject;

/**
 * Static facade that forwards codes and events to the active listener.
 */
public class StatsReporter3 {

    /**
     * Codes and events are dropped, not queued, when ConfigSaver has no listener.
     */
    public static void logCode(int code) {
        JsonResultListener lsn = ConfigSaver.getListener();
        if (lsn != null) {
            lsn.onErrorCode(code);
        }
    }

    /**
     * context is not passed on; only eventId and jo reach the listener.
     */
    public static void logEvent(Context context, String eventId, JSONObject jo) {
        JsonResultListener lsn = ConfigSaver.getListener();
        if (lsn != null) {
            lsn.onJsonResult(eventId, jo);
        }
    }

    /**
     * Forward an event payload to the active event sink.
     */
    public static void forwardEvent(Context context, String eventId, JSONObject value) {
        logEvent(context, eventId, value);
    }
}
