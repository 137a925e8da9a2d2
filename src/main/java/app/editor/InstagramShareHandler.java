package app.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.garrilix.lib.utils.PhoneBasicUtils;

import com.selfie.beautycam.camera.makeup.R;

/**
 * Shares a picture to the Instagram app by a send intent. Without the app installed it only tells
 * the user so. Either way the share counts as handled.
 */
public class InstagramShareHandler extends ShareLauncher {
    public static final String PACKAGE = "com.instagram.android";

    @Override
    public boolean shareToApp(Activity activity, String text, Uri uri, ShareCallback shareCallback) {
        if (!PhoneBasicUtils.checkApkExist(activity, PACKAGE)) {
            ToastUtils.showShortToastText(activity.getString(R.string.application_not_install,
                    activity.getString(R.string.share_instagram)));
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage(PACKAGE);
        intent.putExtra(Intent.EXTRA_STREAM, toContentUri(activity, uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
        return true;
    }
}
