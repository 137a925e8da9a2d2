package cn.garrilix.lib.exception;

/**
 * Thrown when the external storage has no room left for the file being written.
 */
public class SDCardFullException extends Exception {

    public SDCardFullException() {
    }

    public SDCardFullException(String message) {
        super(message);
    }
}
