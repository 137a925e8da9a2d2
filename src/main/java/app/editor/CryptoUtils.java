/*
 * Two independent helpers: AES decryption of a byte array, and MD5 hashing of a string into
 * lowercase hex.
 */
package app.editor;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * Uses ECB mode with PKCS5 padding. The key must be 16, 24 or 32 bytes and the data a whole
     * number of 16-byte blocks, otherwise a GeneralSecurityException is thrown.
     */
    public static byte[] decryptAes(byte[] data, byte[] password) throws GeneralSecurityException {
        SecretKeySpec key = new SecretKeySpec(password, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] result = cipher.doFinal(data);
        return result;
    }

    public static final char[] hexChars = {
            '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'
    };

    // Converts the first 16 bytes to 32 lowercase hex characters
    public static char[] toHex(byte[] md5) {
        char[] resultCharArray = new char[32];
        for (int index = 0; index < 32; index += 2) {
            byte b = md5[index / 2];
            // The & 0xf mask drops the sign-extended bits that a negative byte brings into the
            // shift, so byte 0xAB gives 'a' then 'b'. Input shorter than 16 bytes throws
            // ArrayIndexOutOfBoundsException.
            resultCharArray[index] = hexChars[b >>> 4 & 0xf];
            resultCharArray[index + 1] = hexChars[b & 0xf];
        }
        return resultCharArray;
    }

    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("UTF-8"));
            byte[] messageDigest = digest.digest();
            return new String(toHex(messageDigest));
        } catch (NoSuchAlgorithmException e) {
            // If MD5 or UTF-8 is unavailable, the result falls back to the decimal
            // String.hashCode, which is not 32 characters and may be negative.
            return String.valueOf(s.hashCode());
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s.hashCode());
        }
    }
}
