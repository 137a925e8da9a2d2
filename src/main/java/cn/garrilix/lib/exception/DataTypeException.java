package cn.garrilix.lib.exception;

/**
 * Thrown when material is asked for from a source its data type doesn't have.
 */
public class DataTypeException extends Exception {

    public DataTypeException() {
    }

    public DataTypeException(String message) {
        super(message);
    }
}
