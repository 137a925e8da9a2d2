/*
 * Sends one "cds_status" event holding three AppPrefs values under the keys lo, chan and co. A
 * JSONException silently drops the whole event.
 */
package app.editor;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusReporter {

    public static void reportStatus(Context context){
        JSONObject event = new JSONObject();
        try {
            event.put("lo",AppPrefs.isOrganUser());

            event.put("chan",AppPrefs.getClChannel());

            event.put("co",AppPrefs.isClOrganUser());

            StatsReporter.getInstance(context).sendEvent("cds_status", event);
        } catch (JSONException e) {

        }
    }

}
