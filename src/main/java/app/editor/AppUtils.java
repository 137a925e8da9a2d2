/*
 * Static helpers built on the MainApplication instance: an overlay-permission check, the installed
 * version name, a countdown measured from the install time, backend query URLs and plain-text
 * reading of an asset. buildUrl calls getAppVersionName for its version parameter. The overlay,
 * version and asset methods catch their own failures and return a default value instead.
 */
package app.editor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;

import cn.garrilix.motu.photowonder.MainApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Map;

public class AppUtils {
	
	/**
	 * On API 23 and up the check calls Settings.canDrawOverlays through reflection with the
	 * application context. Older versions report true, and so does any failure to find or call the
	 * method, because result starts as true.
	 */
	public static boolean canDrawOverlays() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            MainApplication context = MainApplication.getAppInstance();
            boolean result = true;

            try {

                Method method = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);

                // Settings.class is passed as the target object, but reflection ignores it because
                // canDrawOverlays is static.
                result = (Boolean) method.invoke(Settings.class, context);
            }
            catch (Exception e) {
            }

            return result;
        }
        else {

            return true;
        }
    }

	/**
	 * Returns "" when the package lookup throws or versionName is null or empty, so buildUrl never
	 * appends "null".
	 */
	public static String getAppVersionName() {
		String versionName = "";
		try {
			PackageManager pm = MainApplication.getAppInstance().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(MainApplication.getAppInstance().getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * Milliseconds left of a 67000 ms window that starts at the stored install time, clamped to
	 * 0..67000. Installed 10000 ms ago gives 57000; installed 70000 ms ago gives 0; an install
	 * time in the future gives 67000.
	 */
	public static long getRemainingMillis() {
		long count = 67000 - (System.currentTimeMillis() - AppPrefs.getInstallTime());
		if (count < 0) {
			count = 0;
		} else if (count > 67000) {
			count = 67000;
		}
		return count;
	}

	/**
	 * The path url is resolved against the backend's base URL (ConfigFetcher.getBaseUrl). Keys and
	 * values are appended as given, without encoding. The fixed parameters always follow the
	 * caller's, so the result ends with "private_engin_version=4" and has no trailing '&'.
	 */
	public static String buildUrl(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		sb.append(ConfigFetcher.getBaseUrl(MainApplication.getAppInstance())).append("/").append(url);
		sb.append("?");
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				sb.append(param.getKey()).append("=").append(param.getValue()).append("&");
			}
		}
		String packageName = MainApplication.getAppInstance().getPackageName();
		sb.append("app_id=").append(packageName).append("&");
		sb.append("platform=android&");
		sb.append("version=").append(getAppVersionName()).append("&");
		// The language code of the current configuration's locale, such as "en".
		sb.append("language=").append(
				MainApplication.getAppInstance().getResources().getConfiguration().locale
						.getLanguage()).append("&");
		sb.append("private_engin_version=").append(4);
		return sb.toString();
	}
	/**
	 * Lines are joined with no separator, so line breaks are lost. If opening or reading fails,
	 * the method returns whatever was read before the failure, which is "" if nothing was read.
	 */
	public static String readAssetText(Context context,String inFileName){
		String result = "";		
		BufferedReader reader = null;
		try {			
			AssetManager assetManager = context.getResources().getAssets();
			reader = new BufferedReader(new InputStreamReader(assetManager.open(inFileName)));		
			String line = "";
			while((line = reader.readLine()) != null){
				result = result + line;
			}
			
		}catch (Exception e) {			
		}finally{
			// Closing happens in finally, so the stream is released even when reading throws, and
			// any close error is ignored.
			try{
				if(reader != null){
					reader.close();				
				}				
			}catch(IOException e){				
			}
		}		
		return result;		
	}
}
