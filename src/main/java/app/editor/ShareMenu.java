/*
 * Builds share launchers for the share-type codes 7, 20 and 9, gives each one an icon and a label,
 * and assembles them into the share list. createShareItemWithIcon picks the handler and then
 * setIconAndText fills in either the caller's resources or the per-type defaults. buildShareList
 * calls these in a fixed order.
 */
package app.editor;

import android.app.Activity;

import cn.garrilix.lib.ConfigUtil;

import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;

public class ShareMenu {
    public static ShareLauncher createShareItem(int shareType, Activity activity) {
        return createShareItemWithIcon(shareType, activity, -1, -1);
    }

    public static ShareLauncher createShareItemWithIcon(int type, Activity activity, int iconId, int textId) {
        ShareLauncher share = null;
        // Any other type leaves share null, and null is returned without setting a type or
        // resources.
        switch (type) {
            case 7:
                share = new FacebookShareHandler(activity);
                break;
            case 20:
                share = new InstagramShareHandler();
                break;
            case 9:
                share = new MoreShare(activity);
                break;
            default:
                break;
        }

        if (null != share) {
            // The type must be set before setIconAndText, which reads it back to choose the
            // defaults.
            share.setShareType(type);
            setIconAndText(share, iconId, textId);
        }

        return share;
    }

    public static void setIconAndText(ShareLauncher share, int iconId, int textId) {
        // If either id is -1, both defaults are used, so a caller cannot supply only one of the
        // two. For an unknown type, nothing is set.
        if (iconId == -1 || textId == -1) {
            switch (share.getShareType()) {
                case 7:
                    share.setShareMode(R.drawable.save_share_facebook);
                    share.onProgress(R.string.share_facebook);
                    break;
                case 20:
                    share.setShareMode(R.drawable.save_share_instagram);
                    share.onProgress(R.string.share_instagram);
                    break;
                case 9:
                    share.setShareMode(R.drawable.save_share_more);
                    share.onProgress(R.string.share_more);
                    break;
                default:
                    break;
            }
        } else {
            share.setShareMode(iconId);
            share.onProgress(textId);
        }
    }

    public static List<ShareLauncher> buildShareList(Activity activity) {
        List<ShareLauncher> toShareList = new ArrayList<ShareLauncher>();
        ShareLauncher launcher = createShareItem(7, activity);
        toShareList.add(launcher);
        launcher = createShareItem(20, activity);
        toShareList.add(launcher);

        // The third entry is added only when the config enables it, so the list holds two or three
        // items in this order.
        if (!ConfigUtil.isMoreShareEnabled(activity)) {
            return toShareList;
        }

        launcher = createShareItem(9, activity);
        toShareList.add(launcher);

        return toShareList;
    }
}
