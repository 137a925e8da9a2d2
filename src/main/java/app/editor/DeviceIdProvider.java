package app.editor;

import android.provider.Settings;

import cn.garrilix.motu.photowonder.MainApplication;

/**
 * The device's Android id, read through the application context.
 */
public class DeviceIdProvider {

    public static String getDeviceId() {
        return Settings.Secure.getString(MainApplication.getAppInstance().getContentResolver(), "android_id");
    }
}
