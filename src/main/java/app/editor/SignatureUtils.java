/*
 * Derives a short tag from the app's signing certificate and caches it in AppPrefs.
 * getAppSignatureKey returns the cached tag when one exists. Otherwise it hashes the first
 * signature with md5Base36 and stores either r1, when the hash equals a fixed value, or the hash's
 * first five characters.
 */
package app.editor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import cn.garrilix.motu.photowonder.MainApplication;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SignatureUtils
{
    public static String md5Base36(byte[] data)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            // The 16-byte digest is read as a signed BigInteger and made non-negative before
            // base-36 formatting. Any exception yields null.
            return new BigInteger(digest.digest()).abs().toString(36);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String getAppSignatureKey(Context context)
    {
        String stags = AppPrefs.getStag(context);

        if (stags != null) return stags;

        PackageManager packageManager = MainApplication.getAppInstance().getPackageManager();

        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    MainApplication.getAppInstance().getPackageName(),
                    PackageManager.GET_SIGNATURES);

            if (packageInfo != null)
            {
                Signature[] signtures = packageInfo.signatures;

                if (signtures != null && signtures.length > 0)
                {
                    String signture = md5Base36(signtures[0].toByteArray());
                    if (signture != null)
                    {
                        String sig = "380uer6pb7n6khdoxz5bepyyz".equals(signture) ? "r1" : signture
                                .substring(0, 5);
                        stags = sig;

                        AppPrefs.setStag(context, stags);
                    }

                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        // If the package lookup fails or no signature is present, null is returned and nothing is
        // cached, so the next call tries again.
        return stags;
    }
}
