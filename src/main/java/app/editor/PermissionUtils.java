/*
 * Static helpers for Android runtime permissions. They filter permission names by grant state or
 * rationale state, check the camera and storage groups, and send the current state as a stats
 * event. They also report whether any permission is both denied and has no rationale to show.
 * Grant checks use the MainApplication instance, and before API 23 every permission counts as
 * granted.
 */
package app.editor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import cn.garrilix.motu.photowonder.MainApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.M)
public class PermissionUtils {
    /**
     * Keeps input order. Returns an empty array for empty input, and always returns one before API
     * 23.
     */
    public static String[] getDeniedPermissions(String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                denied.add(permission);
            }
        }
        return toArray(denied);
    }

    /**
     * Keeps, in input order, the permissions for which the system says a rationale should be
     * shown.
     */
    public static String[] getRationalePermissions(Activity activity, String[] permissions) {
        List<String> rationale = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                rationale.add(permission);
            }
        }
        return toArray(rationale);
    }

    /**
     * Camera access counts as granted only together with both storage permissions.
     */
    public static boolean hasCameraPermissions() {
        return isGranted("android.permission.CAMERA") && hasStoragePermissions();
    }

    public static boolean isGranted(String permission) {
        // Runtime permissions start at API 23; earlier they are granted at install.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(MainApplication.getAppInstance(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermissions() {
        boolean granted = isGranted("android.permission.WRITE_EXTERNAL_STORAGE");
        // Before API 16 only the write permission is checked, because the read permission exists
        // from API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return granted;
        }
        return granted && isGranted("android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * A null list yields an empty array rather than null.
     */
    public static String[] toArray(List<String> list) {
        if (list == null) {
            return new String[0];
        }
        String[] permissions = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            permissions[i] = list.get(i);
        }
        return permissions;
    }

    /**
     * Each permission maps to its PermissionChecker result code: 0 when granted and negative when
     * denied. Overlay drawing is reported as true before API 23. A JSONException skips the event
     * entirely.
     */
    public static void reportPermissionStatus(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cam", PermissionChecker.checkSelfPermission(appContext, "android.permission.CAMERA"));
            jsonObject.put("strg_w", PermissionChecker.checkSelfPermission(appContext, "android.permission.WRITE_EXTERNAL_STORAGE"));
            jsonObject.put("strg_r", PermissionChecker.checkSelfPermission(appContext, "android.permission.READ_EXTERNAL_STORAGE"));
            jsonObject.put("alrt", Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.canDrawOverlays(context) : true);
            jsonObject.put("rec_aud", PermissionChecker.checkSelfPermission(appContext, "android.permission.RECORD_AUDIO"));
            StatsReporter.getInstance(context).sendEvent("cpsr", jsonObject);
        } catch (JSONException e) {
        }
    }

    /**
     * Returns true as soon as one permission is both denied and has no rationale to show. A denied
     * camera permission with no rationale returns true, and a fully granted list returns false.
     */
    public static boolean shouldOpenSettings(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (!isGranted(permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
