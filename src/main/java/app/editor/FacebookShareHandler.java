/*
 * A share target that hands content to the Facebook SDK's ShareDialog. Each of the four overrides
 * first checks that the com.facebook.katana package is installed and shows a not-installed toast
 * if it is missing. Link shares build a ShareLinkContent, the photo share builds a
 * SharePhotoContent from a content URI, and shareWithOptions defers to ShareLauncher after the
 * check. The other three overrides return true on every path, including when canShow rejects the
 * content and nothing is shown.
 */
package app.editor;

import android.app.Activity;
import android.net.Uri;

import cn.garrilix.lib.CommonControl;
import app.editor.ToastUtils;
import cn.garrilix.lib.utils.PhoneBasicUtils;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.selfie.beautycam.camera.makeup.R;

public class FacebookShareHandler extends ShareLauncher
{
    /**
     * The activity argument is not stored; each share method receives its own.
     */
    public FacebookShareHandler(Activity activity) {}

    @Override
    public boolean shareToTarget(Activity activity, Uri fileUri, String shareMessage, String shareLink, String sendChannel, ShareLauncher.ShareCallback shareCallback, boolean saveFile)
    {
        if (!PhoneBasicUtils.checkApkExist(activity, "com.facebook.katana")) {
            ToastUtils.showShortToastText(activity.getString(R.string.application_not_install, activity.getString(R.string.share_facebook)));
            return true;
        } else {
            // The title comes from shareLink, the description from sendChannel, and the URL is
            // parsed from shareMessage.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setContentTitle(shareLink);
                builder.setContentDescription(sendChannel);
                builder.setContentUrl(Uri.parse(shareMessage));
                ShareDialog.show(activity, builder.build());
            }
            return true;
        }
    }

    @Override
    public boolean shareToApp(Activity activity, String shareMessage, Uri fileUri, ShareLauncher.ShareCallback shareCallback)
    {
        if (!PhoneBasicUtils.checkApkExist(activity, "com.facebook.katana")) {
            ToastUtils.showShortToastText(activity.getString(R.string.application_not_install, activity.getString(R.string.share_facebook)));
            return true;
        }
        // The network is checked only for the photo share; the link shares go straight to the
        // dialog.
        if (!CommonControl.isNetworkAvailable(activity)) {
            ToastUtils.showShortToastRes(R.string.network_unavailable);
            return true;
        } else {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                // The incoming file URI is converted with the inherited toContentUri before it
                // becomes the photo's image URL.
                fileUri = toContentUri(activity, fileUri);
                SharePhoto.Builder shareBuilder = new SharePhoto.Builder();
                shareBuilder.setImageUrl(fileUri);
                SharePhoto sharePhoto = shareBuilder.build();
                SharePhotoContent.Builder contentBuilder = new SharePhotoContent.Builder();
                contentBuilder.addPhoto(sharePhoto);
                SharePhotoContent sharePhotoContent = contentBuilder.build();
                // Unlike the link shares, which use the static ShareDialog.show, this creates a
                // dialog instance bound to the activity.
                new ShareDialog(activity).show(sharePhotoContent);
            }
            return true;
        }
    }

    @Override
    public boolean shareWithText(Activity activity, Uri fileUri, String shareMessage, String shareLink, String sendChannel, ShareLauncher.ShareCallback shareCallback, boolean saveFile)
    {
        if (!PhoneBasicUtils.checkApkExist(activity, "com.facebook.katana")) {
            ToastUtils.showShortToastText(activity.getString(R.string.application_not_install, activity.getString(R.string.share_facebook)));
            return true;
        }
        // Same field mapping as in shareToTarget.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder linkContentBuilder = new ShareLinkContent.Builder();
            linkContentBuilder.setContentTitle(shareLink);
            linkContentBuilder.setContentDescription(sendChannel);
            linkContentBuilder.setContentUrl(Uri.parse(shareMessage));
            ShareLinkContent shareContent = linkContentBuilder.build();
            ShareDialog.show(activity, shareContent);

        }
        return true;
    }

    @Override
    public boolean shareWithOptions(Activity activity, String shareMessage, String shareLink, float param4, int param5, String sendChannel, ShareLauncher.ShareCallback shareCallback)
    {
        if (!PhoneBasicUtils.checkApkExist(activity, "com.facebook.katana")) {
            ToastUtils.showShortToastText(activity.getString(R.string.application_not_install, activity.getString(R.string.share_facebook)));
            return true;
        }
        // Only the install check is added here; the result is whatever ShareLauncher returns.
        return super.shareWithOptions(activity, shareMessage, shareLink, param4, param5, sendChannel, shareCallback);
    }

}
