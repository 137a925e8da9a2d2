/*
 * Forwards named analytics events with JSON parameters to the listener from
 * StoreSdk.getLoginProvider, and builds those parameters fluently; with no listener set, the event
 * is dropped.
 */
package app.editor;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件追踪
 */

public class EventTracker {

    public static void log(Context context, String event, JSONObject params) {
        EventListener callback = StoreSdk.getLoginProvider();
        if (callback != null) {
            callback.onSuccess(event, params);
        }
    }

    public static EventBuilder builder() {
        return new EventBuilder();
    }

    public static class EventBuilder {
        public JSONObject params;

        public EventBuilder() {
            params = new JSONObject();
        }

        public EventBuilder put(String key, Object value) {
            // A pair that JSONObject rejects, such as a NaN or infinite number, is skipped so
            // chaining continues.
            try {
                params.put(key, value);
            } catch (JSONException e) {
                //ignore
            }
            return this;
        }

        public void send(Context context, String event) {
            log(context, event, params);
        }

        public void sendClick(Context context) {
            send(context, "rs_cmn_cl");
        }

    }


}
