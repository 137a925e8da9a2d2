/*
 * Reads build-time switches from string resources, app version data from the package manager, and
 * CPU features from /proc/cpuinfo. Each resource check returns true only for the text "true" in
 * any case, and a null context gives false, "0.0.0" or 0 rather than an exception.
 */
package cn.garrilix.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.selfie.beautycam.camera.makeup.R;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class ConfigUtil {

    public static String getCPUInfo() {
		try {
			// Only the first 1024 bytes are read, so later cpuinfo lines are never seen.
			final byte[] mBuffer = new byte[1024];
			final RandomAccessFile mReader = new RandomAccessFile("/proc/cpuinfo", "r");
			mReader.read(mBuffer);
			String strRet = new String(mBuffer);

			// When the file is shorter than the buffer, the unfilled bytes stay zero; cutting at
			// the first NUL char drops that padding.
			final int i = strRet.indexOf((char) 0);
			if (i != -1) {
				strRet = strRet.substring(0, i);
			}

			mReader.close();

			return strRet;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An IOException gives an empty string, which isMvEnable treats as no NEON support.
		return "" ;
	}

    /** 是否是google play渠道 */
	public static final boolean isGooglePlayChannel = false;

    public static String getCurrenVersionName(Context context) {
        String version;
        if (context == null) {
            return "0.0.0";
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package falls back to the same "0.0.0" as a null
            // context.
            version = "0.0.0";
        }
        return version;
    }

    public static int getCurrentVersionCode(Context context) {
        // Stays 0 for a null context or a failed package lookup, since the empty catch leaves it
        // untouched.
        int vCode = 0;
        if (context != null) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                vCode = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return vCode;
    }

    public static boolean isAdRemoved() {
        // 当google sdk 渠道，判断用户是否购买了“去广告项”
        if (ConfigUtil.isGooglePlayChannel) {
            if (SettingUtil.getIsAdRemoved()) {
                return true; // 用户购买了“去广告项”
            } else {
                return false; // 用户没有购买“去广告项”
            }
        } else {
            return false; // 非google play渠道
        }
    }

    public static boolean isFacebookAndTwitterShareEnabled(Context context) {
        if (null == context)
            return false;

        // The resource is matched ignoring case, so "TRUE" enables sharing and any other text
        // disables it.
        String s = context.getResources().getString(R.string.show_facebook_and_twitter_share);
        if (s.equalsIgnoreCase("true")){
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isHomeRecommendEnabled(Context context) {
        if (null == context)
            return false;

        String s = context.getResources().getString(R.string.conf_is_home_recommand);
        if (s.equalsIgnoreCase("true")){
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isMoreShareEnabled(Context context) {
        if (null == context)
            return false;

        String s = context.getResources().getString(R.string.show_more_share);
        if (s.equalsIgnoreCase("true")){
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isMvEnable(Context context) {
        boolean isMvEnable = false;
        // Skipped when the channel constant is set, leaving the default false.
        if (!isGooglePlayChannel) {
            String cpuinfo = getCPUInfo();
            // Requires API 14 or higher plus a case-insensitive "neon" in the cpuinfo text; e.g. a
            // features line listing "NEON" matches after toLowerCase.
            isMvEnable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    && !TextUtils.isEmpty(cpuinfo) && cpuinfo.toLowerCase().contains("neon");
        }
        return isMvEnable;
    }

    public static boolean isOpenRootInstall(Context context) {
        if (null == context)
            return false;

        String s = context.getResources().getString(R.string.conf_is_open_root_install);
        if (s.equalsIgnoreCase("true")){
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isPopupRecommendEnabled(Context context) {
        if (null == context)
            return false;

        String s = context.getResources().getString(R.string.conf_is_popup_recommend);
        if (s.equalsIgnoreCase("true")){
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isQWeiboShareEnabled(Context context) {
        if (null == context)
            return false;

        String s = context.getResources().getString(R.string.show_tencent_share);
        if (s.equalsIgnoreCase("true")){
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isShowFeeTips(Context context) {
        if (null == context)
            return false;

        String s = context.getResources().getString(R.string.conf_is_show_fee_tips);
        if (s.equalsIgnoreCase("true")){
            return true;
        }
        else {
            return false;
        }
    }

}
