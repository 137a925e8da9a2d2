/*
 * Builds a DES key from fixed bytes and uses a small key file to check that key. On first run it
 * encrypts the fixed bytes and writes them to the file; later runs decrypt the file and compare
 * the result with the same bytes. initKey must run before decrypt or isKeyValid, because it sets
 * secretKey and the initialized and valid flags they read.
 */
package app.editor;

import android.content.Context;

import app.material.MaterialPaths;

import cn.garrilix.lib.exception.EncryptException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 密钥管理器,提供初次初始化密钥以及密钥校验等功能
 */
public class DesKeyStore {
    /**
     * Assigned only by initKey; decrypt uses whatever value this holds when it is called.
     */
    public static Key secretKey;
    public static final String keyFilePath = MaterialPaths.materialDir + "ntc";

    /**
     * Cleared at the start of initKey and set once its checks finish; isKeyValid reports valid
     * only while this is true.
     */
    public static boolean initialized;
    public static boolean valid;

    /**
     * Any failure to build or run the cipher, including a wrong key or bad padding, is printed and
     * rethrown as EncryptException.
     */
    public static byte[] decrypt(byte[] entryption) throws EncryptException {
        byte[] decrypt = null;
        try {
            Cipher c1 = Cipher.getInstance("DES");
            c1.init(Cipher.DECRYPT_MODE, secretKey);
            decrypt = c1.doFinal(entryption);
        } catch (Exception e1) {
            e1.printStackTrace();
            throw new EncryptException("error when decrypt");
        }
        return decrypt;
    }

    public static byte[] readKeyFile() {
        // Creates the material directory first, so that writeKeyFile can later create the key file
        // inside it.
        new File(MaterialPaths.materialDir).mkdirs();
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(keyFilePath);
            // Only one read of at most 64 bytes is made, so a longer file is cut to what this
            // single call returns; an empty file gives -1 and the method returns null.
            byte[] tempBuffer = new byte[64];
            int ret = fi.read(tempBuffer);
            if (ret == -1 || ret <= 0)
                return null;
            // Copies into an array of the exact length read, so doFinal sees only real bytes; for
            // example, 16 bytes read gives a 16-byte array.
            byte[] buffer = new byte[ret];
            for (int i = 0; i < ret; i++) {
                buffer[i] = tempBuffer[i];
            }
            return buffer;
        } catch (FileNotFoundException e) {
            // A missing file ends in null, which initKey treats as a first run.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fi != null)
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return null;
    }

    public static Key initKey(Context context) {
        initialized = false;
        DESKeySpec dks;
        try {
            // DESKeySpec takes the first 8 bytes of this array as key material.
            dks = new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            secretKey = keyFactory.generateSecret(dks);

            byte[] fileBuffer = readKeyFile();
            byte[] decrypted;
            if (fileBuffer != null) {
                Cipher c1 = Cipher.getInstance("DES");
                c1.init(Cipher.DECRYPT_MODE, secretKey);
                // A file with the wrong contents can throw here on bad padding; the catch below
                // then sets valid to false.
                decrypted = c1.doFinal(fileBuffer);

                byte[] src = "DES_KEY_PLACEHOLDER".getBytes();
                // This branch returns before initialized is set, so isKeyValid also reports false
                // in this case.
                if (decrypted.length != src.length) {
                    valid = false;
                    return secretKey;
                } else {
                    valid = true;
                    // Checks every byte without stopping early; any single mismatch leaves valid
                    // false.
                    for (int i = 0; i < decrypted.length; i++) {
                        if (decrypted[i] != src[i])
                            valid = false;
                    }
                }
            } else {
                // With no key file, this is treated as a first run and the expected ciphertext is
                // created.
                Cipher c1 = Cipher.getInstance("DES");
                c1.init(Cipher.ENCRYPT_MODE, secretKey);
                byte[] key = c1
                        .doFinal("DES_KEY_PLACEHOLDER"
                                .getBytes());
                writeKeyFile(key);
                // valid is set true whatever writeKeyFile returns, so a failed write only shows on
                // the next initKey, which again finds no file.
                valid = true;
            }

        } catch (Exception e1) {
            // Any exception leaves valid false, but initialized still becomes true below.
            e1.printStackTrace();
            valid = false;
        }
        initialized = true;
        return secretKey;
    }

    public static boolean isKeyValid() {
        // Before initKey has finished, this returns false even if valid holds true from an earlier
        // state.
        return initialized ? valid : false;
    }

    public static boolean writeKeyFile(byte[] key) {
        FileOutputStream out = null;
        try {
            // Opening the stream truncates any existing key file.
            out = new FileOutputStream(keyFilePath);

            out.write(key, 0, key.length);
            out.flush();
            // Closing and nulling the stream here keeps the finally block from closing it twice;
            // true is returned only after write, flush and close all succeed.
            out.close();
            out = null;
            return true;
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
        return false;
    }

    // Reads the first four bytes as a big-endian int
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // For example, bytes {0x00, 0x00, 0x01, 0x02} give 258; an array shorter than 4 throws
            // ArrayIndexOutOfBoundsException.
            value = value << 8 | bytes[i] & 0xFF;
        }
        return value;
    }
}
