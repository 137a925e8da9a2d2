/*
 * Starts a screen through ActivityLauncher once permissions allow it. startWithPermission asks a
 * PermissionBaseActivity for REQUIRED_PERMISSIONS and, when they are granted, goes on through
 * start to startChecked. startChecked shows PermissionDialog if storage permission is missing and
 * launches otherwise. Activities of any other type go straight to startChecked.
 */
package app.editor;

import android.app.Activity;
import android.os.Bundle;

import cn.garrilix.motu.permission.PermissionBaseActivity;

public class PermissionLauncher
{
    public static void start(Activity activity, int mode, Bundle flags)
    {
        startChecked(activity, mode, flags);
    }

    public static void startChecked(Activity activity, int mode, Bundle flags)
    {
        if (!PermissionUtils.hasStoragePermissions()) {
            PermissionDialog.newInstance().show(activity.getFragmentManager(), "");
        } else {
            ActivityLauncher.launch(activity, mode, flags);
        }
    }

    public static void startNoExtras(Activity activity, boolean flag)
    {
        startWithFlag(activity, flag, null);
    }

    // flag为true时使用模式0，否则使用模式1
    public static void startWithFlag(Activity activity, boolean flag, Bundle flags)
    {
        startWithPermission(activity, !flag ? 1 : 0, flags);
    }

    public static void startWithPermission(Activity activity, int mode, Bundle flags)
    {
        if (activity instanceof PermissionBaseActivity) {
            final PermissionBaseActivity permissionActivity = (PermissionBaseActivity) activity;
            // The callback captures mode and flags, so the launch after the grant uses the values
            // from this call.
            permissionActivity.requestPermissions(
                PermissionBaseActivity.REQUIRED_PERMISSIONS,
                new PermissionBaseActivity.PermissionCallback()
                {
                    @Override
                    public void onGranted()
                    {
                        PermissionLauncher.start(permissionActivity, mode, flags);
                    }

                    @Override
                    public void onDenied(String[] deniedPermissions, boolean hasRejectedPermission)
                    {
                        // When hasRejectedPermission is true, showPermissionRationale is used;
                        // otherwise showRationaleDialog receives this same callback.
                        if (hasRejectedPermission) {
                            permissionActivity.showPermissionRationale(deniedPermissions);
                        } else {
                            permissionActivity.showRationaleDialog(deniedPermissions, this);
                        }
                    }
                });
        } else {
            startChecked(activity, mode, flags);
        }
    }
}
