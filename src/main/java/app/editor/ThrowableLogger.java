/*
 * logThrowable has an empty body and ignores the throwable it receives.
 */
package app.editor;

public class ThrowableLogger {

    public static void logThrowable(Throwable th) {
    }
}
