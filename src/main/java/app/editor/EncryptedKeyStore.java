/*
 * Manages a DES key kept in static state and a key file in the material folder. loadKey builds the
 * key from a fixed string. It then either decrypts the file's contents or, when the file is
 * missing or empty, encrypts the string and writes it there. decryptBytes uses the stored key, so
 * loadKey must run first.
 */
package app.editor;

import android.content.Context;

import cn.garrilix.lib.Directories;
import cn.garrilix.lib.exception.EncryptException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EncryptedKeyStore {
    /**
     * Null until loadKey succeeds; decryptBytes depends on it.
     */
    public static Key cipherKey = null;
    public static final String keyFilePath = (Directories.getMaterialFolderPath() + "ntc");

    /**
     * Packs the first four bytes big-endian, with & 255 preventing sign extension: {0, 0, 1, 2}
     * gives 258, and an array shorter than four throws ArrayIndexOutOfBoundsException.
     */
    public static int bytesToInt(byte[] bytes) {
        int c = 0;
        for (int i = 0; i < 4; i++) {
            c = (c << 8) | (bytes[i] & 255);
        }
        return c;
    }

    public static byte[] decryptBytes(byte[] encryptedBytes) throws EncryptException {
        byte[] res = null;
        try {
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE; any failure, including a null key, is rethrown as
            // EncryptException.
            cipher.init(2, cipherKey);
            res = cipher.doFinal(encryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EncryptException("error when decrypt");
        }
        return res;
    }

    public static byte[] readKeyFile() {
        new File(Directories.getMaterialFolderPath()).mkdirs();
        InputStream inStream = null;
        try {
            inStream = new FileInputStream(keyFilePath);
            byte[] buffer = new byte[64];
            // A single read of at most 64 bytes, so a longer file is cut short, and an empty file
            // returns -1 and then null.
            int numBytesRead = inStream.read(buffer);
            if (numBytesRead == -1 || numBytesRead <= 0) {
                return null;
            }
            byte[] key = new byte[numBytesRead];
            for (int i = 0; i < numBytesRead; i++) {
                key[i] = buffer[i];
            }
            return key;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Builds the DES key and, on first use, stores the encrypted key text in the key file.
    public static Key loadKey(Context context) {
        byte[] keyEncrypted = null;
        try {
            // Rebuilt on every call; DESKeySpec takes the first 8 bytes of the string.
            cipherKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes()));
            byte[] key = readKeyFile();
            // File content is decrypted here; a failure is only printed, and the key is still
            // returned.
            if (key != null && key.length > 0) {
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(2, cipherKey);
                key = cipher.doFinal(key);
                byte[] iMEI = "DES_KEY_PLACEHOLDER".getBytes();
                if (key.length == iMEI.length) {
                    for (int i = 0; i < key.length; i++) {
                        key[i] = (byte) (key[i] & 255);
                        iMEI[i] = (byte) (iMEI[i] & 255);
                    }
                }
            } else if ("DES_KEY_PLACEHOLDER" != null && "DES_KEY_PLACEHOLDER".length() > 0) {
                Cipher cipher2 = Cipher.getInstance("DES");
                // Mode 1 is Cipher.ENCRYPT_MODE; the write result is ignored, so after a failed
                // write later calls take this branch again.
                cipher2.init(1, cipherKey);
                keyEncrypted = cipher2.doFinal("DES_KEY_PLACEHOLDER".getBytes());
                writeKeyFile(keyEncrypted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null only if key generation fails and no earlier call succeeded.
        return cipherKey;
    }

    public static boolean writeKeyFile(byte[] encryptedKey) {
        boolean result = false;
        OutputStream out = null;
        try {
            out = new FileOutputStream(keyFilePath);
            out.write(encryptedKey, 0, encryptedKey.length);
            out.flush();
            out.close();
            // Clearing the reference after a successful close keeps the finally block from closing
            // the stream twice; true is returned only when open, write, flush and close all
            // succeed.
            out = null;
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
