package app.editor;

/**
 * Thrown by a post attempt that may be tried again; getRetryAfter is the wait before the next
 * attempt, in milliseconds.
 */
public class RetryException extends Exception {
    public int retryAfter;

    public int getRetryAfter() {
        return retryAfter;
    }
}
