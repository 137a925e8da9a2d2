/*
 * Reports whether a sticker name is non-empty and begins with "accessory".
 */
package app.editor;

import android.text.TextUtils;

public class AccessoryUtils {

	public static boolean isAccessory(String sticker) {
		if (TextUtils.isEmpty(sticker)) {
			return false;
		}
		return sticker.startsWith("accessory");
	}
}
