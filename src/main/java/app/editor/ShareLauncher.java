/*
 * Abstract base for share actions. It holds a share mode and type, converts file URIs to content
 * URIs through FileProvider, and composes the message before passing it to shareToApp. Its hooks
 * for results, progress and sharing do nothing or return false here.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

public abstract class ShareLauncher {
    public int shareMode;
    public int shareType = 0;

    public interface ShareCallback {
    }

    /**
     * Only file: URIs are converted, using this app's FileProvider authority; null, content: and
     * other URIs come back unchanged.
     */
    public Uri toContentUri(Context context, Uri uri) {
        if (uri != null && uri.toString().startsWith("file:")) {
            return FileProvider.getUriForFile(context, "com.selfie.beautycam.camera.makeup.pefileprovider", new File(uri.getPath()));
        }
        return uri;
    }

    public int getShareMode() {
        return this.shareMode;
    }

    public int getShareType() {
        return this.shareType;
    }

    public void setShareMode(int i) {
        this.shareMode = i;
    }

    public void setShareType(int i) {
        this.shareType = i;
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent intent) {
    }

    public void onProgress(int i) {
    }

    /**
     * Returns false here. shareWithText ends by calling this method with the composed text.
     */
    public boolean shareToApp(Activity activity, String text, Uri uri, ShareCallback shareCallback) {
        return false;
    }

    public boolean shareWithOptions(Activity activity, String text, String subject, float f, int i, String extra, ShareCallback shareCallback) {
        return false;
    }

    public boolean shareToTarget(Activity activity, Uri uri, String appendText, String text, String extraText, ShareCallback shareCallback, boolean flag) {
        return false;
    }

    /**
     * Joins text, extraText and appendText in that order, separated by spaces. Text "Hi", extra
     * "see" and append "#x" give "Hi see #x". Empty text becomes "", so an extra on its own yields
     * " see".
     */
    public boolean shareWithText(Activity activity, Uri uri, String appendText, String text, String extraText, ShareCallback shareCallback, boolean flag) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        if (!TextUtils.isEmpty(extraText)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(text);
            stringBuilder.append(" ");
            stringBuilder.append(extraText);
            text = stringBuilder.toString();
        }
        // Appends the extra text only when it is not already part of the message
        if (!TextUtils.isEmpty(appendText) && !text.contains(appendText)) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(text);
            stringBuilder2.append(" ");
            stringBuilder2.append(appendText);
            text = stringBuilder2.toString();
        }
        return shareToApp(activity, text, uri, shareCallback);
    }
}
