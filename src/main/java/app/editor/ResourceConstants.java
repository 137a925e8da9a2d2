package app.editor;

/**
 * Holds one resource id, assigned once in the static initializer.
 */
public final class ResourceConstants {
    public static final int resId;

    static {
        resId = 2131492976;
    }
}
