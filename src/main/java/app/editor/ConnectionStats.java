/*
 * Builds a JSON snapshot of the sync-settings and account permissions, the OS API level and the
 * time since launch, and sends it as the cnn_stat event through StatsReporter.
 */
package app.editor;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.PermissionChecker;

public class ConnectionStats {
    /**
     * Not set in this class. At 0, lt is 0 and flh counts hours since the Unix epoch.
     */
    public static long launchTime;

    public static JSONObject buildStatsJson(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        // 0 is PermissionChecker.PERMISSION_GRANTED, so each flag is true only when the permission
        // is granted.
        boolean hasWriteSync
                = PermissionChecker.checkSelfPermission(context, "android.permission.WRITE_SYNC_SETTINGS")
                == 0;
        boolean hasReadSync
                = PermissionChecker.checkSelfPermission(context, "android.permission.READ_SYNC_SETTINGS")
                == 0;
        json.put("p_ac",
                 PermissionChecker.checkSelfPermission(context, "android.permission.AUTHENTICATE_ACCOUNTS")
                 == 0);
        json.put("p_rss", hasReadSync);
        json.put("p_wss", hasWriteSync);

        json.put("os", Build.VERSION.SDK_INT);
        json.put("lt", launchTime);
        // Whole hours, truncated: 5,400,000 ms since launch gives 1.
        json.put("flh", (System.currentTimeMillis() - launchTime) / (60 * 60 * 1000));
        return json;
    }

    public static void reportStats(Context context) {
        try {
            JSONObject statsJson = buildStatsJson(context);
            StatsReporter.getInstance(context).sendEvent("cnn_stat", statsJson);
        } catch (JSONException e) {
            ThrowableLogger.logThrowable(e);
        }
    }
}
