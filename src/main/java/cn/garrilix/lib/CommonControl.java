/*
 * Gathers small checks on locale, network and external storage, plus a receiver that shows a toast
 * when storage is unmounted. usbControl registers one shared static receiver and usbControlRelease
 * unregisters it, so the two calls must be paired.
 */
package cn.garrilix.lib;

import app.editor.ToastUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.selfie.beautycam.camera.makeup.R;

import java.util.Locale;
import app.editor.LocaleUtils2;

/**
 * This class used for USB control SD card and other common control.
 */
public class CommonControl {

    /**
     * Shows a toast telling that the SD card is not available.
     */
    private static void displayNoSdcard(Context context) {
        ToastUtils.showLongToastRes(R.string.sdcard_error);
    }

    /**
     * True only when the context's locale is Simplified Chinese and the conf_cg_enable string
     * resource equals "true" ignoring case; otherwise false.
     */
    public static boolean inCloudGallery(Context context) {
        boolean showCloudGallery = false;
        if (LocaleUtils2.isSimplifiedChinese(context)) {
            String s = context.getString(R.string.conf_cg_enable);
            if (s.equalsIgnoreCase("true"))
            {
                showCloudGallery = true;
            }
        }
        return showCloudGallery;
    }

    /**
     * Check whether the network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields null, which is reported as unavailable; a network that is still
        // connecting counts as available.
        final NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnectedOrConnecting();
        } else {
            return false;
        }
    }

    /**
     * This method used for detecting whether the SDCARD is available.
     * Return false and show a toast if it is not mounted.
     *
     * @return true if available
     */
    public static boolean isSdcardAvailable(Context context) {
        String SDCardState = Environment.getExternalStorageState();
        // Any state other than mounted, such as read-only or removed, counts as unavailable and
        // shows the toast.
        if (!SDCardState.equals(Environment.MEDIA_MOUNTED)) {
            displayNoSdcard(context);
            return false;
        }
        return true;
    }

    private static void setUsbControlAction(Context context, Intent intent) {
        String action = intent.getAction();
        // Scanner start, scanner finish and mount broadcasts reach here too but are ignored; only
        // an unmount shows the toast.
        if(Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            CommonControl.displayNoSdcard(context);
        }
    }

    private static BroadcastReceiver mScanListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonControl.setUsbControlAction(context, intent);
        }
    };

    public static void usbControl(Context context) {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // The media broadcasts carry file: data URIs, and a filter without a matching data scheme
        // would not receive them.
        iFilter.addDataScheme("file");
        context.registerReceiver(mScanListener, iFilter);
    }

    public static void usbControlRelease(Context context) {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // currently registered, so call this only after usbControl.
        context.unregisterReceiver(mScanListener);
    }
    
    public static boolean checkLanguage(View v) {
    	try {
			// True when the view's locale language is English; a null view or configuration lands
			// in the catch and also yields true.
			if (v.getResources().getConfiguration().locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
				return true;
			} else {
				return false;
			}
		} catch (NullPointerException e) {
			return true;
		} 
    }
}
