/*
 * Reads the active NetworkInfo to report whether a network is usable and to give a coarse
 * connection code. getNetworkTypeName maps that code to a display label, and getNetworkType
 * returns 6 when the type can't be told or the lookup throws.
 */
package app.editor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

public class NetworkUtil {
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	
	public static boolean hasUsableNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        // True needs an active network and the background-data setting turned on; whether the
        // network is actually connected is not checked.
        return info != null && cm.getBackgroundDataSetting();
    }
	
	public static String getNetworkTypeName(Context context) {
        try {
            String typename;
            switch (getNetworkType(context)) {
            case 1:
                typename = "Wifi";
                break;
            case 2:
                typename = "2G";
                break;
            case 3:
                typename = "3G";
                break;
            // Code 0 means no active network; code 6 and any other code fall to the default label.
            case 0:
                typename = "无网络";
                break;
            default:
                typename = "其他";
                break;
            }
            return typename;
        } catch (Exception e) {
            e.printStackTrace();
            return "crash";
        }
    }
	
	// 0: none, 1: wifi, 2: 2G, 3: 3G or newer, 6: unknown
	public static int getNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null)
				return 0;
			int type = info.getType();
			int subType = info.getSubtype();
			// A Wi-Fi network that is not yet connected falls through to the mobile subtype checks
			// below.
			if (type == ConnectivityManager.TYPE_WIFI) {
				if (info.isConnected())
					return 1;
			}

			if (subType == TelephonyManager.NETWORK_TYPE_GPRS
					|| subType == TelephonyManager.NETWORK_TYPE_EDGE
					|| subType == TelephonyManager.NETWORK_TYPE_CDMA
					|| subType == TelephonyManager.NETWORK_TYPE_1xRTT
					|| subType == TelephonyManager.NETWORK_TYPE_IDEN)
				return 2;
			// Any other known subtype, such as LTE, counts as 3; NETWORK_TYPE_UNKNOWN ends at the
			// 6 below.
			if (subType != TelephonyManager.NETWORK_TYPE_UNKNOWN)
				return 3;
		} catch (Exception e) {
			e.printStackTrace();
			return 6;
		}
		return 6;
	}
}
