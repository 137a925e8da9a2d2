package app.editor;

import android.os.Build;

/**
 * Tells apart the vendor ROMs that guard floating windows with their own permission, where a
 * system alert window is refused even when the overlay permission is granted.
 */
public class RomUtils {
    private static final String[] SPECIAL_MANUFACTURERS = {"xiaomi", "huawei", "honor", "meizu", "oppo", "vivo"};

    public static boolean isSpecialRom() {
        String manufacturer = String.valueOf(Build.MANUFACTURER).toLowerCase();
        for (String special : SPECIAL_MANUFACTURERS) {
            if (manufacturer.contains(special)) {
                return true;
            }
        }
        return false;
    }
}
