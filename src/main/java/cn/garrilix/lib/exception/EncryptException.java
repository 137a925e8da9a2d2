package cn.garrilix.lib.exception;

/**
 * Thrown when encrypted material can't be decrypted.
 */
public class EncryptException extends Exception {

    public EncryptException() {
    }

    public EncryptException(String message) {
        super(message);
    }
}
