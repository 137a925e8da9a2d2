package cn.garrilix.lib.exception;

/**
 * Thrown when an image can't be read, scaled or copied for a reason other than a full card.
 */
public class OtherException extends Exception {

    public OtherException() {
    }

    public OtherException(String message) {
        super(message);
    }
}
