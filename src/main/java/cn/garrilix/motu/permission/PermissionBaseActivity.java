/*
 * Base activity that asks for runtime permissions and routes denials through two dialogs.
 * requestPermissionsInternal drops granted permissions, stores the callback in pendingCallbacks
 * and asks the system. onRequestPermissionsResult takes the callback back out and reports granted
 * or denied, flagging permissions that can no longer be prompted. An explanation dialog
 * re-requests on confirm; a settings dialog opens the app's settings page, and onResume
 * re-requests two seconds after the user returns. A shared retryCount lets only every other dialog
 * call through.
 */
package cn.garrilix.motu.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.garrilix.motu.photowonder.BaseActivity;
import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;

import app.editor.PermissionUtils;
import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.app.ActivityCompat;

@TargetApi(Build.VERSION_CODES.M)
public abstract class PermissionBaseActivity extends BaseActivity {

    public static final String[] REQUIRED_PERMISSIONS = new String[] {
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Callbacks waiting for a system result, keyed by request code. Each entry is removed when its
     * result arrives, and the whole map is cleared and nulled in onDestroy.
     */
    public SparseArray<PermissionCallback> pendingCallbacks = new SparseArray<PermissionCallback>();
    public PermissionSettingDialog permissionDialog;
    /**
     * Time of the last system result; requests made within 300 ms of it are dropped.
     */
    public long lastRequestTime = 0L;
    /**
     * Dialog attempt counter shared by both dialog methods, which show a dialog only when it
     * becomes odd; a first request resets it to 0.
     */
    public int retryCount = 0;
    /**
     * Set when the settings page is opened, so onResume knows to re-request on return.
     */
    public boolean returnedFromSettings = false;
    /**
     * Permissions last shown in the settings dialog, re-checked by onResume.
     */
    public String[] lastRequestedPermissions = null;
    public int initialRetryCount = 0;
    public int requestCodeBase = 1;

    /**
     * Classifies a permission set for dialog text and statistics. Exactly camera, read and write
     * gives cam_stor; camera alone gives cam; read plus write gives storage; anything else gives
     * common. For example, {CAMERA, WRITE_EXTERNAL_STORAGE} has length 2 but no read, so it is
     * common.
     */
    public final String getPermissionGroupKey(String[] permissions) {
        boolean hasCamera = false;
        boolean hasWrite = false;
        boolean hasRead = false;
        for (String permission : permissions) {
            if (Manifest.permission.CAMERA.equals(permission)) {
                hasCamera = true;
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                hasWrite = true;
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                hasRead = true;
            }
        }
        if ((permissions.length == 3) && (hasCamera) && (hasRead) && (hasWrite)) {
            return "cam_stor";
        }
        if ((permissions.length == 1) && (hasCamera)) {
            return "cam";
        }
        if ((permissions.length == 2) && (hasRead) && (hasWrite)) {
            return "storage";
        }
        return "common";
    }

    /**
     * Sends a cpr statistics event with the action, an optional result and the group key; a JSON
     * error drops the event silently.
     */
    public final void logPermissionEvent(String[] permissions, String event, String detail) {
        JSONObject params = new JSONObject();
        try {
            params.put("act", event);
            if (!TextUtils.isEmpty(detail)) {
                params.put("rst", detail);
            }
            params.put("type", getPermissionGroupKey(permissions));
            StatsReporter.getInstance(this).sendEvent("cpr", params);
        } catch (JSONException e) {
        }
    }

    public void requestPermissions(String[] permissions, final PermissionCallback callback) {
        requestPermissionsInternal(permissions, callback, true);
    }

    public final void requestPermissionsInternal(final String[] permissions,
            final PermissionCallback callback, final boolean firstRequest) {
        // An empty request counts as granted at once, before the debounce check.
        if (permissions.length == 0) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        long now = System.currentTimeMillis();
        // Debounce against the last system result: a call within 300 ms returns without invoking
        // the callback at all.
        if (now - lastRequestTime < 300L) {
            return;
        }
        if (firstRequest) {
            retryCount = 0;
        }
        // Only permissions not yet granted go to the system.
        List<String> pending = new ArrayList<String>();
        for (String permission : permissions) {
            if (!PermissionUtils.isGranted(permission)) {
                pending.add(permission);
            }
        }
        if (pending.isEmpty()) {
            logPermissionEvent(permissions, "req_cb", "already_granted");
            if (callback != null) {
                callback.onGranted();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request code is the number of callbacks still waiting, so with none pending it
            // is 0. A null callback is not stored, so its result is ignored in
            // onRequestPermissionsResult.
            int requestCode = pendingCallbacks.size();
            if (callback != null) {
                pendingCallbacks.put(requestCode, callback);
            }
            String[] missingPermissions = pending.toArray(new String[pending.size()]);
            logPermissionEvent(missingPermissions, "org_req", null);// 记录实际发送给系统的真实申请内容
            ActivityCompat.requestPermissions(this, missingPermissions, requestCode);
        } else {
            // Below Android M there is no runtime prompt, so the settings dialog is shown instead.
            showPermissionRationale(PermissionUtils.toArray(pending));
        }
    }

    /**
     * Shows an explanation dialog whose confirm button re-requests, and returns whether it was
     * shown. retryCount rises on every non-empty call and the dialog appears only when it becomes
     * odd. After a fresh request, the first call (0 to 1) shows and the second (1 to 2) returns
     * false.
     */
    public boolean showRationaleDialog(String[] permissions, final PermissionCallback callback) {
        if ((permissions == null) || (permissions.length <= 0)) {
            return false;
        }
        this.retryCount = this.retryCount + 1;
        if (this.retryCount % 2 == 0) {
            return false;
        }
        // The camera icon is the default; only the storage group switches it.
        int iconResId = R.drawable.permission_camera;
        switch (getPermissionGroupKey(permissions)) {
            case "common":
                showRequestDialog(
                        getString(R.string.permission_dialog_desp_common),
                        iconResId,
                        "common",
                        callback
                );
                break;
            case "cam":
                showRequestDialog(
                        getString(R.string.permission_dialog_desp_camera),
                        iconResId,
                        "cam",
                        callback
                );
                break;
            case "storage":
                iconResId = R.drawable.permission_storage;
                showRequestDialog(
                        getString(R.string.permission_dialog_desp_storage),
                        iconResId,
                        "storage",
                        callback
                );
                break;
            case "cam_stor":
                showRequestDialog(
                        getString(R.string.permission_dialog_desp_camera_storage),
                        iconResId,
                        "cam_stor",
                        callback
                );
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Shows the settings dialog when PermissionUtils says settings are needed, otherwise the
     * explanation dialog. A later denial goes to settings if any permission can no longer be
     * prompted; otherwise the explanation dialog opens again with no callback, so that round's
     * results are not reported.
     */
    public void requestPermissionsSafely(final String[] permissions) {
        if (PermissionUtils.shouldOpenSettings(this, permissions)) {
            showPermissionRationale(permissions);
        } else {
            showRationaleDialog(permissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                }

                @Override
                public void onDenied(String[] deniedPermissions, boolean alwaysDenied) {
                    if (alwaysDenied) {
                        showPermissionRationale(deniedPermissions);
                    } else {
                        showRationaleDialog(deniedPermissions, null);
                    }
                }
            });
        }
    }

    /**
     * Keeps the dialog in permissionDialog so onConfirm and onDestroy can close it. Confirming
     * requests REQUIRED_PERMISSIONS rather than the set the caller passed, with firstRequest false
     * so retryCount is kept.
     */
    public void showRequestDialog(String message, Integer iconRes, String type,
            final PermissionCallback callback) {
        PermissionSettingDialog.Builder builder = new PermissionSettingDialog.Builder(this);
        builder.setContent(message);
        builder.setType(type);
        builder.setIconRes(iconRes);
        builder.setCallback(new PermissionSettingDialog.Callback() {
            @Override
            public void onConfirm() {
                permissionDialog.dismiss();
                requestPermissionsInternal(REQUIRED_PERMISSIONS, callback, false);
            }
        });
        permissionDialog = builder.build();
        permissionDialog.show();
        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Confirming sets returnedFromSettings, opens this app's details page in system settings and
     * closes the dialog; a failure to start settings is ignored.
     */
    public final void showGoToSettingsDialog(String message, Integer iconRes, String type) {
        PermissionSettingDialog.Builder builder = new PermissionSettingDialog.Builder(this);
        builder.setContent(message);
        builder.setType(type);
        builder.setIconRes(iconRes);
        builder.setBtnTextRes(R.string.permission_dialog_btn_goto);
        builder.setCallback(new PermissionSettingDialog.Callback() {
            @Override
            public void onConfirm() {
                returnedFromSettings = true;
                final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", getPackageName(), null));
                try {
                    startActivity(i);
                } catch (Exception e) {
                }
                permissionDialog.dismiss();
            }
        });
        permissionDialog = builder.build();
        permissionDialog.show();
    }

    /**
     * Same odd-count rule as showRationaleDialog on the shared retryCount, so calls to either
     * dialog alternate between shown and skipped.
     */
    public boolean showPermissionRationale(String[] permissions) {
        if ((permissions == null) || (permissions.length <= 0)) {
            return false;
        }
        retryCount = retryCount + 1;
        if (retryCount % 2 == 0) {
            return false;
        }
        int iconResId = R.drawable.permission_camera;
        switch (getPermissionGroupKey(permissions)) {
            case "common":
                showGoToSettingsDialog(
                        getString(R.string.permission_dialog_desp_common),
                        iconResId,
                        "common"
                );
                break;
            case "cam":
                showGoToSettingsDialog(
                        getString(R.string.permission_dialog_desp_camera),
                        iconResId,
                        "cam"
                );
                break;
            case "storage":
                iconResId = R.drawable.permission_storage;
                showGoToSettingsDialog(
                        getString(R.string.permission_dialog_desp_storage),
                        iconResId,
                        "storage"
                );
                break;
            case "cam_stor":
                showGoToSettingsDialog(
                        getString(R.string.permission_dialog_desp_camera_storage),
                        iconResId,
                        "cam_stor"
                );
                break;
            default:
                break;
        }
        // Stored only when the dialog was shown; a skipped call leaves the previous set for
        // onResume.
        lastRequestedPermissions = permissions;
        return true;
    }

    @Override
    public void onDestroy() {
        // Closing the dialog and dropping callbacks keeps them from outliving the activity.
        if (permissionDialog != null) {
            permissionDialog.cancel();
            permissionDialog = null;
        }
        if (pendingCallbacks != null) {
            pendingCallbacks.clear();
            pendingCallbacks = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stamping the time here starts the 300 ms window that requestPermissionsInternal checks.
        lastRequestTime = System.currentTimeMillis();
        PermissionCallback callback = pendingCallbacks.get(requestCode);
        if (callback == null) {
            return;
        }
        // Removing the callback before use means each one fires at most once.
        pendingCallbacks.remove(requestCode);
        // An empty result array, which Android gives when the request is interrupted, ends here
        // without calling the callback.
        if (grantResults.length > 0) {
            // Denials are read back through PermissionUtils rather than from grantResults.
            String[] deniedPermissions = PermissionUtils.getDeniedPermissions(permissions);
            if (deniedPermissions.length == permissions.length) {
                // For example, two requested and both denied logs deny2; three requested with one
                // denied logs allow2_3.
                logPermissionEvent(permissions, "req_cb", "deny" + permissions.length);// 全部被拒绝的情况
            } else {
                logPermissionEvent(permissions, "req_cb", "allow" + (permissions.length - deniedPermissions.length) + "_" + permissions.length);// 记录允许总数和真实申请总数
            }
            if (deniedPermissions.length > 0) {
                boolean alwaysDenied = false;
                for (String permission : deniedPermissions) {
                    // alwaysDenied is true if any denied permission needs no rationale, which
                    // Android reports when the user has chosen not to be asked again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        alwaysDenied = true;
                        break;
                    }
                }
                callback.onDenied(deniedPermissions, alwaysDenied);
            } else {
                callback.onGranted();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a settings visit, waits 2000 ms on the main thread, then re-requests whichever of
        // lastRequestedPermissions PermissionUtils still returns. The flag is cleared at once, so
        // a later resume does not schedule again.
        if (returnedFromSettings) {
            MainApplication.postMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    String[] permissionsToRequest = PermissionUtils.getRationalePermissions(
                            PermissionBaseActivity.this, lastRequestedPermissions);
                    if (permissionsToRequest.length > 0) {
                        requestPermissionsInternal(permissionsToRequest, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                            }

                            @Override
                            public void onDenied(String[] deniedPermissions, boolean alwaysDenied) {
                                if (alwaysDenied) {
                                    showPermissionRationale(deniedPermissions);
                                } else {
                                    // Passing this handler on lets it also handle denials from the
                                    // re-request made when that dialog is confirmed.
                                    showRationaleDialog(deniedPermissions, this);
                                }
                            }
                        }, false);
                    }
                }
            }, 2000L);
            returnedFromSettings = false;
        }
    }

    /**
     * Outcome of a request: onGranted when nothing is missing, onDenied with the missing
     * permissions and whether any can no longer be prompted.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied(String[] permissions, boolean alwaysDenied);
    }
}
