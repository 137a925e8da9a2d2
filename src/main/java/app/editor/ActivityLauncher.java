package app.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.garrilix.gpucamera.ActivityGPUCamera;

/**
 * Opens the camera once PermissionLauncher has the permissions and storage. Mode 0 is the home
 * screen's makeup camera entry ("extra_from" 2), mode 1 the camera from a recommended filter
 * ("extra_from" 1).
 */
public class ActivityLauncher {

    public static void launch(Activity activity, int mode, Bundle extras) {
        Intent intent = new Intent(activity, ActivityGPUCamera.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("extra_from", mode == 0 ? 2 : 1);
        activity.startActivity(intent);
    }
}
