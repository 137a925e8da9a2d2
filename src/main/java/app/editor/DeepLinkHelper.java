/*
 * Saves the app signature key from SignatureUtils into a private preferences file once; prepare
 * does nothing.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;

public class DeepLinkHelper {
    public static void prepare(Context context) {
    }

    public static void saveSignatureTag(Context context) {
        String str = "facebook_deeplink";
        SharedPreferences sharedPreferences = context.getSharedPreferences(str, Context.MODE_PRIVATE);
        str = "signature_tag";
        // Writes only when the key is absent, so later calls keep the first stored value.
        if (!sharedPreferences.contains(str)) {
            sharedPreferences.edit().putString(str, SignatureUtils.getAppSignatureKey(context)).commit();
        }
    }
}
