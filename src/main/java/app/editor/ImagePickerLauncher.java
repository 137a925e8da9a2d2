package app.editor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.permission.PermissionBaseActivity;

/**
 * Opens the photo picker (ImagePickerActivity). "is_from" names where the user comes from and the
 * bundle extra "extr_nx_act_bndl" carries what the picker hands on with the picked photo. The
 * picker needs storage, so a PermissionBaseActivity host asks for it first.
 */
public class ImagePickerLauncher {

    /** Marks, in the hand-on bundle, a picker opened from the home screen. */
    public static final String FROM_MAIN_KEY = "ext_frm_main";
    public static final String EXTRA_FLAG_KEY = FROM_MAIN_KEY;

    public static final String[] STORAGE_PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Set while the photo editor is open (it shows ads in the picker it opens); no ads are shown
     * here.
     */
    public static boolean adMode;

    public static void enableAdMode() {
        adMode = true;
    }

    public static void disableAdMode() {
        adMode = false;
    }

    public static Intent createIntent(Activity activity, String from, Bundle extras) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("is_from", from);
        if (extras != null) {
            intent.putExtra("extr_nx_act_bndl", extras);
        }
        return intent;
    }

    /**
     * Asks for storage when the host can, then opens the picker. A denial shows the permission
     * dialog instead.
     */
    public static void startPickerChecked(final Activity activity, final String from, final Bundle extras) {
        if (activity instanceof PermissionBaseActivity) {
            final PermissionBaseActivity host = (PermissionBaseActivity) activity;
            host.requestPermissions(STORAGE_PERMISSIONS, new PermissionBaseActivity.PermissionCallback() {
                @Override
                public void onGranted() {
                    host.startActivity(createIntent(host, from, extras));
                }

                @Override
                public void onDenied(String[] deniedPermissions, boolean alwaysDenied) {
                    if (alwaysDenied) {
                        host.showPermissionRationale(deniedPermissions);
                    } else {
                        host.showRationaleDialog(deniedPermissions, this);
                    }
                }
            });
        } else {
            activity.startActivity(createIntent(activity, from, extras));
        }
    }

    public static void launchPickerWithAd(Activity activity, String from, Bundle extras) {
        startPickerChecked(activity, from, extras);
    }

    /**
     * Opens the picker from inside the photo editor, whose photo goes back to the editor.
     */
    public static void startImageAdapter(Activity activity, String from, int flags, Bundle extras) {
        Intent intent = createIntent(activity, from, extras);
        intent.addFlags(flags);
        activity.startActivity(intent);
    }
}
