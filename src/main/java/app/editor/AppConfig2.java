/*
 * Exposes one static debug flag, which the static initializer sets to true.
 */
package app.editor;

public class AppConfig2 {
    public static final boolean DEBUG;

    static {
        DEBUG = true;
    }
}
