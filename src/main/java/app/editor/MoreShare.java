package app.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selfie.beautycam.camera.makeup.R;

/**
 * Shares a picture to any app the user picks from the system chooser.
 */
public class MoreShare extends ShareLauncher {

    /**
     * The activity is not kept; the handler holds no state.
     */
    public MoreShare(Activity activity) {
    }

    @Override
    public boolean shareToApp(Activity activity, String text, Uri uri, ShareCallback shareCallback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, toContentUri(activity, uri));
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_more)));
        return true;
    }
}
