package app.editor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.garrilix.lib.utils.PhoneBasicUtils;

/**
 * The app's page in the Play Store.
 */
public class MarketUtils {
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public static class Rating {

        /**
         * Opens the app's page in the Play Store app when it is installed, else in the browser.
         */
        public static Intent getRateIntent(Context context) {
            String packageName = context.getPackageName();
            Intent intent;
            if (PhoneBasicUtils.checkApkExist(context, PLAY_STORE_PACKAGE)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                intent.setPackage(PLAY_STORE_PACKAGE);
            } else {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }

        /**
         * The rating guide is drawn over the Play Store app, so only when that app shows the page.
         */
        public static boolean shouldShowGuide(Context context) {
            return PhoneBasicUtils.checkApkExist(context, PLAY_STORE_PACKAGE);
        }
    }
}
