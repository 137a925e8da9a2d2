package app.editor;

/**
 * Stateless. Any value other than 0 or 1, such as 2 or -1, is rejected.
 */
public class OrientationUtils2 {

    /**
     * Checks whether the value is 0 or 1.
     *
     * @param value The value to be validated.
     * @return {@code true} if the value is 0 or 1; {@code false} otherwise.
     */
    public static boolean isValidOrientation(int value) {
        return value == 0 || 1 == value;
    }

}
