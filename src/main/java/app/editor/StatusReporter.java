package app.editor;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusReporter {

    /**
     * Sends event "cds_status" with the flags lo, chan and co. On a JSONException nothing is sent.
     */
    public static void reportStatus(Context context){
        JSONObject o = new JSONObject();
        try {
            o.put("lo",AppPrefs.isOrganUser());

            o.put("chan",AppPrefs.getClChannel());

            o.put("co",AppPrefs.isClOrganUser());

            StatsReporter.getInstance(context).sendEvent("cds_status", o);
        } catch (JSONException e) {

        }
    }

}
