/*
 * Reads the integer "engine_version" entry from the app's manifest meta-data and returns it as a
 * string, with 0 when the package lookup fails.
 */
package app.editor;

import android.content.Context;
import android.content.pm.PackageManager;

public class EngineVersion {
    public static String getEngineVersion() {
        return String.valueOf(readMetaInt("engine_version"));
    }

    /**
     * Bundle.getInt returns 0 for an absent key, the same value as the NameNotFoundException
     * fallback.
     */
    public static int readMetaInt(String item) {
        try {
            Context context = AppContext.getContext();
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getInt(item);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
