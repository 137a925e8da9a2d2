package app.editor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * Taken from the first context passed and reused for every later call.
     */
    static PackageManager packageManager;

    /**
     * 获取包签名的摘要值(hex),失败时返回 null
     * @param method
     *            摘要算法
     * @param packageName
     * @param signIndex
     *            下标位置
     */
    public static String getSignatureHash(Context context, String method, String packageName, int signIndex) {
        // Stays null on any exception, such as an unknown package or a signIndex out of range.
        String hashCode = null;
        if (packageManager == null) {
            packageManager = context.getPackageManager();
        }
        try {
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, flags);
            Signature[] signs = packageInfo.signatures;

            String sign = digest(method, signs[signIndex].toByteArray());
            hashCode = sign;
        } catch (Exception e) {
        }
        return hashCode;
    }

    /**
     * MD5 摘要(hex)
     */
    public static String md5(String str) {
        // getBytes uses the platform default charset.
        return digest("MD5", str.getBytes());
    }

    public static String digest(String algorithm, byte[] bytes) {
        MessageDigest mdTemp;
        try {
            mdTemp = MessageDigest.getInstance(algorithm);
            mdTemp.reset();
            mdTemp.update(bytes);
            byte[] md = mdTemp.digest();
            return toHex(md);
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm gives the array's identity hash in decimal, not a hex digest,
            // and it differs from run to run.
            return String.valueOf(bytes.hashCode());
        }
    }

    public static String getSha1(Context context, String packageName) {
        // Digests the first signature with "SHA1".
        return getSignatureHash(context, "SHA1", packageName, 0);
    }

    public static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // The mask gives 0..255. Values below 0x10 get a leading zero so every byte is two hex
            // characters, for example 0x0A becomes "0a".
            int value = bytes[i] & 0xFF;
            if (value < 0x10) {
                sb.append("0").append(Integer.toHexString(value));

            } else if (value >= 0x10) {
                sb.append(Integer.toHexString(value));
            }
        }
        return sb.toString();
    }

}
